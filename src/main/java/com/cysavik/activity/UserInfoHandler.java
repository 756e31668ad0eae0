/*
 * Handles the save reply for User_reviseActivity. Gson parses the message's JSON string. On code
 * 0, any returned fields go into the shared current User, a local UPDATE_PROFILE broadcast goes
 * out, a success toast shows and the activity finishes. Any other outcome, a parse error included,
 * keeps the screen open with the server's msg or a fixed failure text.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysavik.model.JSONResult;
import com.cysavik.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.ToastUtils;

import java.util.Map;

/**
 * Main-thread answer of User_reviseActivity's "user_info_save" (what 1): the saved profile goes
 * into the current user, the other screens are told, and the screen closes; a failure shows the
 * server's message.
 */
class UserInfoHandler extends Handler {
    private final User_reviseActivity activity;

    UserInfoHandler(User_reviseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        JSONResult<Map<String, Object>> result = null;
        try {
            result = new Gson().fromJson((String) msg.obj, new TypeToken<JSONResult<Map<String, Object>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Code 0 counts as success even with no data; the user then keeps its old fields, but the
        // broadcast and finish still happen.
        if (result != null && result.code == 0) {
            if (result.data != null) {
                User.getCurrentUser().fillWithMap(result.data);
            }
            // Sent before finish so receivers registered with LocalBroadcastManager learn of the
            // change as this screen closes.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("cn.cysavik.user.UPDATE_PROFILE"));
            ToastUtils.show(activity, "保存成功");
            activity.finish();
        } else {
            // A null result from a parse failure, or a missing msg, falls back to the fixed "保存失败"
            // text.
            ToastUtils.show(activity, result == null || result.msg == null ? "保存失败" : result.msg);
        }
    }
}
