package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

/** Dialogs for draw selection, counts, searches and purchases. */
public class DrawSelectionDialogs {
    public static boolean searchDraws(Activity activity, AppState appState, String dbName, String serverUrl, String drawId, Map<Integer, String> userColumn, String columnText, String searchText, boolean statsChosen, ArrayList<DrawerItem> drawerItems, ListView drawerList, boolean deviceRegistered, String fromDate, String toDate, int limit, String filter, int viewId, GenerateCallback callback) {
        // GAP
        return false;
    }

    public static void showColumnNumberCountDialog(Activity activity, AppState appState, View rootView, StatsFragmentCallback callback, NumbersStatsHelper.NumberStatsRow[] numberStats, FilterState.FilterSelection filterSelection) {
        // GAP
    }

    public static void showColumnsCountSelector(Activity activity, AppState appState, View rootView) {
        // GAP
    }

    public static void showDrawIdSelector(Activity activity, String dbName, AppState appState, ScrollView mainLayout, TextView drawIdText, TextView countText) {
        // GAP
    }

    public static void showExcludedCombinationsDialog(Activity activity, AppState appState, GenerateCallback callback, GenerateUiHelper.ChosenState chosenState) {
        // GAP
    }

    public static DrawSelectionDialogs.PopupHandle showMultipleDrawsPopup(Context context, ScrollView mainLayout, TextView textView, int minDraws, int maxDraws, int storedCount) {
        // GAP
        return null;
    }

    public static void showPurchaseDialog(Activity activity, MainCallbacks callbacks, boolean purchaseFlag, boolean iabReady, String productId, int userLevel, View anchorView) {
        // GAP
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
