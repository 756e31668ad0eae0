/*
 * Handles the keyboard search action in SearchAllActivity: an empty keyword only shows a prompt,
 * otherwise the result list is emptied and requestSearch asks for page 1 of the current
 * searchType.
 */
package com.cysavik.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.cysavik.R;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import app.common.CommonUtils;

/**
 * The keyboard's search key in SearchAllActivity: searches the typed keyword in the current tab
 * from page 1 (without the colour filter).
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
    private final SearchAllActivity activity;

    SearchEditorActionListener(SearchAllActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other editor actions return false so the field keeps its default behaviour.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        String keyword = activity.keywordInput.getText().toString();
        if (StringUtils.isEmpty(keyword)) {
            ToastUtils.show(activity, activity.getString(R.string.input_keyword));
            return true;
        }
        CommonUtils.hideKeyboard(activity, v);
        // Clearing items and hasMore before the request empties the screen at once; hasMore stays
        // false until SearchResponseHandler sets it from the new page.
        activity.items.clear();
        activity.hasMore = false;
        activity.resultAdapter.notifyDataSetChanged();
        activity.requestSearch(activity.searchType, 1, keyword, null);
        return true;
    }
}
