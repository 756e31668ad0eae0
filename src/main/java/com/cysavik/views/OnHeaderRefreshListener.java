package com.cysavik.views;

/**
 * Told by PullToRefreshView when its header is pulled and released. The older screens name the
 * callback onHeaderRefresh or onRefresh; a screen implements one of the two and the other one
 * hands on to it.
 */
public interface OnHeaderRefreshListener {
    default void onHeaderRefresh() {
        onRefresh();
    }

    default void onRefresh() {
        onHeaderRefresh();
    }
}
