/*
 * Reacts to the lookbook save request: a code-0 answer broadcasts a local update action and sets
 * RESULT_OK; an unreadable or non-zero answer, or a failed request, shows the create-lookbook
 * error. Both paths finish the activity.
 */
package com.cysavik.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysavik.R;
import com.cysavik.model.JSONCommonResult;
import com.cysavik.model.JSONResult;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalnera.base.util.ToastUtils;

import cz.msebera.android.httpclient.Header;

/**
 * Answer of DFCreateLookbookActivity's "lookbook_save" (forward mode): on success the lookbook
 * lists are told to reload and the caller gets RESULT_OK; the screen closes either way.
 */
class SaveLookbookHandler extends TextHttpResponseHandler {
    private final DFCreateLookbookActivity activity;

    SaveLookbookHandler(DFCreateLookbookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JSONResult result = JSONCommonResult.fromJsonString(responseString);
        // A null parse counts as failure just like a non-zero code; the caller then gets no
        // RESULT_OK.
        if (result == null || result.code != 0) {
            ToastUtils.show(activity, R.string.error_create_lookbook);
        } else {
            // LocalBroadcastManager delivers only to receivers registered with it in this process.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("cn.cysavik.lookbook.UPDATE"));
            activity.setResult(Activity.RESULT_OK);
        }
        // The input is cleared before finishing whatever the result was.
        activity.editText.setText("");
        activity.finish();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        ToastUtils.show(activity, R.string.error_create_lookbook);
        activity.finish();
    }
}
