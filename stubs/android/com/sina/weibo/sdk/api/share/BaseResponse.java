// Stand-in for the Weibo SDK (served build loads Arm-only native code): old-SDK share response.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
