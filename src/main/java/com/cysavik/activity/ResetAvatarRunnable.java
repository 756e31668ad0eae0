package com.cysavik.activity;

/**
 * Retrieve_allActivity's delayed reload (its resetAvatar hook): the photos again from page 1 under
 * the current filter.
 */
class ResetAvatarRunnable implements Runnable {
    private final Retrieve_allActivity activity;

    ResetAvatarRunnable(Retrieve_allActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.page = 1;
        activity.onLoadMore();
    }
}
