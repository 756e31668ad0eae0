package com.cysavik.activity;

import android.view.Gravity;

import com.cysavik.model.AppStatus;
import com.cysavik.model.JSONCommonResult;
import com.cysavik.model.JSONResult;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalnera.base.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * Answer of DFHomeActivity's "app_status": the served status is kept in AppStatus, the third tab
 * is labelled LIVE while lives are on (TOPIC otherwise), and a system alert shows in the message
 * popup, once per start of the activity.
 */
class AppStatusResponseHandler extends TextHttpResponseHandler {
    private final DFHomeActivity activity;

    AppStatusResponseHandler(DFHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JSONResult result = JSONCommonResult.fromJsonString(responseString);
        if (result == null || result.code != 0 || !(result.data instanceof Map)) {
            return;
        }
        Map<String, String> data = new HashMap<String, String>();
        for (Object entry : ((Map) result.data).entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            data.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        AppStatus.getAppStatus().fillWithMap(data);
        String lives = AppStatus.getAppStatus().getLive_count();
        activity.topicTabText.setText(activity.tabTitles[!StringUtils.isEmpty(lives) && Integer.parseInt(lives) > 0 ? 3 : 4]);
        String alert = data.get("system_alert");
        if (!StringUtils.isEmpty(alert) && !activity.systemAlertShown) {
            activity.systemAlertShown = true;
            activity.showMessagePopup(alert, null);
            activity.popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    }
}
