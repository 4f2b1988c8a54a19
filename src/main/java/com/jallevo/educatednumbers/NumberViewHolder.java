/*
 * Looks up the home screen's six number slots, their stats and detail views, and the single joker
 * slot with its stats and details, all once at construction. Each array keeps the id order, so
 * slot 1 sits at index 0.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/** The number and joker slots of the home screen. */
public class NumberViewHolder {
    public TextView[] jokerDetails;
    public TextView[] jokerStats;
    public TextView[] jokers;
    public TextView[] numberDetails;
    public TextView[] numberStats;
    public TextView[] numbers;

    public NumberViewHolder(AppState appState, Activity activity, View rootView) {
        numbers = find(rootView, R.id.numberSlot1, R.id.numberSlot2, R.id.numberSlot3, R.id.numberSlot4, R.id.numberSlot5, R.id.numberSlot6);
        numberStats = find(rootView, R.id.numberStats1, R.id.numberStats2, R.id.numberStats3, R.id.numberStats4, R.id.numberStats5, R.id.numberStats6);
        numberDetails = find(rootView, R.id.numberDetails1, R.id.numberDetails2, R.id.numberDetails3, R.id.numberDetails4, R.id.numberDetails5, R.id.numberDetails6);
        // The joker arrays hold one element each, as only one joker slot is looked up.
        jokers = find(rootView, R.id.jokerSlot1);
        jokerStats = find(rootView, R.id.jokerStats1);
        jokerDetails = find(rootView, R.id.jokerDetails1);
    }

    /**
     * findViewById gives null for an id missing from the layout, and that null is stored in its
     * slot.
     */
    private static TextView[] find(View rootView, int... ids) {
        TextView[] views = new TextView[ids.length];
        for (int i = 0; i < ids.length; i++)
            views[i] = (TextView) rootView.findViewById(ids[i]);
        return views;
    }
}
