/*
 * Builds the history and statistics dialogs for numbers, columns and bonus numbers, and writes
 * hand-entered draws to the SQLite database. Draws live in three tables keyed by draw_id: draws
 * holds the date, drawsnumbers the main numbers and drawsjokers the bonus numbers, while
 * userarchive holds the user's stored columns as comma-separated text. The public show methods
 * turn their input into a list of number strings and pass it, with a match threshold, to
 * drawHistory or archiveHistory, and show puts the resulting text in a plain alert dialog. Every
 * query opens its own database through open() and closes it before returning, so no connection is
 * held between calls.
 */
package com.jallevo.uzsharqona;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.AppState;
import com.jallevo.educatednumbers.DrawSelectionDialogs;
import com.jallevo.educatednumbers.GenerateUiHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Shows the history of numbers, columns and jokers in the draws and in the user archive, and stores draws.
 * A history lists the draws (or stored columns) holding all the given numbers, newest first, with their count and,
 * for the draws, the delay: how many draws have passed since the newest of them.
 */
public class DrawHistoryTask {
    /**
     * Used to inflate views, build dialogs and read string resources, and passed to the database
     * helper.
     */
    private final Context context;
    private final String dbName;
    private final AppState appState;
    /**
     * May be null, in which case showColumnHistory requires every number of a column to match.
     */
    private final View rootView;

    public DrawHistoryTask(Context context, String dbName, AppState appState, boolean iabReady, View progressView, View rootView) {
        this.context = context;
        this.dbName = dbName;
        this.appState = appState;
        this.rootView = rootView;
    }

    /** A dialog with a text view, not shown yet, for the checks that fill it. */
    public DrawSelectionDialogs.PopupHandle build() {
        DrawSelectionDialogs.PopupHandle handle = new DrawSelectionDialogs.PopupHandle();
        TextView text = new TextView(context);
        // Padding is in pixels: 48 on the left and right, 24 on top, and none at the bottom above
        // the button.
        text.setPadding(48, 24, 48, 0);
        handle.popupView = text;
        // Uses create() rather than show(), so the caller fills the text view and shows the dialog
        // itself. The null listener makes the button only dismiss the dialog.
        handle.dialog = new AlertDialog.Builder(context).setView(text).setPositiveButton(R.string.wordAcceptValueWindowButton, null).create();
        return handle;
    }

    /** The dialog of one number: its history, or (statsChosen false) its statistics line with count and delay. */
    public DrawSelectionDialogs.StatsDialog createNumberStatsDialog(int number, String numberData, int count, boolean isJoker, boolean statsChosen) {
        DrawSelectionDialogs.StatsDialog d = new DrawSelectionDialogs.StatsDialog();
        d.view = LayoutInflater.from(context).inflate(R.layout.number_stats_dialog, null);
        // A one-element list lets the single number go through the same query as a column, with a
        // need of 1.
        List<String> numbers = Arrays.asList(String.valueOf(number));
        ((TextView) d.view.findViewById(R.id.txtViewNumberHistoryTitle)).setText(MessageFormat.format(context.getString(R.string.historyTitle), String.valueOf(number)));
        String history = drawHistory(isJoker ? "drawsjokers" : "drawsnumbers", numbers, 1);
        ((TextView) d.view.findViewById(R.id.txtViewNumberHistoryBody)).setText(statsChosen ? history : numberData + "\n" + history.split("\n")[0]);
        // show() displays the dialog at once and returns it, and it is kept in d so the caller can
        // dismiss it later.
        d.dialog = new AlertDialog.Builder(context).setView(d.view).show();
        return d;
    }

