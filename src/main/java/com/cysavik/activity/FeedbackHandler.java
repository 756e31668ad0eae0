package com.cysavik.activity;

import android.os.Handler;
import android.os.Message;

import com.cysavik.model.JSONCommonResult;
import com.cysavik.model.JSONResult;
import com.zalnera.base.util.ToastUtils;

/**
 * Main-thread answer of AdviseActivity's "feedback" request (what 1, obj = response text):
 * success closes the screen, otherwise the server's message is shown.
 */
class FeedbackHandler extends Handler {
    private final AdviseActivity activity;

    FeedbackHandler(AdviseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        JSONResult result = JSONCommonResult.fromJsonString((String) msg.obj);
        if (result != null && result.code == 0) {
            ToastUtils.show(activity, "提交成功!");
            activity.finish();
        } else {
            ToastUtils.show(activity, result == null || result.msg == null ? "提交失败" : result.msg);
        }
    }
}
