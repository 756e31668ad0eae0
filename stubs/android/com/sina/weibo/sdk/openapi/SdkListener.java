// Stand-in for the Weibo SDK (served build loads Arm-only native code): result of IWBAPI.registerApp.
package com.sina.weibo.sdk.openapi;

public interface SdkListener {
    void onInitSuccess();

    void onInitFailure(Exception e);
}
