// Stand-in for the Weibo SDK (served build loads Arm-only native code): old-SDK share API of a device without the Weibo app.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {
    /** Hands the request to the Weibo app; the answer reaches the activity's IWeiboHandler.Response. */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    /** Shares through the Weibo app, or signs in on the web first when it is missing. */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener);
}
