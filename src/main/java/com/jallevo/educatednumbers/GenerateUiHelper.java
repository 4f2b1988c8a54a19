/*
 * Static helpers for the home screen that fills number and joker slots. The helpers keep those
 * slots, their per-slot statistics and the chosen or excluded flags in a ChosenState in step, and
 * read the draws and user archive tables in SQLite to fill counts, the last draw and hot and cold
 * numbers. They also store a complete column in the user archive and save or restore the screen
 * through a Bundle. GenerateTask reads the slots on the main thread and merges their flags into
 * the criteria on a background thread under the shared GenerateState lock. It then writes the
 * resulting column back into the free slots and records what it showed, so the next by-hand run
 * can tell which slot was typed.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** Helpers of the home (generate) screen. */
public class GenerateUiHelper {
    /**
     * File name of the database that the draw views and the slot statistics open, unlike methods
     * that open the dbName they are given.
     */
    private static final String DRAWS_DATABASE = "jallevo.uzsharqona.db";
    /**
     * The couples and triplets views. handleCombinationSearch uses them to recognise a long click,
     * and setupButtons gives them both listeners.
     */
    private static final int[] COMBINATION_VIEWS = {R.id.statsCouplesAllContainer, R.id.statsCouplesMultiplesContainer,
            R.id.statsTripletsAllContainer, R.id.statsTripletsMultiplesContainer};

    /**
     * Recolours the slots and rewrites the chosen details from chosenState, using a new holder
     * over the activity's content view; drawId plays no part in the result.
     */
    public static void applyChosenState(Activity activity, GenerateUiHelper.ChosenState chosenState, String drawId) {
        View rootView = activity.findViewById(android.R.id.content);
        refreshDisplay(activity, null, rootView, new NumberViewHolder(null, activity, rootView), chosenState, true, false);
    }

    /** Puts a number typed by hand into its slot; false (with a toast) when it is out of the pool or already in the column. */
    public static boolean applyInputValue(Activity activity, AppState appState, String dbName, View rootView, NumberViewHolder numberViews, boolean statsChosen, boolean checkBoxChecked, boolean limitedByStandard, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, GenerateCallback callback, GenerateUiHelper.ChosenState chosenState, int itemClickIndex, String drawsDate, boolean selectedJockerIsClicked, String input) {
        // The pool size bounds a valid entry: with a pool of 45, " 7 " is accepted and 46 is
        // refused.
        int pool = appState.limits.mandatoryNumbers;
        int value;
        try {
            value = Integer.parseInt(input.trim());
        } catch (NumberFormatException e) {
            // Text that is not an integer becomes 0, which the range check below always refuses.
            value = 0;
        }
        boolean valid = value >= 1 && value <= pool;
        // Only number slots are checked for duplicates, and the slot being edited is skipped, so
        // retyping its own value passes; a joker is never compared with anything.
        if (valid && !selectedJockerIsClicked)
            for (int i = 0; i < numberViews.numbers.length; i++)
                if (i != itemClickIndex && numberViews.numbers[i].getText().toString().equals(String.valueOf(value)))
                    valid = false;
        if (!valid) {
            AppUtils.showToast(activity, MessageFormat.format(activity.getString(R.string.inputInvalidNumber), String.valueOf(pool)), Toast.LENGTH_SHORT, true);
            return false;
        }
        (selectedJockerIsClicked ? numberViews.jokers : numberViews.numbers)[itemClickIndex].setText(String.valueOf(value));
        (selectedJockerIsClicked ? chosenState.jokersChosen : chosenState.numbersChosen)[itemClickIndex] = checkBoxChecked;
        // Refreshes the draw and archive counts of every slot, so the edited slot shows the counts
        // of its new number.
        refreshNumbers(false, true, appState, rootView, numberViews, activity.getString(R.string.numberDefaultNull), activity.getString(R.string.jokerDefaultNull), clickListener, longClickListener);
        callback.onStateUpdated(chosenState, true);
        return true;
    }

    /** The criteria of the right drawer, the marks of the number statistics whose boxes are checked, and the draw the columns are meant for. */
    public static CriteriaSnapshot buildCriteria(Activity activity, AppState appState, GenerateUiHelper.ChosenState chosenState, NumberViewHolder numberViews, NumbersViewHolder numbersView, TextView drawIdText, CheckBox limitedByStandard, CheckBox selectedNumbersBox, CheckBox selectedJokersBox, CheckBox excludedNumbersBox, CheckBox excludedJokersBox, SeekBar selectedNumbersSeekBar, boolean fromInput, boolean silent) {
        // Starts from the criteria read from the drawer views; the marked numbers below are added
        // on top of them.
        CriteriaSnapshot snapshot = DrawHelper.readCriteria(numbersView, new CriteriaSnapshot(appState), true);
        // The marks come from the preferences, not from the slots, so they hold even for numbers
        // not shown on the screen.
        FilterState.FilterSelection marks = NumbersStatsHelper.loadFilterSelection(appState, AppUtils.getPreferences(activity));
        if (selectedNumbersBox.isChecked()) snapshot.chosenNumbers.addAll(marks.selectedNumbers);
        if (selectedJokersBox.isChecked()) snapshot.chosenJokers.addAll(marks.selectedJokers);
        if (excludedNumbersBox.isChecked()) snapshot.excludedNumbers.addAll(marks.excludedNumbers);
        if (excludedJokersBox.isChecked()) snapshot.excludedJokers.addAll(marks.excludedJokers);
        // Limited to the standard numbers, the rest of a column leaves out every number neither selected nor standard.
        for (int x = 1; limitedByStandard.isChecked() && x <= appState.limits.mandatoryNumbers; x++)
            if (!marks.selectedNumbers.contains(x) && !marks.standardNumbers.contains(x)) snapshot.excludedNumbers.add(x);
        // The draw id view must hold an integer, or parseInt throws NumberFormatException.
        snapshot.drawId = Integer.parseInt(drawIdText.getText().toString());
        return snapshot;
    }

