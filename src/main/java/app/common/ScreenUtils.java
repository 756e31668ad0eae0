/*
 * Reads the screen size in pixels from the display metrics of the context's resources.
 */
package app.common;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Both values are copied at the time of the call, so the returned Point does not follow a
        // later rotation.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
