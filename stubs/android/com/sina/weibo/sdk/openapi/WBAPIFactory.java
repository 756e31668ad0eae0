// Stand-in for the Weibo SDK (served build loads Arm-only native code): creates the Weibo client API of a device without the Weibo app: authorize and share end in onError.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WBAPIFactory {
    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            public void registerApp(Context context, AuthInfo authInfo, SdkListener listener) {
                if (listener != null) {
                    listener.onInitSuccess();
                }
            }

            public void setLoggerEnable(boolean enable) {
            }

            public void authorize(Activity activity, WbAuthListener listener) {
                listener.onError(new UiError(-1, "Weibo is not installed", null));
            }

            public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
            }

            /** The share result reaches the activity's WbShareCallback, as the Weibo app's answer would. */
            public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
                if (activity instanceof WbShareCallback) {
                    ((WbShareCallback) activity).onError(new UiError(-1, "Weibo is not installed", null));
                }
            }

            /** Reads the Weibo app's answer: _weibo_resp_errcode 0 done, 1 cancelled, else failed. */
            public void doResultIntent(Intent data, WbShareCallback callback) {
                if (data == null || data.getExtras() == null) {
                    return;
                }
                int code = data.getIntExtra("_weibo_resp_errcode", -1);
                if (code == 0) {
                    callback.onComplete();
                } else if (code == 1) {
                    callback.onCancel();
                } else {
                    callback.onError(new UiError(code, data.getStringExtra("_weibo_resp_errstr"), null));
                }
            }
        };
    }
}