    /**
     * Stores a draw given by hand: the values in key order, the first limits.generateCount the numbers and the rest
     * the bonus numbers; an existing draw of that id is replaced. A non-empty error is shown instead.
     */
    public void saveDraw(Map<Integer, String> selected, String drawId, String date, String error, String magnitude, boolean userProvidedDraw) {
        // Both a null error and a whitespace-only error count as no error.
        if (error != null && error.trim().length() > 0) {
            new AlertDialog.Builder(context).setMessage(error).setPositiveButton(R.string.wordAcceptValueWindowButton, null).show();
            return;
        }
        // The TreeMap sorts by key, so the values come out in key order whatever the incoming
        // map's order. For example, keys {3:"9", 1:"4", 2:"12"} give ["4", "12", "9"].
        List<String> values = new ArrayList<>(new TreeMap<>(selected).values());
        SQLiteDatabase db = open();
        // The deletes and inserts commit together or not at all. A NumberFormatException from a
        // non-numeric id or value skips setTransactionSuccessful, so endTransaction rolls
        // everything back.
        db.beginTransaction();
        try {
            // Deleting from all three tables first makes saving an existing id replace that draw
            // instead of adding rows to it.
            for (String table : new String[]{"draws", "drawsnumbers", "drawsjokers"})
                db.delete(table, "draw_id = ?", new String[]{drawId});
            ContentValues draw = new ContentValues();
            draw.put("draw_id", Integer.parseInt(drawId));
            draw.put("draw_date", date);
            db.insert("draws", null, draw);
            for (int i = 0; i < values.size(); i++) {
                // The position decides the table, not the value. With generateCount 6, indices 0
                // to 5 go to drawsnumbers and index 6 onward goes to drawsjokers.
                boolean joker = i >= appState.limits.generateCount;
                ContentValues row = new ContentValues();
                row.put("draw_id", Integer.parseInt(drawId));
                // The trim lets values carry surrounding spaces, and parseInt throws on anything
                // else that is not numeric.
                row.put("draw_number", Integer.parseInt(values.get(i).trim()));
                // Only bonus rows get is_extra_number, and main number rows leave it unset.
                if (joker) row.put("is_extra_number", 1);
                db.insert(joker ? "drawsjokers" : "drawsnumbers", null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            // Runs even when a parse or insert throws, so the transaction ends and the database
            // closes while the exception still reaches the caller.
            db.endTransaction();
            db.close();
        }
    }

    public void showColumnHistory(Map<Integer, String> userColumn, String columnText, String drawId, String fromDate, String toDate, boolean userArchive) {
        // The values are ordered by key, as in saveDraw.
        List<String> numbers = new ArrayList<>(new TreeMap<>(userColumn).values());
        // On the home screen the "numbers to find" bar says how many of the column must match; elsewhere all must.
        SeekBar toFind = rootView == null ? null : (SeekBar) rootView.findViewById(R.id.sbSelectedNumbersToFind);
        // Example with a six-number column: the bar at 3 gives need 3, the bar at 8 is capped to
        // 6, and the bar at 0 or a missing bar gives all 6.
        int need = toFind != null && toFind.getProgress() > 0 ? Math.min(toFind.getProgress(), numbers.size()) : numbers.size();
        // The archive is matched on the main numbers only, because jokers is false.
        show(MessageFormat.format(context.getString(userArchive ? R.string.historyArchiveTitle : R.string.historyTitle), columnText),
                userArchive ? archiveHistory(numbers, false, need) : drawHistory("drawsnumbers", numbers, need));
    }

    /** The columns count of the home screen: how many numbers a generated column gets. */
    public static void showGenerateCountSelector(final Activity activity, final AppState appState, ScrollView mainLayout, final TextView countText, int maxNumbers, final int maxJokers, final Integer drawId) {
        // Up to the game's count, not the current one (maxNumbers), which a choice lowers.
        final String[] counts = new String[appState.limits.generateCount];
        // The labels run from 1 to generateCount, so item index which means a count of which+1.
        // For example, generateCount 6 gives "1" to "6".
        for (int i = 0; i < counts.length; i++) counts[i] = String.valueOf(i + 1);
        new AlertDialog.Builder(activity).setTitle(R.string.generateCountTitle)
                .setItems(counts, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        countText.setText(counts[which]);
                        // Sets the shared count first, then asks the activity, which must be a
                        // MainActivityFragment for the cast, to rebuild the generate screen with
                        // it.
                        appState.limits.numbersToGenerate = which + 1;
                        ((MainActivityFragment) activity).reloadGenerate(which + 1, maxJokers, drawId);
                    }
                }).show();
    }

    /** The draws whose bonus number is one of the given ones. */
    public void showJokerHistory(Map<Integer, String> userColumn, String columnText, String drawId, String fromDate, String toDate) {
        // The map's iteration order does not matter because only membership counts. A need of 1
        // lists draws with any one of the values as the bonus number.
        show(MessageFormat.format(context.getString(R.string.historyTitle), columnText),
                drawHistory("drawsjokers", new ArrayList<>(userColumn.values()), 1));
    }

    /** The looked-up draw (lookup.info, its id) and the columns of the user archive stored for it, with their hits. */
    public void showLookupHistory(String drawId, GenerateUiHelper.LookupResult lookup) {
        // The id used for every query comes from lookup.info.
        String id = String.valueOf(lookup.info);
        SQLiteDatabase db = open();
        List<String> drawn = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        // The numbers are sorted so the drawn line reads in ascending order.
        Cursor c = db.rawQuery("SELECT draw_number FROM drawsnumbers WHERE draw_id = ? ORDER BY draw_number", new String[]{id});
        while (c.moveToNext()) drawn.add(c.getString(0));
        c.close();
        text.append(String.join(",", drawn));
        c = db.rawQuery("SELECT draw_number FROM drawsjokers WHERE draw_id = ?", new String[]{id});
        // Only the first bonus row is used, and the empty string is used when the draw has none.
        String joker = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        text.append(" + ").append(joker).append("\n\n").append(context.getString(R.string.lookupArchive));
        // ORDER BY id lists the stored columns in the order they were inserted.
        c = db.rawQuery("SELECT numbers, jokers FROM userarchive WHERE draw_id = ? ORDER BY id", new String[]{id});
        while (c.moveToNext()) {
            // The list is copied into an ArrayList because Arrays.asList is fixed-size and its
            // retainAll would throw when removing.
            List<String> column = new ArrayList<>(Arrays.asList(c.getString(0).split(",")));
            // Afterwards the list holds only the stored numbers that were drawn, so its size is
            // the hit count. The comparison is on strings, so "05" would not match "5".
            column.retainAll(drawn);
            // Example: a stored column "1,5,9,20,30,33" + "4" against drawn 5,9,12,20,25,31 with
            // joker 4 gives "1,5,9,20,30,33 + 4: 3 + 1".
            text.append('\n').append(c.getString(0)).append(" + ").append(c.getString(1)).append(": ").append(column.size())
                    .append(Arrays.asList(c.getString(1).split(",")).contains(joker) ? " + 1" : "");
        }
        c.close();
        db.close();
        // The lookup's value is used as the dialog title.
        show(lookup.value, text.toString());
    }

