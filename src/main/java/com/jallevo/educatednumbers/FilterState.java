/*
 * Shows in one dialog the numbers and jokers marked on the number statistics screen, read from the
 * preferences through NumbersStatsHelper, or a hint text when none are marked. FilterSelection
 * holds those six lists.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.List;

/** Custom filters taken from the statistics. */
public class FilterState {
    /** Shows the custom filters: the numbers and jokers marked on the number statistics screen, or where to mark them. */
    public static void showCustomFilters(Activity activity, AppState appState, GenerateCallback callback, GenerateUiHelper.ChosenState chosenState, String numbersText, String jokersText) {
        FilterSelection marks = NumbersStatsHelper.loadFilterSelection(appState, AppUtils.getPreferences(activity));
        // The lists are in the order of the arguments of customFiltersMarked, and the cast passes
        // them as six separate format arguments rather than as one.
        List<?>[] lists = {marks.selectedNumbers, marks.standardNumbers, marks.excludedNumbers, marks.selectedJokers, marks.standardJokers, marks.excludedJokers};
        // none stays true only when every one of the six lists is empty.
        boolean none = true;
        for (List<?> list : lists)
            none &= list.isEmpty();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.customFiltersTitle)
                .setMessage(none ? activity.getString(R.string.customFiltersNone) : activity.getString(R.string.customFiltersMarked, (Object[]) lists))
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
