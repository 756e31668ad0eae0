package com.cysavik.activity;

import android.app.Activity;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.zalnera.base.util.ToastUtils;

/**
 * Answer of the Weibo status posted by an old share screen (its handler's message 2): tells the
 * user whether the share went out.
 */
class WeiboShareRequestListener implements RequestListener {
    private final Activity activity;

    WeiboShareRequestListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(String response) {
        ToastUtils.show(activity, "分享成功！");
    }

    @Override
    public void onWeiboException(WeiboException e) {
        ToastUtils.show(activity, "分享失败！");
    }
}
