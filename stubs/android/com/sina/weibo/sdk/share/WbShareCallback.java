// Stand-in for the Weibo SDK (served build loads Arm-only native code): result of IWBAPI.shareMessage.
package com.sina.weibo.sdk.share;

import com.sina.weibo.sdk.common.UiError;

public interface WbShareCallback {
    void onComplete();

    void onError(UiError error);

    void onCancel();
}
