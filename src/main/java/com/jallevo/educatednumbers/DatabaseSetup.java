package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

/** Checks the draws database tables and syncs them with the server. */
public class DatabaseSetup {
    public static void checkTables(AppState appState, SQLiteDatabase db, String caller) {
        // GAP
    }

    public static void syncWithServer(Activity activity, AppState appState, String serverUrl, boolean force, boolean deviceRegistered, String pushToken, Integer storedVersion) {
        // GAP
    }
}
