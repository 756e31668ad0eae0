package com.cysavik.activity;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import app.common.CommonUtils;

/**
 * Touching the result list of an old search screen (SearchActivity, Search_lookbook_photo_Activity,
 * Search_Trend_cookbookActivity) puts the keyboard away; the list still scrolls.
 */
class ListTouchListener implements View.OnTouchListener {
    private final Activity activity;

    ListTouchListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        CommonUtils.hideKeyboard(activity, v);
        return false;
    }
}
