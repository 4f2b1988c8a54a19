/*
 * Keeps the notification manager from start to finish in a static field shared by all callers.
 * finish cancels the draw notification once and clears the field, so a second finish, or a finish
 * without start, does nothing.
 */
package com.jallevo.educatednumbers;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Brackets the handling of a draw broadcast: once the app has shown the draw, its notification is
 * taken away; when the handling fails, the notification stays.
 */
public class SyncHelper {
    private static NotificationManager manager;

    public static void finish() {
        if (manager != null) {
            manager.cancel(NotificationHelper.DRAW_NOTIFICATION);
            manager = null;
        }
    }

    public static void start(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
