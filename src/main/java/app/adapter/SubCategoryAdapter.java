/*
 * Shows sub-categories as tappable name buttons in a RecyclerView and tracks one selection by name
 * rather than by position. A tap only reports the tapped name to the listener, and the highlight
 * changes once setSelectedName is called, which redraws every row. getSelectedSubs then returns
 * the child list of the selected entry.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavik.R;
import com.cysavik.model.Sub;

import java.util.List;

public class SubCategoryAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private List subs;
    private String selectedName = null;
    private Context context;

    /**
     * Returns the child list of the first entry whose name equals the selection exactly; it
     * returns null when nothing is selected or no name matches.
     */
    public List getSelectedSubs() {
        if (selectedName == null) return null;
        for (Sub sub : (List<Sub>) subs) {
            if (sub.name.equals(selectedName)) return sub.subs;
        }
        return null;
    }

    public String getSelectedName() {
        return selectedName;
    }

    class SubCategoryHolder extends RecyclerView.ViewHolder {
        private TextView nameText;

        public SubCategoryHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.name);
        }
    }

    /**
     * Highlighting compares names ignoring case, so selecting "Shoes" also highlights "shoes",
     * while getSelectedSubs needs an exact match.
     */
    public void bindItem(SubCategoryHolder holder, int position) {
        Sub sub = (Sub) subs.get(position);

        holder.nameText.setText(sub.name);
        // The tag holds the bound position so that onClick can look up the entry; each rebind
        // refreshes it.
        holder.nameText.setTag(position);
        if (selectedName != null && sub.name.equalsIgnoreCase(selectedName)) {
            holder.nameText.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_button_blue));
            holder.nameText.setTextColor(Color.WHITE);
        } else {
            holder.nameText.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_button_white));
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.gray_bg));
        }
        holder.nameText.setOnClickListener(this);
    }

    public interface OnSubSelectedListener {
        void onSelected(String selectedName);
    }

    private OnSubSelectedListener listener;

    public void setListener(OnSubSelectedListener listener) {
        this.listener = listener;
    }

    public SubCategoryAdapter(List subs, Context context) {
        this.subs = subs;
        this.context = context;
    }

    @Override
    public SubCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_category_item_layout, parent, false);
        return new SubCategoryHolder(view);
    }

    /**
     * A null list is ignored and the current data is kept.
     */
    public void setData(List datas) {
        if (datas != null) {
            subs = datas;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if (subs == null) return 0;
        return subs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        bindItem((SubCategoryHolder) vh, position);
    }

    /**
     * Redraws all rows, so the old highlight is cleared and the new one drawn; null clears the
     * selection.
     */
    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set.
        if (listener != null) {
            TextView view = (TextView) v;
            // The tag is the position stored by bindItem.
            int position = (int) v.getTag();
            Sub sub = (Sub) subs.get(position);
            if (sub != null) {
                listener.onSelected(sub.name);
            }
        }
    }
}
