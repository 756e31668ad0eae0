package com.cysavik.activity;

/**
 * A touch on DFHomeActivity's message popup closes it; the touch still reaches its buttons.
 */
class MessagePopupTouchListener extends EditPopupTouchListener {
    MessagePopupTouchListener(final DFHomeActivity a) {
        super(() -> dismiss(a.popupWindow));
    }
}
