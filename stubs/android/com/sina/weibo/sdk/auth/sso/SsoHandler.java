// Stand-in for the Weibo SDK (served build loads Arm-only native code): old-SDK single sign-on; with no Weibo app it ends in onWeiboException.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("Weibo is not installed"));
    }

    /** Hands the Weibo app's activity result on; with no Weibo app there is none to finish. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
