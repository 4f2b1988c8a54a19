package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the number statistics screen. */
public class NumbersStatsHelper {
    public NumbersStatsHelper(Activity activity, AppState appState) {
        // GAP
    }

    public NumbersStatsHelper(Activity activity, String dbName, AppState appState) {
        // GAP
    }

    public ArrayList<StatsRow> buildRows(NumbersStatsHelper.NumberStatsRow[] numberStats, NumbersStatsHelper.NumberStatsRow[] jokerStats, FilterState.FilterSelection filterSelection, boolean forCombinations) {
        // GAP
        return null;
    }

    public static NumbersStatsHelper.StatsResult computeStatsResult(AppState appState, NumbersStatsHelper.NumberStatsRow[] numberStats, FilterState.FilterSelection filterSelection) {
        // GAP
        return null;
    }

    public static NumbersStatsHelper.ActionParams createActionParams(Activity activity, View rootView) {
        // GAP
        return null;
    }

    public static PopupMenu createHeaderPopupMenu(Activity activity, AppState appState, View anchor, int position, List<Integer> selectedNumbers, List<Integer> excludedNumbers) {
        // GAP
        return null;
    }

    public static PopupMenu createNumberPopupMenu(Activity activity, AppState appState, View anchor, int position, boolean joker, StatsRow row, FilterState.FilterSelection filterSelection) {
        // GAP
        return null;
    }

    public static void createOptionsMenu(Menu menu, MenuInflater inflater, boolean extended) {
        // GAP
    }

    public static NumbersStatsHelper.SelectionState getSelectionState(int number, List<Integer> selected, List<Integer> standard, List<Integer> excluded) {
        // GAP
        return null;
    }

    public static TextView[] getTabViews(View rootView, boolean jokers) {
        // GAP
        return null;
    }

    public static boolean handleOptionsItem(Activity activity, AppState appState, String dbName, boolean hitsChosen, String accountName, String accountKey, String serverUrl, String appVersion, MenuItem item, FilterState.FilterSelection filterSelection, MainCallbacks callbacks, StatsFragmentCallback fragmentCallback) {
        // GAP
        return false;
    }

    public static void handleTabClick(Activity activity, AppState appState, String dbName, boolean hitsChosen, String accountName, String accountKey, String serverUrl, String appVersion, View rootView, View clickedView, TextView[] numberTabs, TextView[] jokerTabs) {
        // GAP
    }

    public static FilterState.FilterSelection loadFilterSelection(AppState appState, SharedPreferences prefs) {
        // GAP
        return null;
    }

    public static FilterState.FilterSelection readFilterSelection(Bundle arguments) {
        // GAP
        return null;
    }

    public NumbersStatsHelper.NumberStatsRow[] readNumberStats(boolean jokers, String drawId, Integer drawCount) {
        // GAP
        return null;
    }

    public static void setupCombinationsView(View rootView, View.OnClickListener clickListener, String columnNumberCount, boolean validateFilters) {
        // GAP
    }

    public static void setupHeader(AppState appState, View rootView, String title, String label) {
        // GAP
    }

    public static void setupSelectionControls(Activity activity, View rootView, View.OnClickListener clickListener, StatsFragmentCallback callback) {
        // GAP
    }

    public NumbersStatsHelper.NumberStatsRow[] sortStats(NumbersStatsHelper.NumberStatsRow[] stats, NumbersStatsHelper.StatsDelayOptions statsOptions, boolean orderBySelected, List<Integer> selectedNumbers, List<Integer> standardNumbers, List<Integer> excludedNumbers) {
        // GAP
        return null;
    }

    public static NumbersStatsHelper.CombinationsTask startCombinationsTask(Activity activity, AppState appState, String dbName, String serverUrl, boolean hitsChosen, boolean combinationsOption, String appVersion, float[] combinationSettings, String accountName, String accountKey, int maxGroupCount, NumbersStatsHelper.NumberStatsRow[] numberStats, NumbersStatsHelper.NumberStatsRow[] jokerStats, View rootView, TextView[] numberTabs, TextView[] jokerTabs, NumbersStatsHelper.ActionParams actionParams) {
        // GAP
        return null;
    }

    public static void updateCombinationsView(Activity activity, View rootView, NumbersStatsHelper.ActionParams actionParams) {
        // GAP
    }

    public static void updateMenus(AppState appState, NumbersStatsHelper.StatsResult result, View rootView, MenuItem menuNumbers, MenuItem menuJokers) {
        // GAP
    }

    public static NumbersStatsHelper.StatsState updateNumberState(Activity activity, AppState appState, NumbersStatsHelper.StatsState statsState, View rootView, int position, String number, boolean isJoker, boolean isSelected, boolean isStandard, boolean isExcluded, boolean refreshCloneLists, boolean notUpdateStatsOnly) {
        // GAP
        return null;
    }

    public void updateSortHeaders(View rootView, NumbersStatsHelper.StatsDelayOptions statsOptions) {
        // GAP
    }

    /** The parameters of a combinations run. */
    public static class ActionParams {
        public Integer columnNumberCount;
        public String numberPart;
        public List<Integer> standardNumbers;
        public CriteriaSnapshot userColumn;
    }

    /** Loads the combinations of the marked numbers in the background. */
    public static class CombinationsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // GAP
            return null;
        }
    }

    /** The statistics of one number. */
    public static class NumberStatsRow {
        public int number;
    }

    /** The marks of one number. */
    public static class SelectionState {
        public boolean excluded;
        public boolean selected;
        public int selectedCount;
        public boolean standard;
    }

    /** The sort order of each statistics column (0 none, 1, 2). */
    public static class StatsDelayOptions {
        public int sortDelay;
        public int sortDelayAvg;
        public int sortDelayPrevious;
        public int sortHotCold;
        public int sortNumber;
        public int sortTotal;
        public int sortTotalPerc;
    }

    /** The marked numbers as text and their group count. */
    public static class StatsResult {
        public int groupCount;
        public String numbersText;
    }

    /** The number statistics and the marks. */
    public static class StatsState {
        public boolean combinationsChanged;
        public NumbersStatsHelper.NumberStatsRow[] jokers;
        public NumbersStatsHelper.NumberStatsRow[] numbers;
        public NumbersStatsHelper.StatsResult result;
        public FilterState.FilterSelection selection;

        public StatsState(int numbersCount, int jokersCount) {
            // GAP
        }
    }
}
