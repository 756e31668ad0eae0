package com.cysavik.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * A pull on Favorite_myActivity's list reloads its current tab from page 1.
 */
class FavoriteMyRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    private final Favorite_myActivity activity;

    FavoriteMyRefreshListener(Favorite_myActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.onRefresh();
    }
}
