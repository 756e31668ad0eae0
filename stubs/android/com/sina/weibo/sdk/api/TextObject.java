// Stand-in for the Weibo SDK (served build loads Arm-only native code): text part of a Weibo share.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
