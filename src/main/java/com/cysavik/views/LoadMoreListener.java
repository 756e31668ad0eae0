package com.cysavik.views;

/**
 * Told by XListView when its last row comes into view.
 */
public interface LoadMoreListener {
    void onLoadMore();
}
