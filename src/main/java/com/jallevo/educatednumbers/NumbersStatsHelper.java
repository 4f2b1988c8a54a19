/*
 * Builds per-number statistics from the draws database, sorts them and turns them into list rows,
 * keeps the selected, standard and excluded marks of numbers and jokers, and counts combinations
 * of the marked numbers on a background task. Marks travel as FilterState.FilterSelection; marksOf
 * and selectionOf convert it to and from a six-list array in MARK_KEYS order, which loading,
 * saving, reading and updateNumberState index by position (0 to 2 numbers, 3 to 5 jokers).
 * readNumberStats feeds sortStats and buildRows, whose rows NumbersStatsAdapter shows.
 * CombinationsTask parses a comma list in ActionParams.numberPart, the same format join produces.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** Helpers of the number statistics screen: the statistics of each number, their sorting, the marks and the combinations of the marked numbers. */
public class NumbersStatsHelper {
    /** Preference and argument keys of the six mark lists, in the order of marksOf. */
    static final String[] MARK_KEYS = {"statsSelectedNumbers", "statsStandardNumbers", "statsExcludedNumbers",
            "statsSelectedJokers", "statsStandardJokers", "statsExcludedJokers"};
    /**
     * The choices for the hot column's draw window; the chosen one is stored under
     * hotColdNoOfDraws.
     */
    private static final int[] HOT_COLD_DRAWS = {10, 20, 50, 100};

    private final Activity activity;
    private final AppState appState;
    /**
     * Null with the two-argument constructor; it is passed unchanged to AppUtils.openDatabase.
     */
    private final String dbName;

    public NumbersStatsHelper(Activity activity, AppState appState) {
        this(activity, null, appState);
    }

    public NumbersStatsHelper(Activity activity, String dbName, AppState appState) {
        this.activity = activity;
        this.dbName = dbName;
        this.appState = appState;
    }

    /** A header row, the number rows, and, when the game has jokers, a header row and the joker rows. */
    public ArrayList<StatsRow> buildRows(NumbersStatsHelper.NumberStatsRow[] numberStats, NumbersStatsHelper.NumberStatsRow[] jokerStats, FilterState.FilterSelection filterSelection, boolean forCombinations) {
        ArrayList<StatsRow> rows = new ArrayList<StatsRow>();
        rows.add(new StatsRow(activity.getString(R.string.numbersStatsHeaderNumbers), false));
        // Marks come from filterSelection, not from the stats, so rows rebuilt after a mark change
        // show the new mark.
        addRows(rows, numberStats, false, filterSelection.selectedNumbers, filterSelection.standardNumbers, filterSelection.excludedNumbers);
        // Without jokers, jokerStats is never read.
        if (appState.settings.hasJokers) {
            rows.add(new StatsRow(activity.getString(R.string.numbersStatsHeaderJokers), true));
            addRows(rows, jokerStats, true, filterSelection.selectedJokers, filterSelection.standardJokers, filterSelection.excludedJokers);
        }
        return rows;
    }

    private void addRows(ArrayList<StatsRow> rows, NumberStatsRow[] stats, boolean joker, List<Integer> selected, List<Integer> standard, List<Integer> excluded) {
        for (NumberStatsRow s : stats) {
            // This cell order must stay aligned with NumbersStatsAdapter's CELL_IDS.
            String[] cells = {String.valueOf(s.number), String.valueOf(s.delay), String.valueOf(s.delayPrevious), format(s.delayAvg),
                    String.valueOf(s.total), format(s.totalPerc), String.valueOf(s.hotCold)};
            // The detail pattern gets its arguments 0 to 7 in this order: total, draws,
            // percentage, delay, previous delay, average delay, hot count, hot window.
            String data = MessageFormat.format(activity.getString(R.string.numbersStatsNumberData), s.total, s.draws, format(s.totalPerc),
                    s.delay, s.delayPrevious, format(s.delayAvg), s.hotCold, s.hotDraws);
            rows.add(new StatsRow(s, cells, data, joker, markOf(s.number, selected, standard, excluded)));
        }
    }

