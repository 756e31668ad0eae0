/*
 * Parses PushSettingActivity's notif_set_flag answer on the handler's looper. When the server code
 * is 0 and data is present, it stores the data on the activity and asks the activity to apply it
 * to its switches; anything else is ignored.
 */
package com.cysavik.activity;

import android.os.Handler;
import android.os.Message;

import com.cysavik.model.JSONResult;
import com.cysavik.model.PushSettingsData;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * Main-thread answer of PushSettingActivity: "notif_set_flag" (what 1) fills the switches;
 * "notif_set_save" answers (what 0) need nothing.
 */
class SettingsHandler extends Handler {
    private final PushSettingActivity activity;

    /**
     * No looper is passed, so the handler binds to the looper of the thread that constructs it,
     * and that thread must have one.
     */
    SettingsHandler(PushSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        try {
            JSONResult<PushSettingsData> result = new Gson().fromJson((String) msg.obj,
                    new TypeToken<JSONResult<PushSettingsData>>() {
                    }.getType());
            if (result != null && result.code == 0 && result.data != null) {
                // applySettings receives only the activity, so the parsed data has to be stored on
                // it first.
                activity.settingsData = result.data;
                PushSettingActivity.applySettings(activity);
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }
}
