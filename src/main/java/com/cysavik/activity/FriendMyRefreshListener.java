package com.cysavik.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * A pull on Friend_myActivity's list reloads its current tab from page 1.
 */
class FriendMyRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    private final Friend_myActivity activity;

    FriendMyRefreshListener(Friend_myActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.onRefresh();
    }
}
