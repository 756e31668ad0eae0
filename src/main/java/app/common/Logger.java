/*
 * Thin wrappers over android.util.Log at the verbose, debug and info levels. Each message goes
 * through String.valueOf, so a null message is logged as the text "null".
 */
package app.common;

import android.util.Log;

public class Logger {
    public static void logVerbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
