package com.jallevo.educatednumbers;

import android.app.Activity;

import java.util.List;

/** Custom filters taken from the statistics. */
public class FilterState {
    public static void showCustomFilters(Activity activity, AppState appState, GenerateCallback callback, GenerateUiHelper.ChosenState chosenState, String numbersText, String jokersText) {
        // GAP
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
