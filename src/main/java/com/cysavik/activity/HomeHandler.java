package com.cysavik.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HomeNewActivity's main-thread handler. Message 1 carries the "version" answer: when the served
 * Android version code is above the installed one, the update popup shows its version and notes,
 * and keeps its download URL (label) for the update button.
 */
class HomeHandler extends Handler {
    private final HomeNewActivity activity;

    HomeHandler(HomeNewActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        try {
            JSONObject json = new JSONObject((String) msg.obj);
            JSONObject android = json.getJSONObject("android");
            if (android.getDouble("ver") > activity.versionCode) {
                activity.versionText.setText(json.optString("version", android.optString("ver")));
                activity.contentText.setText(android.optString("description"));
                activity.label = android.optString("url");
                activity.updatePopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
