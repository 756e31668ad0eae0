package com.cysavik.views;

/**
 * Told by PullToRefreshView when its footer is pulled and released; gets the wrapped list.
 */
public interface OnLoadMoreListener {
    void onScrollEnd(Object view);
}
