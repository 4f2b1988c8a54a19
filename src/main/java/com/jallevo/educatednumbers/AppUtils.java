package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.util.Properties;

/** Static helpers: preferences, database, version, logging and messages. */
public class AppUtils {
    public static String appendVersion(Context context, String label, String versionNumber) {
        // GAP
        return null;
    }

    public static int getIconResource(Context context) {
        // GAP
        return 0;
    }

    public static SharedPreferences getPreferences(Context context) {
        // GAP
        return null;
    }

    public static int getVersionCode(Context context) {
        // GAP
        return 0;
    }

    public static String getVersionLabel(Context context) {
        // GAP
        return null;
    }

    public static void initialize(Activity activity) {
        // GAP
    }

    public static Properties loadConfig(String configName) {
        // GAP
        return null;
    }

    public static boolean[] loadFlags(Context context, String[] flagKeys) {
        // GAP
        return null;
    }

    public static void log(String tag, String message) {
        // GAP
    }

    public static void logError(String tag, String message) {
        // GAP
    }

    public static SQLiteDatabase openDatabase(Context context, AppState appState, String dbName) {
        // GAP
        return null;
    }

    public static void releaseDatabase(SQLiteDatabase database) {
        // GAP
    }

    public static void reportError(int errorCode, String message, Throwable error) {
        // GAP
    }

    public static void showMessage(Activity activity, String message, int duration, boolean styled) {
        // GAP
    }

    public static void showToast(Activity activity, String message, int duration, boolean styled) {
        // GAP
    }
}
