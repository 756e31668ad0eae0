/*
 * Receives callbacks from the vivo push SDK. A notification click is only logged, with its message
 * id and skip content. A newly delivered registration id is stored in AppConstants.pendingToken
 * for other code to pick up.
 */
package com.cysavik.push;

import android.content.Context;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import app.calendar.AppConstants;

public class VivoMessageReceiver extends OpenClientPushMessageReceiver
{

	public final static String TAG = "VivoMessageReceiver";

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        /**
         * 当通知点击时回调此方法
         * customContent为通知携带的附加参数，可进行相关业务逻辑处理
         */
        String customContent = msg.getSkipContent();
        // If the skip content is null, string concatenation logs the word null, so no null check
        // is needed for the log line.
        String logContent = "通知点击 msgId " + msg.getMsgId() + " ;customContent=" + customContent;
        Log.d(TAG, logContent);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        /**
         * 收到regId时回调此方法
         */
        AppConstants.pendingToken = regId;
    }
}
