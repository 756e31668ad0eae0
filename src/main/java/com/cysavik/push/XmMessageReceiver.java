/*
 * Receives Xiaomi push SDK callbacks and keeps the latest push state in instance fields. Clicked,
 * pass-through and arrived messages each store their topic, or their alias when the topic is
 * empty. Command results update the registration id, alias, account, topic or accept-time window,
 * but only when the result code is 0. Only a successful register in onCommandResult publishes the
 * id to AppConstants.pendingToken. onReceiveRegisterResult stores the id locally and logs it.
 */
package com.cysavik.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.calendar.AppConstants;

public class XmMessageReceiver extends PushMessageReceiver {
    /** The old home screen that is showing; the old homes set it on start. */
    public static Activity activity;
    private String TAG = "XmMessageReceiver";
    private String mRegId;
    private String mAlias;
    private String mAccount;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;

    /**
     * SimpleDateFormat built without a locale uses the device default, which the lint suppression
     * accepts. hh is the 1–12 hour field, and the pattern has no AM/PM marker.
     */
    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

    /**
     * 当用户点击通知消息时回调
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message)
    {
        Log.v(TAG, "onNotificationMessageClicked is called. " + message.toString());

        // Topic takes precedence: a message carrying both a topic and an alias updates only
        // mTopic. With neither, both fields keep their old values. The two callbacks below follow
        // the same rule.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();

        }
    }

    /**
     * 当收到服务器透传消息时回调
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.v(TAG, "onReceivePassThroughMessage is called. " + message.toString());
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    /**
     * 当收到服务器通知消息时回调此方法
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.v(TAG, "onNotificationMessageArrived is called. " + message.toString());
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();

        }
    }


    /**
     * 当命令发送到小米推送服务器后，小米推送服务器的响应结果通过此方法返回
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage commandResult) {
        String command = commandResult.getCommand();
        List<String> arguments = commandResult.getCommandArguments();
        // Missing or short argument lists yield null instead of an index error. Every command
        // branch reads the first argument, and accept-time also reads the second.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        Log.v(TAG, "onCommandResult is called. " + commandResult.toString());

        // Comparing from the literal side means a null command matches no branch, and only the log
        // lines run.
        if ("register".equals(command)) {
            // Result code 0 marks success. For any other code the field keeps its previous value.
            if (commandResult.getResultCode() == 0) {
                mRegId = cmdArg1;
                AppConstants.pendingToken = mRegId;

            }
        } else if ("set-alias".equals(command)) {
            if (commandResult.getResultCode() == 0) {
                mAlias = cmdArg1;

            }
        } else if ("unset-alias".equals(command)) {
            if (commandResult.getResultCode() == 0) {
                // Unsetting, like setting, stores the command's first argument instead of clearing
                // the field. The account and topic pairs below behave the same way.
                mAlias = cmdArg1;

            }
        } else if ("set-account".equals(command)) {
            if (commandResult.getResultCode() == 0) {
                mAccount = cmdArg1;

            }
        } else if ("unset-account".equals(command)) {
            if (commandResult.getResultCode() == 0) {
                mAccount = cmdArg1;

            }
        } else if ("subscribe-topic".equals(command)) {
            if (commandResult.getResultCode() == 0) {
                mTopic = cmdArg1;

            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (commandResult.getResultCode() == 0) {
                mTopic = cmdArg1;

            }
        } else if ("accept-time".equals(command)) {
            if (commandResult.getResultCode() == 0) {
                // The accept-time window arrives as two arguments, stored as start and end in the
                // order the result lists them.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;

            }
        }
        // Logs mRegId whatever the command was, so it shows the last stored id, or null before any
        // successful register.
        Log.d(TAG, "onCommandResult: " + mRegId);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage commandResult) {
        String command = commandResult.getCommand();
        List<String> arguments = commandResult.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        Log.v(TAG, "onReceiveRegisterResult is called. " + commandResult.toString());
        // Unlike onCommandResult, a successful register here updates only mRegId and leaves
        // AppConstants.pendingToken as it was.
        if ("register".equals(command)) {
            if (commandResult.getResultCode() == 0) {
                mRegId = cmdArg1;

            }
        }

        Log.d(TAG, "onReceiveRegisterResult: " + mRegId);

    }

}
