package com.jallevo.educatednumbers;

import android.widget.SeekBar;
import android.widget.TextView;

/** Configures a seek bar and its label. */
public class SeekBarConfigurator {
    public SeekBar configure(SeekBar seekBar, TextView valueText, TextView labelText, int max, int progress, String label, SeekBar.OnSeekBarChangeListener listener) {
        // GAP
        return null;
    }
}
