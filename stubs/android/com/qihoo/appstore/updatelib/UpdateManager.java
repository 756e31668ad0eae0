// Stand-in for the 360 app-store update library (not served by any registry): update check; without the 360 app store there is never an update.
package com.qihoo.appstore.updatelib;

import android.content.Context;

public class UpdateManager {
    /** The update-check entry, under the name the code calls. */
    public static void a(Context context) {
    }
}
