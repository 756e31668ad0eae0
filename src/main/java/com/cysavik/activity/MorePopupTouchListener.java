package com.cysavik.activity;

/**
 * A touch on CommentReplyActivity's more menu (delete or report the comment), or on
 * HomeNewActivity's more window, closes it; the touch still reaches its entries.
 */
class MorePopupTouchListener extends EditPopupTouchListener {
    MorePopupTouchListener(final CommentReplyActivity a) {
        super(() -> dismiss(a.moreMenuPopup));
    }

    MorePopupTouchListener(final HomeNewActivity a) {
        super(a::dismissMorePopup);
    }
}
