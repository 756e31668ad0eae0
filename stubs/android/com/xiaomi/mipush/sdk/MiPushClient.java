// Stand-in for the Xiaomi MiPush SDK (not served by any registry): registration entry; with no MiPush service here, no registration result ever arrives.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }
}
