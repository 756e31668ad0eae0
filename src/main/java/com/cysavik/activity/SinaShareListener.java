package com.cysavik.activity;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import app.calendar.WeiboTokenStore;

/**
 * Authorisation result of SinaActivity's web share: a token the user granted is kept for the next
 * share.
 */
class SinaShareListener implements WeiboAuthListener {
    private final SinaActivity activity;

    SinaShareListener(SinaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Bundle values) {
        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
        WeiboTokenStore.saveWeiboToken(activity.getApplicationContext(), token);
    }

    @Override
    public void onWeiboException(WeiboException e) {
    }

    @Override
    public void onCancel() {
    }
}
