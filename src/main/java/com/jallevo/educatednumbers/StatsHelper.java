package com.jallevo.educatednumbers;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

/** Helpers of the draw list screen. */
public class StatsHelper {
    public static void createMenu(Activity activity, Menu menu, AppState appState, MenuInflater inflater) {
        // GAP
    }

    public static int[] getSelectedIds(View rootView) {
        // GAP
        return null;
    }

    public static void openAddDraw(Activity activity, AppState appState, String dbName, ArrayList<DrawerItem> drawerItems, ListView drawerList, String drawId, String date, View rootView, StatsCallback callback, boolean autoRefresh) {
        // GAP
    }

    public static void openSearch(Activity activity, AppState appState, String dbName, View rootView, StatsCallback callback) {
        // GAP
    }

    public static void setupFilters(Activity activity, AppState appState, View rootView, boolean purchaseFlag, boolean extraFlag, boolean autoRefresh) {
        // GAP
    }

    /** The adapter of the draw list. */
    public static class StatsAdapter {
        // GAP
    }

    /** Loads the draw list in the background. */
    public static class StatsLoaderTask extends AsyncTask<int[], Void, Void> {
        public StatsLoaderTask(Activity activity, AppState appState, String dbName, String serverUrl, View rootView, StatsCallback callback, ArrayList<DrawerItem> drawerItems, ListView drawerList, boolean deviceRegistered, boolean iabReady, boolean statsChosen, boolean purchaseFlag, boolean autoRefresh, boolean enabled) {
            // GAP
        }

        @Override
        protected Void doInBackground(int[]... params) {
            // GAP
            return null;
        }
    }
}
