package com.cysavik.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * A pull on SearchActivity's list searches its keyword (or colour) again from page 1.
 */
class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    private final SearchActivity activity;

    RefreshListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.page = 1;
        SearchActivity.loadMore(activity, activity.keyword, activity.color);
    }
}