    /**
     * Builds a dialog that is not shown yet: a number-only field above a keep checkbox.
     * showInputDialog later sets the checkbox, the title and Cancel, then shows it.
     */
    public static GenerateUiHelper.InputDialog createInputDialog(Activity activity) {
        InputDialog dialog = new InputDialog();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        dialog.editText = new EditText(activity);
        dialog.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        dialog.checkBox = new CheckBox(activity);
        dialog.checkBox.setText(R.string.inputKeepNumber);
        layout.addView(dialog.editText);
        layout.addView(dialog.checkBox);
        dialog.builder = new AlertDialog.Builder(activity).setView(layout);
        return dialog;
    }

    /**
     * A padded TextView labelled with the user level becomes the menu item's action view; it is
     * returned so the caller can work with it.
     */
    public static View createPurchaseView(Activity activity, MenuItem item, int userLevel) {
        TextView view = new TextView(activity);
        view.setPadding(16, 0, 16, 0);
        view.setText(MessageFormat.format(activity.getString(R.string.purchaseViewLabel), String.valueOf(userLevel)));
        item.setActionView(view);
        return view;
    }

    /** Long click on the excluded numbers: asks whether to clear them all. */
    public static void editExcludedCombinations(Activity activity, final GenerateUiHelper.ChosenState chosenState, String drawId, final GenerateCallback callback) {
        // Accept clears every excluded flag in place, in the same arrays the caller holds, and
        // reports the state; Cancel leaves the flags as they are.
        new AlertDialog.Builder(activity).setMessage(R.string.excludedClearMsg)
                .setPositiveButton(R.string.wordAcceptValueWindowButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Arrays.fill(chosenState.numbersExcluded, false);
                        Arrays.fill(chosenState.jokersExcluded, false);
                        callback.onStateUpdated(chosenState, true);
                    }
                })
                .setNegativeButton(R.string.Cancel, null).show();
    }

    /**
     * Returns the clicked view only when it is a TextView, otherwise null, so callers must handle
     * null.
     */
    public static TextView findAnimatedView(View clickedView, View rootView, Animation animation) {
        return clickedView instanceof TextView ? (TextView) clickedView : null;
    }

    /** A long click on a couples or triplets view searches the draws for the column without the search settings. */
    public static boolean handleCombinationSearch(Activity activity, AppState appState, String dbName, View rootView, ArrayList<DrawerItem> drawerItems, ListView drawerList, int viewId, boolean longClick) {
        boolean combination = false;
        // Any match among the combination ids marks the view as a couples or triplets view.
        for (int id : COMBINATION_VIEWS) combination |= id == viewId;
        // Returning false lets the caller treat the event as an ordinary click.
        if (!longClick || !combination) return false;
        // The slot texts are reduced to distinct numbers in ascending order; placeholders are
        // dropped.
        List<Integer> numbers = parseNumbers(texts(new NumberViewHolder(appState, activity, rootView).numbers));
        Map<Integer, String> column = new HashMap<>();
        // Keys run 0, 1, 2 in ascending number order. Example: slots "12", "3" and a placeholder
        // give {0:"3", 1:"12"}.
        for (int number : numbers) column.put(column.size(), String.valueOf(number));
        // A couple needs at least two numbers, so fewer give no search.
        if (column.size() < 2) return false;
        return DrawSelectionDialogs.searchDraws(activity, appState, dbName, null, null, column, join(numbers), null, true, drawerItems, drawerList, false, null, null, -1, null, viewId, null);
    }

    /**
     * Wires the draw id button and the add-column button to the listeners and returns the draw id
     * view.
     */
    public static GenerateUiHelper.DrawViews initDrawViews(View rootView, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        DrawViews views = new DrawViews();
        views.drawIdView = (TextView) rootView.findViewById(R.id.txtViewDrawIDToStoreCol);
        rootView.findViewById(R.id.btnDrawIDToStoreCol).setOnClickListener(clickListener);
        rootView.findViewById(R.id.addColumnButton).setOnClickListener(clickListener);
        rootView.findViewById(R.id.addColumnButton).setOnLongClickListener(longClickListener);
        return views;
    }

    /** The column searches run only while the "numbers to find" bar is above zero. */
    public static boolean isStatsSearchEnabled(View rootView) {
        return ((SeekBar) rootView.findViewById(R.id.sbSelectedNumbersToFind)).getProgress() > 0;
    }

    /** Shows the given draw of the user archive and how many columns are stored for it. */
    public static void loadArchiveDraw(Activity activity, AppState appState, String dbName, SQLiteDatabase database, View rootView, String archiveDrawId, String archiveDrawCount) {
        // A null or empty id leaves the views untouched.
        if (archiveDrawId == null || archiveDrawId.length() == 0) return;
        ((TextView) rootView.findViewById(R.id.txtViewDrawIDToStoreCol)).setText(archiveDrawId);
        // Opens its own connection by dbName and closes it after counting the rows stored for that
        // draw.
        SQLiteDatabase db = AppUtils.openDatabase(activity, appState, dbName);
        ((TextView) rootView.findViewById(R.id.txtViewNextDrawColCount)).setText(String.valueOf(
                count(db, "SELECT COUNT(*) FROM userarchive WHERE draw_id = ?", archiveDrawId)));
        db.close();
    }

    /** The last draw view is the one lookup item; its info is the draw id, none while there are no draws. */
    public static GenerateUiHelper.LookupResult lookupClickedText(View rootView, Activity activity, View clickedView, AppState appState) {
        // Any other view gives a result whose value and info are both null.
        LookupResult lookup = new LookupResult();
        if (clickedView.getId() == R.id.txtViewLastDrawLookup) {
            lookup.value = ((TextView) clickedView).getText().toString();
            // The tag is set by refreshDrawViews: the last draw id, or null when there are no
            // draws.
            lookup.info = clickedView.getTag();
        }
        return lookup;
    }

    /** Arguments "numbers" and "jokers" (int arrays) fill the slots and keep them chosen. */
    public static GenerateUiHelper.ChosenState readArguments(Activity activity, AppState appState, Bundle arguments, NumberViewHolder numberViews, SeekBar selectedNumbersSeekBar) {
        // The flag arrays are sized to the slot views, so they stay index-aligned with them.
        ChosenState state = new ChosenState(numberViews.numbers.length, numberViews.jokers.length);
        int[] numbers = arguments.getIntArray("numbers"), jokers = arguments.getIntArray("jokers");
        // A missing key gives null and fills nothing; entries beyond the slot count are ignored.
        for (int i = 0; numbers != null && i < numbers.length && i < state.numbersChosen.length; i++) {
            numberViews.numbers[i].setText(String.valueOf(numbers[i]));
            state.numbersChosen[i] = true;
        }
        for (int i = 0; jokers != null && i < jokers.length && i < state.jokersChosen.length; i++) {
            numberViews.jokers[i].setText(String.valueOf(jokers[i]));
            state.jokersChosen[i] = true;
        }
        // The numbers-to-find bar moves to the count of kept slots.
        updateSeekBar(appState, selectedNumbersSeekBar, state);
        return state;
    }

    /** Slot colours, and the chosen numbers and jokers in their details views. */
    public static void refreshDisplay(Activity activity, AppState appState, View rootView, NumberViewHolder numberViews, GenerateUiHelper.ChosenState chosenState, boolean refreshNumbers, boolean refreshFilters) {
        // The colours come from both the kept and the excluded flags, with kept taking precedence.
        colourSlots(rootView, numberViews, chosenState);
        // Each text is the comma-joined numbers of the kept slots, skipping slots that hold a
        // placeholder.
        String numbers = chosenText(numberViews.numbers, chosenState.numbersChosen), jokers = chosenText(numberViews.jokers, chosenState.jokersChosen);
        ((TextView) rootView.findViewById(R.id.userChosenNumbersDetails)).setText(numbers);
        ((TextView) rootView.findViewById(R.id.userChosenJokersDetails)).setText(jokers);
        // The info buttons work only while something is kept, since an empty list has nothing to
        // show.
        rootView.findViewById(R.id.userChosenNumbersInfo).setEnabled(numbers.length() > 0);
        rootView.findViewById(R.id.userChosenJokersInfo).setEnabled(jokers.length() > 0);
    }

    /** The next draw to store a column for (unless one is picked before new draws), its stored columns and the last draw. */
    public static void refreshDrawViews(Activity activity, AppState appState, View rootView, NumberViewHolder numberViews) {
        SQLiteDatabase db = AppUtils.openDatabase(activity, appState, DRAWS_DATABASE);
        TextView drawIdView = (TextView) rootView.findViewById(R.id.txtViewDrawIDToStoreCol);
        // IFNULL makes lastDraw 0 when the draws table is empty, so the next draw shown is 1.
        int lastDraw = count(db, "SELECT IFNULL(MAX(draw_id), 0) FROM draws");
        // The tag holds the last draw seen: a draw picked by hand stays until new draws arrive.
        if (drawIdView.getText().toString().equals("0") || drawIdView.getTag() != null && !drawIdView.getTag().equals(lastDraw))
            drawIdView.setText(String.valueOf(lastDraw + 1));
        // Stored as an Integer, so the equals test above compares it with the boxed lastDraw.
        drawIdView.setTag(lastDraw);
        ((TextView) rootView.findViewById(R.id.txtViewNextDrawColCount)).setText(String.valueOf(
                count(db, "SELECT COUNT(*) FROM userarchive WHERE draw_id = ?", drawIdView.getText().toString())));
        TextView lookup = (TextView) rootView.findViewById(R.id.txtViewLastDrawLookup);
        // Looks up the date of the last draw; no row means there are no draws.
        Cursor c = db.rawQuery("SELECT draw_date FROM draws WHERE draw_id = ?", new String[]{String.valueOf(lastDraw)});
        if (c.moveToFirst()) {
            lookup.setText(MessageFormat.format(activity.getString(R.string.historyDrawLine), String.valueOf(lastDraw), c.getString(0)));
            lookup.setTag(lastDraw);
        } else {
            // With no draws the lookup shows the "never" text, and the null tag tells
            // lookupClickedText there is no draw to open.
            lookup.setText(R.string.wordNEVER);
            lookup.setTag(null);
        }
        c.close();
        db.close();
    }

    /** After new draws: the draw views, the slot statistics and the hot and cold numbers of the home view. */
    public static void refreshGenerateView(Activity activity, AppState appState, String dbName, View homeView, MainCallbacks callbacks, boolean statsChosen) {
        // Without a home view there is nothing to refresh.
        if (homeView == null) return;
        // refreshDrawViews does not use the holder, so null is passed.
        refreshDrawViews(activity, appState, homeView, null);
        refreshNumbers(false, true, appState, homeView, new NumberViewHolder(appState, activity, homeView),
                activity.getString(R.string.numberDefaultNull), activity.getString(R.string.jokerDefaultNull), null, null);
        resetHotColdNumbers(activity, appState, dbName, homeView, callbacks, statsChosen);
    }

    /** Each filled slot shows how often its number was drawn (stats) and how often it is in the user archive (details). */
    public static void refreshNumbers(boolean refreshChosenNumbersFilters, boolean refreshFiltersView, AppState appState, View rootView, NumberViewHolder numberViews, String numberPlaceholder, String jokerPlaceholder, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        SQLiteDatabase db = AppUtils.openDatabase(rootView.getContext(), appState, DRAWS_DATABASE);
        String none = rootView.getContext().getString(R.string.statsDefaultNull);
        // Pass 0 covers the number slots, pass 1 the joker slots, each with its own placeholder,
        // table and column.
        for (int j = 0; j < 2; j++) {
            boolean joker = j == 1;
            TextView[] slots = joker ? numberViews.jokers : numberViews.numbers;
            for (int i = 0; i < slots.length; i++) {
                String number = slots[i].getText().toString();
                // A slot still holding its placeholder gets the default stats text instead of a
                // query.
                boolean empty = number.equals(joker ? jokerPlaceholder : numberPlaceholder);
                (joker ? numberViews.jokerStats : numberViews.numberStats)[i].setText(empty ? none : String.valueOf(count(db,
                        "SELECT COUNT(*) FROM " + (joker ? "drawsjokers" : "drawsnumbers") + " WHERE draw_number = ?", number)));
                (joker ? numberViews.jokerDetails : numberViews.numberDetails)[i].setText(empty ? none : String.valueOf(count(db,
                        "SELECT COUNT(*) FROM userarchive WHERE ',' || " + (joker ? "jokers" : "numbers") + " || ',' LIKE ?", "%," + number + ",%")));
            }
        }
        db.close();
    }

    /** The most and the least drawn numbers of the last "hotColdNoOfDraws" draws. */
    public static void resetHotColdNumbers(Activity activity, AppState appState, String dbName, View rootView, MainCallbacks callbacks, boolean statsChosen) {
        // The number of recent draws comes from the preferences and defaults to 20.
        int draws = AppUtils.getPreferences(activity).getInt("hotColdNoOfDraws", 20);
        // Indexed by the number itself; index 0 is never used and numbers never drawn keep 0.
        final int[] counts = new int[appState.limits.mandatoryNumbers + 1];
        SQLiteDatabase db = AppUtils.openDatabase(activity, appState, dbName);
        // Takes the draw ids above the highest id minus the count. Example: with a highest id of
        // 500 and 20 draws, ids 481 to 500 are counted.
        Cursor c = db.rawQuery("SELECT draw_number, COUNT(*) FROM drawsnumbers WHERE draw_id > (SELECT IFNULL(MAX(draw_id), 0) FROM draws) - ? GROUP BY draw_number",
                new String[]{String.valueOf(draws)});
        while (c.moveToNext())
            if (c.getInt(0) < counts.length) counts[c.getInt(0)] = c.getInt(1);
        c.close();
        db.close();
        List<Integer> order = new ArrayList<>();
        for (int n = 1; n < counts.length; n++) order.add(n);
        // Sorts by count, highest first. Collections.sort is stable, so equal counts keep
        // ascending number order.
        Collections.sort(order, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                return counts[b] - counts[a];
            }
        });
        // Each list holds generateCount numbers, or the whole pool when the pool is smaller.
        int size = Math.min(appState.limits.generateCount, order.size());
        ((TextView) rootView.findViewById(R.id.txtViewHotColdNumbers)).setText(MessageFormat.format(activity.getString(R.string.hotColdText),
                join(order.subList(0, size)), join(order.subList(order.size() - size, order.size()))));
    }

    /**
     * Returns the given state unchanged when nothing was saved. Otherwise all four arrays are
     * replaced by the saved ones, which keep their saved lengths.
     */
    public static GenerateUiHelper.ChosenState restoreChosenState(GenerateUiHelper.ChosenState chosenState, Bundle state) {
        if (state.getBooleanArray("numbersChosen") == null) return chosenState;
        chosenState.numbersChosen = state.getBooleanArray("numbersChosen");
        chosenState.jokersChosen = state.getBooleanArray("jokersChosen");
        chosenState.numbersExcluded = state.getBooleanArray("numbersExcluded");
        chosenState.jokersExcluded = state.getBooleanArray("jokersExcluded");
        return chosenState;
    }

    public static void restoreScreen(AppState appState, Activity activity, View rootView, NumberViewHolder numberViews, Bundle state, boolean statsChosen) {
        // The saved arrays must not be longer than the current slots, or the loops below throw.
        String[] numbers = state.getStringArray("numbersText"), jokers = state.getStringArray("jokersText");
        // Saved without the home views (see saveScreenState): the screen keeps its defaults.
        if (numbers == null) return;
        for (int i = 0; i < numbers.length; i++) numberViews.numbers[i].setText(numbers[i]);
        for (int i = 0; i < jokers.length; i++) numberViews.jokers[i].setText(jokers[i]);
        for (int i = 0; i < STATE_TEXTS.length; i++)
            if (state.containsKey("text" + STATE_TEXTS[i]))
                ((TextView) rootView.findViewById(STATE_TEXTS[i])).setText(state.getString("text" + STATE_TEXTS[i]));
        // A box whose key is missing is unchecked, since getBoolean defaults to false.
        for (int id : STATE_CHECKS)
            ((CheckBox) rootView.findViewById(id)).setChecked(state.getBoolean("check" + id));
        ((SeekBar) rootView.findViewById(R.id.sbSelectedNumbersToFind)).setProgress(state.getInt("numbersToFind"));
    }

    /**
     * Texts and checkboxes saved and restored by view id; the keys are "text" and "check" followed
     * by the id.
     */
    private static final int[] STATE_TEXTS = {R.id.countColumnsToGenerate, R.id.countGenerate};
    private static final int[] STATE_CHECKS = {R.id.cbLimitedByStandard, R.id.cbUSelectedNumbers, R.id.cbUSelectedJokers,
            R.id.cbSelectedExcludedNumbers, R.id.cbSelectedExcludedJokers};

    /** rootView may be the activity's content view when the fragment's view was never made: views not found are left out. */
    public static Bundle saveScreenState(Activity activity, AppState appState, View rootView, NumberViewHolder numberViews, boolean statsChosen, GenerateUiHelper.ChosenState chosenState, ArrayList<String> rejectedNumbers, int rejectedHashCode) {
        Bundle state = new Bundle();
        // The flags and the rejected columns are saved even when the home views are missing.
        state.putInt("maxNumbersToBundle", appState.limits.maxNumbers);
        state.putInt("maxJokersToBundle", appState.limits.maxJokers);
        state.putStringArrayList("rejectedGeneratedNumbersStoreToBundle", rejectedNumbers);
        state.putInt("rejectedGeneratedNumbersHASHcodeStoreToBundle", rejectedHashCode);
        state.putBooleanArray("numbersChosen", chosenState.numbersChosen);
        state.putBooleanArray("jokersChosen", chosenState.jokersChosen);
        state.putBooleanArray("numbersExcluded", chosenState.numbersExcluded);
        state.putBooleanArray("jokersExcluded", chosenState.jokersExcluded);
        // The early return leaves out every key restoreScreen needs, so it keeps the screen's
        // defaults.
        if (numberViews == null || rootView == null || rootView.findViewById(R.id.txtViewDrawIDToStoreCol) == null) return state;
        state.putStringArray("numbersText", texts(numberViews.numbers));
        state.putStringArray("jokersText", texts(numberViews.jokers));
        state.putString("userArchiveDrawIDToBundle", ((TextView) rootView.findViewById(R.id.txtViewDrawIDToStoreCol)).getText().toString());
        for (int id : STATE_TEXTS)
            state.putString("text" + id, ((TextView) rootView.findViewById(id)).getText().toString());
        for (int id : STATE_CHECKS)
            state.putBoolean("check" + id, ((CheckBox) rootView.findViewById(id)).isChecked());
        // Restored last by restoreScreen with setProgress.
        state.putInt("numbersToFind", ((SeekBar) rootView.findViewById(R.id.sbSelectedNumbersToFind)).getProgress());
        return state;
    }

    /** A number slot may be kept only while at least one slot is left to generate. */
    public static boolean selectNumber(Activity activity, AppState appState, String dbName, NumberViewHolder numberViews, boolean isJoker, boolean limitedByStandard, boolean[] chosen, int position, String drawsDate, boolean jokerClicked) {
        // Jokers are never limited; only number slots count toward the limit.
        if (!isJoker) {
            int kept = 0;
            for (boolean c : chosen) if (c) kept++;
            // Example: with maxNumbers 6 at most 5 slots may be kept, so with 5 already kept the
            // next is refused. The chosen array is counted before this slot's flag changes.
            if (kept >= appState.limits.maxNumbers - 1) {
                AppUtils.showToast(activity, MessageFormat.format(activity.getString(R.string.maxChosenNumbers), String.valueOf(appState.limits.maxNumbers - 1)), Toast.LENGTH_SHORT, true);
                return false;
            }
        }
        (isJoker ? numberViews.jokers : numberViews.numbers)[position].setTextColor(activity.getResources().getColor(R.color.numbersTitleColor));
        return true;
    }

    /**
     * Only the standard-limit box and the selected-numbers box get the listener.
     */
    public static void setCheckBoxListeners(View rootView, View.OnClickListener clickListener, CheckBox limitedByStandard, CheckBox selectedNumbersBox, CheckBox selectedJokersBox, CheckBox excludedNumbersBox, CheckBox excludedJokersBox) {
        limitedByStandard.setOnClickListener(clickListener);
        selectedNumbersBox.setOnClickListener(clickListener);
    }

    public static void setNumbersInfoVisibility(View view, ArrayList<Integer> numbersInfo, int visibility, ArrayList<Integer> jokersInfo) {
        // A null list is skipped, and so is any id not found in the view.
        for (List<Integer> ids : Arrays.asList(numbersInfo, jokersInfo))
            for (int i = 0; ids != null && i < ids.size(); i++)
                if (view.findViewById(ids.get(i)) != null) view.findViewById(ids.get(i)).setVisibility(visibility);
    }

    public static void setupButtons(Activity activity, AppState appState, boolean statsChosen, GenerateUiHelper.ChosenState chosenState, View rootView, NumberViewHolder numberViews, View.OnClickListener clickListener, View.OnClickListener fetchListener, View.OnLongClickListener longClickListener, GenerateCallback callback) {
        int[] clickIds = {R.id.buttonGenerateFab, R.id.countColumnsToGenerate, R.id.countGenerate, R.id.showHideExtraStatsViewBtn,
                R.id.showHideFilterViewBtn, R.id.userChosenNumbersInfo, R.id.userChosenJokersInfo, R.id.userChosenExcludedCombinationsContainer,
                R.id.btnViewUserColumnNumbersHistoryMainArchiveContainer, R.id.btnUserColumnJokerHistoryMainContainer,
                R.id.allNumbersStatsLastAppearPlusVersion, R.id.txtViewuseCustomFromStatsTitle, R.id.txtViewLastDrawLookup};
        // Every id must exist in rootView, or findViewById returns null and the call throws.
        for (int id : clickIds) rootView.findViewById(id).setOnClickListener(clickListener);
        for (int id : COMBINATION_VIEWS) {
            rootView.findViewById(id).setOnClickListener(clickListener);
            rootView.findViewById(id).setOnLongClickListener(longClickListener);
        }
        rootView.findViewById(R.id.userChosenExcludedCombinationsContainer).setOnLongClickListener(longClickListener);
        // Every slot, stats cell and details cell gets both listeners, so all of them route clicks
        // through the same handlers.
        for (TextView[] views : new TextView[][]{numberViews.numbers, numberViews.jokers, numberViews.numberStats,
                numberViews.numberDetails, numberViews.jokerStats, numberViews.jokerDetails})
            for (TextView view : views) {
                view.setOnClickListener(clickListener);
                view.setOnLongClickListener(longClickListener);
            }
        rootView.findViewById(R.id.btnFetchDraws).setOnClickListener(fetchListener);
    }

    public static void setupExtraStatsView(View rootView, int viewId, int visibility, int height) {
        // An id of 0 or a view not found leaves everything as it is.
        View view = viewId == 0 ? null : rootView.findViewById(viewId);
        if (view == null) return;
        view.setVisibility(visibility);
        // A height of 0 or less keeps the current layout height.
        if (height > 0) view.getLayoutParams().height = height;
    }

    public static void showChosenDetails(AppState appState, View rootView) {
        // Shows the chosen numbers and jokers, as refreshDisplay last wrote them, on two lines.
        new AlertDialog.Builder(rootView.getContext()).setTitle(R.string.chosenDetailsTitle)
                .setMessage(((TextView) rootView.findViewById(R.id.userChosenNumbersDetails)).getText() + "\n"
                        + ((TextView) rootView.findViewById(R.id.userChosenJokersDetails)).getText())
                .setPositiveButton(R.string.wordAcceptValueWindowButton, null).show();
    }

    public static void showInputDialog(Activity activity, AppState appState, GenerateUiHelper.InputDialog dialog, NumberViewHolder numberViews, boolean[] numbersChosen, boolean[] jokersChosen, boolean[] numbersExcluded, boolean[] jokersExcluded, int itemClickIndex, boolean selectedJockerIsClicked, boolean limitedByStandard) {
        // The checkbox starts at the clicked slot's current keep flag, so confirming unchanged
        // keeps the flag.
        dialog.checkBox.setChecked((selectedJockerIsClicked ? jokersChosen : numbersChosen)[itemClickIndex]);
        // The title shows the pool size; the same builder is reused each time the dialog opens.
        dialog.builder.setTitle(MessageFormat.format(activity.getString(R.string.inputNumberTitle), String.valueOf(appState.limits.mandatoryNumbers)))
                .setNegativeButton(R.string.Cancel, null).show();
    }

    /**
     * Stores the column in the user archive, one row per draw id; numbers and jokers as comma-separated text
     * in ascending order. Only a column with every number slot filled is stored.
     */
    public static void storeDraws(Activity activity, AppState appState, String dbName, String serverUrl, boolean deviceRegistered, ArrayList<DrawerItem> drawerItems, ListView drawerList, View rootView, NumberViewHolder numberViews, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, int[] scrapeDrawsIds, String[] numbers, String[] jokersForStoreDraw) {
        // Both lists are distinct and ascending, with placeholders dropped.
        List<Integer> column = parseNumbers(numbers), jokers = parseNumbers(jokersForStoreDraw);
        // Example: six slots with one placeholder, or with a number typed twice, give fewer than
        // six distinct numbers, so nothing is stored.
        if (column.size() < numbers.length) {
            AppUtils.showToast(activity, MessageFormat.format(activity.getString(R.string.storeColumnIncomplete), String.valueOf(numbers.length)), Toast.LENGTH_SHORT, true);
            return;
        }
        SQLiteDatabase db = AppUtils.openDatabase(activity, appState, dbName);
        // One row per draw id, all with the same text; an empty id array stores nothing.
        for (int drawId : scrapeDrawsIds) {
            ContentValues row = new ContentValues();
            row.put("draw_id", drawId);
            row.put("numbers", join(column));
            row.put("jokers", join(jokers));
            db.insert("userarchive", null, row);
        }
        db.close();
        // Refreshes the draw views and the slot statistics so the archive counts include the new
        // rows.
        refreshDrawViews(activity, appState, rootView, numberViews);
        refreshNumbers(false, false, appState, rootView, numberViews, activity.getString(R.string.numberDefaultNull), activity.getString(R.string.jokerDefaultNull), clickListener, longClickListener);
        AppUtils.showToast(activity, MessageFormat.format(activity.getString(R.string.storeColumnDone), String.valueOf(scrapeDrawsIds.length)), Toast.LENGTH_SHORT, true);
    }

    /** Limiting to the standard numbers needs the selected numbers on. */
    public static void toggleLimitedByStandard(Activity activity, AppState appState, GenerateUiHelper.ChosenState chosenState, NumberViewHolder numberViews, CheckBox selectedNumbersBox, CheckBox limitedByStandard) {
        // Checking the standard limit also checks the selected numbers; toggleSelectedNumbers
        // keeps the reverse rule.
        if (limitedByStandard.isChecked()) selectedNumbersBox.setChecked(true);
    }

    public static void toggleSectionVisibility(View rootView, int containerId, int iconId, int duration) {
        View container = rootView.findViewById(containerId);
        // Any state other than VISIBLE counts as hidden, so the section is shown.
        boolean show = container.getVisibility() != View.VISIBLE;
        container.setVisibility(show ? View.VISIBLE : View.GONE);
        // The icon sits at 0 degrees while the section is shown and at 180 while it is hidden.
        rootView.findViewById(iconId).animate().rotation(show ? 0 : 180).setDuration(duration);
    }

    public static void toggleSelectedNumbers(AppState appState, GenerateUiHelper.ChosenState chosenState, CheckBox selectedNumbersBox, CheckBox limitedByStandard) {
        // Unchecking the selected numbers also unchecks the standard limit, since the limit needs
        // them.
        if (!selectedNumbersBox.isChecked()) limitedByStandard.setChecked(false);
    }

    /** Slots past the new counts are hidden. */
    public static void updateLimits(Activity activity, View rootView, AppState appState, NumberViewHolder numberViews, SeekBar selectedNumbersSeekBar, int maxNumbers, int maxJokers, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, boolean statsChosen) {
        // Each number slot hides together with its stats and details cells, so the three rows stay
        // aligned.
        for (int i = 0; i < numberViews.numbers.length; i++)
            for (TextView view : new TextView[]{numberViews.numbers[i], numberViews.numberStats[i], numberViews.numberDetails[i]})
                view.setVisibility(i < maxNumbers ? View.VISIBLE : View.GONE);
        for (int i = 0; i < numberViews.jokers.length; i++)
            for (TextView view : new TextView[]{numberViews.jokers[i], numberViews.jokerStats[i], numberViews.jokerDetails[i]})
                view.setVisibility(i < maxJokers ? View.VISIBLE : View.GONE);
        // The bar cannot ask for more numbers than there are slots.
        selectedNumbersSeekBar.setMax(maxNumbers);
    }

    /** The numbers to find follow the count of kept numbers. */
    public static void updateSeekBar(AppState appState, SeekBar selectedNumbersSeekBar, GenerateUiHelper.ChosenState newState) {
        int kept = 0;
        for (boolean c : newState.numbersChosen) if (c) kept++;
        // With nothing kept the progress is left as it is.
        if (kept > 0) selectedNumbersSeekBar.setProgress(kept);
    }

    public static void updateUserLevelMessages(Activity activity, View rootView, AppState appState, View.OnClickListener purchaseListener, int color, int hotColdDraws) {
        TextView message = (TextView) rootView.findViewById(R.id.txtViewUserLevelMessage);
        // The saved user level defaults to 1.
        message.setText(MessageFormat.format(activity.getString(R.string.userLevelMessage),
                String.valueOf(AppUtils.getPreferences(activity).getInt("savedUserLevel", 1)), String.valueOf(hotColdDraws)));
        message.setTextColor(color);
        message.setOnClickListener(purchaseListener);
    }

    /**
     * Returns the first column of the first row as an int, or 0 when the query returns no row.
     */
    private static int count(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        int value = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return value;
    }

    /** The distinct numbers among the texts (placeholders left out), ascending. */
    private static List<Integer> parseNumbers(String[] texts) {
        // Only all-digit texts count. The TreeSet drops duplicates and sorts them, so "12", "3",
        // "12" give [3, 12].
        TreeSet<Integer> numbers = new TreeSet<>();
        for (String text : texts)
            if (text.matches("\\d+")) numbers.add(Integer.parseInt(text));
        return new ArrayList<>(numbers);
    }

    /**
     * Comma-separated with no spaces; [3, 12] gives "3,12" and an empty list gives "".
     */
    private static String join(List<Integer> numbers) {
        StringBuilder text = new StringBuilder();
        for (Integer n : numbers) text.append(text.length() > 0 ? "," : "").append(n);
        return text.toString();
    }

    private static String[] texts(TextView[] views) {
        String[] texts = new String[views.length];
        for (int i = 0; i < views.length; i++) texts[i] = views[i].getText().toString();
        return texts;
    }

    /**
     * Example: slots "5", "9", a placeholder, each kept, give "5,9"; bounds by both lengths.
     */
    private static String chosenText(TextView[] slots, boolean[] chosen) {
        List<Integer> numbers = new ArrayList<>();
        for (int i = 0; i < slots.length && i < chosen.length; i++)
            if (chosen[i] && slots[i].getText().toString().matches("\\d+")) numbers.add(Integer.parseInt(slots[i].getText().toString()));
        return join(numbers);
    }

    /** Kept slots green, left-out slots grey, the others in their own colour. */
    private static void colourSlots(View rootView, NumberViewHolder numberViews, ChosenState state) {
        Context context = rootView.getContext();
        for (int j = 0; j < 2; j++) {
            TextView[] slots = j == 0 ? numberViews.numbers : numberViews.jokers;
            boolean[] chosen = j == 0 ? state.numbersChosen : state.jokersChosen, excluded = j == 0 ? state.numbersExcluded : state.jokersExcluded;
            // The excluded array must be at least as long as chosen; a kept flag wins over an
            // excluded one.
            for (int i = 0; i < slots.length && i < chosen.length; i++)
                slots[i].setTextColor(chosen[i] ? context.getResources().getColor(R.color.numbersTitleColor) : excluded[i] ? Color.GRAY
                        : context.getResources().getColor(j == 0 ? R.color.numbersColor : R.color.jockerColor));
        }
    }

    /** The chosen and excluded numbers and jokers of the home screen. */
    public static class ChosenState {
        /**
         * Each array is index-aligned with its slot views; saveScreenState and restoreChosenState
         * carry them across.
         */
        public boolean[] jokersChosen;
        public boolean[] jokersExcluded;
        public boolean[] numbersChosen;
        public boolean[] numbersExcluded;

        public ChosenState(int numberSlots, int jokerSlots) {
            numbersChosen = new boolean[numberSlots];
            numbersExcluded = new boolean[numberSlots];
            jokersChosen = new boolean[jokerSlots];
            jokersExcluded = new boolean[jokerSlots];
        }
    }

    /** Makes a column after a number is entered by hand: a generation of one column, the number among the chosen. */
    public static class ColumnsTask extends GenerateTask {
        /**
         * Generates one column and marks the run as by hand, so the slot that changed since the
         * last shown column counts as kept.
         */
        public ColumnsTask(Activity activity, AppState appState, String dbName, View rootView, boolean statsChosen, NumberViewHolder numberViews, GenerateUiHelper.ChosenState chosenState, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, GenerateCallback callback, Fragment fragment) {
            super(activity, appState, dbName, clickListener, longClickListener, callback, fragment, rootView, numberViews, null, null, statsChosen, 1);
            byHand = true;
        }
    }

    /** The draw views of the home screen. */
    public static class DrawViews {
        /**
         * The view showing the draw id a column is stored for.
         */
        public TextView drawIdView;
    }

    /**
     * Generates the asked number of columns that meet the criteria in the background and shows
     * them on the home screen; a cancelled run shows nothing.
     */
    public static class GenerateTask extends AsyncTask<CriteriaSnapshot, Void, java.util.List<int[]>> {
        private final Activity activity;
        private final AppState appState;
        private final String dbName;
        private final View.OnClickListener clickListener;
        private final View.OnLongClickListener longClickListener;
        private final GenerateCallback callback;
        private final View rootView;
        private final NumberViewHolder numberViews;
        private final int columns;
        /**
         * Set in doInBackground and read by onPostExecute and show; it also serves as the lock
         * between tasks.
         */
        private GenerateState state;
        /** The home screen's numbers then jokers when the task was made, and which are kept or excluded. */
        private final String[] slots;
        private final boolean[] kept;
        private final boolean[] excluded;
        /**
         * Package-private so ColumnsTask can set it; it changes which slots count as kept.
         */
        boolean byHand;

        public GenerateTask(Activity activity, AppState appState, String dbName, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, GenerateCallback callback, Fragment fragment, View rootView, NumberViewHolder numberViews, int[] tierColors, AdController adController, boolean statsChosen, int columns) {
            this.activity = activity;
            this.appState = appState;
            this.dbName = dbName;
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;
            this.callback = callback;
            this.rootView = rootView;
            this.numberViews = numberViews;
            this.columns = columns;
            // The slots are read here, on the main thread; their kept and excluded numbers join the criteria.
            GenerateUiHelper.ChosenState chosen = callback.getState();
            int n = numberViews.numbers.length;
            slots = new String[n + numberViews.jokers.length];
            kept = new boolean[slots.length];
            excluded = new boolean[slots.length];
            for (int i = 0; i < slots.length; i++) {
                slots[i] = (i < n ? numberViews.numbers[i] : numberViews.jokers[i - n]).getText().toString();
                kept[i] = i < n ? chosen.numbersChosen[i] : chosen.jokersChosen[i - n];
                excluded[i] = i < n ? chosen.numbersExcluded[i] : chosen.jokersExcluded[i - n];
            }
        }

        @Override
        protected java.util.List<int[]> doInBackground(CriteriaSnapshot... params) {
            // Reuses the state the criteria carry, else starts a new one.
            state = params[0].generateState == null ? new GenerateState() : params[0].generateState;
            ArrayList<String> rejected = callback.getRejectedNumbers();
            // The fragment's one state serves its generation and column tasks one at a time.
            synchronized (state) {
                CriteriaSnapshot criteria = params[0];
                for (int i = 0; i < slots.length; i++) {
                    // A number entered by hand is in the slot that changed since the last column shown.
                    boolean keep = kept[i] || byHand && (state.shown == null || !slots[i].equals(state.shown[i]));
                    // Placeholders and texts over nine digits, which may not fit an int, are
                    // skipped, as are slots neither kept nor excluded.
                    if (!slots[i].matches("\\d{1,9}") || !keep && !excluded[i])
                        continue;
                    // A slot both kept and excluded goes to the chosen list.
                    java.util.List<Integer> list = i < numberViews.numbers.length ? (keep ? criteria.chosenNumbers : criteria.excludedNumbers) : (keep ? criteria.chosenJokers : criteria.excludedJokers);
                    // The criteria lists never get a duplicate, even when the drawer already named
                    // the number.
                    if (!list.contains(Integer.valueOf(slots[i])))
                        list.add(Integer.valueOf(slots[i]));
                }
                SQLiteDatabase db = AppUtils.openDatabase(activity, appState, dbName);
                // Reloads the draw data into the state on each run, before generating.
                state.load(db, appState, null);
                db.close();
                // A null rejected list becomes an empty one, so generation always has a list to
                // check against.
                return state.generate(criteria, columns, rejected == null ? new ArrayList<String>() : rejected, this);
            }
        }

        @Override
        protected void onPostExecute(final java.util.List<int[]> result) {
            // No column found leaves the slots as they are and only shows a long toast.
            if (result.isEmpty()) {
                android.widget.Toast.makeText(activity, R.string.generateNoColumnFound, android.widget.Toast.LENGTH_LONG).show();
                return;
            }
            // The columns shown are rejected by the next run with the same criteria, so it gives new ones.
            ArrayList<String> rejected = callback.getRejectedNumbers();
            // Every result is turned into text for the list dialog, and each text is also added to
            // the rejected columns.
            String[] texts = new String[result.size()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = state.text(result.get(i));
                if (rejected != null)
                    rejected.add(texts[i]);
            }
            // The first column is shown at once; the dialog below lets the user swap in another.
            show(result.get(0));
            if (texts.length > 1)
                new AlertDialog.Builder(activity).setTitle(R.string.generateColumnsTitle)
                        .setItems(texts, (dialog, which) -> show(result.get(which))).show();
        }

        /** Puts the column into the slots that are not chosen; the chosen slots keep their numbers, which the column holds. */
        private void show(int[] column) {
            // The flags are read again here, as they may have changed while the task ran.
            GenerateUiHelper.ChosenState chosen = callback.getState();
            ArrayList<String> kept = new ArrayList<>();
            for (int i = 0; i < numberViews.numbers.length; i++)
                if (chosen.numbersChosen[i])
                    kept.add(numberViews.numbers[i].getText().toString());
            int next = 0;
            for (int i = 0; i < numberViews.numbers.length; i++) {
                if (chosen.numbersChosen[i])
                    continue;
                // Skips column numbers already held by a kept slot. Example: a kept "7" and a
                // column 3,7,12 put 3 and then 12 into the free slots.
                while (next < state.size && kept.contains(String.valueOf(column[next])))
                    next++;
                // A slot left over when the column runs out gets the placeholder.
                numberViews.numbers[i].setText(next < state.size ? String.valueOf(column[next++]) : activity.getString(R.string.numberDefaultNull));
            }
            // column[state.size] is the joker, written only into the first joker slot and only
            // when it is not kept.
            if (numberViews.jokers.length > 0 && !chosen.jokersChosen[0])
                numberViews.jokers[0].setText(String.valueOf(column[state.size]));
            // Records the slots as now shown; the next by-hand run compares against this to find
            // the typed slot.
            String[] shown = new String[slots.length];
            for (int i = 0; i < shown.length; i++)
                shown[i] = (i < numberViews.numbers.length ? numberViews.numbers[i] : numberViews.jokers[i - numberViews.numbers.length]).getText().toString();
            // Taken under the lock that doInBackground holds while it reads shown.
            synchronized (state) {
                state.shown = shown;
            }
            // Refreshes the slot statistics for the new numbers before the callback redraws the
            // rest.
            GenerateUiHelper.refreshNumbers(false, true, appState, rootView, numberViews, activity.getString(R.string.numberDefaultNull), activity.getString(R.string.jokerDefaultNull), clickListener, longClickListener);
            callback.onRefresh();
        }
    }

    /** The number input dialog and its views. */
    public static class InputDialog {
        /**
         * Made by createInputDialog; showInputDialog adds the title and Cancel and shows it.
         */
        public AlertDialog.Builder builder;
        public CheckBox checkBox;
        public EditText editText;
    }

    /** The text and information of a clicked cell. */
    public static class LookupResult {
        /**
         * The lookup view's tag, the last draw id or null.
         */
        public Object info;
        public String value;
    }
}
