package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.List;

/** Custom filters taken from the statistics. */
public class FilterState {
    /** Shows the custom filters: the numbers and jokers given, or where to mark them when none are given. */
    public static void showCustomFilters(Activity activity, AppState appState, GenerateCallback callback, GenerateUiHelper.ChosenState chosenState, String numbersText, String jokersText) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.customFiltersTitle)
                .setMessage(numbersText == null && jokersText == null ? activity.getString(R.string.customFiltersNone)
                        : activity.getString(R.string.customFiltersMarked, numbersText == null ? "" : numbersText, jokersText == null ? "" : jokersText))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** The selected, standard and excluded numbers and jokers. */
    public static class FilterSelection {
        public List<Integer> excludedJokers;
        public List<Integer> excludedNumbers;
        public List<Integer> selectedJokers;
        public List<Integer> selectedNumbers;
        public List<Integer> standardJokers;
        public List<Integer> standardNumbers;
    }
}
