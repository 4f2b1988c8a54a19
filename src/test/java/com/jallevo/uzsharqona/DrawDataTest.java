/*
 * Runs the app's draw data path end to end: the first launch imports 300 draws, the refresh button
 * fetches deleted ones back, and an older database version is migrated. A push message stores a
 * draw, posts a notification and shows the draw in the app, and a new token is registered and
 * confirmed. The count helper opens a connection per query through AppUtils and closes it in
 * finally even when the query throws. Tables are read directly after Start.settle lets the app's
 * work finish.
 */
package com.jallevo.uzsharqona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.jallevo.educatednumbers.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The draw data against the server stand-in, through the app: import, fetch of the newer draws, push. */
@RunWith(RobolectricTestRunner.class)
public class DrawDataTest {
    private static final String DB = "jallevo.uzsharqona.db";
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final ExternalResource server = Start.server();

    private long count(String sql) {
        SQLiteDatabase db = AppUtils.openDatabase(app, MainActivityFragment.appState, DB);
        try {
            return db.compileStatement(sql).simpleQueryForLong();
        } finally {
            db.close();
        }
    }

    @Test
    public void importsTheServersDrawsThenFetchesOnlyTheNewerOnes() throws Exception {
        MainActivityFragment activity = Start.launch();
        // Each imported draw brings six numbers and one joker flagged as extra, and the import
        // sets initialDataImportSuccess to 1.
        assertEquals(300, count("select count(*) from draws"));
        assertEquals(6 * 300, count("select count(*) from drawsnumbers"));
        assertEquals(300, count("select count(*) from drawsjokers where is_extra_number=1"));
        assertEquals(1, AppUtils.getPreferences(app).getInt("initialDataImportSuccess", 0));

        SQLiteDatabase db = AppUtils.openDatabase(app, MainActivityFragment.appState, DB);
        for (String table : new String[]{"draws", "drawsnumbers", "drawsjokers"}) {
            // Removing draws above 250 from all three tables leaves a gap of 50 for the refresh to
            // fill.
            db.delete(table, "draw_id > ?", new String[]{"250"});
        }
        db.close();
        // Home's refresh button.
        activity.findViewById(R.id.btnFetchDraws).performClick();
        Start.settle(activity);

        assertEquals(300, count("select count(*) from draws"));
        assertEquals(6 * 300, count("select count(*) from drawsnumbers"));
        // Exactly the 50 removed draw ids come back, each with its six numbers.
        assertEquals(50, count("select count(distinct draw_id) from drawsnumbers where draw_id > 250"));
    }

    @Test
    public void anOldDatabaseIsMigratedOnceAndReInsertAsksNothing() throws Exception {
        Start.launch();
        SQLiteDatabase db = AppUtils.openDatabase(app, MainActivityFragment.appState, DB);
        // Setting the version below the current 116 makes the next launch treat the database as
        // old.
        db.setVersion(100);
        db.close();
        // The old layout is dropped and the draws imported again, then the database is current.
        MainActivityFragment activity = Start.launch();
        assertEquals(6 * 300, count("select count(*) from drawsnumbers"));
        assertEquals(116, count("pragma user_version"));

        // Data info's re-insert downloads at once and keeps the statistics choice.
        MainActivityFragment.statsChosen = false;
        activity.selectMenuItem(9);
        Start.settle(activity);
        activity.findViewById(R.id.btnReInsertDrawData).performClick();
        shadowMainLooper().idle();
        // Either the download runs, its button off, or it is already done and home is back.
        View yes = activity.findViewById(R.id.btnImportYes);
        // The import's yes button is either gone or disabled; both states pass.
        assertFalse(yes != null && yes.isEnabled());
        Start.settle(activity);
        assertFalse(MainActivityFragment.statsChosen);
        assertEquals(300, count("select count(*) from draws"));
    }

    @Test
    public void drawPushIsStoredNotifiedAndShownInTheApp() throws Exception {
        MainActivityFragment activity = Start.launch();
        // The service starts on its own, without the activity's state.
        MainActivityFragment.appState = null;
        // Draw 301 follows the 300 imported draws.
        String json = "{\"isDraw\":true,\"generateNotification\":true,\"drawID\":301,\"drawDate\":\"2025-11-19\","
                + "\"numbers\":[1,5,9,14,22,30],\"jokers\":[17]}";
        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("jsonMessage", json)));

        assertEquals(6, count("select count(*) from drawsnumbers where draw_id=301"));
        assertEquals(17, count("select draw_number from drawsjokers where draw_id=301"));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification's content intent holds the display action and message text with the
        // numbers.
        Intent display = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("com.jallevo.uzsharqona.DISPLAY_MESSAGE", display.getAction());
        assertTrue(display.getStringExtra("message_text").contains("1,5,9,14,22,30"));

        // Opening the notification with the app closed starts it, shows the draw on home and takes
        // the notification away; with the app running, it shows the draw there.
        assertTrue(shadowOf(shown.contentIntent).isActivityIntent());
        // Launching with that intent stands for opening the notification while the app is closed;
        // it must remove the notification.
        MainActivityFragment opened = Robolectric.buildActivity(MainActivityFragment.class, display).setup().get();
        Start.settle(opened);
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        activity.onNewIntent(display);
        // One dialog comes from the new launch and one from onNewIntent, so two dialogs show the
        // numbers.
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(d -> ((TextView) d.findViewById(android.R.id.message))
                .getText().toString().contains("1,5,9,14,22,30")).count());
        // The running home offers the draw after the new one to store a column for.
        assertEquals("302", ((TextView) activity.findViewById(R.id.txtViewDrawIDToStoreCol)).getText().toString());

        service.onNewToken("token-301");
        // The server's info endpoint, at the base address from a system property, reports whether
        // the token was registered.
        assertTrue(new org.json.JSONObject(new String(new java.net.URL(System.getProperty("uzsharqona.server")
                + "/info?token=token-301").openStream().readAllBytes(), "UTF-8")).getBoolean("tokenRegistered"));
    }
}
