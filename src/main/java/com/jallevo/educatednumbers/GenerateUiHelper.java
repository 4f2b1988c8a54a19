package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

/** Helpers of the home (generate) screen. */
public class GenerateUiHelper {
    public static void applyChosenState(Activity activity, GenerateUiHelper.ChosenState chosenState, String drawId) {
        // GAP
    }

    public static boolean applyInputValue(Activity activity, AppState appState, String dbName, View rootView, NumberViewHolder numberViews, boolean statsChosen, boolean checkBoxChecked, boolean limitedByStandard, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, GenerateCallback callback, GenerateUiHelper.ChosenState chosenState, int itemClickIndex, String drawsDate, boolean selectedJockerIsClicked, String input) {
        // GAP
        return false;
    }

    public static CriteriaSnapshot buildCriteria(Activity activity, AppState appState, GenerateUiHelper.ChosenState chosenState, NumberViewHolder numberViews, NumbersViewHolder numbersView, TextView drawIdText, CheckBox limitedByStandard, CheckBox selectedNumbersBox, CheckBox selectedJokersBox, CheckBox excludedNumbersBox, CheckBox excludedJokersBox, SeekBar selectedNumbersSeekBar, boolean fromInput, boolean silent) {
        // GAP
        return null;
    }

    public static GenerateUiHelper.InputDialog createInputDialog(Activity activity) {
        // GAP
        return null;
    }

    public static View createPurchaseView(Activity activity, MenuItem item, int userLevel) {
        // GAP
        return null;
    }

    public static void editExcludedCombinations(Activity activity, GenerateUiHelper.ChosenState chosenState, String drawId, GenerateCallback callback) {
        // GAP
    }

    public static TextView findAnimatedView(View clickedView, View rootView, Animation animation) {
        // GAP
        return null;
    }

    public static boolean handleCombinationSearch(Activity activity, AppState appState, String dbName, View rootView, ArrayList<DrawerItem> drawerItems, ListView drawerList, int viewId, boolean longClick) {
        // GAP
        return false;
    }

    public static GenerateUiHelper.DrawViews initDrawViews(View rootView, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        // GAP
        return null;
    }

    public static boolean isStatsSearchEnabled(View rootView) {
        // GAP
        return false;
    }

    public static void loadArchiveDraw(Activity activity, AppState appState, String dbName, SQLiteDatabase database, View rootView, String archiveDrawId, String archiveDrawCount) {
        // GAP
    }

    public static GenerateUiHelper.LookupResult lookupClickedText(View rootView, Activity activity, View clickedView, AppState appState) {
        // GAP
        return null;
    }

    public static GenerateUiHelper.ChosenState readArguments(Activity activity, AppState appState, Bundle arguments, NumberViewHolder numberViews, SeekBar selectedNumbersSeekBar) {
        // GAP
        return null;
    }

    public static void refreshDisplay(Activity activity, AppState appState, View rootView, NumberViewHolder numberViews, GenerateUiHelper.ChosenState chosenState, boolean refreshNumbers, boolean refreshFilters) {
        // GAP
    }

    public static void refreshDrawViews(Activity activity, AppState appState, View rootView, NumberViewHolder numberViews) {
        // GAP
    }

    public static void refreshGenerateView(Activity activity, AppState appState, String dbName, View homeView, MainCallbacks callbacks, boolean statsChosen) {
        // GAP
    }

    public static void refreshNumbers(boolean refreshChosenNumbersFilters, boolean refreshFiltersView, AppState appState, View rootView, NumberViewHolder numberViews, String numberPlaceholder, String jokerPlaceholder, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        // GAP
    }

    public static void resetHotColdNumbers(Activity activity, AppState appState, String dbName, View rootView, MainCallbacks callbacks, boolean statsChosen) {
        // GAP
    }

    public static GenerateUiHelper.ChosenState restoreChosenState(GenerateUiHelper.ChosenState chosenState, Bundle state) {
        // GAP
        return null;
    }

    public static void restoreScreen(AppState appState, Activity activity, View rootView, NumberViewHolder numberViews, Bundle state, boolean statsChosen) {
        // GAP
    }

    public static Bundle saveScreenState(Activity activity, AppState appState, View rootView, NumberViewHolder numberViews, boolean statsChosen, GenerateUiHelper.ChosenState chosenState, ArrayList<String> rejectedNumbers, int rejectedHashCode) {
        // GAP
        return null;
    }

    public static boolean selectNumber(Activity activity, AppState appState, String dbName, NumberViewHolder numberViews, boolean isJoker, boolean limitedByStandard, boolean[] chosen, int position, String drawsDate, boolean jokerClicked) {
        // GAP
        return false;
    }

