package com.jallevo.uzsharqona;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallevo.educatednumbers.AppState;
import com.jallevo.educatednumbers.DrawSelectionDialogs;
import com.jallevo.educatednumbers.GenerateUiHelper;

import java.util.Map;

/** Shows the history of numbers, columns and jokers in the draws, and stores draws. */
public class DrawHistoryTask {
    public DrawHistoryTask(Context context, String dbName, AppState appState, boolean iabReady, View progressView, View rootView) {
        // GAP
    }

    public DrawSelectionDialogs.PopupHandle build() {
        // GAP
        return null;
    }

    public DrawSelectionDialogs.StatsDialog createNumberStatsDialog(int number, String numberData, int count, boolean isJoker, boolean statsChosen) {
        // GAP
        return null;
    }

    public void saveDraw(Map<Integer, String> selected, String drawId, String date, String error, String magnitude, boolean userProvidedDraw) {
        // GAP
    }

    public void showColumnHistory(Map<Integer, String> userColumn, String columnText, String drawId, String fromDate, String toDate, boolean userArchive) {
        // GAP
    }

    public static void showGenerateCountSelector(Activity activity, AppState appState, ScrollView mainLayout, TextView countText, int maxNumbers, int maxJokers, Integer drawId) {
        // GAP
    }

    public void showJokerHistory(Map<Integer, String> userColumn, String columnText, String drawId, String fromDate, String toDate) {
        // GAP
    }

    public void showLookupHistory(String drawId, GenerateUiHelper.LookupResult lookup) {
        // GAP
    }

    public void showNumberHistory(int number, String statsText, String detailsText, boolean isJoker, boolean userArchive) {
        // GAP
    }

    public void showSelectedNumbersHistory(Map<Integer, String> selectedNumbers, String columnText, String drawId, String fromDate, String toDate, boolean userArchive) {
        // GAP
    }
}
