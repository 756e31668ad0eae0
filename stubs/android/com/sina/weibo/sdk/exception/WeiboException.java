// Stand-in for the Weibo SDK (served build loads Arm-only native code): a Weibo SDK failure.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
