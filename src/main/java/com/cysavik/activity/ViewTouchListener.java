package com.cysavik.activity;

/**
 * A touch on Edit_TxtActivity's "more" popup closes it; the touch still reaches its buttons.
 */
class ViewTouchListener extends EditPopupTouchListener {
    ViewTouchListener(final Edit_TxtActivity a) {
        super(() -> dismiss(a.morePopup));
    }
}
