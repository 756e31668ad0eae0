// Stand-in for cundong's HeaderAndFooterRecyclerView (not on Central), under net.open: footer helper for a RecyclerView whose adapter is a HeaderAndFooterRecyclerViewAdapter.
package net.open.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewUtils {
    /** Adds the footer once; a second call while a footer is present does nothing. */
    public static void setFooterView(RecyclerView recyclerView, View view) {
        HeaderAndFooterRecyclerViewAdapter adapter = (HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter();
        if (adapter.getFooterViewsCount() == 0) {
            adapter.addFooterView(view);
        }
    }
}
