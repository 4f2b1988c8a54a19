/*
 * Runs app start-up on a background thread and chooses which screen the host activity shows next.
 * onCreateView keeps the screen on, reads an optional selectedScreen argument and starts
 * runInitProcedure. The task first drops draw tables left by old database versions, then checks
 * the tables. For a previously stored version, it finds the last complete draw id, syncs with the
 * server and, below the "1.0" version limit, walks every stored draw while showing percentage
 * progress. It then either computes filters or picks a screen id, saving the current version
 * number in preferences on some paths. The UI thread finally passes screen id, draw id and filter
 * to the host's handleDrawResult.
 */
package com.jallevo.uzsharqona;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.CriteriaSnapshot;
import com.jallevo.educatednumbers.DataSource;
import com.jallevo.educatednumbers.DatabaseSetup;
import com.jallevo.educatednumbers.DialogHelper;
import com.jallevo.educatednumbers.DrawHelper;
import com.jallevo.educatednumbers.ResultCallback;

public class InitFragment extends Fragment {
    private View rootView;

    /**
     * Returns the highest draw_id in drawsnumbers as text, or null when stats are not chosen,
     * either table is empty, or the row count is not a whole number of cycles.
     */
    private String getMaxDrawId(SQLiteDatabase db) {
        String result = null;
        //get last id and make sure that it is a valid one
        if (MainActivityFragment.statsChosen) {
            Cursor maxIdCursor = db.rawQuery("select  " +
                    "(select max(draw_id) draw_id from drawsnumbers) maxDrawIdNumbers," +
                    "(select max(draw_id) draw_id from drawsjokers) maxDrawIdJokers ," +
                    "(select count(*) draw_id from drawsnumbers) numbersCount ," +
                    "(select count(*) draw_id from drawsjokers where is_extra_number=1) jokersCount;", null);
            maxIdCursor.moveToFirst();
            if (!maxIdCursor.isNull(maxIdCursor.getColumnIndex("maxDrawIdNumbers")) && !maxIdCursor.isNull(maxIdCursor.getColumnIndex("maxDrawIdJokers"))) {
                int maxIdNumbers = maxIdCursor.getInt(maxIdCursor.getColumnIndex("maxDrawIdNumbers"));
                maxIdCursor.getInt(maxIdCursor.getColumnIndex("maxDrawIdJokers"));
                int numbersCount = maxIdCursor.getInt(maxIdCursor.getColumnIndex("numbersCount"));
                maxIdCursor.getInt(maxIdCursor.getColumnIndex("jokersCount"));
                // Accepts only row counts that are exact multiples of drawsPerCycle, which must be
                // nonzero: with 6 per cycle, 600 rows give the max id and 601 rows give null.
                if (!(numbersCount % MainActivityFragment.appState.limits.drawsPerCycle != 0)) {
                    result = String.valueOf(maxIdNumbers);
                }
            }
            maxIdCursor.close();
        }
        return result;
    }

