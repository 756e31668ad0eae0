// Stand-in for cundong's HeaderAndFooterRecyclerView (not on Central), under net.open: wraps an adapter and adds footer views after its items (full width in a staggered grid, per the layout manager's SpanSizeLookup when it has one); the code adds no headers.
package net.open.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Footer view types are Integer.MIN_VALUE plus the footer's index, so the second footer gets
 * MIN_VALUE + 1 and onCreateViewHolder maps that range back to the View itself. Inner adapter
 * changes are forwarded at unchanged positions, which holds because footers come only after the
 * items.
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> inner;
    private final List<View> footers = new ArrayList<>();
    private RecyclerView recyclerView;

    @SuppressWarnings("unchecked")
    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter adapter) {
        inner = adapter;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start, count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start, count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyDataSetChanged();
            }
        });
    }

    public void addFooterView(View footer) {
        footers.add(footer);
        notifyDataSetChanged();
    }

    public void removeFooterView(View footer) {
        if (footers.remove(footer)) {
            notifyDataSetChanged();
        }
    }

    /** The first footer, or null when there is none. */
    public View getFooterView() {
        return footers.isEmpty() ? null : footers.get(0);
    }

    public int getFooterViewsCount() {
        return footers.size();
    }

    public boolean isFooter(int position) {
        return position >= inner.getItemCount();
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER + position - inner.getItemCount() : inner.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + footers.size()) {
            return new RecyclerView.ViewHolder(footers.get(viewType - TYPE_FOOTER)) { };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        boolean footer = isFooter(position);
        if (!footer) {
            inner.onBindViewHolder(holder, position);
        }
        RecyclerView.LayoutManager manager = recyclerView == null ? null : recyclerView.getLayoutManager();
        if (manager instanceof StaggeredGridLayoutManager) {
            GridLayoutManager.SpanSizeLookup lookup = manager instanceof ExStaggeredGridLayoutManager
                    ? ((ExStaggeredGridLayoutManager) manager).getSpanSizeLookup() : null;
            boolean full = lookup == null ? footer
                    : lookup.getSpanSize(position) >= ((StaggeredGridLayoutManager) manager).getSpanCount();
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(full);
            } else if (full) {
                StaggeredGridLayoutManager.LayoutParams fullLp = new StaggeredGridLayoutManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                fullLp.setFullSpan(true);
                holder.itemView.setLayoutParams(fullLp);
            }
        }
    }
}
