/*
 * Builds the AlertDialogs that let the user pick values for the statistics and generate screens,
 * and writes each choice back into the views or callbacks it was given. searchDraws uses combine
 * to list every couple or triplet of the user's column, counts for each group the draws in the
 * database that hold all of its numbers, and shows the resulting lines in one dialog. The pickers
 * build their choices as strings with range. The draw id picker keeps its database open until the
 * dialog is dismissed. The seek bar popup returns its dialog and view to the caller, and the
 * purchase dialog passes the chosen product to the callbacks.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Dialogs for draw selection, counts, searches and purchases. */
public class DrawSelectionDialogs {
    /** The products offered above each level: level 2 takes the ads off, 3 opens extended statistics, 4 extended filters. */
    private static final String[] PRODUCTS = {"remove_ads_simple", "enable_extended_stats", "enable_extended_filters"};
    /**
     * Parallel to PRODUCTS: the title at index i names the product at index i, and
     * showPurchaseDialog reads both arrays with the same index.
     */
    private static final int[] PRODUCT_NAMES = {R.string.purchaseLevel2, R.string.purchaseLevel3, R.string.purchaseLevel4};

    /**
     * The couples (or triplets) of the column found together in the draws, with their counts; the "multiples" views
     * list only those found more than once. The search is part of the extended statistics (level 3): below it,
     * false is returned and nothing is shown.
     */
    public static boolean searchDraws(Activity activity, AppState appState, String dbName, String serverUrl, String drawId, Map<Integer, String> userColumn, String columnText, String searchText, boolean statsChosen, ArrayList<DrawerItem> drawerItems, ListView drawerList, boolean deviceRegistered, String fromDate, String toDate, int limit, String filter, int viewId, GenerateCallback callback) {
        // A missing preference counts as level 1, so the search is refused until a level of 3 or
        // more has been saved.
        if (AppUtils.getPreferences(activity).getInt("savedUserLevel", 1) < 3) return false;
        // The triplet containers search groups of three numbers and every other view id searches
        // groups of two; the multiples containers need a group to be found in at least two draws,
        // the others in one.
        int size = viewId == R.id.statsTripletsAllContainer || viewId == R.id.statsTripletsMultiplesContainer ? 3 : 2;
        int least = viewId == R.id.statsCouplesMultiplesContainer || viewId == R.id.statsTripletsMultiplesContainer ? 2 : 1;
        List<String[]> groups = new ArrayList<>();
        // Every subset of the column's values with the chosen size, in the order of the values:
        // for 4, 9, 17 and size 2 the groups are 4 9, 4 17 and 9 17. Fewer values than the size
        // give no groups, and the dialog then shows the no-records text.
        combine(new ArrayList<>(userColumn.values()), size, 0, new ArrayList<String>(), groups);
        StringBuilder text = new StringBuilder();
        SQLiteDatabase db = AppUtils.openDatabase(activity, appState, dbName);
        for (String[] group : groups) {
            // The bind arguments are the group's numbers followed by its size, matching the
            // placeholders built below: two or three for IN and one for the HAVING count.
            String[] args = new String[group.length + 1];
            System.arraycopy(group, 0, args, 0, group.length);
            args[group.length] = String.valueOf(group.length);
            // Only the rows of a draw that hold one of the group's numbers pass the IN, so a draw
            // is counted when the number of its passing rows equals the group size, that is, when
            // every number of the group is in it.
            Cursor c = db.rawQuery("SELECT COUNT(*) FROM (SELECT draw_id FROM drawsnumbers WHERE draw_number IN (?" + (size == 3 ? ",?,?" : ",?")
                    + ") GROUP BY draw_id HAVING COUNT(*) = CAST(? AS INTEGER))", args);
            // An empty cursor counts as zero draws.
            int found = c.moveToFirst() ? c.getInt(0) : 0;
            c.close();
            // Groups found fewer than least times are left out; with least 1 that drops only the
            // groups never drawn.
            if (found >= least)
                text.append(MessageFormat.format(activity.getString(R.string.combinationLine), String.join(" ", group), String.valueOf(found))).append('\n');
        }
        // Every group is counted before the database is closed, so the dialog only needs the
        // finished text.
        db.close();
        new AlertDialog.Builder(activity).setTitle(columnText)
                .setMessage(text.length() > 0 ? text.toString() : activity.getString(R.string.statsNoRecordsToShow))
                .setPositiveButton(R.string.wordAcceptValueWindowButton, null).show();
        return true;
    }

