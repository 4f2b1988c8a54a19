package com.jallevo.uzsharqona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.RemoteMessage;
import com.jallevo.educatednumbers.AppState;
import com.jallevo.educatednumbers.DataSource;
import com.jallevo.educatednumbers.DatabaseSetup;
import com.jallevo.educatednumbers.ServerClient;
import com.jallevo.stubs.DrawServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The draw data against the server stand-in: import, fetch of the newer draws, push. */
@RunWith(RobolectricTestRunner.class)
public class DrawDataTest {
    private static final String DB = "jallevo.uzsharqona.db";
    private final Application app = RuntimeEnvironment.getApplication();
    private DrawServer server;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        server = new DrawServer(DrawServer.DATA);
        server.start(0);
        System.setProperty("uzsharqona.server", "http://127.0.0.1:" + server.port());
        db = app.openOrCreateDatabase(DB, Context.MODE_PRIVATE, null);
        DatabaseSetup.checkTables(null, db, "test");
    }

    @After
    public void tearDown() {
        db.close();
        server.stop();
        System.clearProperty("uzsharqona.server");
        MainActivityFragment.appState = null;
    }

    private JSONArray fetch(String lastDrawId) throws Exception {
        return ServerClient.fetchDrawData(app, "https://draws.example", "token", lastDrawId, null, 0, false).getJSONArray("JsonRespDrawData");
    }

    private long count(String sql) {
        return db.compileStatement(sql).simpleQueryForLong();
    }

    @Test
    public void importsTheServersDrawsIntoANewDatabase() throws Exception {
        JSONArray draws = fetch(null);
        DrawImporter importer = new DrawImporter(db);
        DrawImporter.Result last = null;
        for (int i = 0; i < draws.length(); i++) {
            last = importer.importDraw(draws.getJSONObject(i));
        }
        assertEquals(300, count("select count(*) from draws"));
        assertEquals(6 * 300, count("select count(*) from drawsnumbers"));
        assertEquals(300, count("select count(*) from drawsjokers where is_extra_number=1"));
        assertEquals(300, last.count);
        assertEquals("300 (2025-11-15)", last.summary);
    }

    @Test
    public void fetchBringsOnlyTheDrawsBeyondTheLastLocalOne() throws Exception {
        JSONArray all = fetch(null);
        DrawImporter importer = new DrawImporter(db);
        for (int i = 0; i < 250; i++) {
            importer.importDraw(all.getJSONObject(i));
        }
        DataSource.Query latest = DataSource.load(db, null);
        assertEquals("250", latest.lastDrawId);
        assertEquals(250, latest.drawCount);

        JSONArray newer = fetch(latest.lastDrawId);
        assertEquals(50, newer.length());
        assertEquals(251, newer.getJSONObject(0).getInt("drawID"));
        // A draw stored again replaces its rows.
        importer.importDraw(all.getJSONObject(249));
        assertEquals(6, count("select count(*) from drawsnumbers where draw_id=250"));
    }

    @Test
    public void drawPushIsStoredAndNotifiedAndNewTokenRegistered() throws Exception {
        MainActivityFragment.appState = new AppState();
        String json = "{\"isDraw\":true,\"generateNotification\":true,\"drawID\":301,\"drawDate\":\"2025-11-19\","
                + "\"numbers\":[1,5,9,14,22,30],\"jokers\":[17]}";
        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("jsonMessage", json)));

        assertEquals(6, count("select count(*) from drawsnumbers where draw_id=301"));
        assertEquals(17, count("select draw_number from drawsjokers where draw_id=301"));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        Intent display = shadowOf(shown.contentIntent).getSavedIntent();
        assertTrue(shadowOf(shown.contentIntent).isBroadcast());
        assertEquals("com.jallevo.uzsharqona.DISPLAY_MESSAGE", display.getAction());
        assertEquals(json, display.getStringExtra("message"));
        assertTrue(display.getStringExtra("message_text").contains("1,5,9,14,22,30"));

        service.onNewToken("token-301");
        assertTrue(new org.json.JSONObject(new String(new java.net.URL(System.getProperty("uzsharqona.server")
                + "/info?token=token-301").openStream().readAllBytes(), "UTF-8")).getBoolean("tokenRegistered"));
    }
}
