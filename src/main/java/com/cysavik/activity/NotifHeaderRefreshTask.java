package com.cysavik.activity;

/**
 * NotifMsgActivity's delayed header refresh: the shown tab loads its first page again.
 */
class NotifHeaderRefreshTask implements Runnable {
    private final NotifMsgActivity activity;

    NotifHeaderRefreshTask(NotifMsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.page = 1;
        activity.loadList();
    }
}
