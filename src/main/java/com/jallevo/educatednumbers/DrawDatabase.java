package com.jallevo.educatednumbers;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

/** Loads and sorts the allocation and combination lists. */
public class DrawDatabase {
    public DrawDatabase(Activity activity) {
        // GAP
    }

    public static void applyStyle(View rootView, boolean upgradeFlag, int visibility) {
        // GAP
    }

    public static void createOptionsMenu(Menu menu, MenuInflater inflater) {
        // GAP
    }

    public static DrawDatabase.QueryParams handleClick(int viewId, DrawDatabase.QueryParams queryOptions, DrawDatabase drawDatabase, DrawDatabase.ListState listState) {
        // GAP
        return null;
    }

    public static void setClickListeners(View rootView, View.OnClickListener clickListener) {
        // GAP
    }

    public static void setLongClickListeners(View rootView, View.OnLongClickListener longClickListener) {
        // GAP
    }

    /** Loads a list in the background. */
    public static class DrawLoaderTask extends AsyncTask<DrawDatabase.QueryParams, Void, Void> {
        public DrawLoaderTask(DrawDatabase drawDatabase, DrawDatabase.QueryParams queryOptions, DrawDatabase.ListState listState, View progressView) {
            // GAP
        }

        @Override
        protected Void doInBackground(DrawDatabase.QueryParams... params) {
            // GAP
            return null;
        }
    }

    /** The sort state of a list. */
    public static class ListState {
        // GAP
    }

    /** The parameters of one list load. */
    public static class QueryParams {
        public Activity activity;
        public AppState appState;
        public boolean combinationsDescending;
        public String combinationsOrderBy;
        public String dbName;
        public boolean descending;
        public String orderBy;
        public boolean sortCombinations;
        public boolean sorted;
        public View view;
    }
}
