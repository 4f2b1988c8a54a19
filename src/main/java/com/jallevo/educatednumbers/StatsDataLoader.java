/*
 * Builds the extended statistics. Every draw is reduced to one key: the sum of its numbers, its
 * odd-even count or its small-big count. Draws are then grouped by that key with their count,
 * share and latest draw id. handleClick turns a click on a filter tab or sort header into changes
 * of the shared FilterState and SortOptions, which carry the choice from one click to the next. It
 * then starts a LoadTask that queries the database off the UI thread, keeps the rows on the
 * StatsDataLoader and shows them with the active tab in bold.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Loads and sorts the extended statistics: the draws grouped by sum, odd-even or small-big, with their count and last draw. */
public class StatsDataLoader {
    /** The columns of a group row, as the list shows them and the export writes them. */
    static final String[] GROUP_COLUMNS = {"group", "draws", "percent", "last_draw_id"};
    /** The group of a draw, per filter tab; a small number is at most half of the pool (the two arguments). */
    private static final String[] GROUPS = {"sum(draw_number)", "sum(draw_number % 2) || '-' || sum(1 - draw_number % 2)",
            "sum(draw_number <= ?) || '-' || sum(draw_number > ?)"};
    /**
     * Index i here matches GROUPS[i], which is how a clicked tab picks its expression. In SQLite a
     * comparison yields 0 or 1, so sum(draw_number <= ?) counts the small numbers: with 49
     * numbers, half is 24, and the draw 3 10 24 25 40 49 gives "3-3".
     */
    private static final int[] GROUP_TABS = {R.id.extStatsFilterSum, R.id.extStatsFilterOddEven, R.id.extStatsFilterSmallBig};

    /** The rows shown last and the file they are exported to. */
    List<String[]> rows = new ArrayList<String[]>();
    String fileName = "extended_statistics.csv";

    public StatsDataLoader(Activity activity) {
    }

