package com.cysavik.activity;

import android.view.Gravity;

import com.cysavik.model.AppUpdate;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import app.common.VersionUtils;

import cz.msebera.android.httpclient.Header;

/**
 * Answer of DFHomeActivity's "version" check: when the served version is newer than the installed
 * one, its notes show in the message popup, whose confirm opens the download URL.
 */
class VersionResponseHandler extends TextHttpResponseHandler {
    private final DFHomeActivity activity;

    VersionResponseHandler(DFHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        AppUpdate update;
        try {
            update = new Gson().fromJson(responseString, AppUpdate.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (update != null && VersionUtils.isVersionLower(activity.appVersion, update.version)) {
            activity.showMessagePopup(update.description, update.url);
            activity.popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    }
}
