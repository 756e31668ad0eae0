// Stand-in for the Weibo SDK (served build loads Arm-only native code): old-SDK open API for posting a status; Weibo's servers are not reached, so every call ends in onWeiboException.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {
    public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        listener.onWeiboException(new WeiboException("Weibo is not reachable"));
    }
}
