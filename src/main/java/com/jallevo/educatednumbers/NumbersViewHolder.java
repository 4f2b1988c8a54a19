package com.jallevo.educatednumbers;

import android.view.View;
import android.widget.SeekBar;

/** The criteria views of the right drawer. */
public class NumbersViewHolder extends DrawSettings {
    public SeekBar jokersSeekBar;
    public SeekBar numbersSeekBar;

    public NumbersViewHolder(View contentView, AppState appState) {
        // GAP
    }
}
