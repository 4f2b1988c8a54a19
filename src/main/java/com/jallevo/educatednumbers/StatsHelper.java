/*
 * Reads draws from the draws, drawsnumbers and drawsjokers tables into rows of five strings and
 * shows them through StatsAdapter. StatsLoaderTask loads a range taken from the two filter fields
 * off the UI thread. Once the range is shown, it rewires the apply button to start a fresh task.
 * openSearch and openAddDraw work through dialogs and touch the database on the UI thread. A valid
 * hand-typed draw goes to StatsCallback.saveDraw, after which the drawer menu and the list are
 * reloaded. Every load ends in showDraws, which also hands the new adapter to the callback.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/** Helpers of the draw list screen: the draws of a range, a search, adding a draw by hand. */
public class StatsHelper {
    /** The columns of a draw row, as the list shows them and the export writes them. */
    static final String[] DRAW_COLUMNS = {"draw_id", "draw_date", "numbers", "joker", "sum"};
    /**
     * The count used when the count field is empty, and the value setupFilters puts into that
     * field, so the two agree.
     */
    private static final int DEFAULT_COUNT = 30;

    public static void createMenu(Activity activity, Menu menu, AppState appState, MenuInflater inflater) {
        inflater.inflate(R.menu.draw_list, menu);
    }

    /** The range the filter asks for: {highest draw id, 0 for the last draw; number of draws}. */
    public static int[] getSelectedIds(View rootView) {
        // Example: both fields empty give {0, 30}, the 30 draws up to the last one.
        return new int[]{readNumber(rootView, R.id.drawListFilterFrom, 0), readNumber(rootView, R.id.drawListFilterCount, DEFAULT_COUNT)};
    }

    private static int readNumber(View rootView, int id, int empty) {
        String text = ((EditText) rootView.findViewById(id)).getText().toString().trim();
        // Non-empty text is trimmed and parsed as a decimal int; an empty field gives the
        // fallback.
        return text.length() > 0 ? Integer.parseInt(text) : empty;
    }

    /** Draw rows {id, date, numbers, joker, sum}, newest first; where is fixed text and its values come as args. */
    static List<String[]> loadDraws(SQLiteDatabase database, String where, String[] args) {
        // The join returns one row per drawn number. Ordering by draw id, then number, keeps a
        // draw's rows together with its numbers ascending, which the folding below relies on.
        // Draws without numbers drop out of the inner join. The joker subquery gives the draw's
        // jokers separated by spaces, or NULL when it has none. where is inserted as text, and its
        // ? marks are bound to args.
        Cursor cursor = database.rawQuery("select d.draw_id, d.draw_date, n.draw_number, (select group_concat(j.draw_number, ' ') from drawsjokers j where j.draw_id = d.draw_id)"
                + " from draws d join drawsnumbers n on n.draw_id = d.draw_id where " + where + " order by d.draw_id desc, n.draw_number", args);
        List<String[]> rows = new ArrayList<String[]>();
        String[] row = null;
        int sum = 0;
        while (cursor.moveToNext()) {
            // A new draw id starts a new row, with empty numbers, the jokers or "", and the sum
            // reset.
            if (row == null || !row[0].equals(cursor.getString(0))) {
                row = new String[]{cursor.getString(0), cursor.getString(1), "", cursor.isNull(3) ? "" : cursor.getString(3), "0"};
                rows.add(row);
                sum = 0;
            }
            // Example: draw 120 with numbers 5, 17, 33 and joker 4 folds into {"120", date, "5 17
            // 33", "4", "55"}.
            row[2] = row[2].length() > 0 ? row[2] + " " + cursor.getInt(2) : String.valueOf(cursor.getInt(2));
            sum += cursor.getInt(2);
            row[4] = String.valueOf(sum);
        }
        cursor.close();
        return rows;
    }

    private static void showDraws(Activity activity, View rootView, StatsCallback callback, List<String[]> rows) {
        StatsAdapter adapter = new StatsAdapter(activity, rows);
        ((ListView) rootView.findViewById(R.id.drawListView)).setAdapter(adapter);
        // The callback keeps the adapter of the list on screen; each load replaces it.
        callback.setListAdapter(adapter);
        if (rows.isEmpty())
            Toast.makeText(activity, R.string.statsNoRecordsToShow, Toast.LENGTH_SHORT).show();
    }

    /** Numbers typed with commas or spaces, in ascending order; null when a part is not a number. */
    private static TreeSet<Integer> parseNumbers(String text) {
        TreeSet<Integer> numbers = new TreeSet<Integer>();
        // A run of commas and whitespace counts as one separator. A leading separator yields an
        // empty first part, which is skipped, so empty text gives an empty set, not null.
        for (String part : text.split("[,\\s]+")) {
            if (part.length() == 0)
                continue;
            // Only one to three digits are accepted, so "-1", "1.5" or "1000" turn the whole input
            // into null. Duplicates collapse: "7, 3 7" gives {3, 7}.
            if (!part.matches("\\d{1,3}"))
                return null;
            numbers.add(Integer.valueOf(part));
        }
        return numbers;
    }

