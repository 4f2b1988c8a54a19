/*
 * Shows a statistics table of the game's main numbers and jokers, and lets the user mark each one
 * as selected, standard or excluded. Stats are read on a background task and sorted by the current
 * header options. They are then turned into list rows, and the table is rebuilt whenever the sort,
 * the marks or the order-by-selected flag change. Every mark change goes through
 * applyNumberAction: the helper receives a snapshot of the fields, returns a new state, and the
 * fields are replaced from it. When the marked numbers change the combinations, showCombinations
 * either starts a combinations task or just redraws the combinations panel.
 */
package com.jallevo.uzsharqona;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevo.educatednumbers.AppState;
import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.CheckBoxFactory;
import com.jallevo.educatednumbers.CriteriaSnapshot;
import com.jallevo.educatednumbers.DialogBuilder;
import com.jallevo.educatednumbers.DialogHelper;
import com.jallevo.educatednumbers.DrawHelper;
import com.jallevo.educatednumbers.DrawSelectionDialogs;
import com.jallevo.educatednumbers.FilterState;
import com.jallevo.educatednumbers.MainCallbacks;
import com.jallevo.educatednumbers.NumbersStatsAdapter;
import com.jallevo.educatednumbers.NumbersStatsHelper;
import com.jallevo.educatednumbers.StatsFragmentCallback;
import com.jallevo.educatednumbers.StatsRow;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NumbersStatsFragment extends Fragment implements View.OnClickListener, StatsFragmentCallback {

    /**
     * Current sort settings for the table's headers. onCreateView creates it with sortNumber set
     * to 1, and onClick replaces or edits it.
     */
    NumbersStatsHelper.StatsDelayOptions statsOptions;
    /**
     * Stats arrays for the main numbers and the jokers. They are created empty-sized in
     * onCreateView, filled by loadStats, reordered by refreshList, and replaced after each mark
     * change by restoreState.
     */
    NumbersStatsHelper.NumberStatsRow[] numberStats, jokerStats;
    /**
     * Tab views taken from the layout in onCreateView. onClick compares a clicked view against
     * numberTabs to route tab clicks.
     */
    TextView[] numberTabs, jokerTabs;
    View rootView;
    /**
     * When true, refreshList asks the helper to order rows with the marked numbers first.
     * toggleOrderBySelected flips it.
     */
    private boolean orderBySelected = false;
    /**
     * Holds only the task returned by startCombinationsTask. showCombinations and onDestroyView
     * cancel it while it is pending or running.
     */
    NumbersStatsHelper.CombinationsTask loadTask;
    MenuItem menuNumbers, menuJokers;
    /**
     * Current selected, standard and excluded lists for numbers and jokers. It comes from the
     * fragment arguments or from saved preferences, and is replaced after every mark change.
     */
    FilterState.FilterSelection filterSelection;
    /**
     * Set in onAttach and passed on to the options-menu handler.
     */
    MainCallbacks activityCallback;

    /**
     * Unmarks every row of one section by calling applyNumberAction with all three mark flags
     * false. refreshCloneLists is false and notUpdateStatsOnly is true for each row.
     */
    private void clearSelected(boolean fromJokers) {
        if (fromJokers) {
            // Joker rows start two past the number count, after the number header and the joker
            // header. With numbersCount 49, the first joker sits at list position 51.
            for (int i = 0, pos = MainActivityFragment.appState.settings.numbersCount + 2; i < jokerStats.length; i++, pos++) {
                applyNumberAction(pos, String.valueOf(jokerStats[i].number), true, false, false, false, false, true);
            }
            // The joker branch returns here, so only clearing the numbers resets the combinations
            // panel below.
            return;
        } else {
            for (int i = 0, pos = 1; i < numberStats.length; i++, pos++) {
                applyNumberAction(pos, String.valueOf(numberStats[i].number), false, false, false, false, false, true);
            }
        }
        TextView numberCountsCombLabel = (TextView) rootView.findViewById(R.id.selectedNumbersCompinationsColumnNumberCount);
        // Passing 0 and an empty number part makes showCombinations take its redraw-only path. The
        // label text must parse as an integer or Integer.valueOf throws.
        showCombinations(0, "", Integer.valueOf(numberCountsCombLabel.getText().toString()));
    }

    /**
     * Packs the current fields into a StatsState sized by the number and joker counts, for the
     * static helper that applies a mark.
     */
    private NumbersStatsHelper.StatsState createFilterState() {
        NumbersStatsHelper.StatsState filterState = new NumbersStatsHelper.StatsState(MainActivityFragment.appState.settings.numbersCount, MainActivityFragment.appState.settings.jokersCount);
        filterState.selection = filterSelection;
        filterState.numbers = numberStats;
        filterState.jokers = jokerStats;
        return filterState;
    }

    /**
     * Opens the draws database and reads one past the highest draw id. The result is used as the
     * id of the next draw in the toolbar title and in the combinations input. The cursor and
     * database are closed before returning.
     */
    private int fetchNextDrawId() {
        SQLiteDatabase database = getActivity().openOrCreateDatabase("jallevo.uzsharqona.db", MainActivityFragment.appState.settings.databaseMode, null);
        String query = "select max(draw_id)+1 from drawsnumbers;";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        int nextDrawingId = cursor.getInt(0);
        cursor.close();
        database.close();
        return nextDrawingId;
    }

    /**
     * Inverse of createFilterState: it adopts whatever selection and arrays the helper returned,
     * so later reads see the updated marks.
     */
    private void restoreState(NumbersStatsHelper.StatsState filterState) {
        this.filterSelection = filterState.selection;
        this.numberStats = filterState.numbers;
        this.jokerStats = filterState.jokers;
    }

    /**
     * Rebuilds the whole list. It sorts both stat arrays with the given options and current marks,
     * turns them into rows, and refreshes the header sort indicators. It then installs a fresh
     * adapter and click handler, and scrolls back to selectedPosition. Jokers are re-sorted only
     * when the settings say the game has jokers.
     */
    private void refreshList(NumbersStatsHelper.StatsDelayOptions statsOptions, int selectedPosition) {
        NumbersStatsHelper mainHelper = new NumbersStatsHelper(getActivity(), MainActivityFragment.appState);
        numberStats = mainHelper.sortStats(numberStats, statsOptions, orderBySelected, filterSelection.selectedNumbers, filterSelection.standardNumbers, filterSelection.excludedNumbers);
        if (MainActivityFragment.appState.settings.hasJokers) {
            jokerStats = mainHelper.sortStats(jokerStats, statsOptions, orderBySelected, filterSelection.selectedJokers, filterSelection.standardJokers, filterSelection.excludedJokers);
        }

        ArrayList<StatsRow> items = mainHelper.buildRows(numberStats, jokerStats, filterSelection, false);
        mainHelper.updateSortHeaders(rootView, statsOptions);

        ListView drawnNumbersListview = (ListView) rootView.findViewById(R.id.numbers_stats_main_layout);
        NumbersStatsAdapter adapter;
        adapter = new NumbersStatsAdapter(getActivity(), items);
        drawnNumbersListview.setAdapter(adapter);
        // Rows are laid out as the number header at 0, numbers at 1..numbersCount, the joker
        // header at numbersCount+1, and jokers after it. The handler branches on these positions
        // and on the clicked child view.
        drawnNumbersListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Header rows open a menu built from the marks of their own section. Other rows either
            // open a per-number menu or act on the clicked column.
            public void onItemClick(final AdapterView<?> lv, final View v, final int position, long id) {
                // position 0 and the joker header row open the header menu
                if (position == 0 || position == MainActivityFragment.appState.settings.numbersCount + 1) {
                    PopupMenu popup;
                    if (position == 0)
                        popup = NumbersStatsHelper.createHeaderPopupMenu(getActivity(), MainActivityFragment.appState, v, position, filterSelection.selectedNumbers, filterSelection.excludedNumbers);
                    else
                        popup = NumbersStatsHelper.createHeaderPopupMenu(getActivity(), MainActivityFragment.appState, v, position, filterSelection.selectedJokers, filterSelection.excludedJokers);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        public boolean onMenuItemClick(MenuItem item) {
                            // Both history items use the selected main numbers, whichever header
                            // opened the menu. The last argument to showColumnHistory chooses the
                            // user-archive history over the draws history.
                            if (item.getItemId() == R.id.action_NumbersStatsSelectedNumbersDrawsHistory ||
                                    item.getItemId() == R.id.action_NumbersStatsSelectedNumbersUserArchiveHistory) {
                                // Builds an index-to-number map and a comma-joined string
                                // together. For selected numbers 3, 17 and 42 the loop yields
                                // ",3,17,42", which the substring call trims to "3,17,42".
                                Map<Integer, String> selectedNumbers = new HashMap<Integer, String>();
                                String selectedNumbersString = "";
                                for (int i = 0; i < filterSelection.selectedNumbers.size(); i++) {
                                    selectedNumbers.put(i, filterSelection.selectedNumbers.get(i).toString());
                                    selectedNumbersString += "," + filterSelection.selectedNumbers.get(i).toString();
                                }
                                // The guard keeps substring(1) from running on an empty string
                                // when nothing is selected.
                                if (selectedNumbersString.length() > 0)
                                    selectedNumbersString = selectedNumbersString.substring(1);
                                DrawHistoryTask historyTask = new DrawHistoryTask(getActivity(), "jallevo.uzsharqona.db", MainActivityFragment.appState, MainActivityFragment.iabReady, null, rootView);
                                historyTask.showColumnHistory(selectedNumbers, selectedNumbersString, "", "", "", item.getItemId() == R.id.action_NumbersStatsSelectedNumbersUserArchiveHistory);
                            } else if (item.getItemId() == R.id.action_NumbersStatsClearSelectedNumbers) {
                                //CLEAR SELECTED
                                clearSelected(false);
                            } else if (item.getItemId() == R.id.action_NumbersStatsClearSelectedJokers) {
                                //CLEAR Selected JOKERS
                                clearSelected(true);
                            }
                            return true;
                        }
                    });
                    popup.show();
                } else {
                    // A clicked position of numbersCount+1 or more counts as a joker. The joker
                    // header itself was already handled above, so only real joker rows reach this
                    // point.
                    final StatsRow row = (StatsRow) lv.getItemAtPosition(position);
                    final boolean joker;
                    joker = position >= MainActivityFragment.appState.settings.numbersCount + 1;

                    // When the adapter reports id 1 for the clicked row, a per-number popup menu
                    // replaces the column-based handling below.
                    if (id == 1) {
                        PopupMenu popup = NumbersStatsHelper.createNumberPopupMenu(getActivity(), MainActivityFragment.appState, v,
                                position, joker, row, filterSelection);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    // The flag order is selected, standard, excluded, then
                                    // refresh. Unset and remove-standard both pass all marks
                                    // false, which clears the number's mark.
                                    case R.id.action_NumbersStatsUnSetExcludedNumber:
                                        applyNumberAction(position, row.getNumber(), joker, false, false, false, true, false);
                                        break;
                                    case R.id.action_NumbersStatsSetExcludedNumber:
                                        applyNumberAction(position, row.getNumber(), joker, false, false, true, true, false);
                                        break;
                                    case R.id.action_NumbersStatsSetStandardAdd:
                                        applyNumberAction(position, row.getNumber(), joker, false, true, false, true, false);
                                        break;
                                    case R.id.action_NumbersStatsSetStandardRemove:
                                        applyNumberAction(position, row.getNumber(), joker, false, false, false, true, false);
                                        break;
                                }
                                return true;
                            }
                        });
                        popup.show();
                        return;
                    }

                    // Reads the number's current marks and the section's selected count from the
                    // lists of its own section. These decide between unmarking, selecting, or
                    // refusing the click.
                    NumbersStatsHelper.SelectionState selectionState = NumbersStatsHelper.getSelectionState(Integer.parseInt(row.getNumber()), joker ? filterSelection.selectedJokers : filterSelection.selectedNumbers,
                              joker ? filterSelection.standardJokers : filterSelection.standardNumbers, joker ? filterSelection.excludedJokers : filterSelection.excludedNumbers);

                    switch (v.getId()) {
                        case R.id.txtViewNumbersStatsDelay:
                            // The delay column opens the stats dialog with statsChosen false, and
                            // the total column below passes true. The last argument marks joker
                            // rows, which lie past numbersCount+1.
                            showNumberStatsPopup(getActivity(),
                                    MainActivityFragment.appState, "jallevo.uzsharqona.db",
                                    rootView,
                                    row, position,
                                    MainActivityFragment.purchaseFlag, MainActivityFragment.iabReady,
                                    false,
                                    position > MainActivityFragment.appState.settings.numbersCount + 1);
                            break;

                        case R.id.txtViewNumbersStatsNumber:
                            // Clicking the number of a row that already has any mark clears the
                            // mark instead of adding one.
                            if (selectionState.selected ||
                                    selectionState.standard || selectionState.excluded) {
                                applyNumberAction(position, row.getNumber(), joker, false, false, false, true, false);
                            } else {
                                // A new selection is allowed only while the section is under its
                                // limit. With a limit of 6 and 5 selected, the number is selected
                                // and the check below fires because 5+1 equals 6.
                                if ((joker ? selectionState.selectedCount < MainActivityFragment.appState.limits.maxSelectedJokers : selectionState.selectedCount < MainActivityFragment.appState.limits.maxSelectedNumbers)) {
                                    applyNumberAction(position, row.getNumber(), joker, true, false, false, true, false);
                                    // Uses the count read before this selection, so adding 1 gives
                                    // the new total. The toast fires only when this click reaches
                                    // the limit exactly.
                                    if ((selectionState.selectedCount + 1) == (joker ? MainActivityFragment.appState.limits.maxSelectedJokers : MainActivityFragment.appState.limits.maxSelectedNumbers)) {
                                        Toast commentToast = Toast.makeText(getActivity(), MessageFormat.format(getString(R.string.numbersStatsSelectMaxNumber), joker ? MainActivityFragment.appState.settings.jokersPerDraw : MainActivityFragment.appState.settings.numbersPerDraw, joker ? MainActivityFragment.appState.settings.jokersCount : MainActivityFragment.appState.settings.numbersCount), Toast.LENGTH_LONG);
                                        // Toast.getView can return null, so the text is centred
                                        // only when a layout with a child exists.
                                        final LinearLayout layout = (LinearLayout) commentToast.getView();
                                        if (layout != null && layout.getChildCount() > 0) {
                                            final TextView commentsTextView = (TextView) layout.getChildAt(0);
                                            commentsTextView.setGravity(Gravity.CENTER);
                                        }
                                        commentToast.show();
                                    }
                                } else {
                                    // The limit is already reached, so nothing is marked and
                                    // advice is shown with the per-draw count and the pool size of
                                    // the section.
                                    Toast commentToast = Toast.makeText(getActivity(), MessageFormat.format(getString(R.string.numbersStatsSelectMaxNumberAdvice), joker ? MainActivityFragment.appState.settings.jokersPerDraw : MainActivityFragment.appState.settings.numbersPerDraw, joker ? MainActivityFragment.appState.settings.jokersCount : MainActivityFragment.appState.settings.numbersCount), Toast.LENGTH_LONG);
                                    final LinearLayout layout = (LinearLayout) commentToast.getView();
                                    if (layout != null && layout.getChildCount() > 0) {
                                        final TextView commentsTextView = (TextView) layout.getChildAt(0);
                                        commentsTextView.setGravity(Gravity.CENTER);
                                    }
                                    commentToast.show();
                                }
                            }
                            break;
                        case R.id.txtViewNumbersStatsTotal:
                            showNumberStatsPopup(getActivity(),
                                    MainActivityFragment.appState, "jallevo.uzsharqona.db",
                                    rootView,
                                    row, position,
                                    MainActivityFragment.purchaseFlag, MainActivityFragment.iabReady,
                                    true,
                                    position > MainActivityFragment.appState.settings.numbersCount + 1);
                            break;
                    }
                }
            }

        });
        // A value of -1 (no list found) or 0 leaves the list at the top.
        if (selectedPosition > 0)
            drawnNumbersListview.setSelection(selectedPosition);
    }

    /**
     * Central entry for changing one number's mark. The helper applies the flags to a snapshot and
     * updates the row inside rootView. The menus are refreshed from its result, the fields take
     * its state, and the combinations panel is redrawn only when the helper reports a change.
     */
    private void applyNumberAction(int position, String number,
                                   boolean isJoker, boolean isSelected, boolean isStandard, boolean isExcluded, boolean refreshCloneLists, boolean notUpdateStatsOnly) {
        NumbersStatsHelper.StatsState stateToSave = NumbersStatsHelper.updateNumberState(getActivity(), MainActivityFragment.appState, createFilterState(),
                rootView, position, number, isJoker, isSelected, isStandard, isExcluded, refreshCloneLists, notUpdateStatsOnly);
        NumbersStatsHelper.updateMenus(MainActivityFragment.appState, stateToSave.result, rootView, menuNumbers, menuJokers);
        restoreState(stateToSave);
        if (stateToSave.combinationsChanged) {
            // The combinations label holds the column size as text and must parse as an integer.
            TextView numberCountsCombLabel = (TextView) rootView.findViewById(R.id.selectedNumbersCompinationsColumnNumberCount);
            showCombinations(stateToSave.result.groupCount,
                    stateToSave.result.numbersText, Integer.valueOf(numberCountsCombLabel.getText().toString()));
        }
    }

    /**
     * Builds a stats dialog for one row and adds mark buttons that match its current state. Each
     * button applies its mark and then dismisses the dialog. The switch button reopens the dialog
     * with the other stats view.
     */
    private void showNumberStatsPopup(final Context context, final AppState appState, final String dbName,
                                      final View rootView,
                                      final StatsRow row, final int position,
                                      final boolean hitsChosen,
                                      final boolean newDrawsChosen,
                                      final boolean statsChosen,
                                      final boolean isJoker) {
        // The helper builds the dialog view and its Dialog together. The dismiss calls below all
        // go through d.dialog.
        final DrawSelectionDialogs.StatsDialog d = new DrawHistoryTask(context, dbName, appState, newDrawsChosen, null, rootView).
                createNumberStatsDialog(Integer.parseInt(row.getNumber()), row.getNumberData(), row.getCount(), isJoker, statsChosen);
        final View dialogView = d.view;

        // Button width is 25 dp in the stats view and 37 dp otherwise, converted to pixels and
        // doubled on large screens. On a large screen the history view gets 74 dp.
        int buttonsW = DialogHelper.dpToPx(context, statsChosen ? 25 : 37);
        buttonsW = buttonsW * (MainActivityFragment.largeScreen ? 2 : 1);
        DialogHelper.resizeView(dialogView, (LinearLayout) dialogView.findViewById(R.id.headerTitleNumberHistory), buttonsW, buttonsW);
        ((LinearLayout) dialogView.findViewById(R.id.btnNumbersStatsActionsContainer)).setVisibility(View.VISIBLE);

        NumbersStatsHelper.SelectionState selectionState;
        if (isJoker)
            selectionState = NumbersStatsHelper.getSelectionState(Integer.parseInt(row.getNumber()), filterSelection.selectedJokers,
                       filterSelection.standardJokers, filterSelection.excludedJokers);
        else
            selectionState = NumbersStatsHelper.getSelectionState(Integer.parseInt(row.getNumber()), filterSelection.selectedNumbers,
                       filterSelection.standardNumbers, filterSelection.excludedNumbers);
        //Reset number
        Button btnUnset = (Button) dialogView.findViewById(R.id.btnNumbersStatsActionsSetDeselected);
        // The unset button appears only for a number that already has a mark, and its label is cut
        // to its first word.
        if (selectionState.selected ||
                selectionState.standard || selectionState.excluded) {
            btnUnset.setText(btnUnset.getText().toString().split(" ")[0]);
            // When several marks are reported, the icon follows the order excluded, then standard,
            // then selected.
            int drawableImage = selectionState.excluded ? R.drawable.numbers_stats_clear_excluded : selectionState.standard ? R.drawable.numbers_stats_unset_standard : R.drawable.numbers_stats_clear_selected;
            btnUnset.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(drawableImage), null, null);
            btnUnset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyNumberAction(position, row.getNumber(), isJoker, false, false, false, true, false);
                    d.dialog.dismiss();
                }
            });
        } else
            btnUnset.setVisibility(View.GONE);
        //Set selected
        Button btnSetSelected = (Button) dialogView.findViewById(R.id.btnNumbersStatsActionsSetSelected);
        // Hidden only for a plain selected number. A standard number still offers plain selection.
        if (selectionState.selected && !selectionState.standard) {
            btnSetSelected.setVisibility(View.GONE);
        } else {
            // Borrows the first word of the standard button's label. This must run before the
            // standard label has its spaces turned into newlines, or split(" ") would return the
            // whole text.
            btnSetSelected.setText(((Button) dialogView.findViewById(R.id.btnNumbersStatsActionsSetSelectedStandard)).getText().toString().split(" ")[0]);
            btnSetSelected.setCompoundDrawablesWithIntrinsicBounds(null, CheckBoxFactory.tintDrawable(context.getResources().getDrawable(R.drawable.nums_stats_selected),
                    context.getResources().getColor(isJoker ? R.color.bgJokersColor : R.color.bgNumbersColor)), null, null);
            btnSetSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyNumberAction(position, row.getNumber(), isJoker, true, false, false, true, false);
                    d.dialog.dismiss();
                }
            });
        }
        //Set standard
        Button btnSetStandard = (Button) dialogView.findViewById(R.id.btnNumbersStatsActionsSetSelectedStandard);
        // Offered only when the number is not already standard. A two-word label becomes two
        // lines.
        if (!selectionState.standard) {
            btnSetStandard.setText(btnSetStandard.getText().toString().replace(" ", "\n"));
            btnSetStandard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyNumberAction(position, row.getNumber(), isJoker, false, true, false, true, false);
                    d.dialog.dismiss();
                }
            });
        } else {
            btnSetStandard.setVisibility(View.GONE);
        }
        //Set excluded
        Button btnSetExcluded = (Button) dialogView.findViewById(R.id.btnNumbersStatsActionsSetExcluded);
        // Same rule for exclusion: the button is hidden once the number is excluded.
        if (!selectionState.excluded) {
            btnSetExcluded.setText(btnSetExcluded.getText().toString().replace(" ", "\n"));
            btnSetExcluded.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyNumberAction(position, row.getNumber(), isJoker, false, false, true, true, false);
                    d.dialog.dismiss();
                }
            });
        } else {
            btnSetExcluded.setVisibility(View.GONE);
        }
        // The label and icon name the view that the dialog will switch to, not the one that is
        // showing.
        Button btnChangeStats = (Button) dialogView.findViewById(R.id.btnNumbersStatsShowNewStatsPopUp);
        btnChangeStats.setText(context.getString(statsChosen ? R.string.numbersStatsNumberCountDelayButton : R.string.numbersStatsNumberHistoryTitleButton));
        btnChangeStats.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(
                statsChosen ? R.drawable.counter_numbers_small : R.drawable.numbers_info_mini),
                null, null);
        btnChangeStats.setVisibility(View.VISIBLE);
        // Dismisses and rebuilds the dialog with statsChosen flipped. The rebuild reads the marks
        // again, so the buttons reflect any change.
        btnChangeStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dialog.dismiss();
                showNumberStatsPopup(context, appState, dbName, rootView, row, position, hitsChosen, newDrawsChosen, !statsChosen, isJoker);
            }
        });
        // Sets up the dialog's bottom button container once all buttons have their final
        // visibility.
        DialogHelper.setupButtonsContainer(dialogView, R.id.historyDataWindowsButtonsContainer, true);
    }


    /**
     * Requires the host activity to implement MainCallbacks. A host that doesn't gets a
     * ClassCastException with its own message as soon as the fragment attaches.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            activityCallback = (MainCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onButtonPressed");
        }
    }

    public void onClick(View v) {
        // A click on a tab passes the tab view to the helper. A click on the marked-count
        // container makes the same call with a null view.
        if (Arrays.asList(numberTabs).contains(v))
            NumbersStatsHelper.handleTabClick(getActivity(), MainActivityFragment.appState, "jallevo.uzsharqona.db", MainActivityFragment.purchaseFlag, MainActivityFragment.getAccountName(), MainActivityFragment.getAccountKey(), "https://stats.example", MainActivityFragment.versionNumber, rootView, v, this.numberTabs, this.jokerTabs);
        else if (v.getId() == R.id.selectedNumbersCompinationsCountMarkedContainer)
            NumbersStatsHelper.handleTabClick(getActivity(), MainActivityFragment.appState, "jallevo.uzsharqona.db", MainActivityFragment.purchaseFlag, MainActivityFragment.getAccountName(), MainActivityFragment.getAccountKey(), "https://stats.example", MainActivityFragment.versionNumber, rootView, null, this.numberTabs, this.jokerTabs);
        else if (v.getId() == R.id.selectedNumbersCompinationsColumnNumberCount) {
            // The column-size label opens a dialog that receives this fragment as its callback,
            // along with the current stats and marks.
            DrawSelectionDialogs.showColumnNumberCountDialog(getActivity(), MainActivityFragment.appState, rootView, this, numberStats, filterSelection);
        } else {
            // a header click starts a new sort on that column, except the average delay which toggles in place
            switch (v.getId()) {
                case R.id.tViewStatsNumber: {
                    // Every sort key uses the same toggle: 1 becomes 2, and 2 or 0 becomes 1.
                    // Building a new options object clears every other column's sort, so only the
                    // clicked column stays sorted.
                    int order = (statsOptions.sortNumber == 0 || statsOptions.sortNumber != 1) ? 1 : 2;
                    statsOptions = new NumbersStatsHelper.StatsDelayOptions();
                    statsOptions.sortNumber = order;
                    break;
                }
                case R.id.tViewStatsDelay: {
                    int order = (statsOptions.sortDelay == 0 || statsOptions.sortDelay != 1) ? 1 : 2;
                    statsOptions = new NumbersStatsHelper.StatsDelayOptions();
                    statsOptions.sortDelay = order;
                    break;
                }
                case R.id.tViewStatsTotal: {
                    int order = (statsOptions.sortTotal == 0 || statsOptions.sortTotal != 1) ? 1 : 2;
                    statsOptions = new NumbersStatsHelper.StatsDelayOptions();
                    statsOptions.sortTotal = order;
                    break;
                }
                case R.id.tViewStatsDelayAvg:
                    // Average delay changes only its own field and keeps the other sort settings
                    // in place.
                    statsOptions.sortDelayAvg = (statsOptions.sortDelayAvg == 0 || statsOptions.sortDelayAvg != 1) ? 1 : 2;
                    break;
                case R.id.tViewStatsTotalHotCold: {
                    int order = (statsOptions.sortHotCold == 0 || statsOptions.sortHotCold != 1) ? 1 : 2;
                    statsOptions = new NumbersStatsHelper.StatsDelayOptions();
                    statsOptions.sortHotCold = order;
                    break;
                }
                case R.id.tViewStatsTotalPerc: {
                    int order = (statsOptions.sortTotalPerc == 0 || statsOptions.sortTotalPerc != 1) ? 1 : 2;
                    statsOptions = new NumbersStatsHelper.StatsDelayOptions();
                    statsOptions.sortTotalPerc = order;
                    break;
                }
                case R.id.tViewStatsDelayPrevious: {
                    int order = (statsOptions.sortDelayPrevious == 0 || statsOptions.sortDelayPrevious != 1) ? 1 : 2;
                    statsOptions = new NumbersStatsHelper.StatsDelayOptions();
                    statsOptions.sortDelayPrevious = order;
                    break;
                }
            }

            // Refreshes with the first visible row so the user keeps their place after re-sorting.
            ListView drawnNumbersListview = (ListView) this.rootView.findViewById(R.id.numbers_stats_main_layout);
            refreshList(statsOptions, drawnNumbersListview != null ? drawnNumbersListview.getFirstVisiblePosition() : -1);
        }
    }

    public void onDestroyView() {
        // Cancels a combinations task that has not finished before the view goes away. That task
        // was given this view's rootView and tab arrays.
        if (this.loadTask != null && (this.loadTask.getStatus() == AsyncTask.Status.PENDING || this.loadTask.getStatus() == AsyncTask.Status.RUNNING))
            this.loadTask.cancel(true);
        super.onDestroyView();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // All options items go to the helper first. The platform default runs only when the helper
        // returns false.
        if (NumbersStatsHelper.handleOptionsItem(getActivity(), MainActivityFragment.appState, "jallevo.uzsharqona.db", MainActivityFragment.purchaseFlag, MainActivityFragment.getAccountName(), MainActivityFragment.getAccountKey(), "https://stats.example", MainActivityFragment.versionNumber, item, filterSelection, activityCallback, this))
            return true;
        else return super.onOptionsItemSelected(item);
    }

    /**
     * Reads both stat arrays off the main thread, then rebuilds the list, the combinations panel,
     * the menus and the toolbar title. User input stays disabled from onPreExecute until
     * onPostExecute completes. The task is kept in a local variable, so the cancellation in
     * onDestroyView and showCombinations never reaches it.
     */
    @Override
    public void loadStats(final int refreshListViewId, int numberOfFiteredDraws) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        AsyncTask<Integer, Void, Void> loadTask = new AsyncTask<Integer, Void, Void>() {
            // Only params[0], the number of filtered draws, is read. The helper reads the numbers
            // first, and the jokers only when the game has them.
            @Override
            protected Void doInBackground(Integer... params) {
                NumbersStatsHelper mainHelper = new NumbersStatsHelper(getActivity(), "jallevo.uzsharqona.db", MainActivityFragment.appState);
                numberStats = mainHelper.readNumberStats(false, null, params[0]);
                if (MainActivityFragment.appState.settings.hasJokers)
                    jokerStats = mainHelper.readNumberStats(true, null, params[0]);
                return null;

            }

            // Runs on the UI thread before the background read. It blocks input and shows a
            // progress dialog that can't be cancelled.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogHelper.setInputEnabled(getActivity(), false);
                progressDialog.setMessage(getString(R.string.readingDataPleaseWait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Looks up the list by the id the caller passed, to keep its scroll position. The
                // rebuilt list is always the main stats list.
                final ListView drawnNumbersListview = (ListView) rootView.findViewById(refreshListViewId);
                refreshList(statsOptions, drawnNumbersListview != null ? drawnNumbersListview.getFirstVisiblePosition() : -1);

                // Derives the combinations result from the freshly read numbers and the current
                // marks. It feeds both the combinations panel and the menus.
                NumbersStatsHelper.StatsResult copyStatsResult = NumbersStatsHelper.computeStatsResult(MainActivityFragment.appState, numberStats, filterSelection);

                TextView numberCountsCombLabel = (TextView) rootView.findViewById(R.id.selectedNumbersCompinationsColumnNumberCount);
                showCombinations(copyStatsResult.groupCount, copyStatsResult.numbersText, Integer.valueOf(numberCountsCombLabel.getText().toString()));
                NumbersStatsHelper.updateMenus(MainActivityFragment.appState, copyStatsResult, rootView, menuNumbers, menuJokers);
                progressDialog.dismiss();
                // The toolbar title combines a navigation-drawer label with the next draw id,
                // which is read again from the database here.
                DrawHelper.setToolbarTitleView(((MainActivityFragment) getActivity()).getActionBarCompat(), DialogBuilder.createTitleView(getActivity().getResources().getStringArray(R.array.nav_drawer_items)[1], getActivity().getString(R.string.addUserColumnDrawIDTitle), String.valueOf(fetchNextDrawId()), null, false, false, 0.5f));
                // Re-enabled last, after every view update above has run.
                DialogHelper.setInputEnabled(getActivity(), true);
            }
        };
        // Only the first of the three values is used by doInBackground.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, numberOfFiteredDraws, null, null);
    }

    /**
     * Shows the combinations for the current marks. A null specialNumbersCount falls back to the
     * activity's first seek maximum. Any combinations task still pending or running is cancelled
     * first, so at most one updates the views.
     */
    @Override
    public void showCombinations(int maxGroupCount, String numberPart, Integer specialNumbersCount) {
        NumbersStatsHelper.ActionParams actionParams = NumbersStatsHelper.createActionParams(getActivity(), rootView);
        actionParams.columnNumberCount = specialNumbersCount == null ? Integer.valueOf(((MainActivityFragment) getActivity()).getMaxSeekValues()[0]) : specialNumbersCount;
        if (this.loadTask != null && (this.loadTask.getStatus() == AsyncTask.Status.PENDING || this.loadTask.getStatus() == AsyncTask.Status.RUNNING))
            this.loadTask.cancel(true);

        // With filter validation on and standard-filter validation on, that check is switched off
        // and saved when the standard numbers can fill a whole column. Example: column size 6 with
        // 6 standard numbers.
        if (AppUtils.getPreferences(getActivity()).getBoolean("combinationsValidateFilters", true) && AppUtils.getPreferences(getActivity()).getBoolean("combinationsValidateStandardFilters", false))
            if (this.filterSelection.standardNumbers.size() >= actionParams.columnNumberCount) {
                AppUtils.getPreferences(getActivity()).edit().putBoolean("combinationsValidateStandardFilters", false).apply();
                AppUtils.showMessage(getActivity(), MessageFormat.format(getResources().getString(R.string.combinationsValidateStandardFiltersDisabledMsg), getResources().getString(R.string.combinationsValidateStandardFiltersInfo)), Toast.LENGTH_LONG, true);
            }
        // A new combinations task starts only when the group count is above the configured minimum
        // and a number part is given. Callers that pass 0 and "" always get the redraw-only path.
        if (maxGroupCount > MainActivityFragment.appState.settings.minCombinationGroup && numberPart != null && numberPart.length() > 0) {
            actionParams.standardNumbers = this.filterSelection.standardNumbers;
            actionParams.userColumn = DrawHelper.readCriteria(((MainActivityFragment) getActivity()).getNumbersView(),
                    new CriteriaSnapshot(MainActivityFragment.appState), false);
            // The user column is read from the activity's numbers view. It gets the next draw id
            // before being handed to the task.
            actionParams.userColumn.drawId = fetchNextDrawId();
            actionParams.numberPart = numberPart;
            this.loadTask = NumbersStatsHelper.startCombinationsTask(getActivity(), MainActivityFragment.appState, "jallevo.uzsharqona.db", "https://stats.example", MainActivityFragment.purchaseFlag, MainActivityFragment.extraFlag,
                 MainActivityFragment.versionNumber, AppStateBuilder.tierWeights, MainActivityFragment.getAccountName(), MainActivityFragment.getAccountKey(), maxGroupCount, numberStats, jokerStats, rootView, numberTabs, this.jokerTabs, actionParams);
        } else
            NumbersStatsHelper.updateCombinationsView(getActivity(), rootView, actionParams);

    }

    /**
     * Flips ordering by marked numbers, fades the indicator in or out over 350 ms, and rebuilds
     * the list at the current scroll position.
     */
    @Override
    public void toggleOrderBySelected() {
        if (this.orderBySelected) {
            this.orderBySelected = false;
            DialogHelper.fadeView(rootView.findViewById(R.id.viewStatsNumberUserOrderBySelected), 1.0f, 0.0f, 350L);
        } else {
            this.orderBySelected = true;
            DialogHelper.fadeView(rootView.findViewById(R.id.viewStatsNumberUserOrderBySelected), 0.0f, 1.0f, 350L);
        }
        final ListView drawnNumbersListview = (ListView) rootView.findViewById(R.id.numbers_stats_main_layout);
        refreshList(statsOptions, drawnNumbersListview != null ? drawnNumbersListview.getFirstVisiblePosition() : -1);


    }

    /**
     * Replaces the marks of each section for which the new selection holds any entries. Each such
     * section is cleared, then its selected, standard and excluded lists are applied in that order
     * by matching the adapter rows' values. A section whose lists are all null or empty keeps its
     * current marks.
     */
    @Override
    public void applyFilterSelection(FilterState.FilterSelection newFilterSelection) {
        ListView drawnNumbersListview = (ListView) rootView.findViewById(R.id.numbers_stats_main_layout);
        // The adapter is taken before any clearing. Positions 1..numbersCount always refer to the
        // same number rows here.
        NumbersStatsAdapter adapter = (NumbersStatsAdapter) drawnNumbersListview.getAdapter();
        if ((newFilterSelection.selectedNumbers != null && newFilterSelection.selectedNumbers.size() > 0) || (newFilterSelection.standardNumbers != null && newFilterSelection.standardNumbers.size() > 0) || (newFilterSelection.excludedNumbers != null && newFilterSelection.excludedNumbers.size() > 0)) {
            // Clearing the numbers also redraws the combinations panel with an empty group. It is
            // redrawn again after the three passes.
            clearSelected(false);
            if (newFilterSelection.selectedNumbers != null && newFilterSelection.selectedNumbers.size() > 0) {
                // Rows whose number value is null are skipped. Only rows whose value is in the
                // incoming list are marked.
                for (int i = 1; i <= MainActivityFragment.appState.settings.numbersCount; i++) {
                    if (((StatsRow) adapter.getItem(i)).getNumberValue() != null && newFilterSelection.selectedNumbers.contains(((StatsRow) adapter.getItem(i)).getNumberValue()))
                        applyNumberAction(i, ((StatsRow) adapter.getItem(i)).getNumber(), false, true, false, false, false, true);
                }
            }
            if (newFilterSelection.standardNumbers != null && newFilterSelection.standardNumbers.size() > 0) {
                for (int i = 1; i <= MainActivityFragment.appState.settings.numbersCount; i++) {
                    if (((StatsRow) adapter.getItem(i)).getNumberValue() != null && newFilterSelection.standardNumbers.contains(((StatsRow) adapter.getItem(i)).getNumberValue()))
                        applyNumberAction(i, ((StatsRow) adapter.getItem(i)).getNumber(), false, false, true, false, false, true);
                }
            }
            if (newFilterSelection.excludedNumbers != null && newFilterSelection.excludedNumbers.size() > 0) {
                for (int i = 1; i <= MainActivityFragment.appState.settings.numbersCount; i++) {
                    if (((StatsRow) adapter.getItem(i)).getNumberValue() != null && newFilterSelection.excludedNumbers.contains(((StatsRow) adapter.getItem(i)).getNumberValue()))
                        applyNumberAction(i, ((StatsRow) adapter.getItem(i)).getNumber(), false, false, false, true, false, true);
                }
            }
            // Redraws the combinations panel once, after all number marks are applied.
            TextView numberCountsCombLabel = (TextView) rootView.findViewById(R.id.selectedNumbersCompinationsColumnNumberCount);
            showCombinations(0, "", Integer.valueOf(numberCountsCombLabel.getText().toString()));
        }
        // hasJokers is joined only to the selected-jokers test. A non-empty standard or excluded
        // joker list starts this pass by itself.
        if ((MainActivityFragment.appState.settings.hasJokers && newFilterSelection.selectedJokers != null && newFilterSelection.selectedJokers.size() > 0) || (newFilterSelection.standardJokers != null && newFilterSelection.standardJokers.size() > 0) || (newFilterSelection.excludedJokers != null && newFilterSelection.excludedJokers.size() > 0)) {
            clearSelected(true);
            if (newFilterSelection.selectedJokers != null && newFilterSelection.selectedJokers.size() > 0) {
                // Joker rows run from numbersCount+2 to the end of the adapter. No combinations
                // redraw follows the joker passes.
                for (int i = MainActivityFragment.appState.settings.numbersCount + 2; i < adapter.getCount(); i++) {
                    if (((StatsRow) adapter.getItem(i)).getNumberValue() != null && newFilterSelection.selectedJokers.contains(((StatsRow) adapter.getItem(i)).getNumberValue()))
                        applyNumberAction(i, ((StatsRow) adapter.getItem(i)).getNumber(), true, true, false, false, false, true);
                }
            }
            if (newFilterSelection.standardJokers != null && newFilterSelection.standardJokers.size() > 0) {
                for (int i = MainActivityFragment.appState.settings.numbersCount + 2; i < adapter.getCount(); i++) {
                    if (((StatsRow) adapter.getItem(i)).getNumberValue() != null && newFilterSelection.standardJokers.contains(((StatsRow) adapter.getItem(i)).getNumberValue()))
                        applyNumberAction(i, ((StatsRow) adapter.getItem(i)).getNumber(), true, false, true, false, false, true);
                }
            }
            if (newFilterSelection.excludedJokers != null && newFilterSelection.excludedJokers.size() > 0) {
                for (int i = MainActivityFragment.appState.settings.numbersCount + 2; i < adapter.getCount(); i++) {
                    if (((StatsRow) adapter.getItem(i)).getNumberValue() != null && newFilterSelection.excludedJokers.contains(((StatsRow) adapter.getItem(i)).getNumberValue()))
                        applyNumberAction(i, ((StatsRow) adapter.getItem(i)).getNumber(), true, false, false, true, false, true);
                }
            }
        }
    }

    /**
     * Builds the options menu through the shared helper, which receives false as its last
     * argument.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        NumbersStatsHelper.createOptionsMenu(menu, inflater, false);
    }

    /**
     * Sets up the fragment state and layout, then loads data. The stat arrays and default sort
     * exist before any listener can fire. The filter marks come from the arguments when present,
     * otherwise from preferences.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arrays are sized from the settings counts so that the sort and state code has arrays of
        // the right length before the load fills them.
        numberStats = new NumbersStatsHelper.NumberStatsRow[MainActivityFragment.appState.settings.numbersCount];
        jokerStats = new NumbersStatsHelper.NumberStatsRow[MainActivityFragment.appState.settings.jokersCount];
        statsOptions = new NumbersStatsHelper.StatsDelayOptions();
        statsOptions.sortNumber = 1;
        ((MainActivityFragment) getActivity()).showNavHelp(1, false);
        rootView = inflater.inflate(R.layout.numbers_stats_main_3, container, false);
        NumbersStatsHelper.setupHeader(MainActivityFragment.appState, rootView, getString(R.string.successCat1), getActivity().getResources().getString(R.string.successCat1));
        AppStateBuilder.bindView(MainActivityFragment.appState, MainActivityFragment.adController, rootView, 1);
        SharedPreferences prefs = AppUtils.getPreferences(getActivity());
        filterSelection = getArguments() != null ? NumbersStatsHelper.readFilterSelection(getArguments()) : NumbersStatsHelper.loadFilterSelection(MainActivityFragment.appState, prefs);
        // The combinations view is set up with the activity's first seek maximum and the
        // filter-validation preference, which defaults to true.
        NumbersStatsHelper.setupCombinationsView(rootView, this, ((MainActivityFragment) getActivity()).getMaxSeekValues()[0], AppUtils.getPreferences(getActivity()).getBoolean("combinationsValidateFilters", true));
        this.numberTabs = NumbersStatsHelper.getTabViews(rootView, false);
        this.jokerTabs = NumbersStatsHelper.getTabViews(rootView, true);
        for (int i = 0; i < this.numberTabs.length; i++)
            this.numberTabs[i].setOnClickListener(this);
        ((LinearLayout) rootView.findViewById(R.id.selectedNumbersCompinationsCountMarkedContainer)).setOnClickListener(this);
        // The options menu and the stats load are enabled only when the usrChooseStats preference
        // is on, which is the default. Otherwise a message is shown and the list stays empty.
        if (prefs.getBoolean("usrChooseStats", true)) {
            setHasOptionsMenu(true);
            // Loads stats over the number of draws stored in hotColdNoOfDraws, 20 if unset, and
            // refreshes the main list when done.
            loadStats(R.id.numbers_stats_main_layout, prefs.getInt("hotColdNoOfDraws", 20));
            NumbersStatsHelper.setupSelectionControls(getActivity(), rootView, this, this);
        } else
            Toast.makeText(getActivity(), getResources().getString(R.string.noDataChosenMsg), Toast.LENGTH_LONG).show();
        // Sort indicators are drawn even when no stats are loaded, so the headers show the default
        // number sort.
        NumbersStatsHelper helper = new NumbersStatsHelper(getActivity(), MainActivityFragment.appState);
        helper.updateSortHeaders(rootView, statsOptions);
        return rootView;
    }
}
