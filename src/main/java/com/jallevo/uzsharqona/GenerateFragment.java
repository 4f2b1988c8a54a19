/*
 * Drives the number-generation screen: it builds the layout, keeps the user's chosen and excluded
 * numbers and jokers, and turns button clicks into generation runs, history lookups and archive
 * saves. Most work is handed to static helpers in GenerateUiHelper, DrawSelectionDialogs and
 * DrawHistoryTask, which get the root view, the NumberViewHolder, the shared appState of
 * MainActivityFragment and this fragment as callback. Generation runs off the main thread through
 * AsyncTask and reports back through the GenerateCallback methods near the end. Screen state is
 * written to a Bundle on save or view teardown and read back in onCreateView or onActivityCreated,
 * so rootView and numberViews must exist before any restore.
 */
package com.jallevo.uzsharqona;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.CheckBoxFactory;
import com.jallevo.educatednumbers.ChosenNumberChecker;
import com.jallevo.educatednumbers.CriteriaSnapshot;
import com.jallevo.educatednumbers.DialogHelper;
import com.jallevo.educatednumbers.DrawHelper;
import com.jallevo.educatednumbers.DrawSelectionDialogs;
import com.jallevo.educatednumbers.DrawSettings;
import com.jallevo.educatednumbers.FilterState;
import com.jallevo.educatednumbers.GenerateCallback;
import com.jallevo.educatednumbers.GenerateState;
import com.jallevo.educatednumbers.GenerateUiHelper;
import com.jallevo.educatednumbers.NumberViewHolder;
import com.jallevo.educatednumbers.SeekBarConfigurator;
import com.jallevo.educatednumbers.SelectionWatcher;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click, long-click and generation callback, so every helper that needs to reach
 * back gets "this" in several parameter slots. Click actions are delayed until a short shrink
 * animation has finished playing on the touched view.
 */