    private static String format(double value) {
        // Locale.US keeps a dot as the decimal mark on any device, e.g. 2.0 / 3 gives "0.7".
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * The lists are checked in the order selected, standard, excluded, so a number in several
     * lists takes the first mark found.
     */
    private static int markOf(int number, List<Integer> selected, List<Integer> standard, List<Integer> excluded) {
        return selected.contains(number) ? StatsRow.MARK_SELECTED : standard.contains(number) ? StatsRow.MARK_STANDARD
                : excluded.contains(number) ? StatsRow.MARK_EXCLUDED : StatsRow.MARK_NONE;
    }

    /** The marked numbers that make the combinations: the selected and the standard ones, in ascending order. */
    public static NumbersStatsHelper.StatsResult computeStatsResult(AppState appState, NumbersStatsHelper.NumberStatsRow[] numberStats, FilterState.FilterSelection filterSelection) {
        // The lists are copied first, so the sort and the addition never change the selection's
        // own lists.
        List<Integer> marked = new ArrayList<Integer>(filterSelection.selectedNumbers);
        marked.addAll(filterSelection.standardNumbers);
        Collections.sort(marked);
        StatsResult result = new StatsResult();
        // groupCount counts the marked entries, repeats included, e.g. selected [7, 3] and
        // standard [5] give 3 and "3,5,7".
        result.groupCount = marked.size();
        result.numbersText = join(marked);
        return result;
    }

    static String join(List<Integer> numbers) {
        StringBuilder text = new StringBuilder();
        for (Integer n : numbers)
            text.append(text.length() > 0 ? "," : "").append(n);
        return text.toString();
    }

    public static NumbersStatsHelper.ActionParams createActionParams(Activity activity, View rootView) {
        // All fields start null, and CombinationsTask unboxes columnNumberCount and splits
        // numberPart, so both must be set before a run.
        return new ActionParams();
    }

    /** The header menu: the history of the marked numbers, and the clearing of the marks of the numbers (position 0) or of the jokers. */
    public static PopupMenu createHeaderPopupMenu(Activity activity, AppState appState, View anchor, int position, List<Integer> selectedNumbers, List<Integer> excludedNumbers) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        popup.getMenuInflater().inflate(R.menu.numbers_stats_header, popup.getMenu());
        Menu menu = popup.getMenu();
        // The history items need at least one selected number; standard numbers alone don't show
        // them.
        menu.findItem(R.id.action_NumbersStatsSelectedNumbersDrawsHistory).setVisible(position == 0 && !selectedNumbers.isEmpty());
        menu.findItem(R.id.action_NumbersStatsSelectedNumbersUserArchiveHistory).setVisible(position == 0 && !selectedNumbers.isEmpty());
        // Position 0 is the numbers header, the first row of buildRows; any other position, such
        // as the jokers header, gets the joker clearing item.
        menu.findItem(R.id.action_NumbersStatsClearSelectedNumbers).setVisible(position == 0);
        menu.findItem(R.id.action_NumbersStatsClearSelectedJokers).setVisible(position != 0);
        return popup;
    }

    /** The number menu offers only the changes that apply to the number's marks. */
    public static PopupMenu createNumberPopupMenu(Activity activity, AppState appState, View anchor, int position, boolean joker, StatsRow row, FilterState.FilterSelection filterSelection) {
        // The joker flag picks the jokers' or the numbers' three lists, and the row's number is
        // looked up in them.
        SelectionState state = getSelectionState(row.getNumberValue(), joker ? filterSelection.selectedJokers : filterSelection.selectedNumbers,
                joker ? filterSelection.standardJokers : filterSelection.standardNumbers, joker ? filterSelection.excludedJokers : filterSelection.excludedNumbers);
        PopupMenu popup = new PopupMenu(activity, anchor);
        popup.getMenuInflater().inflate(R.menu.numbers_stats_number, popup.getMenu());
        Menu menu = popup.getMenu();
        // Only the excluded and standard items are toggled here; every other item keeps the
        // visibility from the menu resource.
        menu.findItem(R.id.action_NumbersStatsSetExcludedNumber).setVisible(!state.excluded);
        menu.findItem(R.id.action_NumbersStatsUnSetExcludedNumber).setVisible(state.excluded);
        menu.findItem(R.id.action_NumbersStatsSetStandardAdd).setVisible(!state.standard);
        menu.findItem(R.id.action_NumbersStatsSetStandardRemove).setVisible(state.standard);
        return popup;
    }

