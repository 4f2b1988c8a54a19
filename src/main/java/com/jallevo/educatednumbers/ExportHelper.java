package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.View;

/** Exports the lists and the draws. */
public class ExportHelper {
    public static void exportData(Activity activity, AppState appState, String dbName) {
        // GAP
    }

    public static void exportData(Activity activity, StatsDataLoader modelProcessor, View rootView) {
        // GAP
    }

    public static void exportDraws(Activity activity, DrawDatabase drawDatabase, View rootView) {
        // GAP
    }
}
