// Stand-in for cundong's HeaderAndFooterRecyclerView (not on Central), under net.open: a StaggeredGridLayoutManager whose SpanSizeLookup tells HeaderAndFooterRecyclerViewAdapter which rows take the full width.
package net.open.recyclerview;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ExStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;

    public ExStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }
}
