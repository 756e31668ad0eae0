/*
 * Decides whether the app is in the foreground by scanning the running processes that the system
 * reports.
 */
package app.common;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {
    /** True when one of this app's processes runs in the foreground. */
    public static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        // A missing ActivityManager or a null process list is treated as background.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The process name must equal the package name exactly, so a separate process named
            // with a colon suffix does not count.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
