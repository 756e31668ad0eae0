package com.cysavik.listener;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.tencent.tauth.IUiListener;

/**
 * Old share screens pass themselves to the Weibo SSO authorize call and to the QQ share calls.
 */
public interface CommentActionListener extends WeiboAuthListener, IUiListener {
    /** The old QQ SDK these screens were written for had no warning callback. */
    @Override
    default void onWarning(int code) {
    }
}