    public static void createOptionsMenu(Menu menu, MenuInflater inflater, boolean extended) {
        inflater.inflate(R.menu.numbers_stats, menu);
    }

    public static NumbersStatsHelper.SelectionState getSelectionState(int number, List<Integer> selected, List<Integer> standard, List<Integer> excluded) {
        SelectionState state = new SelectionState();
        state.selected = selected.contains(number);
        state.standard = standard.contains(number);
        state.excluded = excluded.contains(number);
        // selectedCount is the size of the whole selected list, not a flag for this number.
        state.selectedCount = selected.size();
        return state;
    }

    /** The tabs of the selected, standard and excluded marks; the jokers have none of their own, the number tabs show both. */
    public static TextView[] getTabViews(View rootView, boolean jokers) {
        if (jokers)
            return new TextView[0];
        return new TextView[]{(TextView) rootView.findViewById(R.id.numbersStatsTabSelected),
                (TextView) rootView.findViewById(R.id.numbersStatsTabStandard), (TextView) rootView.findViewById(R.id.numbersStatsTabExcluded)};
    }

    /** Marked numbers first, and the number of draws the hot column counts. */
    public static boolean handleOptionsItem(Activity activity, AppState appState, String dbName, boolean hitsChosen, String accountName, String accountKey, String serverUrl, String appVersion, MenuItem item, FilterState.FilterSelection filterSelection, MainCallbacks callbacks, final StatsFragmentCallback fragmentCallback) {
        // The sort toggle needs no dialog and is handled before the hot-column check.
        if (item.getItemId() == R.id.actionBar_numbersStatsOrderBySelected) {
            fragmentCallback.toggleOrderBySelected();
            return true;
        }
        // Returning false lets other handlers take the items this helper doesn't handle.
        if (item.getItemId() != R.id.actionBar_numbersStatsHotColdDraws)
            return false;
        final SharedPreferences prefs = AppUtils.getPreferences(activity);
        String[] labels = new String[HOT_COLD_DRAWS.length];
        for (int i = 0; i < labels.length; i++)
            labels[i] = String.valueOf(HOT_COLD_DRAWS[i]);
        new AlertDialog.Builder(activity).setTitle(R.string.numbersStatsHotColdDraws).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped index into HOT_COLD_DRAWS, e.g. index 2 gives 50, which is
                // stored and also passed straight to the reload.
                prefs.edit().putInt("hotColdNoOfDraws", HOT_COLD_DRAWS[which]).apply();
                fragmentCallback.loadStats(R.id.numbers_stats_main_layout, HOT_COLD_DRAWS[which]);
            }
        }).show();
        return true;
    }

    /** Shows the numbers and jokers with the clicked tab's mark (the selected ones for the marks box). */
    public static void handleTabClick(Activity activity, AppState appState, String dbName, boolean hitsChosen, String accountName, String accountKey, String serverUrl, String appVersion, View rootView, View clickedView, TextView[] numberTabs, TextView[] jokerTabs) {
        // A click on a view that is not a number tab gives indexOf -1, which falls back to kind 0,
        // the selected marks; e.g. the standard tab, kind 1, shows marks[1] for numbers and
        // marks[4] for jokers.
        int kind = Math.max(0, Arrays.asList(numberTabs).indexOf(clickedView));
        // The marks are reloaded from the preferences, so the toast shows what saveFilterSelection
        // last stored.
        List<Integer>[] marks = marksOf(loadFilterSelection(appState, AppUtils.getPreferences(activity)));
        Toast.makeText(activity, MessageFormat.format(activity.getString(R.string.numbersStatsMarked), join(marks[kind]), join(marks[kind + 3])), Toast.LENGTH_LONG).show();
    }

    @SuppressWarnings("unchecked")
    static List<Integer>[] marksOf(FilterState.FilterSelection s) {
        // This order fixes the index layout that MARK_KEYS, selectionOf and updateNumberState rely
        // on.
        return new List[]{s.selectedNumbers, s.standardNumbers, s.excludedNumbers, s.selectedJokers, s.standardJokers, s.excludedJokers};
    }

    private static FilterState.FilterSelection selectionOf(List<Integer>[] marks) {
        FilterState.FilterSelection s = new FilterState.FilterSelection();
        // The lists are assigned without copying, so later edits through the array change the
        // selection.
        s.selectedNumbers = marks[0];
        s.standardNumbers = marks[1];
        s.excludedNumbers = marks[2];
        s.selectedJokers = marks[3];
        s.standardJokers = marks[4];
        s.excludedJokers = marks[5];
        return s;
    }

    /** The marks kept by saveFilterSelection, as comma-separated numbers. */
    @SuppressWarnings("unchecked")
    public static FilterState.FilterSelection loadFilterSelection(AppState appState, SharedPreferences prefs) {
        List<Integer>[] marks = new List[MARK_KEYS.length];
        for (int i = 0; i < marks.length; i++) {
            marks[i] = new ArrayList<Integer>();
            // A missing key gives an empty string, whose split yields one empty piece that the
            // length check drops; e.g. "3,12" gives [3, 12].
            for (String n : prefs.getString(MARK_KEYS[i], "").split(","))
                if (n.length() > 0)
                    marks[i].add(Integer.valueOf(n));
        }
        return selectionOf(marks);
    }

    static void saveFilterSelection(SharedPreferences prefs, FilterState.FilterSelection selection) {
        List<Integer>[] marks = marksOf(selection);
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < marks.length; i++)
            editor.putString(MARK_KEYS[i], join(marks[i]));
        // apply writes to disk later, but the in-memory preferences change at once, so a following
        // loadFilterSelection already sees the new marks.
        editor.apply();
    }

    /** Marks handed over as integer lists under the preference keys. */
    @SuppressWarnings("unchecked")
    public static FilterState.FilterSelection readFilterSelection(Bundle arguments) {
        List<Integer>[] marks = new List[MARK_KEYS.length];
        for (int i = 0; i < marks.length; i++) {
            ArrayList<Integer> list = arguments.getIntegerArrayList(MARK_KEYS[i]);
            // A missing key gives an empty list, so no slot of the selection is null.
            marks[i] = list != null ? list : new ArrayList<Integer>();
        }
        return selectionOf(marks);
    }

    /**
     * Each number's statistics over all draws, oldest to newest: times drawn, draws since it was
     * last drawn, the gap before that, the average gap, its share of the draws and how often it
     * came in the last drawCount draws. The draw id is not used: the list covers every draw.
     */
    public NumbersStatsHelper.NumberStatsRow[] readNumberStats(boolean jokers, String drawId, Integer drawCount) {
        // hits has pool + 1 lists, so each number indexes its own list directly; index 0 is never
        // filled.
        int pool = jokers ? appState.settings.jokersCount : appState.settings.numbersCount;
        List<List<Integer>> hits = new ArrayList<List<Integer>>();
        for (int i = 0; i <= pool; i++)
            hits.add(new ArrayList<Integer>());
        int draws = 0;
        SQLiteDatabase database = AppUtils.openDatabase(activity, appState, dbName);
        // The rows are ordered by draw_id, so the numbers of one draw are adjacent and a change of
        // id starts a new draw.
        Cursor cursor = database.rawQuery(jokers ? "select draw_id, draw_number from drawsjokers order by draw_id"
                : "select draw_id, draw_number from drawsnumbers order by draw_id", null);
        long lastDrawId = Long.MIN_VALUE;
        while (cursor.moveToNext()) {
            // draws counts the distinct draw ids so far, and each hit is stored as the 0-based
            // index of its draw, draws - 1.
            if (cursor.getLong(0) != lastDrawId) {
                lastDrawId = cursor.getLong(0);
                draws++;
            }
            int number = cursor.getInt(1);
            // A number outside 1..pool still counts its draw but gets no hit.
            if (number >= 1 && number <= pool)
                hits.get(number).add(draws - 1);
        }
        cursor.close();
        database.close();

        NumberStatsRow[] stats = new NumberStatsRow[pool];
        for (int n = 1; n <= pool; n++) {
            List<Integer> h = hits.get(n);
            NumberStatsRow s = new NumberStatsRow();
            s.number = n;
            s.draws = draws;
            s.total = h.size();
            // last is the index of the latest hit, or -1 if the number was never drawn, which
            // makes delay equal to draws.
            int last = s.total > 0 ? h.get(s.total - 1) : -1;
            // E.g. 10 draws with hits at indexes 2 and 6: delay 10 - 1 - 6 = 3, delayPrevious 6 -
            // 2 - 1 = 3, delayAvg (10 - 2) / 2 = 4.0, totalPerc 20.0.
            s.delay = draws - 1 - last;
            // With one hit, the gap before it is its own index, e.g. a hit at index 4 gives 4;
            // with no hit it is every draw.
            s.delayPrevious = s.total > 1 ? last - h.get(s.total - 2) - 1 : s.total == 1 ? last : draws;
            // The draws without the number are spread over its hits; a number never drawn gets
            // draws.
            s.delayAvg = s.total > 0 ? (draws - s.total) / (double) s.total : draws;
            // No draws gives 0 rather than NaN.
            s.totalPerc = draws > 0 ? s.total * 100.0 / draws : 0;
            // drawCount is unboxed, so it must not be null; the window is capped at the number of
            // draws.
            s.hotDraws = Math.min(drawCount, draws);
            for (int index : h)
                if (index >= draws - drawCount)
                    s.hotCold++;
            // stats is indexed by number - 1, in ascending number order.
            stats[n - 1] = s;
        }
        return stats;
    }

    /** Sets the number column to the column size and hands its clicks to the fragment. */
    public static void setupCombinationsView(View rootView, View.OnClickListener clickListener, String columnNumberCount, boolean validateFilters) {
        TextView label = (TextView) rootView.findViewById(R.id.selectedNumbersCompinationsColumnNumberCount);
        label.setText(columnNumberCount);
        label.setOnClickListener(clickListener);
    }

    public static void setupHeader(AppState appState, View rootView, String title, String label) {
        ((TextView) rootView.findViewById(R.id.numbersStatsHeaderTitle)).setText(title);
    }

    /** The sort headers sort on a click; a long press on the number header puts the marked numbers first. */
    public static void setupSelectionControls(Activity activity, View rootView, View.OnClickListener clickListener, final StatsFragmentCallback callback) {
        // All seven sort headers share the one click listener.
        for (int id : new int[]{R.id.tViewStatsNumber, R.id.tViewStatsDelay, R.id.tViewStatsDelayPrevious, R.id.tViewStatsDelayAvg,
                R.id.tViewStatsTotal, R.id.tViewStatsTotalPerc, R.id.tViewStatsTotalHotCold})
            rootView.findViewById(id).setOnClickListener(clickListener);
        rootView.findViewById(R.id.tViewStatsNumber).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                callback.toggleOrderBySelected();
                return true;
            }
        });
    }

    /**
     * Sorts on the column whose order is set (1 ascending, 2 descending; the average delay goes
     * first, as its header keeps the other orders), then by number. Marked numbers come first when
     * orderBySelected is on, excluded ones last.
     */
    public NumbersStatsHelper.NumberStatsRow[] sortStats(NumbersStatsHelper.NumberStatsRow[] stats, final NumbersStatsHelper.StatsDelayOptions statsOptions, final boolean orderBySelected, final List<Integer> selectedNumbers, final List<Integer> standardNumbers, final List<Integer> excludedNumbers) {
        // A clone is sorted, so the caller's array keeps its order; the row objects themselves are
        // shared.
        NumberStatsRow[] sorted = stats.clone();
        Arrays.sort(sorted, new Comparator<NumberStatsRow>() {
            @Override
            public int compare(NumberStatsRow a, NumberStatsRow b) {
                if (orderBySelected) {
                    int c = Integer.compare(rank(a.number), rank(b.number));
                    if (c != 0)
                        return c;
                }
                // orders and the two value arrays must stay aligned index by index.
                int[] orders = {statsOptions.sortDelayAvg, statsOptions.sortDelay, statsOptions.sortDelayPrevious, statsOptions.sortTotal,
                        statsOptions.sortTotalPerc, statsOptions.sortHotCold, statsOptions.sortNumber};
                double[] va = {a.delayAvg, a.delay, a.delayPrevious, a.total, a.totalPerc, a.hotCold, a.number};
                double[] vb = {b.delayAvg, b.delay, b.delayPrevious, b.total, b.totalPerc, b.hotCold, b.number};
                for (int i = 0; i < orders.length; i++) {
                    if (orders[i] == 0)
                        continue;
                    int c = Double.compare(va[i], vb[i]);
                    if (c != 0)
                        return orders[i] == 2 ? -c : c;
                }
                // Rows equal on every set column fall back to ascending number, so no two
                // different numbers tie.
                return Integer.compare(a.number, b.number);
            }

            private int rank(int number) {
                // Selected or standard numbers rank 0, unmarked ones 1 and excluded ones 2, e.g.
                // an excluded 3 sorts after an unmarked 40.
                return selectedNumbers.contains(number) || standardNumbers.contains(number) ? 0 : excludedNumbers.contains(number) ? 2 : 1;
            }
        });
        return sorted;
    }

    public static NumbersStatsHelper.CombinationsTask startCombinationsTask(Activity activity, AppState appState, String dbName, String serverUrl, boolean hitsChosen, boolean combinationsOption, String appVersion, float[] tierWeights, String accountName, String accountKey, int maxGroupCount, NumbersStatsHelper.NumberStatsRow[] numberStats, NumbersStatsHelper.NumberStatsRow[] jokerStats, View rootView, TextView[] numberTabs, TextView[] jokerTabs, NumbersStatsHelper.ActionParams actionParams) {
        CombinationsTask task = new CombinationsTask(activity, appState, dbName, rootView, actionParams);
        // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queuing it
        // behind them on the serial default.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The task is returned so the caller can cancel it; doInBackground checks isCancelled
        // between combinations.
        return task;
    }

    public static void updateCombinationsView(Activity activity, View rootView, NumbersStatsHelper.ActionParams actionParams) {
        ((TextView) rootView.findViewById(R.id.selectedNumbersCompinationsColumnNumberCount)).setText(String.valueOf(actionParams.columnNumberCount));
        ((TextView) rootView.findViewById(R.id.selectedNumbersCompinationsResult)).setText(R.string.combinationsHint);
    }

    /** The fragment's menu items are never assigned, so only items that exist are touched. */
    public static void updateMenus(AppState appState, NumbersStatsHelper.StatsResult result, View rootView, MenuItem menuNumbers, MenuItem menuJokers) {
        if (menuNumbers != null)
            menuNumbers.setEnabled(result.groupCount > 0);
        if (menuJokers != null)
            menuJokers.setEnabled(result.groupCount > 0);
    }

    /**
     * Gives the number the one mark its flags ask for (none when all are false), keeps the marks
     * in the preferences and repaints the number's row. The combinations change only with
     * refreshCloneLists on a number, as the bulk changes redraw them once at their end.
     */
    public static NumbersStatsHelper.StatsState updateNumberState(Activity activity, AppState appState, NumbersStatsHelper.StatsState statsState, View rootView, int position, String number, boolean isJoker, boolean isSelected, boolean isStandard, boolean isExcluded, boolean refreshCloneLists, boolean notUpdateStatsOnly) {
        // These are the selection's own lists, so the edits below change statsState.selection in
        // place.
        List<Integer>[] marks = marksOf(statsState.selection);
        Integer value = Integer.valueOf(number);
        // Jokers use indexes 3 to 5 of the mark array, numbers 0 to 2.
        int first = isJoker ? 3 : 0;
        boolean[] flags = {isSelected, isStandard, isExcluded};
        for (int i = 0; i < 3; i++) {
            // remove(Object) with the boxed value removes the number, not an index, and removing
            // first keeps each list free of repeats; e.g. isStandard alone moves 7 out of the
            // selected and excluded lists into the standard one.
            marks[first + i].remove(value);
            if (flags[i])
                marks[first + i].add(value);
        }
        saveFilterSelection(AppUtils.getPreferences(activity), statsState.selection);

        ListView list = (ListView) rootView.findViewById(R.id.numbers_stats_main_layout);
        // position counts the header rows; a position out of range skips the repaint, but the
        // marks are still saved.
        if (list.getAdapter() != null && position < list.getAdapter().getCount()) {
            ((StatsRow) list.getAdapter().getItem(position)).mark = isSelected ? StatsRow.MARK_SELECTED
                    : isStandard ? StatsRow.MARK_STANDARD : isExcluded ? StatsRow.MARK_EXCLUDED : StatsRow.MARK_NONE;
            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        }
        // The result is recomputed from the number marks on every call, joker changes included.
        statsState.result = computeStatsResult(appState, statsState.numbers, statsState.selection);
        // Joker changes never flag the combinations, which are built from numbers only.
        statsState.combinationsChanged = refreshCloneLists && !isJoker;
        return statsState;
    }

    /** Marks the sorted header with an arrow: up for ascending, down for descending. */
    public void updateSortHeaders(View rootView, NumbersStatsHelper.StatsDelayOptions statsOptions) {
        // ids and orders must stay aligned column by column.
        int[] ids = {R.id.tViewStatsNumber, R.id.tViewStatsDelay, R.id.tViewStatsDelayPrevious, R.id.tViewStatsDelayAvg,
                R.id.tViewStatsTotal, R.id.tViewStatsTotalPerc, R.id.tViewStatsTotalHotCold};
        int[] orders = {statsOptions.sortNumber, statsOptions.sortDelay, statsOptions.sortDelayPrevious, statsOptions.sortDelayAvg,
                statsOptions.sortTotal, statsOptions.sortTotalPerc, statsOptions.sortHotCold};
        for (int i = 0; i < ids.length; i++) {
            TextView header = (TextView) rootView.findViewById(ids[i]);
            // Any arrow from an earlier call is stripped first, so arrows don't pile up.
            String text = header.getText().toString().replace(" \u25B2", "").replace(" \u25BC", "");
            header.setText(orders[i] == 0 ? text : text + (orders[i] == 1 ? " \u25B2" : " \u25BC"));
        }
    }

    /** The parameters of a combinations run. */
    public static class ActionParams {
        /**
         * The column size; a run builds combinations of min(this, marked count) numbers.
         */
        public Integer columnNumberCount;
        /**
         * The marked numbers as a comma list, as join produces it.
         */
        public String numberPart;
        /**
         * Only the standard numbers that are also in numberPart become required in every
         * combination.
         */
        public List<Integer> standardNumbers;
        public CriteriaSnapshot userColumn;
    }

    /** Counts the draws, and finds the last one, that hold each combination of the marked numbers. */
    public static class CombinationsTask extends AsyncTask<Void, Void, String> {
        private final Activity activity;
        private final AppState appState;
        private final String dbName;
        private final View rootView;
        private final ActionParams params;

        CombinationsTask(Activity activity, AppState appState, String dbName, View rootView, ActionParams params) {
            this.activity = activity;
            this.appState = appState;
            this.dbName = dbName;
            this.rootView = rootView;
            this.params = params;
        }

        /**
         * A combination has as many numbers as a column, or all the marked ones when fewer are
         * marked, and holds every standard number; numbers are bits of a long per draw.
         */
        @Override
        protected String doInBackground(Void... ignored) {
            // numberPart must hold at least one number, as its pieces are parsed without skipping
            // empty ones.
            List<Integer> marked = new ArrayList<Integer>();
            for (String n : params.numberPart.split(","))
                marked.add(Integer.valueOf(n));
            // standard gets bit n for each standard number that is also marked, e.g. 5 and 9 give
            // (1 << 5) | (1 << 9).
            long standard = 0;
            for (Integer n : params.standardNumbers)
                if (marked.contains(n))
                    standard |= 1L << n;
            // E.g. a column size of 6 with 4 marked numbers gives one combination of all 4; a size
            // of 0 skips the loop.
            int size = Math.min(params.columnNumberCount, marked.size());

            // Each entry is {draw_id, bitmask of that draw's numbers}; adjacent rows with the same
            // id merge into one entry, which relies on the ordering by draw_id.
            List<long[]> draws = new ArrayList<long[]>();
            SQLiteDatabase database = AppUtils.openDatabase(activity, appState, dbName);
            Cursor cursor = database.rawQuery("select draw_id, draw_number from drawsnumbers order by draw_id", null);
            while (cursor.moveToNext()) {
                if (draws.isEmpty() || draws.get(draws.size() - 1)[0] != cursor.getLong(0))
                    draws.add(new long[]{cursor.getLong(0), 0});
                // Number n sets bit n, so numbers must lie within 0..63 to map to distinct bits.
                draws.get(draws.size() - 1)[1] |= 1L << cursor.getInt(1);
            }
            cursor.close();
            database.close();

            // Each entry of found is {mask, draws holding it, last such draw_id}.
            final List<long[]> found = new ArrayList<long[]>();
            int count = 0;
            // pick holds ascending indexes into marked, starting at 0..size-1, the first
            // combination in lexicographic order.
            int[] pick = new int[size];
            for (int i = 0; i < size; i++)
                pick[i] = i;
            while (size > 0 && !isCancelled()) {
                long mask = 0;
                for (int i : pick)
                    mask |= 1L << marked.get(i);
                // Combinations that lack a standard number are skipped and not counted.
                if ((mask & standard) == standard) {
                    count++;
                    long times = 0, last = 0;
                    // The draws are scanned in draw_id order, so last ends as the highest matching
                    // draw_id.
                    for (long[] draw : draws)
                        if ((draw[1] & mask) == mask) {
                            times++;
                            last = draw[0];
                        }
                    // Combinations never drawn are counted but not listed.
                    if (times > 0)
                        found.add(new long[]{mask, times, last});
                }
                // Finds the rightmost index that can still move up, as index i tops out at
                // marked.size() - size + i; e.g. with 5 marked and size 3, {0,1,4} is followed by
                // {0,2,3}, and after {2,3,4} the loop ends.
                int i = size - 1;
                while (i >= 0 && pick[i] == marked.size() - size + i)
                    i--;
                if (i < 0)
                    break;
                pick[i]++;
                for (int j = i + 1; j < size; j++)
                    pick[j] = pick[j - 1] + 1;
            }
            // The most frequent combinations come first; ties put the one with the later last draw
            // first.
            Collections.sort(found, new Comparator<long[]>() {
                @Override
                public int compare(long[] a, long[] b) {
                    return a[1] != b[1] ? Long.compare(b[1], a[1]) : Long.compare(b[2], a[2]);
                }
            });
            // count is the combinations holding all standard numbers, drawn or not, and
            // found.size() those drawn at least once.
            StringBuilder text = new StringBuilder(MessageFormat.format(activity.getString(R.string.combinationsSummary), count, size, found.size()));
            for (long[] f : found) {
                List<Integer> numbers = new ArrayList<Integer>();
                // Bit 0 is skipped; bits 1 to 63 turn the mask back into ascending numbers.
                for (int n = 1; n < 64; n++)
                    if ((f[0] & (1L << n)) != 0)
                        numbers.add(n);
                // The last draw id is passed as a string, so MessageFormat does not add digit
                // grouping to it.
                text.append('\n').append(MessageFormat.format(activity.getString(R.string.combinationsRow), join(numbers), f[1], String.valueOf(f[2])));
            }
            return text.toString();
        }

        /**
         * Runs on the UI thread after doInBackground; a cancelled task calls onCancelled instead,
         * so a cancelled run leaves the view unchanged.
         */
        @Override
        protected void onPostExecute(String text) {
            ((TextView) rootView.findViewById(R.id.selectedNumbersCompinationsColumnNumberCount)).setText(String.valueOf(params.columnNumberCount));
            ((TextView) rootView.findViewById(R.id.selectedNumbersCompinationsResult)).setText(text);
        }
    }

    /** The statistics of one number over the draws. */
    public static class NumberStatsRow {
        public int number;
        /**
         * The number of draws that held the number.
         */
        public int total;
        /**
         * The draws since its last hit, or all draws if it was never drawn.
         */
        public int delay;
        public int delayPrevious;
        public double delayAvg;
        /**
         * Its share of the draws in percent, from 0 to 100.
         */
        public double totalPerc;
        /**
         * Its hits within the last hotDraws draws.
         */
        public int hotCold;
        public int draws;
        /**
         * The hot window after it is capped at draws.
         */
        public int hotDraws;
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
        /**
         * Set by updateNumberState when a number's mark change should redraw the combinations.
         */
        public boolean combinationsChanged;
        public NumbersStatsHelper.NumberStatsRow[] jokers;
        public NumbersStatsHelper.NumberStatsRow[] numbers;
        public NumbersStatsHelper.StatsResult result;
        /**
         * updateNumberState edits its lists in place.
         */
        public FilterState.FilterSelection selection;

        /**
         * Only sizes the arrays; every slot starts null.
         */
        public StatsState(int numbersCount, int jokersCount) {
            numbers = new NumberStatsRow[numbersCount];
            jokers = new NumberStatsRow[jokersCount];
        }
    }
}
