package com.cysavik.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * New text in DFEditTxtActivity: the confirm button (hidden at start) shows while the text is not empty.
 */
class TextChangeWatcher implements TextWatcher {
    private final DFEditTxtActivity activity;

    TextChangeWatcher(DFEditTxtActivity activity) {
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
        activity.confirmButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
