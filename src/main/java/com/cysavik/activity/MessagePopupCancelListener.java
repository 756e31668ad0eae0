package com.cysavik.activity;

import android.view.View;

/**
 * "Cancel" of DFHomeActivity's message popup: the popup closes.
 */
class MessagePopupCancelListener implements View.OnClickListener {
    private final DFHomeActivity activity;

    MessagePopupCancelListener(DFHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EditPopupTouchListener.dismiss(activity.popupWindow);
    }
}