    private static EditText addField(LinearLayout form, int hint, String text, int inputType) {
        EditText field = new EditText(form.getContext());
        field.setHint(hint);
        field.setText(text);
        field.setInputType(inputType);
        // Fields stack in the order they are added.
        form.addView(field);
        return field;
    }

    /**
     * A dialog for a draw typed by hand, with the next draw id and today's date filled in. A valid
     * draw goes to the callback's saveDraw (keyed in order: the numbers ascending, then the joker)
     * and the list is loaded again.
     */
    public static void openAddDraw(final Activity activity, final AppState appState, String dbName, ArrayList<DrawerItem> drawerItems, ListView drawerList, String drawId, String date, View rootView, final StatsCallback callback, boolean autoRefresh) {
        // With no id given, the next id is the highest stored id plus one, or 1 for an empty
        // table; this reads the database on the UI thread.
        if (drawId.length() == 0) {
            SQLiteDatabase database = AppUtils.openDatabase(activity, appState, dbName);
            Cursor cursor = database.rawQuery("select ifnull(max(draw_id), 0) + 1 from draws", null);
            cursor.moveToFirst();
            drawId = cursor.getString(0);
            cursor.close();
            database.close();
        }
        if (date.length() == 0)
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText idField = addField(form, R.string.addDrawHintId, drawId, InputType.TYPE_CLASS_NUMBER);
        final EditText dateField = addField(form, R.string.addDrawHintDate, date, InputType.TYPE_CLASS_DATETIME);
        final EditText numbersField = addField(form, R.string.addDrawHintNumbers, "", InputType.TYPE_CLASS_TEXT);
        final EditText jokerField = addField(form, R.string.addDrawHintJoker, "", InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(activity).setTitle(R.string.drawListAddDraw).setView(form)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.wordAcceptValueWindowButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppState.Settings game = appState.settings;
                        TreeSet<Integer> numbers = parseNumbers(numbersField.getText().toString());
                        TreeSet<Integer> joker = parseNumbers(jokerField.getText().toString());
                        // Every rule must hold. The counts must match the game settings once
                        // duplicates collapse, and all values must lie between 1 and their pool
                        // size. The lowest joker must not be a drawn number. The id must have one
                        // to nine digits, so it fits an int. The date must have the yyyy-MM-dd
                        // shape; its calendar values are not checked. Example with 6 of 49: "1 2 3
                        // 4 5 50" fails on 50, and "1 1 2 3 4 5" gives five numbers and fails the
                        // count. The size checks come first, so first() and last() only run on
                        // sets of the expected size.
                        if (numbers == null || numbers.size() != game.numbersPerDraw || numbers.first() < 1 || numbers.last() > game.numbersCount
                                || joker == null || joker.size() != game.jokersPerDraw || joker.first() < 1 || joker.last() > game.jokersCount
                                || numbers.contains(joker.first()) || !idField.getText().toString().matches("\\d{1,9}")
                                || !dateField.getText().toString().matches("\\d{4}-\\d{2}-\\d{2}")) {
                            // The message gets numbersPerDraw as {0} and numbersCount as {1}; the
                            // dialog closes either way, so the typed values are lost.
                            Toast.makeText(activity, MessageFormat.format(activity.getString(R.string.addDrawInvalid), game.numbersPerDraw, game.numbersCount), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Map<Integer, String> selected = new HashMap<Integer, String>();
                        for (Integer n : numbers)
                            selected.put(selected.size(), String.valueOf(n));
                        selected.put(selected.size(), String.valueOf(joker.first()));
                        callback.saveDraw(selected, idField.getText().toString(), dateField.getText().toString(), "", "", true);
                        // The drawer is refreshed after the save, then the list reloads through
                        // the callback.
                        DrawHelper.refreshDrawerMenu(activity, appState, dbName, drawerItems, drawerList, "", "");
                        callback.loadStats();
                    }
                }).show();
    }

