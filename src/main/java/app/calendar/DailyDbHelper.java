package app.calendar;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysavik.base.activity.CysavikApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-day flags of the lookbook calendar (1 = the day has lookbooks, -1 = none, 0 = not viewed
 * yet) and the last viewed day, both kept in preferences. Days are "yyyy-MM-dd" strings.
 */
public class DailyDbHelper {

    private static DailyDbHelper instance;

    /** The last viewed day, or null when none was viewed. */
    public String lastKey;
    private final Map<String, Integer> records = new HashMap<String, Integer>();

    public static synchronized DailyDbHelper getInstance() {
        if (instance == null) {
            instance = new DailyDbHelper();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Reloads every stored day flag into memory. */
    public void loadRecords() {
        records.clear();
        for (Map.Entry<String, ?> entry : prefs(CysavikApplication.appContext, "daily_records").getAll().entrySet()) {
            if (entry.getValue() instanceof Integer) {
                records.put(entry.getKey(), (Integer) entry.getValue());
            }
        }
    }

    public void setFlag(String date, int flag) {
        records.put(date, flag);
        prefs(CysavikApplication.appContext, "daily_records").edit().putInt(date, flag).apply();
    }

    public int getFlag(String date) {
        Integer flag = records.get(date);
        return flag == null ? 0 : flag;
    }

    public void saveLastDate(Context context, String date) {
        lastKey = date;
        prefs(context, "daily_last").edit().putString("last_date", date).apply();
    }

    public void loadLastDate(Context context) {
        lastKey = prefs(context, "daily_last").getString("last_date", null);
    }
}
