package com.cysavik.activity;

/**
 * HomeNewActivity's menu step, run shortly after start: the indicator moves from "more" to the
 * first tab, the page the pager opens on.
 */
class SetupMenuRunnable implements Runnable {
    private final HomeNewActivity activity;

    SetupMenuRunnable(HomeNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        HomeNewActivity.access$300(activity, activity.selectedView);
    }
}
