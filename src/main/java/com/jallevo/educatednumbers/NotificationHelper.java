/*
 * Posts two kinds of notification through one private notify method, and passes push tokens to the
 * server through ServerClient. Draw notifications use id 1 and stay after a tap; message
 * notifications use id 2 and cancel on a tap. Each kind has a fixed id, so a newer notification
 * replaces the one shown. Each PendingIntent uses the same id as its request code, so
 * FLAG_UPDATE_CURRENT puts the newest extras into the pending intent.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/** Shows push notifications and registers the push token. */
public class NotificationHelper {
    static final int DRAW_NOTIFICATION = 1;
    private static final int MESSAGE_NOTIFICATION = 2;
    /**
     * One channel id serves both kinds; on API 26 and later a notification needs a channel to
     * show.
     */
    private static final String CHANNEL = "draws";

    /** Registers the push token at the server; the push service calls it off the UI thread. */
    public static void registerToken(Context context, String token, String serverUrl, boolean force) {
        ServerClient.request(serverUrl, "/token", "token", token);
    }

    /** A text message: opening it opens its link, or the app when it has none. */
    public static void showMessage(Context context, Class<? extends Activity> activityClass, String action, String jsonMessage, String title, String message, String url, int iconId) {
        // The url must not be null; an empty one opens the activity class instead of a link.
        Intent open = url.length() > 0 ? new Intent(Intent.ACTION_VIEW, Uri.parse(url)) : new Intent(context, activityClass);
        notify(context, MESSAGE_NOTIFICATION, iconId, title, message, System.currentTimeMillis(),
                PendingIntent.getActivity(context, MESSAGE_NOTIFICATION, open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * A new draw: opening it opens the activity class with the action (DISPLAY_MESSAGE),
     * "message" (the pushed JSON) and "message_text" (the text shown); a running activity gets it
     * as a new intent (single top), a closed app starts with it. Either shows the draw; the
     * notification stays until the app has shown it (SyncHelper).
     */
    public static void showNotification(Context context, Class<? extends Activity> activityClass, String action, String jsonMessage, String notificationText, String message, int iconId, long when) {
        Intent display = new Intent(context, activityClass).setAction(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("message", jsonMessage).putExtra("message_text", notificationText);
        // The message argument becomes the title and the notification text the body.
        notify(context, DRAW_NOTIFICATION, iconId, message, notificationText, when,
                PendingIntent.getActivity(context, DRAW_NOTIFICATION, display, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private static void notify(Context context, int id, int iconId, String title, String text, long when, PendingIntent open) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on every call; Android keeps an existing channel with the same
        // id, so repeating the call adds nothing.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.notificationChannelDraws), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setWhen(when)
                .setAutoCancel(id == MESSAGE_NOTIFICATION)
                .setContentIntent(open)
                .build());
    }
}
