package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

/** The user archive of the Data info screen: backup, restore, delete and the latest draw. */
public class DataSource {
    public DataSource(Activity activity, String dbName, AppState appState, View rootView, boolean enabled) {
        // GAP
    }

    public void backup(Button backupButton, Button restoreButton, Button deleteButton) {
        // GAP
    }

    public void bindButtons(Button backupButton, Button restoreButton, Button deleteButton) {
        // GAP
    }

    public static void deleteArchive(Activity activity, AppState appState, String dbName, View rootView, boolean enabled, ArrayList<DrawerItem> drawerItems, ListView drawerList) {
        // GAP
    }

    public static DataSource.Query load(SQLiteDatabase database, AppState appState) {
        // GAP
        return null;
    }

    public static void loadForPackage(String packageName, boolean force, Context context) {
        // GAP
    }

    public static void restore(Activity activity, AppState appState, String dbName, View rootView, boolean enabled, ArrayList<DrawerItem> drawerItems, ListView drawerList) {
        // GAP
    }

    public static void setupUpdateButton(Activity activity, Button updateButton, View rootView) {
        // GAP
    }

    public void showArchiveState(Button backupButton, Button restoreButton, Button deleteButton) {
        // GAP
    }

    public static void showServerInfo(Activity activity, View rootView, String serverUrl, String pushToken) {
        // GAP
    }

    /** The latest local draw and the draw count. */
    public static class Query {
        public int drawCount;
        public String lastDrawId;
    }
}
