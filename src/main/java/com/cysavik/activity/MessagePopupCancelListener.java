package com.cysavik.activity;

import android.view.View;
import android.widget.PopupWindow;

/**
 * "Cancel" of DFHomeActivity's message popup: that popup closes, even when a later one stands over it.
 */
class MessagePopupCancelListener implements View.OnClickListener {
    private final PopupWindow popup;

    MessagePopupCancelListener(DFHomeActivity activity) {
        this.popup = activity.popupWindow;
    }

    @Override
    public void onClick(View v) {
        EditPopupTouchListener.dismiss(popup);
    }
}