    /**
     * Recursive backtracking: each level appends one number at index from or later and recurses
     * with the next index, so no number is reused or reordered, then removes it again. A full
     * group is copied out as an array because the same list is reused for every group.
     */
    private static void combine(List<String> numbers, int size, int from, List<String> group, List<String[]> groups) {
        if (group.size() == size) {
            groups.add(group.toArray(new String[0]));
            return;
        }
        for (int i = from; i < numbers.size(); i++) {
            group.add(numbers.get(i));
            combine(numbers, size, i + 1, group, groups);
            group.remove(group.size() - 1);
        }
    }

    /** How many numbers a combination of the marked numbers has: 1 to the numbers of a draw. */
    public static void showColumnNumberCountDialog(Activity activity, AppState appState, final View rootView, final StatsFragmentCallback callback, NumbersStatsHelper.NumberStatsRow[] numberStats, FilterState.FilterSelection filterSelection) {
        // The strings run from "1" up to numbersPerDraw inclusive, so 6 numbers per draw give 1 to
        // 6; a value below 1 gives an empty list.
        final String[] counts = range(1, appState.settings.numbersPerDraw);
        new AlertDialog.Builder(activity).setTitle(R.string.combinationsCountTitle)
                .setItems(counts, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((TextView) rootView.findViewById(R.id.selectedNumbersCompinationsColumnNumberCount)).setText(counts[which]);
                        // The chosen count is written to the view first; then the statistics are
                        // recomputed from the given rows and filter, and the callback gets them
                        // with the count parsed back from its string.
                        NumbersStatsHelper.StatsResult result = NumbersStatsHelper.computeStatsResult(appState, numberStats, filterSelection);
                        callback.showCombinations(result.groupCount, result.numbersText, Integer.valueOf(counts[which]));
                    }
                }).show();
    }

    public static void showColumnsCountSelector(Activity activity, AppState appState, final View rootView) {
        // Offers 1 to 10 columns; the choice only changes the text of the count view.
        final String[] counts = range(1, 10);
        new AlertDialog.Builder(activity).setTitle(R.string.columnsCountTitle)
                .setItems(counts, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((TextView) rootView.findViewById(R.id.countColumnsToGenerate)).setText(counts[which]);
                    }
                }).show();
    }

    /** The next draw and the last ten draws, newest first; the count shows the columns stored for the chosen one. */
    public static void showDrawIdSelector(Activity activity, String dbName, AppState appState, ScrollView mainLayout, final TextView drawIdText, final TextView countText) {
        // The database stays open for the item click handler below and is closed by the dismiss
        // listener, not in this method.
        final SQLiteDatabase db = AppUtils.openDatabase(activity, appState, dbName);
        // IFNULL makes an empty draws table give 0 instead of null.
        Cursor c = db.rawQuery("SELECT IFNULL(MAX(draw_id), 0) FROM draws", null);
        int last = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        // Runs from ten below the last draw to one past it, so the next draw is included: with
        // last draw 250 the ids are 241 to 251. Math.max keeps the ids at 1 or above, and with no
        // draws only 1 is offered.
        final String[] ids = range(Math.max(1, last - 9), last + 1);
        // Arrays.asList is backed by the array, so reversing the list reverses ids itself and the
        // newest id comes first.
        Collections.reverse(Arrays.asList(ids));
        new AlertDialog.Builder(activity).setTitle(R.string.drawIdTitle)
                .setItems(ids, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        drawIdText.setText(ids[which]);
                        // Counts the stored columns of the chosen draw id on the database that is
                        // still open.
                        Cursor c = db.rawQuery("SELECT COUNT(*) FROM userarchive WHERE draw_id = ?", new String[]{ids[which]});
                        countText.setText(String.valueOf(c.moveToFirst() ? c.getInt(0) : 0));
                        c.close();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        // Closes the database opened for this dialog whenever the dialog goes
                        // away, whether by a choice or by a cancel.
                        db.close();
                    }
                }).show();
    }

    /** The numbers of the column, checked where they are left out of the next columns. */
    public static void showExcludedCombinationsDialog(Activity activity, AppState appState, final GenerateCallback callback, final GenerateUiHelper.ChosenState chosenState) {
        View rootView = activity.findViewById(android.R.id.content);
        final NumberViewHolder views = new NumberViewHolder(appState, activity, rootView);
        // The list holds the numbers and then the jokers. Index i is number i while it is below
        // views.numbers.length and a joker after that: with 6 numbers and 1 joker, index 6 is
        // joker 0.
        final String[] numbers = new String[views.numbers.length + views.jokers.length];
        // A working copy of the flags that the multi-choice listener updates. chosenState changes
        // only when Accept is pressed, so Cancel leaves it as it was.
        final boolean[] excluded = new boolean[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            boolean joker = i >= views.numbers.length;
            int slot = joker ? i - views.numbers.length : i;
            numbers[i] = (joker ? views.jokers : views.numbers)[slot].getText().toString();
            excluded[i] = (joker ? chosenState.jokersExcluded : chosenState.numbersExcluded)[slot];
        }
        new AlertDialog.Builder(activity).setTitle(R.string.excludedNumbersTitle)
                .setMultiChoiceItems(numbers, excluded, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean checked) {
                        excluded[which] = checked;
                    }
                })
                .setPositiveButton(R.string.wordAcceptValueWindowButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Copies each flag back with the same index split used to build the list,
                        // then has the callback apply the state with a forced refresh.
                        for (int i = 0; i < numbers.length; i++)
                            if (i < views.numbers.length) chosenState.numbersExcluded[i] = excluded[i];
                            else chosenState.jokersExcluded[i - views.numbers.length] = excluded[i];
                        callback.onStateUpdated(chosenState, true);
                    }
                })
                .setNegativeButton(R.string.Cancel, null).show();
    }

    /** The bar counts the draws beyond minDraws; its label shows the total. */
    public static DrawSelectionDialogs.PopupHandle showMultipleDrawsPopup(final Context context, ScrollView mainLayout, TextView textView, final int minDraws, int maxDraws, int storedCount) {
        PopupHandle handle = new PopupHandle();
        handle.popupView = LayoutInflater.from(context).inflate(R.layout.user_archive_multiple_draws, null);
        final TextView label = (TextView) handle.popupView.findViewById(R.id.txtViewUserArciveMultipleDrawsCount);
        SeekBar seekBar = (SeekBar) handle.popupView.findViewById(R.id.sbUserArciveMultipleDraws);
        // The bar runs from 0 to maxDraws minus minDraws, and its label adds minDraws back. With
        // minDraws 2 and maxDraws 10 the bar has 8 steps and its end shows 10; a maxDraws below
        // minDraws leaves a bar of length 0.
        seekBar.setMax(Math.max(0, maxDraws - minDraws));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                label.setText(MessageFormat.format(context.getString(R.string.multipleDrawsCount), String.valueOf(progress + minDraws)));
            }

            public void onStartTrackingTouch(SeekBar bar) {
            }

            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // storedCount is taken as a bar position, not a total, and SeekBar keeps it between 0 and
        // the max.
        seekBar.setProgress(storedCount);
        // Set directly because onProgressChanged runs only when the progress changes, so a stored
        // position of 0 on a new bar would never reach the listener.
        label.setText(MessageFormat.format(context.getString(R.string.multipleDrawsCount), String.valueOf(seekBar.getProgress() + minDraws)));
        handle.dialog = new AlertDialog.Builder(context).setView(handle.popupView).show();
        return handle;
    }

    /** The products above the user's level; the chosen one goes to billing through the activity. */
    public static void showPurchaseDialog(Activity activity, final MainCallbacks callbacks, boolean purchaseFlag, boolean iabReady, String productId, int userLevel, View anchorView) {
        final List<String> products = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Starts at the product one step above the user's level: level 1 or less lists all three,
        // level 2 the last two, level 3 only the extended filters, and level 4 or more an empty
        // list.
        for (int i = Math.max(0, userLevel - 1); i < PRODUCTS.length; i++) {
            products.add(PRODUCTS[i]);
            names.add(activity.getString(PRODUCT_NAMES[i]));
        }
        new AlertDialog.Builder(activity).setTitle(R.string.purchaseTitle)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // products and names were filled together, so which picks the product of
                        // the tapped title; only the product id is passed on.
                        callbacks.onPurchaseResult(products.get(which), null, null, false);
                    }
                })
                .setNegativeButton(R.string.Cancel, null).show();
    }

    /**
     * Inclusive at both ends, so range(3, 5) gives "3", "4", "5"; a to below from gives an empty
     * array.
     */
    private static String[] range(int from, int to) {
        String[] values = new String[Math.max(0, to - from + 1)];
        for (int i = 0; i < values.length; i++) values[i] = String.valueOf(from + i);
        return values;
    }

    /** A popup view and its dialog. */
    public static class PopupHandle {
        public Dialog dialog;
        public View popupView;
    }

    /** The number statistics dialog and its view. */
    public static class StatsDialog {
        public Dialog dialog;
        public View view;
    }
}
