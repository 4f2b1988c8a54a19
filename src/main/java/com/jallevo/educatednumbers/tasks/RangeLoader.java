/*
 * Does no work in the background, so its effect is the UI-thread callback that follows once the
 * task's turn on its executor comes. The context must be an Activity, since onPostExecute casts
 * it. The reload only happens when replaceOnSuccess is set and the fragment in the frame container
 * implements StatsCallback.
 */
package com.jallevo.educatednumbers.tasks;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.jallevo.educatednumbers.AppState;
import com.jallevo.educatednumbers.R;
import com.jallevo.educatednumbers.StatsCallback;

/**
 * Reloads the draw list after new draws came in. The reading is the list's own loader
 * (StatsCallback.loadStats), so this task only waits its turn and then starts it.
 */
public class RangeLoader extends AsyncTask<int[], Void, Void> {
    private final Context context;
    private final boolean replaceOnSuccess;

    public RangeLoader(Context context, AppState appState, String dbName, boolean silent, View anchorView, View progressView, boolean replaceOnSuccess) {
        this.context = context;
        this.replaceOnSuccess = replaceOnSuccess;
    }

    @Override
    protected Void doInBackground(int[]... params) {
        // Returning at once means onPostExecute follows without delay.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Only the draw list's auto refresh setting replaces the shown list.
        Fragment shown = ((Activity) context).getFragmentManager().findFragmentById(R.id.frame_container);
        if (replaceOnSuccess && shown instanceof StatsCallback) {
            ((StatsCallback) shown).loadStats();
        }
    }
}
