/*
 * Prepares the local draws database and tells the server about this install. checkTables can run
 * on every start because each CREATE is guarded by IF NOT EXISTS, and it stamps the database
 * version each time it runs. syncWithServer sends one request, and only for a registered device.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

/** Checks the draws database tables and syncs them with the server. */
public class DatabaseSetup {
    /**
     * Creates the tables that are missing: the draws, their numbers and bonus numbers, the user
     * archive. The database then carries the version of this layout, so InitFragment drops an
     * older layout (versions 1 to 115) once.
     */
    public static void checkTables(AppState appState, SQLiteDatabase db, String caller) {
        AppUtils.log("DatabaseSetup", "checkTables: " + caller);
        // ChosenNumberChecker's hit counts read draw_id and draw_number from this table, and
        // DataSource reads and writes the userarchive columns created below.
        db.execSQL("CREATE TABLE IF NOT EXISTS drawsnumbers (draw_id INTEGER NOT NULL, draw_number INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS drawsjokers (draw_id INTEGER NOT NULL, draw_number INTEGER NOT NULL, is_extra_number INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS draws (draw_id INTEGER PRIMARY KEY, draw_date TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS userarchive (id INTEGER PRIMARY KEY AUTOINCREMENT, draw_id INTEGER NOT NULL, numbers TEXT NOT NULL, jokers TEXT NOT NULL)");
        db.setVersion(116);
    }

    /** Tells the server this install's push token and stored version (at start-up, off the UI thread). */
    public static void syncWithServer(Activity activity, AppState appState, String serverUrl, boolean force, boolean deviceRegistered, String pushToken, Integer storedVersion) {
        if (deviceRegistered) {
            // A null storedVersion is sent as the text "null", since String.valueOf takes it as an
            // object.
            ServerClient.request(serverUrl, "/token", "token", pushToken, "version", String.valueOf(storedVersion));
        }
    }
}
