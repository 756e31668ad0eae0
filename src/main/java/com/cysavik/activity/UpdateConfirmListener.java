package com.cysavik.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

/**
 * "Update" of HomeNewActivity's update popup: the popup closes and the new version's download URL
 * (label, from the version answer) opens.
 */
class UpdateConfirmListener implements View.OnClickListener {
    private final HomeNewActivity activity;

    UpdateConfirmListener(HomeNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EditPopupTouchListener.dismiss(activity.updatePopup);
        if (!TextUtils.isEmpty(activity.label)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.label)));
        }
    }
}
