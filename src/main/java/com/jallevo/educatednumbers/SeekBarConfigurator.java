/*
 * Sets a seek bar's maximum and starting position, then keeps a value text reading "label:
 * progress" in step with it.
 */
package com.jallevo.educatednumbers;

import android.widget.SeekBar;
import android.widget.TextView;

/** Configures a seek bar and its label. */
public class SeekBarConfigurator {
    /** A negative progress starts the bar at its maximum; the value text shows "label: value". */
    public SeekBar configure(SeekBar seekBar, final TextView valueText, TextView labelText, int max, int progress, final String label, SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setMax(max);
        // A progress of -1 with max 10 starts the bar at 10.
        seekBar.setProgress(progress < 0 ? max : progress);
        // Reading the bar back shows the value it accepted: a progress of 15 with max 10 shows
        // "label: 10".
        valueText.setText(label + ": " + seekBar.getProgress());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                // fromUser is not checked, so the text follows both touch and programmatic
                // changes.
                valueText.setText(label + ": " + value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        return seekBar;
    }
}
