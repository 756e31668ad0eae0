/*
 * Checks used around Android runtime permissions: whether the platform has them, and whether a
 * given permission is currently granted.
 */
package app.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class PermissionUtils {
    /** Runtime permissions exist from Android 6.0. */
    public static boolean isNewSdk() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean lacksPermission(String permission, Context context) {
        // True for any result other than PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }
}