    /** Lists the draws that hold every number typed. */
    public static void openSearch(final Activity activity, AppState appState, final String dbName, final View rootView, final StatsCallback callback) {
        LinearLayout form = new LinearLayout(activity);
        final EditText numbersField = addField(form, R.string.drawListSearchHint, "", InputType.TYPE_CLASS_TEXT);
        numbersField.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        new AlertDialog.Builder(activity).setTitle(R.string.drawListSearch).setView(form)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.wordAcceptValueWindowButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TreeSet<Integer> numbers = parseNumbers(numbersField.getText().toString());
                        // Empty or invalid input closes the dialog without a search.
                        if (numbers == null || numbers.isEmpty())
                            return;
                        List<String> args = new ArrayList<String>();
                        for (Integer n : numbers)
                            args.add(String.valueOf(n));
                        // The last argument is the count of distinct numbers, which the HAVING
                        // clause matches. Example: "5 12" gives args {"5", "12", "2"} and marks
                        // "?,?".
                        args.add(String.valueOf(numbers.size()));
                        String marks = TextUtils.join(",", Collections.nCopies(numbers.size(), "?"));
                        SQLiteDatabase database = AppUtils.openDatabase(activity, appState, dbName);
                        // A draw qualifies when as many of its rows match the list as there are
                        // typed numbers, that is, when it holds all of them. Bound arguments are
                        // text, and in SQLite an integer never equals a text value, so the CAST is
                        // what lets count(*) meet the typed count. This runs on the UI thread.
                        List<String[]> rows = loadDraws(database, "d.draw_id in (select draw_id from drawsnumbers where draw_number in (" + marks
                                + ") group by draw_id having count(*) = CAST(? AS INTEGER))", args.toArray(new String[0]));
                        database.close();
                        showDraws(activity, rootView, callback, rows);
                    }
                }).show();
    }

    /** The count field starts with the size of the first load's range. */
    public static void setupFilters(Activity activity, AppState appState, View rootView, boolean purchaseFlag, boolean extraFlag, boolean autoRefresh) {
        ((EditText) rootView.findViewById(R.id.drawListFilterCount)).setText(String.valueOf(DEFAULT_COUNT));
    }

    /** A table of text rows: each array fills the row's cells in order; cells past its end are hidden. */
    public static class StatsAdapter extends ArrayAdapter<String[]> {
        /**
         * Five cells, so rows longer than five show only their first five values.
         */
        private static final int[] CELL_IDS = {R.id.statsCell1, R.id.statsCell2, R.id.statsCell3, R.id.statsCell4, R.id.statsCell5};

        public StatsAdapter(Context context, List<String[]> rows) {
            super(context, R.layout.stats_table_row, rows);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and every cell is reset below, so none keeps text from the
            // row it showed before.
            View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.stats_table_row, parent, false);
            String[] row = getItem(position);
            for (int i = 0; i < CELL_IDS.length; i++) {
                TextView cell = (TextView) view.findViewById(CELL_IDS[i]);
                // Example: a four-column group row shows cells 1 to 4 and hides cell 5.
                cell.setVisibility(i < row.length ? View.VISIBLE : View.GONE);
                cell.setText(i < row.length ? row[i] : "");
            }
            return view;
        }
    }

    /** Loads the draws of a range {highest draw id, 0 for the last; number of draws} into the list. */
    public static class StatsLoaderTask extends AsyncTask<int[], Void, List<String[]>> {
        private final Activity activity;
        private final AppState appState;
        private final String dbName;
        private final View rootView;
        private final StatsCallback callback;

        public StatsLoaderTask(Activity activity, AppState appState, String dbName, String serverUrl, View rootView, StatsCallback callback, ArrayList<DrawerItem> drawerItems, ListView drawerList, boolean deviceRegistered, boolean iabReady, boolean statsChosen, boolean purchaseFlag, boolean autoRefresh, boolean enabled) {
            this.activity = activity;
            this.appState = appState;
            this.dbName = dbName;
            this.rootView = rootView;
            this.callback = callback;
        }

        @Override
        protected List<String[]> doInBackground(int[]... params) {
            SQLiteDatabase database = AppUtils.openDatabase(activity, appState, dbName);
            // A value of 0 or less means up to the last draw; an empty table makes it 0, and the
            // range then finds nothing.
            int to = params[0][0];
            if (to <= 0) {
                Cursor cursor = database.rawQuery("select ifnull(max(draw_id), 0) from draws", null);
                cursor.moveToFirst();
                to = cursor.getInt(0);
                cursor.close();
            }
            // The range ends at to and reaches count draws back: to 250 and count 30 give 221 to
            // 250. A count of 0 or less puts the start above the end, so no rows come back.
            List<String[]> rows = loadDraws(database, "d.draw_id between ? and ?", new String[]{String.valueOf(to - params[0][1] + 1), String.valueOf(to)});
            database.close();
            return rows;
        }

        @Override
        protected void onPostExecute(List<String[]> rows) {
            showDraws(activity, rootView, callback, rows);
            // The apply button gets a new listener after every load, replacing the previous one.
            rootView.findViewById(R.id.drawListFilterApply).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new task each time, since an AsyncTask instance runs only once; it reads
                    // the filter fields when the button is clicked.
                    new StatsLoaderTask(activity, appState, dbName, null, rootView, callback, null, null, false, false, false, false, false, false)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getSelectedIds(rootView));
                }
            });
        }
    }
}
