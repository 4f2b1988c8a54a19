/*
 * Runs the load of the draw history. The view offers yes and no: no records the choice at once,
 * and yes starts ImportTask on the thread pool. The task fetches the whole history from the
 * server, then in one transaction empties the three draw tables and imports each draw through one
 * DrawImporter, publishing progress text as it goes. On the main thread it then stores the outcome
 * in preferences, shows a toast and hands control back to the activity through saveStatsChoice.
 */
package com.jallevo.uzsharqona;

import android.app.Fragment;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.DatabaseSetup;
import com.jallevo.educatednumbers.ServerClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Import screen of the draw history, screen 99: asks whether to use the draw statistics; with yes
 * the whole history is downloaded into the database, then home opens.
 */
public class ImportFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept so the click handler can give the task the view it updates.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.import_screen, container, false);
        rootView.findViewById(R.id.btnImportYes).setOnClickListener(this);
        rootView.findViewById(R.id.btnImportNo).setOnClickListener(this);
        // A re-insert (Data info, an old version) asks nothing: the download starts at once.
        if (getArguments().getBoolean("reImportData")) {
            // Calling onClick with the yes button runs the same path as a real tap.
            onClick(rootView.findViewById(R.id.btnImportYes));
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        MainActivityFragment activity = (MainActivityFragment) getActivity();
        if (v.getId() == R.id.btnImportNo) {
            // Turns the statistics off and opens home without any download.
            activity.saveStatsChoice(false, false);
        } else {
            // The activity keeps the task as its update task (request 9001 runs the one it holds).
            ImportTask task = new ImportTask(activity, rootView);
            activity.setUpdateTask(task);
            // The thread pool executor keeps the task from queueing behind other tasks on the
            // default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /** Replaces the local draws with the server's whole history, in one transaction. */
    private static class ImportTask extends AsyncTask<Void, String, Result> {
        private final MainActivityFragment activity;
        private final View rootView;

        ImportTask(MainActivityFragment activity, View rootView) {
            this.activity = activity;
            this.rootView = rootView;
        }

        @Override
        protected void onPreExecute() {
            // Disabling both buttons keeps a second tap from starting another task or recording no
            // while one runs.
            rootView.findViewById(R.id.btnImportYes).setEnabled(false);
            rootView.findViewById(R.id.btnImportNo).setEnabled(false);
            rootView.findViewById(R.id.pbImport).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.txtImportMessage)).setText(R.string.importConnecting);
        }

        @Override
        protected Result doInBackground(Void... params) {
            Result result = new Result();
            // The fetch happens before the database is opened. A null response skips the import,
            // so success stays false.
            JSONObject json = ServerClient.fetchDrawData(activity, "https://draws.example", MainActivityFragment.getPushToken(), null, null, 0, true);
            SQLiteDatabase db = AppUtils.openDatabase(activity, MainActivityFragment.appState, "jallevo.uzsharqona.db");
            try {
                // Creates the tables if they are missing before anything is deleted from them.
                DatabaseSetup.checkTables(MainActivityFragment.appState, db, "Import");
                if (json != null) {
                    JSONArray draws = json.getJSONArray("JsonRespDrawData");
                    DrawImporter importer = new DrawImporter(db);
                    // This outer transaction wraps the deletes and every importDraw transaction.
                    // If any draw throws, endTransaction rolls back the lot and the old draws
                    // stay.
                    db.beginTransaction();
                    try {
                        db.delete("drawsnumbers", null, null);
                        db.delete("drawsjokers", null, null);
                        db.delete("draws", null, null);
                        for (int i = 0; i < draws.length(); i++) {
                            // After the last draw, the importer's counter equals draws.length().
                            result.count = importer.importDraw(draws.getJSONObject(i)).count;
                            // The index is 1-based for display, so the third of 120 draws shows 3
                            // and 120.
                            publishProgress(activity.getString(R.string.importProgress, i + 1, draws.length()));
                        }
                        db.setTransactionSuccessful();
                        result.success = true;
                    } finally {
                        db.endTransaction();
                    }
                }
            } catch (JSONException | SQLiteException e) {
                // Only JSON and SQLite errors are caught here. They are logged and reported as a
                // failure.
                AppUtils.logError("ImportFragment import", e.toString());
                result.success = false;
            }
            // Runs after both a completed import and a caught error.
            db.close();
            return result;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            ((TextView) rootView.findViewById(R.id.txtImportMessage)).setText(values[0]);
        }

        @Override
        protected void onPostExecute(Result result) {
            // Stores 1 or -1, never 0, so after this runs the stored value tells success from
            // failure.
            AppUtils.getPreferences(activity).edit().putInt("initialDataImportSuccess", result.success ? 1 : -1).apply();
            Toast.makeText(activity, result.success ? activity.getString(R.string.importDone, result.count) : activity.getString(R.string.importFailed), Toast.LENGTH_LONG).show();
            // Records the statistics choice and opens home. Screen 99 asks only while the
            // statistics are on, so its yes and a re-insert both keep the choice already made.
            activity.saveStatsChoice(MainActivityFragment.statsChosen, false);
        }
    }

    /** The result of the update task. */
    public static class Result {
        public boolean success;
        public int count;
    }
}
