package com.cysavik.activity;

/**
 * Retrieve_allActivity's delayed load (its initUpdatePopup hook): the next page of photos under
 * the current filter.
 */
class InitUpdatePopupRunnable implements Runnable {
    private final Retrieve_allActivity activity;

    InitUpdatePopupRunnable(Retrieve_allActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onLoadMore();
    }
}
