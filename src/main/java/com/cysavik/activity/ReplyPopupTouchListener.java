package com.cysavik.activity;

/**
 * A touch on CommentReplyActivity's reply menu (reply/delete, report) closes it; the touch still
 * reaches its entries.
 */
class ReplyPopupTouchListener extends EditPopupTouchListener {
    ReplyPopupTouchListener(final CommentReplyActivity a) {
        super(() -> dismiss(a.replyMenuPopup));
    }
}
