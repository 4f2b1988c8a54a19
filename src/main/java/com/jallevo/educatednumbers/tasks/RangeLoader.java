package com.jallevo.educatednumbers.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.jallevo.educatednumbers.AppState;

/** Reloads a range of draws in the background. */
public class RangeLoader extends AsyncTask<int[], Void, Void> {
    public RangeLoader(Context context, AppState appState, String dbName, boolean silent, View anchorView, View progressView, boolean replaceOnSuccess) {
        // GAP
    }

    @Override
    protected Void doInBackground(int[]... params) {
        // GAP
        return null;
    }
}
