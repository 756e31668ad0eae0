/*
 * Reads this app's own version name from the package manager for its installed package.
 */
package app.calendar;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtil {

    /** The installed versionName, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A manifest with no version name reads as null here.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
