package com.jallevo.educatednumbers;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

/** Loads and sorts the extended statistics list. */
public class StatsDataLoader {
    public StatsDataLoader(Activity activity) {
        // GAP
    }

    public static void createOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // GAP
    }

    public static StatsDataLoader.FilterState handleClick(int viewId, StatsDataLoader.FilterState loadFilterArgs, StatsDataLoader modelProcessor, StatsDataLoader.SortOptions sortCriteria) {
        // GAP
        return null;
    }

    public static void setAdsVisibility(View rootView, boolean upgradeFlag, int visibility) {
        // GAP
    }

    public static void setClickListeners(View rootView, View.OnClickListener clickListener) {
        // GAP
    }

    public static void setLongClickListeners(View rootView, View.OnLongClickListener longClickListener) {
        // GAP
    }

    /** The parameters of one list load. */
    public static class FilterState {
        public Activity activity;
        public AppState appState;
        public boolean appendResults;
        public String databaseName;
        public boolean initialLoad;
        public String orderBy;
        public View rootView;
    }

    /** Loads the list in the background. */
    public static class LoadTask extends AsyncTask<StatsDataLoader.FilterState, Void, Void> {
        public LoadTask(StatsDataLoader modelProcessor, StatsDataLoader.FilterState loadFilterArgs, StatsDataLoader.SortOptions sortCriteria, View progressView) {
            // GAP
        }

        @Override
        protected Void doInBackground(StatsDataLoader.FilterState... params) {
            // GAP
            return null;
        }
    }

    /** The sort state of the list. */
    public static class SortOptions {
        // GAP
    }
}