public class GenerateFragment extends Fragment implements
        View.OnClickListener, View.OnLongClickListener,
        GenerateCallback {
    // α)  Application Variables
    // β)  DRAWS DATABASE
    // γ) Fragment Values & Objects
    // δ) Related classes
    // ε) GENERATE - Values Passing between components of GENERATE Fragment
    // α)  Application Variables
    private static Animation shrinkExpandAnim, shrinkExpandAnim2;
    // draws database file and server address
    private static final String DRAWS_DATABASE = "jallevo.uzsharqona.db";
    /**
     * Passed on to the helpers that store draws to the user archive and that search draws.
     */
    private static final String SHARQONA_DOWNLOAD_URL = "https://draws.example";
    // β)  DRAWS DATABASE
    SQLiteDatabase database;

    // ε) GENERATE - Values Passing between components of GENERATE Fragment
    private ArrayList<String> rejectedNumbers;
    /**
     * Hash of the CriteriaSnapshot that rejectedNumbers belongs to; the two are saved and restored
     * together so the list is only reused for identical criteria.
     */
    int rejectedHashCode = 0;

    // background task to generate a column non-blocking the main UI thread,
    // used to cancel a working Task
    GenerateUiHelper.GenerateTask generateTask;
    // γ) Fragment Values & Objects
    private View rootView;
    /**
     * Obtained from initDrawViews in onCreateView; its text is read as the current draw id, and in
     * the countGenerate branch it is parsed with Integer.valueOf, so it has to hold digits there.
     */
    private TextView drawIdText;
    /**
     * Its checked value is read at each selection, dialog and criteria build rather than cached,
     * so the latest tick always applies.
     */
    private CheckBox limitedByStandard;
    /**
     * Helper fields to keep generation settings while app is in use
     */
    private CheckBox selectedNumbersBox, selectedJokersBox,
            excludedNumbersBox, excludedJokersBox;
    /**
     * Configured in onCreateView with maxNumbers as its range, and later moved by updateSeekBar
     * and updateLimits.
     */
    private SeekBar selectedNumbersSeekBar;
    // δ) Related classes
    /**
     * stores all the views related to numbers and joker user viewer
     */
    private NumberViewHolder numberViews;
    /**
     * fragment screen state - use to save/restore screen state
     */
    private Bundle savedScreenState = null;
    // visible state of chosen and excluded numbers and jokers
    GenerateUiHelper.ChosenState chosenState;
    /**
     * Created once per view in onCreateView and attached to every CriteriaSnapshot before a run,
     * so all runs of this view share one GenerateState instance.
     */
    GenerateState generateState = null;
    /**
     * To observe purchase button click
     */
    private View.OnClickListener purchaseClickListener;

    /**
     * Load draw from user archive if present
     *
     * @param archiveDrawId     Draw id
     * @param archiveDrawCount  second archive value
     */
    private void loadArchiveDraw(String archiveDrawId, String archiveDrawCount) {
        // Delegates with both the database name and the open handle; onCreateView calls it with
        // two empty strings right after opening the database, and restoreState calls it with the
        // archived draw id from the bundle.
        GenerateUiHelper.loadArchiveDraw(getActivity(), MainActivityFragment.appState, DRAWS_DATABASE, database, rootView, archiveDrawId, archiveDrawCount);
    }

    /**
     * Request numbers text and colors refresh
     */
    private void refreshNumbers(boolean refreshChosenNumbersFilters, boolean refreshFiltersView) {
        // The two flags are passed straight through; callers in this class use (false, true). The
        // default texts for empty number and joker slots are handed over so the helper can tell
        // empty slots from filled ones.
        GenerateUiHelper.refreshNumbers(refreshChosenNumbersFilters, refreshFiltersView, MainActivityFragment.appState, rootView, numberViews, getString(R.string.numberDefaultNull), getString(R.string.jokerDefaultNull), this, this);
    }

    /**
     * *********************************************************************************************
     * Store Previous Draw into User Archive
     * <p>
     * 3 arrays are needed:
     * - one for ids (selected draws to save)
     * - one for numbers and
     * - one for the joker numbers
     */
    private void storeDraws(int[] scrapeDrawsIds, String[] numbers, String[] jokersForStoreDraw) {
        // The fragment's database handle is released before the helper runs; the helper receives
        // only the database name, not the handle.
        AppUtils.releaseDatabase(database);
        // Each entry of scrapeDrawsIds is a draw id to save the same numbers and jokers under;
        // addColumnButton passes one id, showStoreDrawsDialog passes a run of consecutive ids.
        GenerateUiHelper.storeDraws(getActivity(), MainActivityFragment.appState, DRAWS_DATABASE, SHARQONA_DOWNLOAD_URL,
                MainActivityFragment.isDeviceRegistered(), MainActivityFragment.getDrawerItems(),
                MainActivityFragment.getDrawerList(), rootView, numberViews, this, this,
                scrapeDrawsIds, numbers, jokersForStoreDraw);
    }

    /**
     * Start generation with UI helper
     */
    private void startGeneration(CriteriaSnapshot snapshot, int columns) {
        // The rejected list is kept across runs only while the criteria hash is unchanged; for
        // example, runs with hash 417 reuse the list, and a run whose snapshot hashes to 902
        // starts an empty list and records 902.
        int snapHash = snapshot.hashCode();
        if (rejectedNumbers == null || rejectedHashCode != snapHash) {
            rejectedNumbers = new ArrayList<>();
            rejectedHashCode = snapHash;
        }

        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting on
        // the default serial executor. The cast is needed because executeOnExecutor returns the
        // AsyncTask base type, and keeping the task in generateTask is what lets the FAB and
        // onDestroyView cancel it.
        generateTask = (GenerateUiHelper.GenerateTask) new GenerateUiHelper.GenerateTask(getActivity(), MainActivityFragment.appState, DRAWS_DATABASE,
                this, this, this, this, rootView, numberViews, AppStateBuilder.getTierColors(getActivity()),
                MainActivityFragment.adController, MainActivityFragment.statsChosen, columns)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, snapshot);
    }

    /**
     * *                                                                    Clicking - Animations System
     */
    private void setupButtons() {
        // Load the shrink animations
        final Animation shrinkAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_anim_shrink_expand_min);

        // Set animation listeners (for the shrink touch button animation of the other buttons)
        View.OnClickListener clickListener = new View.OnClickListener() {
            // One listener instance is shared by every view the helper attaches it to, and all of
            // them share the one shrinkAnim.
            @Override
            public void onClick(final View clicked) {

                // The animation listener is set again on every click, replacing the previous one,
                // so fetchDraws runs once when the animation that was just started ends, not at
                // the moment of the touch.
                shrinkAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ((MainActivityFragment) getActivity()).fetchDraws(getActivity());
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                });

                // start Animations on buttons ...
                clicked.startAnimation(shrinkAnim);

            }
        };
        // The local clickListener goes to the helper alongside the fragment itself; which views
        // get which listener is decided inside setupButtons of GenerateUiHelper.
        GenerateUiHelper.setupButtons(getActivity(), MainActivityFragment.appState, MainActivityFragment.statsChosen,
                chosenState, rootView, numberViews, this, clickListener, this, this);
    }

    /**
     * Runs after the click animation ends and routes the click by view id: lookup texts, column or
     * pattern stats, joker history, or a single number or joker slot and its stats and details
     * views. The combination search gets the first chance, with false marking a short click where
     * onLongClick passes true, and a true result ends the handling.
     */
    private void handleNumberClick(View view) {
        // if active the user can filter to search specific combinations
        if (GenerateUiHelper.handleCombinationSearch(getActivity(), MainActivityFragment.appState,
                DRAWS_DATABASE, rootView, MainActivityFragment.getDrawerItems(),
                MainActivityFragment.getDrawerList(), view.getId(), false))
            return;

        // parse clicked view and return it's text
        String thisTXT;
        String compareUserColumn = "";

        // A non-null value means the clicked view carried lookup text; then info decides between
        // the history popup and showChosenInfo, and if showChosenInfo finds nothing a toast
        // appears, with a special message when the value equals the wordNEVER string.
        GenerateUiHelper.LookupResult lookup = GenerateUiHelper.lookupClickedText(rootView, getActivity(), view, MainActivityFragment.appState);
        Map<Integer, String> userColumn;
        thisTXT = lookup.value;
        if (thisTXT != null) {
            if (lookup.info != null)
                new DrawHistoryTask(getActivity(), DRAWS_DATABASE, MainActivityFragment.appState, MainActivityFragment.iabReady, null, rootView).showLookupHistory(drawIdText.getText().toString(), lookup);
            else if (!showChosenInfo(view))
                AppUtils.showToast(getActivity(), lookup.value.equals(getString(R.string.wordNEVER)) ? getString(R.string.statsNoRecordsToShow) : MessageFormat.format(getString(R.string.noMinNumbersSelected), MainActivityFragment.appState.limits.minNumbers), Toast.LENGTH_SHORT, true);
        } else {
            // Display User Requested Stats (Search)

            if ((view.getId() == R.id.allNumbersStatsLastAppearPlusVersion || view.getId() == R.id.txtViewUserColumnNumbersHistoryMainUserArchive
                    || view.getId() == R.id.btnViewUserColumnNumbersHistoryMainArchiveContainer || view.getId() == R.id.statsCouplesAllContainer || view.getId() == R.id.statsCouplesMultiplesContainer
                    || view.getId() == R.id.statsTripletsAllContainer || view.getId() == R.id.statsTripletsMultiplesContainer) && MainActivityFragment.statsChosen) {

                // userColumn keys are packed from 0 over the filled slots only, so for slots
                // showing 7, empty, 19 the map becomes {0:"7", 1:"19"} and next ends at 2. This
                // branch is only entered when statsChosen is true.
                userColumn = new HashMap<>();
                int next = 0;
                for (int i = 0; i < MainActivityFragment.appState.limits.maxNumbers; i++) {
                    if (!numberViews.numbers[i].getText().toString().equals(getString(R.string.numberDefaultNull))) {
                        userColumn.put(next, numberViews.numbers[i].getText().toString());
                        next++;
                    }
                }

                // Search (Filter) others from user selected Stats

                if (next >= MainActivityFragment.appState.limits.minNumbers && GenerateUiHelper.isStatsSearchEnabled(rootView)) {

                    // Builds a comma-joined string with a leading comma that every later use
                    // strips with substring(1); for example slots 7 and 19 give ",7,19" and then
                    // "7,19". This runs only after at least minNumbers slots are filled and stats
                    // search is enabled, so the string is never empty when cut.
                    for (int i = 0; i < MainActivityFragment.appState.limits.maxNumbers; i++)
                        if (!numberViews.numbers[i].getText().toString().equals(getString(R.string.numberDefaultNull)))
                            compareUserColumn = compareUserColumn + "," + numberViews.numbers[i].getText().toString();

                    // εκτέλεση αναζήτησης
                    // Search Single View Patterns in User Archive
                    if (view.getId() == R.id.txtViewUserColumnNumbersHistoryMainUserArchive || view.getId() == R.id.btnViewUserColumnNumbersHistoryMainArchiveContainer)
                        new DrawHistoryTask(getActivity(), DRAWS_DATABASE, MainActivityFragment.appState, MainActivityFragment.iabReady, null, rootView).showColumnHistory(userColumn, compareUserColumn.substring(1), "", "", "", true);
                    else
                        // Display user selected numbers, numbers, couples, or triplet patterns stats from Draws Archive
                        if (view.getId() == R.id.allNumbersStatsLastAppearPlusVersion) {
                            // Same call as the user-archive branch just above but with the last
                            // flag false; the remaining pattern containers go to searchDraws, and
                            // when that returns false the purchase dialog is shown using the saved
                            // user level, which defaults to 1.
                            new DrawHistoryTask(getActivity(), DRAWS_DATABASE, MainActivityFragment.appState, MainActivityFragment.iabReady, null, rootView).showColumnHistory(userColumn, compareUserColumn.substring(1), "", "", "", false);
                        } else if (!DrawSelectionDialogs.searchDraws(getActivity(), MainActivityFragment.appState, DRAWS_DATABASE, SHARQONA_DOWNLOAD_URL, drawIdText.getText().toString(),
                                userColumn, compareUserColumn.substring(1), null, MainActivityFragment.statsChosen, MainActivityFragment.getDrawerItems(), MainActivityFragment.getDrawerList(), MainActivityFragment.isDeviceRegistered(), null, null, -1, null, view.getId(), this))
                            DrawSelectionDialogs.showPurchaseDialog(getActivity(), ((MainActivityFragment) getActivity()).getAsCallback(), MainActivityFragment.purchaseFlag, MainActivityFragment.iabReady, null, AppUtils.getPreferences(getActivity()).getInt("savedUserLevel", 1), rootView);
                } else
                    showChosenInfo(view);

            } else {
                // fill map with selected joker columns
                if (view.getId() == R.id.btnUserColumnJokerHistoryMain
                        || view.getId() == R.id.btnUserColumnJokerHistoryMainContainer) {

                    // The joker map and the comma string are built in one loop, keyed the same
                    // packed way as the number map above.
                    userColumn = new HashMap<>();
                    int next = 0;
                    for (int i = 0; i < MainActivityFragment.appState.limits.maxJokers; i++) {
                        if (!numberViews.jokers[i].getText().toString().equals(getString(R.string.jokerDefaultNull))) {
                            userColumn.put(next, numberViews.jokers[i].getText().toString());
                            compareUserColumn = compareUserColumn + "," + numberViews.jokers[i].getText().toString();
                            next++;
                        }
                    }

                    // An empty string means no joker slot was filled, so substring(1) is only
                    // reached when at least one joker is present.
                    if (compareUserColumn.length() > 0)
                        new DrawHistoryTask(getActivity(), DRAWS_DATABASE, MainActivityFragment.appState, MainActivityFragment.iabReady, null, rootView).showJokerHistory(userColumn, compareUserColumn.substring(1), drawIdText.getText().toString(), "", "");
                    else AppUtils.showToast(getActivity(), getString(R.string.noNumberSelected), Toast.LENGTH_SHORT, true);
                    // Display Single Stats (normal and joker)
                } else {

                    // +++ for each of the screen numbers +++
                    for (int i = 0; i < MainActivityFragment.appState.limits.maxNumbers; i++) {
                        // For each slot the clicked id is compared against the number view and its
                        // stats and details views. A filled number toggles its chosen state, while
                        // an empty slot opens the input dialog.
                        if (view.getId() == numberViews.numbers[i].getId()) {
                            if (!numberViews.numbers[i].getText().toString().equals(getString(R.string.numberDefaultNull))) {
                                //change color on user-selection
                                toggleNumber(i, drawIdText.getText().toString(), false);
                            } else {
                                //user-selected number
                                showNumberDialog(i, drawIdText.getText().toString(), false, limitedByStandard.isChecked());
                            }
                        } else if (view.getId() == numberViews.numberStats[i].getId()) {
                            // The stats and details branches make the same history call and differ
                            // only in the last flag, false for stats and true for details; the
                            // slot text is parsed with Integer.parseInt, which is only reached
                            // once the stats or details text is no longer the default.
                            if (!numberViews.numberStats[i].getText().toString().equals(getString(R.string.statsDefaultNull)))
                                new DrawHistoryTask(getActivity(), DRAWS_DATABASE, MainActivityFragment.appState, MainActivityFragment.iabReady, null, rootView).showNumberHistory(Integer.parseInt(numberViews.numbers[i].getText().toString()), numberViews.numberStats[i].getText().toString(), numberViews.numberDetails[i].getText().toString(), false, false);
                            else
                                AppUtils.showToast(getActivity(), getString(R.string.noNumberSelected), Toast.LENGTH_SHORT, true);
                        } else if (view.getId() == numberViews.numberDetails[i].getId()) {
                            if (!numberViews.numberDetails[i].getText().toString().equals(getString(R.string.statsDefaultNull)))
                                new DrawHistoryTask(getActivity(), DRAWS_DATABASE, MainActivityFragment.appState, MainActivityFragment.iabReady, null, rootView).showNumberHistory(Integer.parseInt(numberViews.numbers[i].getText().toString()), numberViews.numberStats[i].getText().toString(), numberViews.numberDetails[i].getText().toString(), false, true);
                            else
                                AppUtils.showToast(getActivity(), getString(R.string.noNumberSelected), Toast.LENGTH_SHORT, true);
                        }
                    }

                    // +++ for each of the screen jokers +++
                    for (int i = 0; i < MainActivityFragment.appState.limits.maxJokers; i++) {
                        // Mirrors the number loop over maxJokers slots with the joker flag set to
                        // true in every call.
                        if (view.getId() == numberViews.jokers[i].getId()) {
                            if (!numberViews.jokers[i].getText().toString().equals(getString(R.string.jokerDefaultNull))) {
                                //change color on user-selection
                                toggleNumber(i, drawIdText.getText().toString(), true);
                            } else {
                                //user-selected number
                                showNumberDialog(i, drawIdText.getText().toString(), true, limitedByStandard.isChecked());
                            }
                        } else if (view.getId() == numberViews.jokerStats[i].getId()) {
                            if (!numberViews.jokerStats[i].getText().toString().equals(getString(R.string.statsDefaultNull)))
                                new DrawHistoryTask(getActivity(), DRAWS_DATABASE, MainActivityFragment.appState, MainActivityFragment.iabReady, null, rootView).showNumberHistory(Integer.parseInt(numberViews.jokers[i].getText().toString()), numberViews.jokerStats[i].getText().toString(), numberViews.jokerDetails[i].getText().toString(), true, false);
                            else
                                AppUtils.showToast(getActivity(), getString(R.string.noNumberSelected), Toast.LENGTH_SHORT, true);
                        } else if (view.getId() == numberViews.jokerDetails[i].getId()) {
                            if (!numberViews.jokerDetails[i].getText().toString().equals(getString(R.string.statsDefaultNull)))
                                new DrawHistoryTask(getActivity(), DRAWS_DATABASE, MainActivityFragment.appState, MainActivityFragment.iabReady, null, rootView).showNumberHistory(Integer.parseInt(numberViews.jokers[i].getText().toString()), numberViews.jokerStats[i].getText().toString(), numberViews.jokerDetails[i].getText().toString(), true, true);
                            else
                                AppUtils.showToast(getActivity(), getString(R.string.noNumberSelected), Toast.LENGTH_SHORT, true);
                        }
                    }

                }
            }
        }
    }

    /**
     * Needs rootView and numberViews already built, and state must be non-null. Limits are written
     * into appState first, so every later helper that receives appState sees the restored counts.
     * Then the chosen state, rejected list and hash, screen views, number texts, archive draw,
     * draw views, options menu and display are restored in that order.
     */
    private void restoreState(Bundle state) {
        // RESTORE CAN ONLY BE CALLED AFTER RootView is initialized!

        // restore state
        MainActivityFragment.appState.limits.maxNumbers = state.getInt("maxNumbersToBundle", MainActivityFragment.appState.limits.maxNumbers);
        MainActivityFragment.appState.limits.maxJokers = state.getInt("maxJokersToBundle", MainActivityFragment.appState.limits.maxJokers);
        // The current chosenState is handed in with the bundle, and whatever the helper returns
        // replaces the field.
        chosenState = GenerateUiHelper.restoreChosenState(chosenState, state);
        // May set rejectedNumbers to null when the bundle lacks the key; startGeneration recreates
        // the list in that case.
        rejectedNumbers = state.getStringArrayList("rejectedGeneratedNumbersStoreToBundle");
        rejectedHashCode = state.getInt("rejectedGeneratedNumbersHASHcodeStoreToBundle");

        // update UI
        GenerateUiHelper.restoreScreen(MainActivityFragment.appState, getActivity(), rootView, numberViews, state, MainActivityFragment.statsChosen);

        refreshNumbers(false, true);

        loadArchiveDraw(state.getString("userArchiveDrawIDToBundle"), "");

        GenerateUiHelper.refreshDrawViews(getActivity(), MainActivityFragment.appState, rootView, numberViews);

        // Asks the activity to rebuild the options menu, which runs onCreateOptionsMenu again with
        // the current saved user level.
        getActivity().invalidateOptionsMenu();

        GenerateUiHelper.refreshDisplay(getActivity(), MainActivityFragment.appState, rootView, numberViews, chosenState, false, true);

    }

    /**
     * Deselecting clears the flag and puts back the default number or joker color. Selecting is
     * delegated to selectNumber, and the flag is set only when that returns true, so a refused
     * selection leaves the state untouched. Both paths end by refreshing the filter text and the
     * display.
     */
    private void toggleNumber(int position, String drawsDate, boolean isJoker) {

        if (isJoker ? chosenState.jokersChosen[position] : chosenState.numbersChosen[position]) {
            if (!isJoker) {
                chosenState.numbersChosen[position] = false;
                numberViews.numbers[position].setTextColor(getResources().getColor(R.color.numbersColor));
            } else {
                chosenState.jokersChosen[position] = false;
                numberViews.jokers[position].setTextColor(getResources().getColor(R.color.jockerColor));
            }
        } else {
            if (GenerateUiHelper.selectNumber(getActivity(),
                    MainActivityFragment.appState, DRAWS_DATABASE, numberViews, isJoker, limitedByStandard.isChecked(), chosenState.numbersChosen, position, drawsDate, isJoker)) {
                if (isJoker) chosenState.jokersChosen[position] = true;
                else chosenState.numbersChosen[position] = true;
            }
        }
        // Refresh number filter text
        refreshNumbers(false, true);
        // Called with (true, false) here, while restore, create and onRefresh pass (false, true).
        GenerateUiHelper.refreshDisplay(getActivity(), MainActivityFragment.appState, rootView, numberViews, chosenState, true, false);
    }

    /**
     * Shows the input dialog for a number or joker
     */
    private void showNumberDialog(final int itemClickIndex, final String drawsDate, final boolean selectedJockerIsClicked, boolean limitedByStandard) {
        // The dialog is not cancelable, so it closes only through its positive button, which
        // dismisses it in both the accepted and the empty or rejected case. The listener is
        // attached before showInputDialog, which receives the same dialog object. Inside the
        // listener the field is reached as GenerateFragment.this.limitedByStandard, because the
        // boolean parameter of the same name hides it.
        final GenerateUiHelper.InputDialog dialog = GenerateUiHelper.createInputDialog(getActivity());
        dialog.builder.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.wordAcceptValueWindowButton), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog11, int id) {
                        // remove keyboard
                        DialogHelper.hideKeyboard(getActivity(), dialog.editText);

                        String input = dialog.editText.getText().toString();
                        if (input.length() > 0) {
                            // Only an accepted, non-empty value starts a follow-up run; the
                            // dialog's own checkbox and the fragment checkbox are both passed in.
                            if (GenerateUiHelper.applyInputValue(getActivity(), MainActivityFragment.appState, DRAWS_DATABASE, rootView, numberViews, MainActivityFragment.statsChosen, dialog.checkBox.isChecked(), GenerateFragment.this.limitedByStandard.isChecked(),
                                    GenerateFragment.this, GenerateFragment.this, GenerateFragment.this, chosenState,
                                    itemClickIndex, drawsDate, selectedJockerIsClicked, input)) {
                                dialog11.dismiss();
                                // generate a new column
                                CriteriaSnapshot snapshot = GenerateUiHelper.buildCriteria(getActivity(), MainActivityFragment.appState, chosenState, numberViews,
                                        ((MainActivityFragment) getActivity()).getNumbersView(), drawIdText, GenerateFragment.this.limitedByStandard, selectedNumbersBox, selectedJokersBox,
                                        excludedNumbersBox, excludedJokersBox, selectedNumbersSeekBar, true, false);
                                // This snapshot is built with the true flag, unlike the FAB and
                                // argument paths, and runs through ColumnsTask rather than
                                // GenerateTask, so it is not kept in generateTask and is not
                                // cancelled by the FAB or onDestroyView.
                                snapshot.generateState = generateState;
                                new GenerateUiHelper.ColumnsTask(getActivity(), MainActivityFragment.appState, DRAWS_DATABASE, rootView, MainActivityFragment.statsChosen, numberViews,
                                        chosenState, GenerateFragment.this, GenerateFragment.this, GenerateFragment.this, GenerateFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, snapshot);

                                // Returning here skips the second dismiss below.
                                return;
                            }
                        }
                        // empty or rejected input
                        dialog11.dismiss();
                    }
                });

        // build input dialog and assigned click listeners
        GenerateUiHelper.showInputDialog(getActivity(), MainActivityFragment.appState, dialog, numberViews, chosenState.numbersChosen, chosenState.jokersChosen, chosenState.numbersExcluded, chosenState.jokersExcluded, itemClickIndex, selectedJockerIsClicked, limitedByStandard);

    }

    /**
     * Shows the info popup for the clicked item
     */
    private boolean showChosenInfo(View clickedItem) {
        // Reads the current criteria from the drawer's DrawSettings into a fresh CriteriaSnapshot
        // and lets ChosenNumberChecker decide whether the clicked id has info to show in the
        // popup. The boolean result lets handleNumberClick fall back to a toast when nothing was
        // shown.
        DrawSelectionDialogs.PopupHandle handle = new DrawHistoryTask(getActivity(), DRAWS_DATABASE, MainActivityFragment.appState, MainActivityFragment.iabReady, null, rootView).build();

        DrawSettings view = ((MainActivityFragment) getActivity()).getNumbersView();

        boolean foundInfo = false;

        CriteriaSnapshot criteria = DrawHelper.readCriteria(view, new CriteriaSnapshot(MainActivityFragment.appState), true);
        if (ChosenNumberChecker.showInfo(getActivity(), MainActivityFragment.appState, handle, clickedItem.getId(), criteria, view, rootView))
            foundInfo = true;

        return foundInfo;
    }

    // #################################################################################################
    // ################################################### OVERRIDES ###################################
    // #################################################################################################
    @Override
    public void onClick(View clickedItem) {
        // Switching on R.id values compiles because they are constants in this app module; ids not
        // listed, and addColumnButton, are handled in default.
        switch (clickedItem.getId()) {
            case R.id.btnDrawIDToStoreCol:
                DrawSelectionDialogs.showDrawIdSelector(getActivity(), DRAWS_DATABASE, MainActivityFragment.appState,
                        (ScrollView) rootView.findViewById(R.id.appMainLayout),
                        (TextView) rootView.findViewById(R.id.txtViewDrawIDToStoreCol),
                        (TextView) rootView.findViewById(R.id.txtViewNextDrawColCount));
                break;
            case R.id.buttonGenerateFab:
                // A second FAB press while a run is pending or running cancels it instead of
                // starting another, so the button works as start and stop.
                if (generateTask != null && (generateTask.getStatus() == AsyncTask.Status.PENDING
                        || generateTask.getStatus() == AsyncTask.Status.RUNNING)) {
                    generateTask.cancel(true);
                    break;
                }
                CriteriaSnapshot snapshot = GenerateUiHelper.buildCriteria(getActivity(), MainActivityFragment.appState, chosenState, numberViews,
                        ((MainActivityFragment) getActivity()).getNumbersView(), drawIdText, limitedByStandard, selectedNumbersBox, selectedJokersBox,
                        excludedNumbersBox, excludedJokersBox, selectedNumbersSeekBar, false, false);
                snapshot.generateState = generateState;
                // The column count is parsed from the countColumnsToGenerate text, so that view
                // must hold digits.
                startGeneration(snapshot, Integer.valueOf(((TextView) rootView.findViewById(R.id.countColumnsToGenerate)).getText().toString()));
                break;
            case R.id.cbLimitedByStandard:
                // Both checkbox toggles pass the shared chosenState and the checkbox fields to the
                // helper, which applies the change.
                GenerateUiHelper.toggleLimitedByStandard(getActivity(), MainActivityFragment.appState, chosenState, numberViews, selectedNumbersBox, limitedByStandard);
                break;
            case R.id.cbUSelectedNumbers:
                GenerateUiHelper.toggleSelectedNumbers(MainActivityFragment.appState, chosenState, selectedNumbersBox, limitedByStandard);
                break;
            case R.id.countColumnsToGenerate:
                DrawSelectionDialogs.showColumnsCountSelector(getActivity(), MainActivityFragment.appState, rootView);
                break;
            case R.id.countGenerate:
                DrawHistoryTask.showGenerateCountSelector(getActivity(), MainActivityFragment.appState,
                        (ScrollView) rootView.findViewById(R.id.appMainLayout),
                        (TextView) rootView.findViewById(R.id.countGenerate),
                        MainActivityFragment.appState.limits.maxNumbers, MainActivityFragment.appState.limits.maxJokers, Integer.valueOf(drawIdText.getText().toString()));
                break;
            case R.id.showHideExtraStatsViewBtn:
                // Each section toggle gets its container id, its arrow image id and a number, 150
                // here and 200 for the filter section.
                GenerateUiHelper.toggleSectionVisibility(rootView, R.id.extraStatsViewConteiner, R.id.showHideExtraStatsViewImg, 150);
                break;
            case R.id.showHideFilterViewBtn:
                GenerateUiHelper.toggleSectionVisibility(rootView, R.id.filtersViewConteiner, R.id.showHideFilterViewImg, 200);
                break;
            case R.id.userChosenExcludedCombinationsContainer:
                // user filter settings
                DrawSelectionDialogs.showExcludedCombinationsDialog(getActivity(), MainActivityFragment.appState, this, chosenState);
                break;
            default:
                // A short press saves the current slots under the single draw id shown in
                // txtViewDrawIDToStoreCol; every slot is copied, including those still showing the
                // empty default text.
                if (clickedItem.getId() == R.id.addColumnButton) {
                    // Add Values to Database and update records count
                    // show animation
                    ((TextView) rootView.findViewById(R.id.txtViewNextDrawColPlusIcon)).startAnimation(shrinkExpandAnim2);
                    ((TextView) rootView.findViewById(R.id.txtViewNextDrawColCount)).startAnimation(shrinkExpandAnim);
                    // setup data and store them
                    int[] drawIdArray = new int[1];
                    drawIdArray[0] = Integer.valueOf(
                            ((TextView) rootView.findViewById(R.id.txtViewDrawIDToStoreCol)).getText().toString()
                    );
                    String[] numberToStoreCol = new String[MainActivityFragment.appState.limits.maxNumbers];
                    for (int i = 0; i < MainActivityFragment.appState.limits.maxNumbers; i++)
                        numberToStoreCol[i] = numberViews.numbers[i].getText().toString();
                    String[] jokersToStoreCol = new String[MainActivityFragment.appState.limits.maxJokers];
                    for (int i = 0; i < MainActivityFragment.appState.limits.maxJokers; i++)
                        jokersToStoreCol[i] = numberViews.jokers[i].getText().toString();
                    storeDraws(drawIdArray, numberToStoreCol, jokersToStoreCol);
                } else {
                    // Display numbers from clicked Buttons
                    if (clickedItem.getId() == R.id.userChosenNumbersInfo || clickedItem.getId() == R.id.userChosenJokersInfo) {
                        // Details are shown only when at least one info view is enabled and at
                        // least one details text is non-empty.
                        if ((((TextView) rootView.findViewById(R.id.userChosenNumbersInfo)).isEnabled() || ((TextView) rootView.findViewById(R.id.userChosenJokersInfo)).isEnabled())
                                && (((TextView) rootView.findViewById(R.id.userChosenNumbersDetails)).getText().toString().length() > 0 || ((TextView) rootView.findViewById(R.id.userChosenJokersDetails)).getText().toString().length() > 0)) {
                            GenerateUiHelper.showChosenDetails(MainActivityFragment.appState, rootView);
                        }
                    } else {

                        Animation myAnim;
                        TextView theTextAnim;

                        // Stats and details views animate themselves with the smaller animation.
                        // Other views use findAnimatedView, and if it returns null the two
                        // container ids are mapped to their labels, with the clicked view itself
                        // as the last fallback.
                        if (DialogHelper.containsViewId(numberViews.jokerStats, clickedItem.getId())
                                || DialogHelper.containsViewId(numberViews.jokerDetails, clickedItem.getId())
                                || DialogHelper.containsViewId(numberViews.numberStats, clickedItem.getId())
                                || DialogHelper.containsViewId(numberViews.numberDetails, clickedItem.getId())) {
                            // Load the other shrink animation
                            myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_anim_shrink_expand_min2);

                            theTextAnim = (TextView) clickedItem;

                        } else {
                            // Το μεγαλύτερο μέρος των animations
                            // Load the shrink animations
                            myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_anim_shrink_expand_min);

                            // AnimationUtils.loadAnimation builds a new Animation each call, so
                            // the listener set below belongs to this click only.
                            theTextAnim = GenerateUiHelper.findAnimatedView(clickedItem, rootView, myAnim);

                            if (theTextAnim == null) {
                                if (clickedItem.getId() == R.id.btnUserColumnJokerHistoryMainContainer)
                                    theTextAnim = (TextView) rootView.findViewById(R.id.btnUserColumnJokerHistoryMain);
                                else if (clickedItem.getId() == R.id.btnViewUserColumnNumbersHistoryMainArchiveContainer)
                                    theTextAnim = (TextView) rootView.findViewById(R.id.txtViewUserColumnNumbersHistoryMainUserArchive);
                                else theTextAnim = (TextView) clickedItem;
                            }

                        }

                        // The click's actual work runs when the animation ends: the custom-stats
                        // title opens the custom filter dialog and every other view goes through
                        // handleNumberClick.
                        myAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (clickedItem.getId() == R.id.txtViewuseCustomFromStatsTitle) {
                                    FilterState.showCustomFilters(getActivity(), MainActivityFragment.appState, GenerateFragment.this, chosenState, null, null);
                                } else {
                                    handleNumberClick(clickedItem);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                        });


                        // start Animations on the apropriate views
                        theTextAnim.startAnimation(myAnim);
                    }
                }
                break;
        }
    }

    /**
     * Always returns true, which consumes the long press so Android does not also deliver a click
     * for it. The combination search is tried first with the long-press flag.
     */
    @Override
    public boolean onLongClick(View clickedItem) {

        // if active the user can select specific combinations to search
        if (GenerateUiHelper.handleCombinationSearch(getActivity(), MainActivityFragment.appState,
                DRAWS_DATABASE, rootView, MainActivityFragment.getDrawerItems(),
                MainActivityFragment.getDrawerList(), clickedItem.getId(), true))
            return true;


        // Stops the scan at the first slot whose id matches, and decides whether jokers are
        // scanned and whether the info popup is the fallback.
        boolean numberFound = false;
        // Χειρισμός παρατεταμένου πατήματος για εμφάνιση διαλόγου
        // διαφορετικά, εντοπισμός του αριθμού και εμφάνιση παραθύρου διαλόγου
        // add new column button
        if (clickedItem.getId() == R.id.addColumnButton) {
            // show window
            String[] numberToStoreCol = new String[MainActivityFragment.appState.limits.maxNumbers];
            for (int i = 0; i < MainActivityFragment.appState.limits.maxNumbers; i++)
                numberToStoreCol[i] = numberViews.numbers[i].getText().toString();
            String[] jokerToStoreCol = new String[MainActivityFragment.appState.limits.maxJokers];
            for (int i = 0; i < MainActivityFragment.appState.limits.maxJokers; i++)
                jokerToStoreCol[i] = numberViews.jokers[i].getText().toString();
            // The draw id text is parsed as the first draw of a consecutive run to save, whose
            // length is chosen in the popup.
            showStoreDrawsDialog(getActivity(),
                    (ScrollView) rootView.findViewById(R.id.appMainLayout),
                    (TextView) rootView.findViewById(R.id.txtViewNextDrawColCount),
                    Integer.valueOf(((TextView) rootView.findViewById(R.id.txtViewDrawIDToStoreCol)).getText().toString()),
                    numberToStoreCol, jokerToStoreCol);
            return true;
        } else if (clickedItem.getId() == R.id.userChosenExcludedCombinationsContainer) {
            // user filter settings
            GenerateUiHelper.editExcludedCombinations(getActivity(), chosenState, drawIdText.getText().toString(), this);
            return true;
        } else {
            // display popup window for the clicked number (normal or joker)
            // find the clicked numbers id and show the input dialog
            for (int i = 0; i < MainActivityFragment.appState.limits.maxNumbers; i++)
                if (!numberFound && clickedItem.getId() == numberViews.numbers[i].getId()) {
                    showNumberDialog(i, drawIdText.getText().toString(), false, limitedByStandard.isChecked());
                    numberFound = true;
                }
            // jokers
            if (!numberFound)
                for (int i = 0; i < MainActivityFragment.appState.limits.maxJokers; i++)
                    if (!numberFound && clickedItem.getId() == numberViews.jokers[i].getId()) {
                        showNumberDialog(i, drawIdText.getText().toString(), true, limitedByStandard.isChecked());
                        numberFound = true;
                    }
            // Neither a number nor a joker matched, so the id is offered to the info checker; its
            // result is ignored here.
            if (!numberFound) showChosenInfo(clickedItem);
        }
        return true;
    }

    /**
     * Runs after onCreateView, so the restored views already exist; the bundle under
     * "SCREEN_GENERATE" is the one onSaveInstanceState stored.
     */
    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        if (savedState != null)
            restoreState(savedState.getBundle("SCREEN_GENERATE"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menuOptions, MenuInflater menuInflater) {

        // check if fragment attached correctly into the MainActivity
        int userLevel = 1;
        // getActivity returns null while the fragment is detached, making getPreferences fail; the
        // error is logged and userLevel stays at 1, so the purchase item is shown.
        try {
            userLevel = AppUtils.getPreferences(getActivity()).getInt("savedUserLevel", 1);
        } catch (NullPointerException e) {
            AppUtils.logError("Fragment onCreateOptionsMenu", e.toString());
        }

        menuInflater.inflate(R.menu.actionbar_purchase, menuOptions);

        // Levels below 4 get a custom purchase action view wired to purchaseClickListener, and
        // level 4 and above hide the item.
        if (userLevel < 4) {
            MenuItem item = menuOptions.findItem(R.id.actionBar_purchase_choise);
            View purchaseView = GenerateUiHelper.createPurchaseView(getActivity(), item, userLevel);
            purchaseView.setOnClickListener(purchaseClickListener);
        } else {
            // hide purchase menu item
            menuOptions.findItem(R.id.actionBar_purchase_choise).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            // Only the filters drawer item is handled here; everything else goes to the superclass
            // and its result is returned.
            case R.id.actionBar_filters_drawer:
                ((MainActivityFragment) getActivity()).toggleDrawers();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;

    }

    @Override
    public void onDestroyView() {

        // The running task holds rootView and numberViews of this view, so it is cancelled before
        // the view goes away.
        if (generateTask != null && (generateTask.getStatus() == AsyncTask.Status.PENDING
                || generateTask.getStatus() == AsyncTask.Status.RUNNING)) {
            generateTask.cancel(true);
        }

        // A bundle already written by onSaveInstanceState is kept as is; otherwise the screen is
        // captured now. If rootView is null the activity's content view is used instead.
        // onCreateView consumes this field and sets it back to null.
        if (savedScreenState == null)
            savedScreenState = GenerateUiHelper.saveScreenState(getActivity(), MainActivityFragment.appState,
                    rootView == null ? ((MainActivityFragment) getActivity()).getContentView() : rootView,
                    numberViews, MainActivityFragment.statsChosen, chosenState, rejectedNumbers,
                    rejectedHashCode);

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Sized from the display slot counts in appState, and possibly replaced later by
        // restoreState or by readArguments.
        chosenState = new GenerateUiHelper.ChosenState(MainActivityFragment.appState.display.numberSlots, MainActivityFragment.appState.display.jokerSlots);

        ((MainActivityFragment) getActivity()).showNavHelp(0, false);

        // Without this the framework would not call onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);
        // create main fragment GUI
        rootView = inflater.inflate(R.layout.generate_main_container_ver_1b, container, false);
        ((MainActivityFragment) getActivity()).setMainActivityFragmentView(rootView);

        // Inicialize Generating parameters
        generateState = new GenerateState();

        // Reset hot/cold Numbers
        GenerateUiHelper.resetHotColdNumbers(getActivity(), MainActivityFragment.appState, DRAWS_DATABASE, rootView,
                ((MainActivityFragment) getActivity()).getAsCallback(), MainActivityFragment.statsChosen);

        // open or create and populate user database
        DrawHelper.openDrawsDatabase(getActivity(), MainActivityFragment.appState, DRAWS_DATABASE, MainActivityFragment.getDrawerItems(),
                MainActivityFragment.getDrawerList(), "", "");
        // Loads after the database is opened, with empty id and count.
        loadArchiveDraw("", "");

        // +++ collect the TextViews of screen numbers +++
        numberViews = new NumberViewHolder(MainActivityFragment.appState, getActivity(), rootView);

        /* Configure seek bar for selection of numbers to find in search */
        selectedNumbersSeekBar = new SeekBarConfigurator()
                .configure((SeekBar) rootView.findViewById(R.id.sbSelectedNumbersToFind),
                        (TextView) rootView.findViewById(R.id.txtViewSelectedNumbersToFind),
                        null, MainActivityFragment.appState.limits.maxNumbers, -1, getString(R.string.selectedNumbersToFind), null);

        // reset results limit to numbers
        limitedByStandard = (CheckBox) rootView.findViewById(R.id.cbLimitedByStandard);

        // Filter checkboxes
        selectedNumbersBox = CheckBoxFactory.styleCheckBox(getActivity(), (CheckBox) rootView.findViewById(R.id.cbUSelectedNumbers), getResources().getColor(R.color.numbersColor));
        // The joker box uses the joker color, while both excluded boxes use plain green.
        selectedJokersBox = CheckBoxFactory.styleCheckBox(getActivity(), (CheckBox) rootView.findViewById(R.id.cbUSelectedJokers), getResources().getColor(R.color.jockerColor));
        excludedNumbersBox = CheckBoxFactory.styleCheckBox(getActivity(), (CheckBox) rootView.findViewById(R.id.cbSelectedExcludedNumbers), Color.GREEN);
        excludedJokersBox = CheckBoxFactory.styleCheckBox(getActivity(), (CheckBox) rootView.findViewById(R.id.cbSelectedExcludedJokers), Color.GREEN);

        // toggle checkboxes listeners to refresh values on check
        GenerateUiHelper.setCheckBoxListeners(rootView, this, limitedByStandard, selectedNumbersBox, selectedJokersBox, excludedNumbersBox, excludedJokersBox);

        // get draw id text view
        drawIdText = GenerateUiHelper.initDrawViews(rootView, this, this).drawIdView;
        // initialize buttons and other view elements
        setupButtons();

        // create purchase button click listener
        purchaseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawSelectionDialogs.showPurchaseDialog(getActivity(),
                        ((MainActivityFragment) getActivity()).getAsCallback(),
                        MainActivityFragment.purchaseFlag, MainActivityFragment.iabReady,
                        null, AppUtils.getPreferences(getActivity()).getInt("savedUserLevel", 1), rootView);
            }
        };

        // Load the shrink expand animations
        shrinkExpandAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_anim_shrink_expand);
        // Kept static and reloaded on each onCreateView; addColumnButton plays them on the plus
        // icon and on the count text.
        shrinkExpandAnim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.button_anim_shrink_expand2);

        // 1 when the screen starts without saved state or arguments
        int maxJokers = 0;
        // A bundle kept from onDestroyView or onSaveInstanceState is restored once and cleared so
        // a later view creation does not apply it again; otherwise the draw views are refreshed
        // and maxJokers becomes 1.
        if (savedScreenState != null) {
            restoreState(savedScreenState);
            savedScreenState = null;
        } else {
            GenerateUiHelper.refreshDrawViews(getActivity(), MainActivityFragment.appState, rootView, numberViews);
            ++maxJokers;
        }

        // observe change to numbers count for colors display
        new SelectionWatcher(getActivity(), rootView, MainActivityFragment.statsChosen, MainActivityFragment.appState.limits.maxNumbers, MainActivityFragment.appState);
        // Filters are refreshed only when the activity reports no task running.
        if (!((MainActivityFragment) getActivity()).isTaskRunning())
            ((MainActivityFragment) getActivity()).refreshFilters(false, false);

        // Generate new (bundle - user request)
        if (this.getArguments() != null) {
            // Arguments replace the chosen state and start a generation at once, using the column
            // count shown on screen.
            chosenState = GenerateUiHelper.readArguments(getActivity(), MainActivityFragment.appState, this.getArguments(), numberViews, selectedNumbersSeekBar);
            GenerateUiHelper.refreshDisplay(getActivity(), MainActivityFragment.appState, rootView, numberViews, chosenState, false, true);
            // generate a new column with values passed as arguments
            CriteriaSnapshot snapshot = GenerateUiHelper.buildCriteria(getActivity(), MainActivityFragment.appState, chosenState, numberViews,
                    ((MainActivityFragment) getActivity()).getNumbersView(), drawIdText, limitedByStandard,
                    selectedNumbersBox, selectedJokersBox, excludedNumbersBox, excludedJokersBox, selectedNumbersSeekBar, false, false);
            snapshot.generateState = generateState;
            startGeneration(snapshot,
                    Integer.valueOf(((TextView) rootView.findViewById(R.id.countColumnsToGenerate)).getText().toString()));
            // Clearing the arguments keeps a later view creation from running the same generation
            // again.
            this.setArguments(null);
            // Set back to 0 so the user level messages below receive null instead of
            // purchaseClickListener when the screen was opened with arguments.
            maxJokers = 0;
        } else {
            // refresh loaded state and set filters values
            refreshNumbers(false, true);
            GenerateUiHelper.refreshDisplay(getActivity(), MainActivityFragment.appState, rootView, numberViews, chosenState, false, true);
        }

        // Check if the "Extra Stats" Row-View is Enabled
        GenerateUiHelper.setupExtraStatsView(rootView,
                MainActivityFragment.appState.display.extraViewId, View.GONE,
                MainActivityFragment.appState.display.extraViewHeight);

        // The number details show from level 3 on.
        GenerateUiHelper.setNumbersInfoVisibility(rootView, MainActivityFragment.appState.display.numbersInfo,
                View.GONE, MainActivityFragment.appState.display.jokersInfo);

        // Check and create if needed the advertisement
        AppStateBuilder.bindView(MainActivityFragment.appState, MainActivityFragment.adController,
                rootView, Gravity.NO_GRAVITY);

        //update user level messages
        GenerateUiHelper.updateUserLevelMessages(getActivity(), rootView, MainActivityFragment.appState,
                maxJokers == 1 ? purchaseClickListener : null, Color.DKGRAY,
                AppUtils.getPreferences(getActivity()).getInt("hotColdNoOfDraws", 20));

        // The helper calls above have already registered this view with the activity through
        // setMainActivityFragmentView.
        return rootView;
    }

    /**
     * Callback hook with the same refresh flags as restore and create.
     */
    @Override
    public void onRefresh() {
        // force refresh display
        GenerateUiHelper.refreshDisplay(getActivity(), MainActivityFragment.appState, rootView, numberViews, chosenState, false, true);
    }

    @Override
    public void onStateUpdated(GenerateUiHelper.ChosenState newState, boolean forceRefresh) {
        // Always replaces the field; forceRefresh then applies the whole state to the screen,
        // while a plain update only moves the seek bar.
        chosenState = newState;
        if (forceRefresh)
            GenerateUiHelper.applyChosenState(getActivity(), chosenState, drawIdText.getText().toString());
        else
            GenerateUiHelper.updateSeekBar(MainActivityFragment.appState, selectedNumbersSeekBar, newState);
    }

    /**
     * Returns the live field, not a copy, so helpers read and change the fragment's own selection
     * arrays.
     */
    @Override
    public GenerateUiHelper.ChosenState getState() {
        return chosenState;
    }

    /**
     * Returns the live list used for the current criteria hash; it is null until the first
     * generation or a restore that supplies it.
     */
    @Override
    public ArrayList<String> getRejectedNumbers() {
        return rejectedNumbers;
    }

    /**************************************************************************************
     * This Fragment state (user selection) is saved to Bundle
     * *************************************************************************************
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save current state
        savedScreenState = GenerateUiHelper.saveScreenState(getActivity(), MainActivityFragment.appState,
                rootView == null ? ((MainActivityFragment) getActivity()).getContentView() : rootView,
                numberViews, MainActivityFragment.statsChosen, chosenState, rejectedNumbers,
                rejectedHashCode);
        // Stored under "SCREEN_GENERATE", the key onActivityCreated reads; the same bundle stays
        // in savedScreenState so onDestroyView does not capture the screen a second time.
        outState.putBundle("SCREEN_GENERATE", savedScreenState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Sets the tracker screen name to main activity screen
        super.onStart();
        // super.onStart runs before the screen name is set on the activity.
        MainActivityFragment.setScreenName(getActivity(), getResources().getString(R.string.screenMain));
    }

    /**
     * The popup's range starts at 2 and ends at multipleDrawsMax, and it opens at the count last
     * saved in preferences, 0 when none was saved. Saving writes the seek bar progress back to
     * preferences and stores the numbers under progress plus 2 consecutive draw ids starting at
     * initialDraw.
     */
    public void showStoreDrawsDialog(Context context, ScrollView mainLayoutView,
                                     TextView textView, int initialDraw,
                                     String[] numbersToStore, String[] jokersToStore) {
        // seek bar position is saved to preference file for later access
        final SharedPreferences prefs = AppUtils.getPreferences(context);
        // show dialog
        final DrawSelectionDialogs.PopupHandle handle = DrawSelectionDialogs.showMultipleDrawsPopup(
                context, mainLayoutView, textView,
                2, MainActivityFragment.appState.display.multipleDrawsMax,
                prefs.getInt("userArciveMultipleDrawsStoredCount", 0));

        // find seekbar position
        final SeekBar seekBar = (SeekBar) handle.popupView.findViewById(R.id.sbUserArciveMultipleDraws);
        // show draws to store window
        ((Button) handle.popupView.findViewById(R.id.saveUserArciveMultipleDrawsCount)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // store selected multiple draws count
                        prefs.edit().putInt("userArciveMultipleDrawsStoredCount", seekBar.getProgress()).apply();
                        // store all selected draws
                        int[] multipleStoreDrawsArray = new int[seekBar.getProgress() + 2];
                        // For example, progress 3 with initialDraw 1200 gives the five ids 1200,
                        // 1201, 1202, 1203 and 1204.
                        for (int i = 0; i < multipleStoreDrawsArray.length; i++)
                            multipleStoreDrawsArray[i] = initialDraw + i;

                        // Goes through storeDraws, which releases the fragment's database handle
                        // first, and then the popup is dismissed.
                        storeDraws(multipleStoreDrawsArray, numbersToStore, jokersToStore);
                        handle.dialog.dismiss();
                    }
                }
        );
    }

    /**
     * The helper runs while appState still holds the old limits and gets the new ones as
     * arguments; appState is updated only after it returns, so later calls see the new counts.
     */
    public void setLimits(int maxNumbers, int maxJokers) {
        GenerateUiHelper.updateLimits(getActivity(), rootView, MainActivityFragment.appState, numberViews, selectedNumbersSeekBar, maxNumbers, maxJokers, this, this, MainActivityFragment.statsChosen);
        MainActivityFragment.appState.limits.maxNumbers = maxNumbers;
        MainActivityFragment.appState.limits.maxJokers = maxJokers;
    }


}