    private void dropOldTables(SQLiteDatabase db) {
        int currentDbVersion = db.getVersion();
        // Only databases at versions 1 to 115 lose their draw tables; version 0 is left alone. The
        // drop runs before checkTables in doInBackground.
        if (121 > currentDbVersion && currentDbVersion > 0 && currentDbVersion < 116) {
            db.beginTransaction();
            db.execSQL("drop TABLE IF EXISTS drawsnumbers;");
            db.execSQL("drop TABLE IF EXISTS drawsjokers;");
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Runs the initialization procedure in the background and shows its progress on the init screen.
     */
    private void runInitProcedure(Activity activity, Integer checkScreenOnStartID) {
        // Captures the stored version, with 0 when none was saved, and the status widgets so the
        // background task needs no access to the fragment.
        InitParams init = new InitParams();
        //load preferences
        init.storedVersion = AppUtils.getPreferences(activity).getInt("storedVersionNumber", 0);
        init.context = activity;
        init.statusView = (TextView) this.rootView.findViewById(R.id.tvInitMsg);
        init.spinner = (ProgressBar) this.rootView.findViewById(R.id.pbInit);
        init.updateProgressBar = (ProgressBar) this.rootView.findViewById(R.id.pbInitUpdateProcedure);
        // onPreExecute and onPostExecute run on the UI thread, bracketing doInBackground so input
        // stays disabled for the whole start-up.
        AsyncTask<InitParams, InitProgress, InitResult> processor = new AsyncTask<InitParams, InitProgress, InitResult>() {

            @Override
            protected void onPostExecute(InitResult result) {
                super.onPostExecute(result);
                // Input is enabled again before the result is handed over. The activity must be a
                // MainActivityFragment for the cast to succeed.
                DialogHelper.setInputEnabled(activity, true);
                ((MainActivityFragment) activity).handleDrawResult(result.screenId, result.lastDrawId, result.extra,result.filter);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogHelper.setInputEnabled(activity, false);
            }

            @Override
            protected void onProgressUpdate(InitProgress... values) {
                // Indeterminate updates show the spinner and hide the bar; determinate ones swap
                // them and apply max and progress.
                if (!values[0].determinate) {
                    values[0].spinner.setVisibility(View.VISIBLE);
                    values[0].progressBar.setVisibility(View.GONE);
                    values[0].messageView.setText(values[0].message);
                } else {
                    values[0].spinner.setVisibility(View.GONE);
                    values[0].progressBar.setVisibility(View.VISIBLE);
                    values[0].progressBar.setMax(values[0].max);
                    values[0].progressBar.setProgress(values[0].progress);
                    values[0].messageView.setText(values[0].message);
                }
                super.onProgressUpdate(values);
            }

            @Override
            protected InitResult doInBackground(InitParams... args) {
                InitResult result = new InitResult();
                String lastDrawId = null;
                Integer screenId = null;
                ResultCallback filter = null;
                CriteriaSnapshot userInput = null;
                // The same InitProgress object is published each time, so the UI thread reads
                // whatever its fields hold when the update actually runs.
                InitProgress status = new InitProgress();
                status.messageView = args[0].statusView;
                status.spinner = args[0].spinner;
                status.progressBar = args[0].updateProgressBar;
                status.determinate = false;
                SQLiteDatabase db = AppUtils.openDatabase(args[0].context, MainActivityFragment.appState, "jallevo.uzsharqona.db");
                status.message = args[0].context.getResources().getString(R.string.initProcedureMsgDBCheck);
                publishProgress(status);
                // Old tables are dropped before checkTables, so the check sees the database
                // without them.
                dropOldTables(db);
                DatabaseSetup.checkTables(MainActivityFragment.appState, db, "Init procedure");
                // A stored version of 0 means no earlier run saved one, so no draw id is looked up
                // and the later branch treats local data as missing.
                if (args[0].storedVersion > 0) {
                    lastDrawId = getMaxDrawId(db);
                    if (lastDrawId != null) {
                        DatabaseSetup.syncWithServer(activity, MainActivityFragment.appState, "https://draws.example", false, MainActivityFragment.isDeviceRegistered(), MainActivityFragment.getPushToken(), args[0].storedVersion);
                        // Only installs upgrading from below the "1.0" limit walk every draw in
                        // ascending order, reporting progress out of 100.
                        if (args[0].storedVersion > 0 && args[0].storedVersion < MainActivityFragment.appState.limits.versionLimits.get("1.0")) {
                            status.determinate = true;
                            Cursor rows = db.rawQuery("select draw_id drawid from drawsnumbers order by draw_id asc", null);
                            int maxPos = rows.getCount() - 1;
                            status.max = 100;
                            status.message = args[0].context.getResources().getString(R.string.initProcedureMsgUpdate);
                            while (rows.moveToNext()) {
                                String drawId = rows.getString(rows.getColumnIndex("drawid"));
                                db.rawQuery("select draw_number drawNumber,count(*) drawNumberCount from drawsnumbers where draw_id<=" + drawId + " and " + "draw_number in (select draw_number from drawsnumbers where draw_id=" + drawId + ") group by draw_number", null).close();
                                // Position over last index gives the percentage: with 5 rows
                                // maxPos is 4, so position 2 shows 50. With a single row this is
                                // 0/0, and Math.round of NaN gives 0.
                                status.progress = Math.round(((float) rows.getPosition() / (float) maxPos) * 100);
                                publishProgress(status);
                            }
                            rows.close();
                        }
                    }
                }
                // The database is closed before calculateFilters, which takes the database name
                // rather than this handle.
                db.close();
                status.determinate = false;
                // When an upgrade from below the "1.0" limit ran with stats chosen, no screen is
                // chosen here and both screen id and draw id stay null.
                if (!(args[0].storedVersion < MainActivityFragment.appState.limits.versionLimits.get("1.0") && args[0].storedVersion > 0 && MainActivityFragment.statsChosen)) {
                    int maxLocalDraw = 0;
                    if(lastDrawId!=null) {
                        maxLocalDraw = Integer.valueOf(lastDrawId);
                    }
                    // Filters are computed only when the last draw plus drawGap reaches drawLimit:
                    // with drawLimit 1000 and gap 5, draw 996 gives 1001 and qualifies, while draw
                    // 990 gives 995 and does not.
                    if(lastDrawId!=null && maxLocalDraw+MainActivityFragment.appState.limits.drawGap>=MainActivityFragment.appState.limits.drawLimit) {
                        status.message = args[0].context.getResources().getString(R.string.initProcedureMsgFiltersCalc);
                        publishProgress(status);
                        filter = DrawHelper.calculateFilters(activity, MainActivityFragment.appState,"jallevo.uzsharqona.db", Integer.valueOf(lastDrawId), MainActivityFragment.appState.limits.numbersLimit, MainActivityFragment.appState.limits.jokersLimit, null, false);
                        // Moving from an older version to 337 selects screen 10 and leaves the
                        // stored version unchanged; any other case saves the current version and
                        // opens the requested screen or 0.
                        if (args[0].storedVersion < Integer.valueOf(MainActivityFragment.versionNumber) && Integer.valueOf(MainActivityFragment.versionNumber) == 337 && args[0].storedVersion != 337) {
                            screenId = 10;
                        } else {
                            AppUtils.getPreferences(args[0].context).edit().putInt("storedVersionNumber", Integer.valueOf(MainActivityFragment.versionNumber)).apply();
                            screenId = checkScreenOnStartID != null? checkScreenOnStartID : 0;
                        }
                    }else{
                        // too few local draws: no draw id is reported
                        lastDrawId = null;
                        // With stats chosen and the import flag above -1 (0 when never set),
                        // screen 99 is chosen. Without stats, or when the flag is -1, the version
                        // is saved and the requested screen or 0 is used.
                        if (lastDrawId == null && MainActivityFragment.statsChosen && AppUtils.getPreferences(args[0].context).getInt("initialDataImportSuccess", 0) > -1) {
                            screenId = 99;
                        } else if ((lastDrawId != null || !MainActivityFragment.statsChosen) || AppUtils.getPreferences(args[0].context).getInt("initialDataImportSuccess", 0) == -1) {
                            AppUtils.getPreferences(args[0].context).edit().putInt("storedVersionNumber", Integer.valueOf(MainActivityFragment.versionNumber)).apply();
                            screenId = checkScreenOnStartID != null? checkScreenOnStartID : 0;
                        }
                    }
                } else {
                    lastDrawId = null;
                }
                status.message = args[0].context.getResources().getString(R.string.initProcedureMsgLoading);
                publishProgress(status);
                result.filter = filter;
                result.lastDrawId = lastDrawId;
                result.screenId = screenId;
                result.extra = userInput;
                return result;
            }
        };
        // init is passed as args[0]; the two nulls are unused extra parameters.
        processor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, init, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Integer selectedScreen = null;
        // Keeps the display awake during start-up; HelpFragment clears this flag later.
        getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rootView = inflater.inflate(R.layout.init_screen, container, false);
        DataSource.loadForPackage(getActivity().getPackageName(), false, null);
        // A non-empty argument bundle yields selectedScreen, or 0 when that key is absent. Without
        // arguments it stays null and the start screen defaults to 0.
        if(getArguments()!=null && !getArguments().isEmpty()){
            selectedScreen = getArguments().getInt("selectedScreen");
        }
        runInitProcedure(getActivity(),selectedScreen);
        return rootView;
    }

    /**
     * Inputs for the background task, filled on the UI thread before it starts.
     */
    private class InitParams {
        Context context;
        TextView statusView;
        ProgressBar spinner;
        ProgressBar updateProgressBar;
        Integer storedVersion;
    }

    /**
     * Outcome handed to handleDrawResult; screenId may stay null when no branch chose a screen.
     */
    private class InitResult {
        Integer screenId;
        String lastDrawId;
        CriteriaSnapshot extra;
        ResultCallback filter;
    }

    /**
     * Progress state sent to onProgressUpdate; determinate picks between the spinner and the bar
     * with max and progress.
     */
    private class InitProgress {
        boolean determinate;
        int max;
        int progress;
        TextView messageView;
        ProgressBar spinner;
        ProgressBar progressBar;
        String message;
    }
}
