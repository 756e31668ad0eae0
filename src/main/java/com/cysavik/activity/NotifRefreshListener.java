package com.cysavik.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pulling NotifMsgActivity's list down reloads the shown tab from its first page.
 */
class NotifRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    private final NotifMsgActivity activity;

    NotifRefreshListener(NotifMsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.onHeaderRefresh();
    }
}
