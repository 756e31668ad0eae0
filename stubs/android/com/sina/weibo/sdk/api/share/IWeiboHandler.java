// Stand-in for the Weibo SDK (served build loads Arm-only native code): old-SDK receiver of a share answer.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
