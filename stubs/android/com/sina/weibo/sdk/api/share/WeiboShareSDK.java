// Stand-in for the Weibo SDK (served build loads Arm-only native code): creates the old-SDK share API of a device without the Weibo app: a share answers ERR_FAIL, a web sign-in ends in onWeiboException.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                if (activity instanceof IWeiboHandler.Response) {
                    BaseResponse response = new BaseResponse();
                    response.errCode = WBConstants.ErrorCode.ERR_FAIL;
                    response.errMsg = "Weibo is not installed";
                    ((IWeiboHandler.Response) activity).onResponse(response);
                }
                return false;
            }

            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
                listener.onWeiboException(new WeiboException("Weibo is not installed"));
                return false;
            }
        };
    }
}
