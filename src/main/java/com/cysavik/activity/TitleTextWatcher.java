/*
 * Shows or hides one given view from the length of the edited text after each change; the screen
 * constructors only choose which of the screen's buttons is tied to the field.
 */
package com.cysavik.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Title input of DFCreateLookbookActivity: its confirm button (hidden at start) shows while the
 * title holds text.
 */
class TitleTextWatcher implements TextWatcher {
    private final View confirmButton;

    TitleTextWatcher(View confirmButton) {
        this.confirmButton = confirmButton;
    }

    TitleTextWatcher(DFCreateLookbookActivity activity) {
        this(activity.confirmButton);
    }

    /**
     * For Create_lookbookActivity, the view toggled is its search button.
     */
    TitleTextWatcher(Create_lookbookActivity activity) {
        this(activity.searchButton);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // INVISIBLE keeps the button's space, so the layout does not shift as text comes and goes;
        // only empty text hides it, so a single space still shows it.
        confirmButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
