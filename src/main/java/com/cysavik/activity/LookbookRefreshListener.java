package com.cysavik.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * A pull on DFMyLookBookActivity's list reloads it from page 1.
 */
class LookbookRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    private final DFMyLookBookActivity activity;

    LookbookRefreshListener(DFMyLookBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        DFMyLookBookActivity.requestPage(activity, 1);
    }
}
