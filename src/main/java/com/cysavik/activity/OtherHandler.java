package com.cysavik.activity;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.VersionUtils;

/**
 * Main-thread work of OtherActivity: the "version" answer (what 1) fills the update popup with the
 * served Android version, its notes and download address, and shows the popup when that version
 * is newer than the installed one.
 */
class OtherHandler extends Handler {
    private final OtherActivity activity;

    OtherHandler(OtherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        try {
            JSONObject android = new JSONObject((String) msg.obj).getJSONObject("android");
            String installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            if (!VersionUtils.isVersionLower(installed, android.getString("ver"))) {
                return;
            }
            activity.versionText.setText(android.getString("ver"));
            activity.contentText.setText(android.optString("description"));
            activity.downloadUrl = android.getString("url");
            activity.updatePopup2.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
