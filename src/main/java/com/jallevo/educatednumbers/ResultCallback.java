/*
 * Holds one display string per drawer group and copies them into the value texts that
 * NumbersViewHolder built.
 */
package com.jallevo.educatednumbers;

/** The criteria's current values calculated from the draws (DrawHelper.calculateFilters), to be shown in the right drawer. */
public class ResultCallback {
    /** The last draw the values were calculated from. */
    public int lastDrawId;
    /** A value per group of the right drawer (DrawSettings.GROUPS). */
    public String[] values;

    /** Shows the values in the right drawer. */
    public void show(DrawSettings settings) {
        // The loop runs over values, so groups past its length keep their old text, and more
        // values than groups would throw.
        for (int g = 0; g < values.length; g++)
            settings.groupValues[g].setText(values[g]);
    }
}
