// Stand-in for the vivo push SDK (not served by any registry): registration entry; this device has no vivo push service (isSupport() is false, initialize() registers nothing).
package com.vivo.push;

import android.content.Context;

public class PushClient {
    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isSupport() {
        return false;
    }

    public void initialize() {
    }
}
