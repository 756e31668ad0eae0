package com.cysavik.activity;

import android.os.Bundle;

import com.cysavik.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.zalnera.base.util.ToastUtils;

import app.calendar.WeiboTokenStore;

/**
 * Answer of SinaActivity's share with sign-in (share type 2): a new valid token is saved and
 * becomes the screen's session; a failure or cancel is shown.
 */
class SinaShareListener implements WeiboAuthListener {
    private final SinaActivity activity;

    SinaShareListener(SinaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Bundle values) {
        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
        if (token.isSessionValid()) {
            WeiboTokenStore.saveWeiboToken(activity, token);
            activity.session = token;
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {
        ToastUtils.show(activity, R.string.weibosdk_demo_toast_share_failed);
    }

    @Override
    public void onCancel() {
        ToastUtils.show(activity, R.string.weibosdk_demo_toast_share_canceled);
    }
}
