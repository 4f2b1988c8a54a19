package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.Context;

/** Shows push notifications and registers the push token. */
public class NotificationHelper {
    public static void registerToken(Context context, String token, String serverUrl, boolean force) {
        // GAP
    }

    public static void showMessage(Context context, Class<? extends Activity> activityClass, String action, String jsonMessage, String title, String message, String url, int iconId) {
        // GAP
    }

    public static void showNotification(Context context, Class<? extends Activity> activityClass, String action, String jsonMessage, String notificationText, String message, int iconId, long when) {
        // GAP
    }
}
