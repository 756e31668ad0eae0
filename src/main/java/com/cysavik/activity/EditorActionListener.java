package com.cysavik.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zalnera.base.util.StringUtils;

/**
 * The keyboard's search key in SearchActivity's edit box: searches the typed keyword in the
 * current kind from page 1.
 */
class EditorActionListener implements TextView.OnEditorActionListener {
    private final SearchActivity activity;

    EditorActionListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String typed = activity.searchEdit.getText().toString().trim();
        if (actionId != EditorInfo.IME_ACTION_SEARCH || StringUtils.isEmpty(typed)) {
            return false;
        }
        activity.keyword = typed;
        activity.page = 1;
        activity.hideKeyboard(v);
        SearchActivity.loadMore(activity, typed, null);
        return true;
    }
}
