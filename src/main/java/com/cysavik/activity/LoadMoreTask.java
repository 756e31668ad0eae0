package com.cysavik.activity;

/**
 * Posted when SearchActivity's list reaches its end while more pages are due: asks for the next
 * page of the same search.
 */
class LoadMoreTask implements Runnable {
    private final SearchActivity activity;

    LoadMoreTask(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SearchActivity.loadMore(activity, activity.keyword, activity.color);
    }
}
