/*
 * Runs the draw list's statistics queries on a background task and hands the rows to
 * StatsDataLoader for display. A click goes through handleClick, which updates either the shared
 * QueryParams sort fields or the ListState couples/triplets flag and then starts a DrawLoaderTask.
 * That task opens the database, runs the allocation query or the couples/triplets query, and then,
 * on the UI thread, stores the rows and a CSV file name in the DrawDatabase instance. As a result,
 * rows and fileName always describe the last load to finish.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Loads and sorts the allocations (numbers of a draw in 1-9, 10-19, 20-29, 30-36) and the couples or triplets, with their count and last draw. */
public class DrawDatabase {
    /**
     * SQL expression over one draw's numbers. Each sum counts the rows for which its comparison is
     * true, and || joins the four counts; for example, 3, 12, 15, 27 and 31 give "1-2-1-1".
     */
    private static final String ALLOCATION = "sum(draw_number < 10) || '-' || sum(draw_number between 10 and 19) || '-' || sum(draw_number between 20 and 29) || '-' || sum(draw_number >= 30)";
    /**
     * The self-join keeps only pairs where b is above a in the same draw, so each unordered pair
     * counts once per draw. The columns are a zero-padded key such as "05 17", the number of draws
     * holding that pair, that number as a percentage of all distinct draws rounded to one decimal
     * (40 of 250 gives 16.0), and the highest draw id containing it. The trailing space lets the
     * sort text be appended directly.
     */
    private static final String COUPLES = "select printf('%02d %02d', a.draw_number, b.draw_number) as groupKey, count(*) as drawsCount,"
            + " round(count(*) * 100.0 / (select count(distinct draw_id) from drawsnumbers), 1), max(a.draw_id) as lastAppearDrawID"
            + " from drawsnumbers a join drawsnumbers b on b.draw_id = a.draw_id and b.draw_number > a.draw_number group by a.draw_number, b.draw_number ";
    /**
     * Works like COUPLES with a third join that requires c above b, so each set of three numbers
     * in a draw counts once, keyed like "03 11 29".
     */
    private static final String TRIPLETS = "select printf('%02d %02d %02d', a.draw_number, b.draw_number, c.draw_number) as groupKey, count(*) as drawsCount,"
            + " round(count(*) * 100.0 / (select count(distinct draw_id) from drawsnumbers), 1), max(a.draw_id) as lastAppearDrawID"
            + " from drawsnumbers a join drawsnumbers b on b.draw_id = a.draw_id and b.draw_number > a.draw_number"
            + " join drawsnumbers c on c.draw_id = a.draw_id and c.draw_number > b.draw_number group by a.draw_number, b.draw_number, c.draw_number ";
    /**
     * The order matches the index passed to showRows: position 0 is the couples tab and position 1
     * is the triplets tab.
     */
    private static final int[] COMBINATION_TABS = {R.id.combinationsFilterCouples, R.id.combinationsFilterTriplets};

    /** The rows shown last and the file they are exported to. */
    List<String[]> rows = new ArrayList<String[]>();
    /**
     * The default matches the allocation list, and onPostExecute sets this name again after every
     * load.
     */
    String fileName = "allocations.csv";

    public DrawDatabase(Activity activity) {
    }

