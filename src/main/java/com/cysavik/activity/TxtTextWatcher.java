package com.cysavik.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * New text in Edit_TxtActivity: the save button (hidden at start) shows while the text is not empty.
 */
class TxtTextWatcher implements TextWatcher {
    private final Edit_TxtActivity activity;

    TxtTextWatcher(Edit_TxtActivity activity) {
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
        activity.searchButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
