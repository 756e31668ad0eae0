/*
 * Converts between dp, sp and pixel sizes using the display metrics of the given context's
 * resources. Every alias below calls dpToPx or spToPx, so the rounding in those two applies to all
 * of them.
 */
package app.common;

import android.content.Context;

/**
 * dp/sp to pixels and back. The several names are the spellings the screens use.
 */
public class DensityUtils {
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: at
        // density 2.75, 16dp gives 44.0 + 0.5 = 44.5, which truncates to 44.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        // Uses scaledDensity, which includes the user's font scale, so the same sp value can give
        // more pixels after the font size setting is raised.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        // Divides instead of multiplying: 45px at density 3.0 gives 15.0 + 0.5, which truncates to
        // 15.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPxInt(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPxSize(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        return spToPx(context, sp);
    }

    public static int spToPixels(Context context, float sp) {
        return spToPx(context, sp);
    }
}
