/*
 * Lists lookbook titles in an AdapterView and marks the rows whose selected flag is set, reusing
 * row views through a LookbookHolder kept as the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.model.LookbookSimple;
import com.zalnera.base.util.StringUtils;

import java.util.List;

public class LookbookAdapter extends BaseAdapter {
    private Context context;

    private List lookbooks = null;

    public LookbookAdapter(List mycenterSimples, Context context) {
        this.context = context;
        this.lookbooks = mycenterSimples;
    }

    @Override
    public int getCount() {
        return lookbooks.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the lookbook, so callers must index the list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LookbookHolder holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            view = inflater.inflate(R.layout.my_lookbook_select_item_layout, null);
            holder = new LookbookHolder();
            holder.title = (TextView) view.findViewById(R.id.lookbook_title);
            holder.selectedMark = (ImageView) view.findViewById(R.id.selected);

            view.setTag(holder);
        } else {
            holder = (LookbookHolder) view.getTag();
        }

        // A recycled row may carry a visible mark from an earlier row, so the mark is hidden first
        // and shown again only for selected entries.
        holder.selectedMark.setVisibility(View.GONE);
        // An empty or missing title clears the text, so a recycled row never keeps an earlier
        // title.
        if (!StringUtils.isEmpty(((LookbookSimple) lookbooks.get(position)).lookbook_title)) {
            holder.title.setText(((LookbookSimple) lookbooks.get(position)).lookbook_title);
        } else {
            holder.title.setText("");
        }

        if (((LookbookSimple) lookbooks.get(position)).selected) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        }
        return view;
    }

    class LookbookHolder {
        TextView title;
        ImageView selectedMark;
    }
}
