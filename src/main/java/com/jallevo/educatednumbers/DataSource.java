/*
 * Keeps the userarchive table and a file copy of it in step, and drives the Data info screen's
 * buttons and server details. backup reads every archive row into lines and writes them to the
 * file, restore reads the file back and replaces the table in one transaction, and deleteArchive
 * empties the table. After each change, showArchiveState re-reads the row count and checks whether
 * the file exists to switch the buttons, and the static paths also rebuild the drawer menu. The
 * file name is a static that loadForPackage sets, so it must run before any backup or restore
 * meant to use the package name. load and showServerInfo report the local draws and the server's
 * view of them.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * The user archive of the Data info screen: backup, restore, delete and the latest draw. The
 * backup is a file in the app's files directory, one "draw_id;numbers;jokers" line per column.
 */
public class DataSource {
    /**
     * Static and changed by loadForPackage, so every instance and every static method uses
     * whatever name was set last.
     */
    private static String archiveName = "userarchive.backup";

    private final Activity activity;
    private final String dbName;
    private final AppState appState;

    public DataSource(Activity activity, String dbName, AppState appState, View rootView, boolean enabled) {
        this.activity = activity;
        this.dbName = dbName;
        this.appState = appState;
    }

    public void backup(Button backupButton, Button restoreButton, Button deleteButton) {
        List<String> lines = new ArrayList<>();
        SQLiteDatabase db = AppUtils.openDatabase(activity, appState, dbName);
        // Ordered by id, so a restore inserts the rows in the order they were first archived.
        Cursor rows = db.rawQuery("select draw_id, numbers, jokers from userarchive order by id", null);
        while (rows.moveToNext()) {
            // Example: a row with draw_id 12, numbers "a" and jokers "b" becomes the line
            // "12;a;b".
            lines.add(rows.getInt(0) + ";" + rows.getString(1) + ";" + rows.getString(2));
        }
        rows.close();
        // All rows are read and the database is closed before the file is opened, so a write
        // failure leaves the database untouched.
        db.close();
        // FileOutputStream replaces any earlier backup; an empty archive still writes an empty
        // file, and that file later enables restore.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(backupFile(activity)), "UTF-8")) {
            for (String line : lines) {
                out.write(line + "\n");
            }
            Toast.makeText(activity, activity.getString(R.string.archiveBackupDone, lines.size()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            AppUtils.logError("DataSource backup", e.toString());
            Toast.makeText(activity, R.string.unknownProblemText, Toast.LENGTH_LONG).show();
        }
        // Runs on success and on failure alike, so the buttons match what is on disk now.
        showArchiveState(backupButton, restoreButton, deleteButton);
    }

    /** Called after a draw update, when the archive state may have changed. */
    public void bindButtons(Button backupButton, Button restoreButton, Button deleteButton) {
        showArchiveState(backupButton, restoreButton, deleteButton);
    }

    public static void deleteArchive(Activity activity, AppState appState, String dbName, View rootView, boolean enabled, ArrayList<DrawerItem> drawerItems, ListView drawerList) {
        SQLiteDatabase db = AppUtils.openDatabase(activity, appState, dbName);
        // A null where clause deletes every row, and the returned count feeds the toast.
        int deleted = db.delete("userarchive", null, null);
        db.close();
        Toast.makeText(activity, activity.getString(R.string.archiveDeleteDone, deleted), Toast.LENGTH_LONG).show();
        archiveChanged(activity, appState, dbName, rootView, drawerItems, drawerList);
    }

    /** The highest local draw id (null without draws) and the count of local draws. */
    public static DataSource.Query load(SQLiteDatabase database, AppState appState) {
        Query query = new Query();
        Cursor latest = database.rawQuery("select max(draw_id), count(*) from draws", null);
        // An aggregate without GROUP BY always yields one row, so moveToFirst succeeds even on an
        // empty table, where max is null and count is 0.
        latest.moveToFirst();
        query.lastDrawId = latest.isNull(0) ? null : latest.getString(0);
        query.drawCount = latest.getInt(1);
        latest.close();
        return query;
    }

    /** Names the backup file after the package, so each app of the library keeps its own. */
    public static void loadForPackage(String packageName, boolean force, Context context) {
        archiveName = packageName + ".userarchive.backup";
    }

    /** Replaces the user archive with the backup's columns. */
    public static void restore(Activity activity, AppState appState, String dbName, View rootView, boolean enabled, ArrayList<DrawerItem> drawerItems, ListView drawerList) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(backupFile(activity)), "UTF-8"))) {
            // The whole file is read before the database is opened; a missing or unreadable file
            // ends the method here and leaves the archive as it was.
            for (String line; (line = in.readLine()) != null; ) {
                lines.add(line);
            }
        } catch (IOException e) {
            AppUtils.logError("DataSource restore", e.toString());
            Toast.makeText(activity, R.string.unknownProblemText, Toast.LENGTH_LONG).show();
            return;
        }
        SQLiteDatabase db = AppUtils.openDatabase(activity, appState, dbName);
        db.beginTransaction();
        try {
            // The delete and the inserts share one transaction. If a line fails to parse or
            // insert, the exception skips setTransactionSuccessful, endTransaction rolls
            // everything back and the old archive remains, while the exception itself goes on to
            // the caller.
            db.delete("userarchive", null, null);
            for (String line : lines) {
                // The -1 limit keeps trailing empty fields, so "12;a;" yields an empty jokers
                // string instead of too few fields.
                String[] fields = line.split(";", -1);
                ContentValues row = new ContentValues();
                row.put("draw_id", Integer.parseInt(fields[0]));
                row.put("numbers", fields[1]);
                row.put("jokers", fields[2]);
                db.insertOrThrow("userarchive", null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        Toast.makeText(activity, activity.getString(R.string.archiveRestoreDone, lines.size()), Toast.LENGTH_LONG).show();
        archiveChanged(activity, appState, dbName, rootView, drawerItems, drawerList);
    }

    /** Fetching needs a push token (the fetch does nothing without one): without it the button is off. */
    public static void setupUpdateButton(Activity activity, Button updateButton, View rootView) {
        // getToken gives null until a token exists, so the button stays off until this runs again
        // after a token has been issued.
        updateButton.setEnabled(FirebaseInstanceId.getInstance().getToken() != null);
    }

    /** Backup and delete need columns in the archive; restore needs a backup. */
    public void showArchiveState(Button backupButton, Button restoreButton, Button deleteButton) {
        SQLiteDatabase db = AppUtils.openDatabase(activity, appState, dbName);
        Cursor count = db.rawQuery("select count(*) from userarchive", null);
        count.moveToFirst();
        boolean hasColumns = count.getInt(0) > 0;
        count.close();
        db.close();
        backupButton.setEnabled(hasColumns);
        deleteButton.setEnabled(hasColumns);
        // Restore depends only on the file existing, not on what it contains.
        restoreButton.setEnabled(backupFile(activity).exists());
    }

    /** Shows the server address and the push token, then what the server says about them. */
    public static void showServerInfo(final Activity activity, View rootView, final String serverUrl, final String pushToken) {
        final TextView info = (TextView) rootView.findViewById(R.id.txtServerInfo);
        // The address and the token appear at once; the server's answer is appended later.
        info.setText(activity.getString(R.string.serverInfo, ServerClient.address(serverUrl), pushToken));
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                // Runs on a pool thread, so the network call stays off the UI thread;
                // onPostExecute then runs back on the UI thread.
                return ServerClient.request(serverUrl, "/info", "token", pushToken);
            }

            @Override
            protected void onPostExecute(JSONObject answer) {
                // A null answer is shown as unreachable; keys missing from a reply read as 0 or
                // false through the opt getters.
                info.append("\n" + (answer == null ? activity.getString(R.string.serverInfoUnreachable)
                        : activity.getString(R.string.serverInfoDraws, answer.optInt("draws"), answer.optInt("lastDrawId"), answer.optBoolean("tokenRegistered"))));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static File backupFile(Context context) {
        return new File(context.getFilesDir(), archiveName);
    }

    private static void archiveChanged(Activity activity, AppState appState, String dbName, View rootView, ArrayList<DrawerItem> drawerItems, ListView drawerList) {
        // A short-lived instance reuses showArchiveState, so rootView must hold the three archive
        // buttons.
        new DataSource(activity, dbName, appState, rootView, false).showArchiveState((Button) rootView.findViewById(R.id.btnBackup),
                (Button) rootView.findViewById(R.id.btnRestore), (Button) rootView.findViewById(R.id.btnDeleteUserArchive));
        DrawHelper.refreshDrawerMenu(activity, appState, dbName, drawerItems, drawerList, "", "");
    }

    /** The latest local draw and the draw count. */
    public static class Query {
        public int drawCount;
        public String lastDrawId;
    }
}
