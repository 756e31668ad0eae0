/*
 * Shows Android toasts from raw text, string resources, or format strings with arguments. Every
 * overload ends in show(Context, CharSequence, int), and overloads without a duration use
 * Toast.LENGTH_SHORT.
 */
package com.zalnera.base.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils
{
    public static void show(Context context, int resId)
    {
        // getText keeps any styling stored in the resource.
        show(context, context.getResources().getText(resId), Toast.LENGTH_SHORT);
    }

    /**
     * A call with two ints binds here, not to the varargs overload, because Java tries fixed-arity
     * overloads first.
     */
    public static void show(Context context, int resId, int duration)
    {
        show(context, context.getResources().getText(resId), duration);
    }

    public static void show(Context context, CharSequence text)
    {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text, int duration)
    {
        Toast.makeText(context, text, duration).show();
    }

    public static void show(Context context, int resId, Object... args)
    {
        // getString yields the plain String that String.format needs.
        show(context, String.format(context.getResources().getString(resId), args), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String format, Object... args)
    {
        show(context, String.format(format, args), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration, Object... args)
    {
        show(context, String.format(context.getResources().getString(resId), args), duration);
    }

    public static void show(Context context, String format, int duration, Object... args)
    {
        show(context, String.format(format, args), duration);
    }
}
