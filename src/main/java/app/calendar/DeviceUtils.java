/*
 * Returns the device's build constants and its ANDROID_ID from the secure settings.
 */
package app.calendar;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** Facts about this device, reported when it is registered to the account. */
public class DeviceUtils {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getProducer() {
        return Build.MANUFACTURER;
    }

    public static String getName() {
        return Build.DEVICE;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * From Android 8 on this value differs per app signing key and user, and a factory reset
     * changes it.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