    public static void createOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.stats_export, menu);
    }

    /** The sort a header asks for, or null for any other view. */
    static String orderFor(int viewId) {
        // The clauses name the aliases that loadGroups gives its columns, so they only work inside
        // that query.
        if (viewId == R.id.extStatsSortKey)
            return "order by groupKey";
        if (viewId == R.id.extStatsSortCount)
            return "order by drawsCount";
        if (viewId == R.id.extStatsSortLast)
            return "order by lastAppearDrawID";
        return null;
    }

    /**
     * Rows {group, draws, percent of the draws, last draw id} of the draws grouped by keyExpr, an
     * expression over one draw's numbers; its values come as args.
     */
    static List<String[]> loadGroups(SQLiteDatabase database, String keyExpr, String orderBy, boolean descending, String[] args) {
        // The inner query evaluates keyExpr once per draw over its numbers, and the outer one
        // groups the draws by that key. The percent is the group's draws times 100.0 over all
        // distinct draws, rounded to one place, so 30 of 200 draws gives 15.0. orderBy is pasted
        // in as text, so it must be one of orderFor's clauses; descending adds " desc" to it.
        return loadRows(database, "select groupKey, count(*) as drawsCount, round(count(*) * 100.0 / (select count(distinct draw_id) from drawsnumbers), 1),"
                + " max(draw_id) as lastAppearDrawID from (select draw_id, " + keyExpr + " as groupKey from drawsnumbers group by draw_id)"
                + " group by groupKey " + orderBy + (descending ? " desc" : ""), args);
    }

    static List<String[]> loadRows(SQLiteDatabase database, String sql, String[] args) {
        List<String[]> rows = new ArrayList<String[]>();
        // args bind in order to the ? marks in sql; only GROUPS[2] has marks.
        Cursor cursor = database.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            // Every column is read as text, so a NULL stays null in the row and numbers come back
            // in their string form.
            String[] row = new String[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++)
                row[i] = cursor.getString(i);
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    /** Shows the rows, with the filter tab in use in bold. */
    static void showRows(Activity activity, View rootView, List<String[]> rows, int[] tabs, int activeTab) {
        ((ListView) rootView.findViewById(R.id.extStatsList)).setAdapter(new StatsHelper.StatsAdapter(activity, rows));
        // Bold marks tabs[activeTab]; with tabs ordered like GROUPS, activeTab is
        // SortOptions.group.
        for (int i = 0; i < tabs.length; i++)
            ((TextView) rootView.findViewById(tabs[i])).setTypeface(null, i == activeTab ? Typeface.BOLD : Typeface.NORMAL);
    }

    /** A filter tab or a sort header loads the list again (a second click on a header reverses its order); other views give null. */
    public static StatsDataLoader.FilterState handleClick(int viewId, StatsDataLoader.FilterState loadFilterArgs, StatsDataLoader modelProcessor, StatsDataLoader.SortOptions sortCriteria) {
        // orderBy is null unless viewId is a sort header, and group stays -1 unless viewId is a
        // filter tab.
        String orderBy = orderFor(viewId);
        int group = -1;
        for (int i = 0; i < GROUP_TABS.length; i++)
            if (GROUP_TABS[i] == viewId)
                group = i;
        if (group < 0 && orderBy == null)
            return null;
        if (group >= 0) {
            // A tab changes only the grouping; the current order and its direction stay.
            sortCriteria.group = group;
        } else {
            // A second click on the header already in use flips the direction, and a different
            // header starts ascending. Example: count ascending, a click on count gives
            // descending, another gives ascending, and a click on key gives ascending by key.
            sortCriteria.descending = orderBy.equals(loadFilterArgs.orderBy) && !sortCriteria.descending;
            loadFilterArgs.orderBy = orderBy;
        }
        // A new task per click, since an AsyncTask runs only once; the FilterState is passed as
        // the doInBackground parameter, which is where the task reads it.
        new LoadTask(modelProcessor, loadFilterArgs, sortCriteria, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loadFilterArgs);
        return loadFilterArgs;
    }

    /** Hides the statistics, with the given visibility, while the user's level is below the one the screen needs. */
    public static void setAdsVisibility(View rootView, boolean upgradeFlag, int visibility) {
        // With upgradeFlag false, the content's visibility is left as it is.
        if (upgradeFlag)
            rootView.findViewById(R.id.extStatsContent).setVisibility(visibility);
    }

    /** The filter tabs and sort headers that the screen has go to the listener. */
    public static void setClickListeners(View rootView, View.OnClickListener clickListener) {
        for (int id : new int[]{R.id.extStatsSortKey, R.id.extStatsSortCount, R.id.extStatsSortLast, R.id.extStatsFilterSum,
                R.id.extStatsFilterOddEven, R.id.extStatsFilterSmallBig, R.id.combinationsFilterCouples, R.id.combinationsFilterTriplets}) {
            View view = rootView.findViewById(id);
            // Ids absent from the inflated layout give null and are skipped, so one setup fits
            // layouts that have only some of these views.
            if (view != null)
                view.setOnClickListener(clickListener);
        }
    }

    /** A long press on a row goes to the listener. */
    public static void setLongClickListeners(View rootView, final View.OnLongClickListener longClickListener) {
        ((ListView) rootView.findViewById(R.id.extStatsList)).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the row's view reaches the listener; the position is not passed on, so the
                // listener has to work from the view.
                return longClickListener.onLongClick(view);
            }
        });
    }

    /** The parameters of one list load. */
    public static class FilterState {
        public Activity activity;
        public AppState appState;
        public boolean appendResults;
        public String databaseName;
        public boolean initialLoad;
        /**
         * One of orderFor's clauses; it is pasted into the SQL, so it must be set before a load.
         */
        public String orderBy;
        public View rootView;
    }

    /** Loads the list of the chosen group and sort in the background. */
    public static class LoadTask extends AsyncTask<StatsDataLoader.FilterState, Void, List<String[]>> {
        private final StatsDataLoader modelProcessor;
        private final SortOptions sortCriteria;
        private FilterState filter;

        public LoadTask(StatsDataLoader modelProcessor, StatsDataLoader.FilterState loadFilterArgs, StatsDataLoader.SortOptions sortCriteria, View progressView) {
            this.modelProcessor = modelProcessor;
            this.sortCriteria = sortCriteria;
        }

        @Override
        protected List<String[]> doInBackground(StatsDataLoader.FilterState... params) {
            // filter is kept for onPostExecute, which AsyncTask runs on the UI thread after this
            // returns.
            filter = params[0];
            // Integer division: 49 numbers give 24, so 24 counts as small and 25 as big.
            String half = String.valueOf(filter.appState.settings.numbersCount / 2);
            SQLiteDatabase database = AppUtils.openDatabase(filter.activity, null, filter.databaseName);
            List<String[]> rows = loadGroups(database, GROUPS[sortCriteria.group], filter.orderBy, sortCriteria.descending,
                    sortCriteria.group == 2 ? new String[]{half, half} : null);
            // The rows are already copied into strings, so the database can close before they are
            // shown.
            database.close();
            return rows;
        }

        @Override
        protected void onPostExecute(List<String[]> rows) {
            // Replaces the rows kept on the loader, so they always match the list just shown.
            modelProcessor.rows = rows;
            showRows(filter.activity, filter.rootView, rows, GROUP_TABS, sortCriteria.group);
        }
    }

    /** The chosen group (index of its filter tab) and whether the order is reversed. */
    public static class SortOptions {
        /**
         * Starts at 0, the sum tab, in ascending order.
         */
        int group;
        boolean descending;
    }
}
