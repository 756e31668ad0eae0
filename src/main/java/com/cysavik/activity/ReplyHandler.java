package com.cysavik.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.cysavik.model.JSONCommonResult;
import com.cysavik.model.JSONResult;
import com.zalnera.base.util.ToastUtils;

/**
 * Main-thread answer of ReplyActivity's "topic_comment" post (what 1): on success the topic
 * screen is told to reload (RESULT_OK) and the reply screen closes.
 */
class ReplyHandler extends Handler {
    private final ReplyActivity activity;

    ReplyHandler(ReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        JSONResult result = JSONCommonResult.fromJsonString((String) msg.obj);
        if (result != null && result.code == 0) {
            ToastUtils.show(activity, "回答成功");
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            ToastUtils.show(activity, result == null || result.msg == null ? "提交失败" : result.msg);
        }
    }
}
