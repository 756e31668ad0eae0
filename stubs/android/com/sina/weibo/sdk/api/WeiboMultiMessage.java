// Stand-in for the Weibo SDK (served build loads Arm-only native code): a Weibo share message.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
