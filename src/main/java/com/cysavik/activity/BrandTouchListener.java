package com.cysavik.activity;

import android.view.MotionEvent;
import android.view.View;

import app.common.CommonUtils;

/**
 * Touching Search_Brand_Activity's brand list puts the keyboard away; the list still scrolls.
 */
class BrandTouchListener implements View.OnTouchListener {
    private final Search_Brand_Activity activity;

    BrandTouchListener(Search_Brand_Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        CommonUtils.hideKeyboard(activity, activity.searchView);
        return false;
    }
}
