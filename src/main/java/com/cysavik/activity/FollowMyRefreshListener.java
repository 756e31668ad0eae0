package com.cysavik.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * A pull on Follow_myActivity's list reloads its current tab from page 1.
 */
class FollowMyRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    private final Follow_myActivity activity;

    FollowMyRefreshListener(Follow_myActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.onRefresh();
    }
}
