package com.cysavik.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * A pull on DFMyLookBookActivity's list reloads it from page 1; scrolling to its end loads the next page.
 */
class LookbookRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
    private final DFMyLookBookActivity activity;

    LookbookRefreshListener(DFMyLookBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        DFMyLookBookActivity.requestPage(activity, 1);
    }

    @Override
    public void onLastItemVisible() {
        if (!activity.isLoading) {
            activity.isLoading = true;
            DFMyLookBookActivity.requestPage(activity, activity.currentPage + 1);
        }
    }
}
