package com.cysavik.activity;

/**
 * A touch on GoodsListActivity's sort popup closes it; the touch still reaches its entries.
 */
class SortPopupTouchListener extends EditPopupTouchListener {
    SortPopupTouchListener(final GoodsListActivity a) {
        super(() -> dismiss(a.sortPopup));
    }
}
