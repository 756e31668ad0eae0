package com.cysavik.activity;

/**
 * A touch on GoodsListActivity's share popup closes it; the touch still reaches its buttons.
 */
class SharePopupTouchListener extends EditPopupTouchListener {
    SharePopupTouchListener(final GoodsListActivity a) {
        super(() -> dismiss(a.sharePopup));
    }
}