    public static void setCheckBoxListeners(View rootView, View.OnClickListener clickListener, CheckBox limitedByStandard, CheckBox selectedNumbersBox, CheckBox selectedJokersBox, CheckBox excludedNumbersBox, CheckBox excludedJokersBox) {
        // GAP
    }

    public static void setNumbersInfoVisibility(View view, ArrayList<Integer> numbersInfo, int visibility, ArrayList<Integer> jokersInfo) {
        // GAP
    }

    public static void setupButtons(Activity activity, AppState appState, boolean statsChosen, GenerateUiHelper.ChosenState chosenState, View rootView, NumberViewHolder numberViews, View.OnClickListener clickListener, View.OnClickListener fetchListener, View.OnLongClickListener longClickListener, GenerateCallback callback) {
        // GAP
    }

    public static void setupExtraStatsView(View rootView, int viewId, int visibility, int height) {
        // GAP
    }

    public static void showChosenDetails(AppState appState, View rootView) {
        // GAP
    }

    public static void showInputDialog(Activity activity, AppState appState, GenerateUiHelper.InputDialog dialog, NumberViewHolder numberViews, boolean[] numbersChosen, boolean[] jokersChosen, boolean[] numbersExcluded, boolean[] jokersExcluded, int itemClickIndex, boolean selectedJockerIsClicked, boolean limitedByStandard) {
        // GAP
    }

    public static void storeDraws(Activity activity, AppState appState, String dbName, String serverUrl, boolean deviceRegistered, ArrayList<DrawerItem> drawerItems, ListView drawerList, View rootView, NumberViewHolder numberViews, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, int[] scrapeDrawsIds, String[] numbers, String[] jokersForStoreDraw) {
        // GAP
    }

    public static void toggleLimitedByStandard(Activity activity, AppState appState, GenerateUiHelper.ChosenState chosenState, NumberViewHolder numberViews, CheckBox selectedNumbersBox, CheckBox limitedByStandard) {
        // GAP
    }

    public static void toggleSectionVisibility(View rootView, int containerId, int iconId, int duration) {
        // GAP
    }

    public static void toggleSelectedNumbers(AppState appState, GenerateUiHelper.ChosenState chosenState, CheckBox selectedNumbersBox, CheckBox limitedByStandard) {
        // GAP
    }

    public static void updateLimits(Activity activity, View rootView, AppState appState, NumberViewHolder numberViews, SeekBar selectedNumbersSeekBar, int maxNumbers, int maxJokers, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, boolean statsChosen) {
        // GAP
    }

    public static void updateSeekBar(AppState appState, SeekBar selectedNumbersSeekBar, GenerateUiHelper.ChosenState newState) {
        // GAP
    }

    public static void updateUserLevelMessages(Activity activity, View rootView, AppState appState, View.OnClickListener purchaseListener, int color, int hotColdDraws) {
        // GAP
    }

    /** The chosen and excluded numbers and jokers of the home screen. */
    public static class ChosenState {
        public boolean[] jokersChosen;
        public boolean[] jokersExcluded;
        public boolean[] numbersChosen;
        public boolean[] numbersExcluded;

        public ChosenState(int numberSlots, int jokerSlots) {
            // GAP
        }
    }

    /** Builds a column from a number entered by hand in the background. */
    public static class ColumnsTask extends AsyncTask<CriteriaSnapshot, Void, Void> {
        public ColumnsTask(Activity activity, AppState appState, String dbName, View rootView, boolean statsChosen, NumberViewHolder numberViews, GenerateUiHelper.ChosenState chosenState, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, GenerateCallback callback, Fragment fragment) {
            // GAP
        }

        @Override
        protected Void doInBackground(CriteriaSnapshot... params) {
            // GAP
            return null;
        }
    }

    /** The draw views of the home screen. */
    public static class DrawViews {
        public TextView drawIdView;
    }

    /** Generates columns in the background. */
    public static class GenerateTask extends AsyncTask<CriteriaSnapshot, Void, Void> {
        public GenerateTask(Activity activity, AppState appState, String dbName, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, GenerateCallback callback, Fragment fragment, View rootView, NumberViewHolder numberViews, int[] tierColors, AdController adController, boolean statsChosen, int columns) {
            // GAP
        }

        @Override
        protected Void doInBackground(CriteriaSnapshot... params) {
            // GAP
            return null;
        }
    }

    /** The number input dialog and its views. */
    public static class InputDialog {
        public AlertDialog.Builder builder;
        public CheckBox checkBox;
        public EditText editText;
    }

    /** The text and information of a clicked cell. */
    public static class LookupResult {
        public Object info;
        public String value;
    }
}
