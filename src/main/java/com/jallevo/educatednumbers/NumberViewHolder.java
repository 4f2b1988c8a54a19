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
        // GAP
    }
}
