/*
 * Built with the id of the input it watches. After each edit it looks up the other input and shows
 * the activity's searchButton only when both hold text. Otherwise the button is made INVISIBLE,
 * which keeps its space in the layout.
 */
package com.cysavik.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.cysavik.R;

/**
 * Watches one of AdviseActivity's two inputs (content, contact): the submit button shows only
 * while both hold text.
 */
class ContentTextWatcher implements TextWatcher {
    private final AdviseActivity activity;
    private final int viewId;

    ContentTextWatcher(AdviseActivity activity, int viewId) {
        this.activity = activity;
        this.viewId = viewId;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any id other than et_content is taken to be the contact input, so its partner is
        // et_content.
        int otherId = viewId == R.id.et_content ? R.id.et_linktype : R.id.et_content;
        EditText other = (EditText) activity.findViewById(otherId);
        boolean ready = s.length() > 0 && other.getText().length() > 0;
        activity.searchButton.setVisibility(ready ? View.VISIBLE : View.INVISIBLE);
    }
}
