package com.cysavik.activity;

import android.view.Gravity;

/**
 * Shows Edit_lookbookActivity's notice popup (photos stay on the phone until synced) once the
 * screen is laid out; its "know" button stops it for good.
 */
class SyncRunnable implements Runnable {
    private final Edit_lookbookActivity activity;

    SyncRunnable(Edit_lookbookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing() && !activity.removePopup.isShowing()) {
            activity.removePopup.showAtLocation(activity.mainLayout, Gravity.CENTER, 0, 0);
        }
    }
}
