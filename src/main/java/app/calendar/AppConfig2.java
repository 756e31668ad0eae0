package app.calendar;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysavik.base.activity.CysavikApplication;

/** Small string settings of the app, kept in the "app_config" preferences. */
public class AppConfig2 {

    private static SharedPreferences prefs() {
        return CysavikApplication.appContext.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    /** The stored value, or "" when unset. */
    public static String getAppConfig(String key) {
        return prefs().getString(key, "");
    }

    public static void putAppConfig(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
