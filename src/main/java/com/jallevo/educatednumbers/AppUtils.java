/*
 * Gathers the static helpers used across the app. Preferences come from one private file named
 * after the package. Databases are opened by name and left to the caller to close, with
 * releaseDatabase as the null-tolerant way to do it. Version code and label both go through
 * packageInfo. Messages are toasts built by makeToast, whose styled background is the colour that
 * initialize stored, so initialize must run before a styled toast is wanted; log, logError and
 * reportError all write under one logcat tag, with the caller's tag in the text.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Properties;

/** Static helpers: preferences, database, version, logging and messages. */
public class AppUtils {
    private static final String TAG = "educatednumbers";
    /** The background of styled toasts, read by initialize. */
    private static int toastColor;

    public static String appendVersion(Context context, String label, String versionNumber) {
        // Example: label "About" and versionNumber "7" give "About (7)".
        return label + " (" + versionNumber + ")";
    }

    public static int getIconResource(Context context) {
        return R.drawable.logo_smal_notificationl;
    }

    /** The app's one preferences file. */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String getVersionLabel(Context context) {
        return packageInfo(context).versionName;
    }

    public static void initialize(Activity activity) {
        toastColor = activity.getResources().getColor(R.color.numbersColor);
    }

    /** The game has no customization file: the caller names none. */
    public static Properties loadConfig(String configName) {
        return new Properties();
    }

    /** The stored flags, false until set. */
    public static boolean[] loadFlags(Context context, String[] flagKeys) {
        SharedPreferences prefs = getPreferences(context);
        // Holds one flag per key in the same order, so an empty key array gives an empty result.
        boolean[] flags = new boolean[flagKeys.length];
        for (int i = 0; i < flagKeys.length; i++) {
            flags[i] = prefs.getBoolean(flagKeys[i], false);
        }
        return flags;
    }

    public static void log(String tag, String message) {
        // Example: tag "DataSource" and message "done" are logged as "DataSource: done" at info
        // level.
        Log.i(TAG, tag + ": " + message);
    }

    public static void logError(String tag, String message) {
        Log.e(TAG, tag + ": " + message);
    }

    /** The schema is DatabaseSetup.checkTables'. */
    public static SQLiteDatabase openDatabase(Context context, AppState appState, String dbName) {
        // Creates the file when it is absent; the returned database stays open until the caller
        // closes it.
        return context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    /** Callers may hold no database yet. */
    public static void releaseDatabase(SQLiteDatabase database) {
        // A database that is already closed is left alone, so calling this twice does nothing
        // more.
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    public static void reportError(int errorCode, String message, Throwable error) {
        Log.e(TAG, "error " + errorCode + ": " + message, error);
    }

    /** A message stands in the middle of the screen. */
    public static void showMessage(Activity activity, String message, int duration, boolean styled) {
        Toast toast = makeToast(activity, message, duration, styled);
        // Centring with zero offsets is the only step that sets this apart from showToast, which
        // keeps the toast's default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToast(Activity activity, String message, int duration, boolean styled) {
        makeToast(activity, message, duration, styled).show();
    }

    private static Toast makeToast(Activity activity, String message, int duration, boolean styled) {
        Toast toast = Toast.makeText(activity, message, duration);
        // Text toasts have no view of their own from Android 11 on.
        if (styled && toast.getView() != null) {
            toast.getView().setBackgroundColor(toastColor);
        }
        return toast;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }
}
