package com.cysavik.activity;

import android.widget.PopupWindow;

/**
 * A touch on DFHomeActivity's message popup closes that popup; the touch still reaches its buttons.
 */
class MessagePopupTouchListener extends EditPopupTouchListener {
    MessagePopupTouchListener(DFHomeActivity a) {
        this(a.popupWindow);
    }

    private MessagePopupTouchListener(PopupWindow popup) {
        super(() -> dismiss(popup));
    }
}