    /**
     * A couples/triplets tab or a sort header loads the list again (a second click on a header
     * reverses its order); other views give null. The combination list keeps its sort in the
     * combination fields, the allocation list in the plain ones.
     */
    public static DrawDatabase.QueryParams handleClick(int viewId, DrawDatabase.QueryParams queryOptions, DrawDatabase drawDatabase, DrawDatabase.ListState listState) {
        // orderFor gives null for any view that is not a sort header, which is how tabs and
        // unrelated views are told apart from headers.
        String orderBy = StatsDataLoader.orderFor(viewId);
        // A view that is neither a tab nor a sort header returns null before any state is changed.
        boolean tab = viewId == COMBINATION_TABS[0] || viewId == COMBINATION_TABS[1];
        if (!tab && orderBy == null)
            return null;
        if (tab) {
            // A tab only switches the list kind and leaves both sort orders as they are.
            listState.triplets = viewId == COMBINATION_TABS[1];
        } else if (queryOptions.sortCombinations) {
            // The order becomes descending only when the current column is clicked again while it
            // is ascending. For example, clicking column x twice gives ascending and then
            // descending, and clicking a different column afterwards gives ascending again.
            queryOptions.combinationsDescending = orderBy.equals(queryOptions.combinationsOrderBy) && !queryOptions.combinationsDescending;
            queryOptions.combinationsOrderBy = orderBy;
        } else {
            queryOptions.descending = orderBy.equals(queryOptions.orderBy) && !queryOptions.descending;
            queryOptions.orderBy = orderBy;
        }
        // The thread-pool executor lets this load run beside other tasks instead of waiting behind
        // them on the serial executor.
        new DrawLoaderTask(drawDatabase, queryOptions, listState, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queryOptions);
        return queryOptions;
    }

    /** Loads the allocation or the combination list in the background. */
    public static class DrawLoaderTask extends AsyncTask<DrawDatabase.QueryParams, Void, List<String[]>> {
        private final DrawDatabase drawDatabase;
        private final ListState listState;
        /**
         * Set from the parameters in doInBackground and read again in onPostExecute, so both steps
         * use the settings of the same load.
         */
        private QueryParams query;

        public DrawLoaderTask(DrawDatabase drawDatabase, DrawDatabase.QueryParams queryOptions, DrawDatabase.ListState listState, View progressView) {
            this.drawDatabase = drawDatabase;
            this.listState = listState;
        }

        @Override
        protected List<String[]> doInBackground(DrawDatabase.QueryParams... params) {
            query = params[0];
            // The database is opened and closed within each load, and no connection is kept
            // between loads.
            SQLiteDatabase database = AppUtils.openDatabase(query.activity, null, query.dbName);
            // sortCombinations picks the query. Combinations use raw SQL with the sort text and "
            // desc" appended, and the sort text must therefore be valid SQL at that point.
            // Allocations pass the ALLOCATION expression together with the plain sort fields.
            List<String[]> rows = query.sortCombinations
                    ? StatsDataLoader.loadRows(database, (listState.triplets ? TRIPLETS : COUPLES) + query.combinationsOrderBy + (query.combinationsDescending ? " desc" : ""), null)
                    : StatsDataLoader.loadGroups(database, ALLOCATION, query.orderBy, query.descending, null);
            database.close();
            return rows;
        }

        @Override
        protected void onPostExecute(List<String[]> rows) {
            drawDatabase.rows = rows;
            // The CSV name follows the list that was just loaded: allocations.csv, triplets.csv or
            // couples.csv.
            drawDatabase.fileName = !query.sortCombinations ? "allocations.csv" : listState.triplets ? "triplets.csv" : "couples.csv";
            // Combination lists pass both tab ids with the selected index, 1 for triplets and 0
            // for couples. The allocation list passes an empty array, so no tabs are given.
            StatsDataLoader.showRows(query.activity, query.view, rows, query.sortCombinations ? COMBINATION_TABS : new int[0], listState.triplets ? 1 : 0);
        }
    }

    /** Whether the combination list shows triplets instead of couples. */
    public static class ListState {
        /**
         * A tab click sets this flag before the task starts, and both the background query and
         * onPostExecute read it.
         */
        boolean triplets;
    }

    /** The parameters of one list load. */
    public static class QueryParams {
        public Activity activity;
        public AppState appState;
        public boolean combinationsDescending;
        /**
         * Appended right after the GROUP BY of COUPLES or TRIPLETS.
         */
        public String combinationsOrderBy;
        public String dbName;
        public boolean descending;
        public String orderBy;
        /**
         * True selects the combination list and its sort fields, and false selects the allocation
         * list with orderBy and descending.
         */
        public boolean sortCombinations;
        public boolean sorted;
        public View view;
    }
}
