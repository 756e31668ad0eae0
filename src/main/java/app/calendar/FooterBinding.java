package app.calendar;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Notification check that DFMessageActivity reaches under this name.
 */
public final class FooterBinding {
    private FooterBinding() {
    }

    /** Whether the user allows this app to post notifications. */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
