/*
 * Lists Sub entries grouped by title, each row showing a name and an English name. The first row
 * of each title group shows the title as an in-row header. The adapter also drives a
 * TopHeaderListView: getTopHeaderState marks positions where the title changes, configureTopHeader
 * writes that title into the pinned header, and onScroll forwards the first visible position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.model.Sub;
import com.cysavik.views.TopHeaderListView;
import com.zalnera.base.util.StringUtils;

import java.util.List;

public class SubAdapter extends BaseAdapter  implements
        TopHeaderListView.TopHeaderAdapter, AbsListView.OnScrollListener {

    private List subs;

    private Context context;

    public SubAdapter(List subs, Context context) {
        this.context = context;
        this.subs = subs;
    }
    
    /**
     * Compares titles with null-aware equality. Position 0 is always a start, a null title after a
     * non-null one is a start, and two nulls in a row are not. For example, titles "A", "A", "B"
     * start sections at 0 and 2.
     */
    private boolean isSectionStart(int section) {
        if (section == 0) {
            return true;
        } else if (((Sub) this.subs.get(section)).title == null
                ? ((Sub) this.subs.get(section - 1)).title != null
                : !((Sub) this.subs.get(section)).title
                .equals(((Sub) this.subs.get(section - 1)).title)) {
            return true;
        } else {
            return false;
        }
    }

    public void configureTopHeader(View header, int position, int alpha) {
        // With an empty title the pinned header keeps whatever text it last had.
        if (!StringUtils.isEmpty(((Sub) this.subs.get(position)).title)) {
            TextView txt = (TextView) header
                    .findViewById(R.id.header_title);
            txt.setText(((Sub) this.subs.get(position)).title);
        }
    }

    @Override
    public int getCount() {
        return subs.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the Sub object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getTopHeaderState(int section) {
        // Returns 0 for an empty list or a negative position, 2 at a title change and 1 otherwise.
        if (getCount() == 0 || section < 0) {
            return 0;
        }
        if (isSectionStart(section)) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.listitem_sub, null);
            holder = new SubViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.headerView = (TextView) convertView.findViewById(R.id.header_title);
            holder.nameEnView = (TextView) convertView.findViewById(R.id.name_en);
            holder.divider = convertView.findViewById(R.id.header_divider);
            convertView.setTag(holder);
        } else {
            holder = (SubViewHolder) convertView.getTag();
        }
        // Hidden first so that a recycled row shows a header only if this position earns one.
        holder.headerView.setVisibility(View.GONE);
        holder.divider.setVisibility(View.GONE);
        if(!StringUtils.isEmpty(((Sub) this.subs.get(position)).name)) {
            holder.nameView.setText(((Sub) this.subs.get(position)).name);
        } else {
            holder.nameView.setText("");
        }
        if(!StringUtils.isEmpty(((Sub) this.subs.get(position)).name_en)) {
            holder.nameEnView.setText(((Sub) this.subs.get(position)).name_en);
        } else {
            holder.nameEnView.setText("");
        }
        
        // The in-row header also needs the previous title to be non-empty, so a titled row after
        // an untitled one gets no in-row header even though isSectionStart returns true for it.
        if (!StringUtils.isEmpty(((Sub) this.subs.get(position)).title)) {
            if (position == 0) {
                holder.headerView.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                if (!StringUtils.isEmpty(((Sub) this.subs
                        .get(position - 1)).title)
                        && !((Sub) this.subs.get(position)).title
                                .equals(((Sub) this.subs.get(position - 1)).title)) {
                    holder.headerView.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }
            // The title is written on every titled row, even when the header stays hidden.
            holder.headerView.setText(((Sub) this.subs.get(position)).title);
        }

        return convertView;
    }
    
    /**
     * Caches the four child views of a row for rebinding.
     */
    class SubViewHolder {
        TextView headerView;
        View divider;
        TextView nameView;
        TextView nameEnView;
    }
    

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem,
            final int visibleItemCount, final int totalItemCount) {
        // Only a TopHeaderListView gets the first visible position for pinning; any other list is
        // ignored.
        if (view instanceof TopHeaderListView) {
            ((TopHeaderListView) view).controlPinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
    }

}