    public void showNumberHistory(int number, String statsText, String detailsText, boolean isJoker, boolean userArchive) {
        List<String> numbers = Arrays.asList(String.valueOf(number));
        show(MessageFormat.format(context.getString(userArchive ? R.string.historyArchiveTitle : R.string.historyTitle), String.valueOf(number)),
                userArchive ? archiveHistory(numbers, isJoker, 1) : drawHistory(isJoker ? "drawsjokers" : "drawsnumbers", numbers, 1));
    }

    /** The draws in which at least `need` of the numbers were drawn (in `table`), newest first, after their count and delay. */
    private String drawHistory(String table, List<String> numbers, int need) {
        SQLiteDatabase db = open();
        // An array one slot longer leaves the last slot for need. For example, ["7","12"] with
        // need 2 becomes ["7","12",null], and then ["7","12","2"].
        String[] args = numbers.toArray(new String[numbers.size() + 1]);
        args[numbers.size()] = String.valueOf(need);
        // The table name is concatenated into the SQL, so only the fixed names passed within this
        // class reach it. Numbers go through one ? placeholder each. HAVING COUNT(*) >= need keeps
        // the draws with at least need matches, and CAST is needed because rawQuery binds every
        // argument as a string. The third column is the newest draw id overall, the same on every
        // row.
        Cursor c = db.rawQuery("SELECT d.draw_id, d.draw_date, (SELECT MAX(draw_id) FROM draws) FROM draws d WHERE d.draw_id IN (SELECT draw_id FROM " + table
                + " WHERE draw_number IN (" + String.join(",", Collections.nCopies(numbers.size(), "?")) + ") GROUP BY draw_id HAVING COUNT(*) >= CAST(? AS INTEGER)) ORDER BY d.draw_id DESC", args);
        StringBuilder lines = new StringBuilder();
        int delay = -1;
        while (c.moveToNext()) {
            // Rows come newest first, so the first row sets the delay: the newest id overall minus
            // the newest matching id. For example, a last draw of 120 and a last sighting in 117
            // give 3, and a sighting in the newest draw gives 0.
            if (delay < 0) delay = c.getInt(2) - c.getInt(0);
            lines.append('\n').append(MessageFormat.format(context.getString(R.string.historyDrawLine), c.getString(0), c.getString(1)));
        }
        // The row count of the cursor is the number of matching draws.
        int count = c.getCount();
        c.close();
        db.close();
        // With no rows there is no delay to show, so only the never text is returned.
        return count == 0 ? context.getString(R.string.wordNEVER)
                : MessageFormat.format(context.getString(R.string.historySummary), String.valueOf(count), String.valueOf(delay)) + lines;
    }

    /** The stored columns holding at least `need` of the numbers (or bonus numbers), newest draw first, after their count. */
    private String archiveHistory(List<String> numbers, boolean jokers, int need) {
        SQLiteDatabase db = open();
        // Every stored column is read and filtered in Java rather than in SQL.
        Cursor c = db.rawQuery("SELECT draw_id, numbers, jokers FROM userarchive ORDER BY draw_id DESC, id DESC", null);
        StringBuilder lines = new StringBuilder();
        int count = 0;
        while (c.moveToNext()) {
            // Column 2 holds the bonus numbers and column 1 the main numbers, and both are
            // comma-separated text.
            List<String> common = new ArrayList<>(Arrays.asList(c.getString(jokers ? 2 : 1).split(",")));
            common.retainAll(numbers);
            // For a single number with need 1, this keeps any column containing it.
            if (common.size() >= need) {
                count++;
                // Each line shows the draw id and the whole stored column, with its bonus part.
                lines.append('\n').append(MessageFormat.format(context.getString(R.string.historyDrawLine), c.getString(0), c.getString(1) + " + " + c.getString(2)));
            }
        }
        c.close();
        db.close();
        return count == 0 ? context.getString(R.string.wordNEVER)
                : MessageFormat.format(context.getString(R.string.historyArchiveSummary), String.valueOf(count)) + lines;
    }

    private void show(String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(R.string.wordAcceptValueWindowButton, null).show();
    }

    /**
     * Each call opens a fresh handle, which the caller must close.
     */
    private SQLiteDatabase open() {
        return AppUtils.openDatabase(context, appState, dbName);
    }
}
