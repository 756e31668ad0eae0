package com.cysavik.activity;

/**
 * A touch on TopicActivity's share popup closes it; the touch still reaches its buttons.
 */
class PopupTouchListener extends EditPopupTouchListener {
    PopupTouchListener(final TopicActivity a) {
        super(() -> dismiss(a.sharePopup));
    }
}
