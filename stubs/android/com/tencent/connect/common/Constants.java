// Stand-in for the QQ Connect SDK (not served by any registry): request code of QQ API results.
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_API = 10100;
}
