/*
 * After every edit, ReplyActivity's counterView is set to the current length of the answer text;
 * the other two callbacks do nothing.
 */
package com.cysavik.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps ReplyActivity's counter showing how many characters the answer holds.
 */
class CommentWatcher implements TextWatcher {
    private final ReplyActivity activity;

    CommentWatcher(ReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The length counts UTF-16 chars, so an empty box shows "0".
        activity.counterView.setText(String.valueOf(s.length()));
    }
}
