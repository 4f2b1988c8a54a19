/*
 * Callbacks the number statistics screen exposes for reloading its list, showing combinations,
 * toggling the order and applying a filter selection.
 */
package com.jallevo.educatednumbers;

/** Callbacks of the number statistics screen. */
public interface StatsFragmentCallback {
    void loadStats(int refreshListViewId, int numberOfFiteredDraws);
    void showCombinations(int maxGroupCount, String numberPart, Integer specialNumbersCount);
    void toggleOrderBySelected();
    void applyFilterSelection(FilterState.FilterSelection newFilterSelection);
}
