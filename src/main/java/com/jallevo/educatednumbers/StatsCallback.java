/*
 * Callbacks the draw list helpers use to store a typed draw, reload the list and share the list's
 * current adapter.
 */
package com.jallevo.educatednumbers;

import java.util.Map;

/** Callbacks of the draw list screen. */
public interface StatsCallback {
    void saveDraw(Map<Integer, String> selected, String drawId, String date, String error, String magnitude, boolean userProvidedDraw);
    void loadStats();
    void setListAdapter(StatsHelper.StatsAdapter adapter);
    StatsHelper.StatsAdapter getListAdapter();
}
