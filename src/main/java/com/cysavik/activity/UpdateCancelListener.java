package com.cysavik.activity;

import android.view.View;

/**
 * "Cancel" of HomeNewActivity's update popup: the popup closes and the installed version stays.
 */
class UpdateCancelListener implements View.OnClickListener {
    private final HomeNewActivity activity;

    UpdateCancelListener(HomeNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EditPopupTouchListener.dismiss(activity.updatePopup);
    }
}
