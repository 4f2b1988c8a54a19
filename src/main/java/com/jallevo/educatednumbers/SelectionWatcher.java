/*
 * Greys or blackens the home screen's search entries by how many number slots hold a value. One
 * TextWatcher is shared by every slot. After any edit it counts the slots, among the first
 * maxNumbers, whose text differs from the placeholder string. It paints all six search views black
 * only when statistics are chosen and at least appState.limits.minNumbers slots are filled. The
 * constructor runs the watcher once itself, so the colour is right before the first edit.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/** Watches the number slots of the home screen and greys the column searches while too few are filled. */
public class SelectionWatcher {
    /**
     * The entries that take the colour; each id must resolve to a TextView in rootView, since the
     * cast below is unchecked.
     */
    private static final int[] SEARCH_VIEWS = {R.id.allNumbersStatsLastAppearPlusVersion, R.id.txtViewUserColumnNumbersHistoryMainUserArchive,
            R.id.statsCouplesAllContainer, R.id.statsCouplesMultiplesContainer, R.id.statsTripletsAllContainer, R.id.statsTripletsMultiplesContainer};

    public SelectionWatcher(Activity activity, final View rootView, final boolean statsChosen, final int maxNumbers, final AppState appState) {
        final TextView[] numbers = new NumberViewHolder(appState, activity, rootView).numbers;
        final String placeholder = activity.getString(R.string.numberDefaultNull);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int filled = 0;
                // Bounded by both maxNumbers and the slot count, so a maxNumbers larger than the
                // slots found cannot index past the array; slots beyond maxNumbers still carry the
                // watcher but are never counted.
                for (int i = 0; i < maxNumbers && i < numbers.length; i++)
                    if (!numbers[i].getText().toString().equals(placeholder)) filled++;
                // Example: with minNumbers 5, four filled slots give grey and a fifth gives black,
                // unless statsChosen is false, which keeps grey whatever the count.
                int color = statsChosen && filled >= appState.limits.minNumbers ? Color.BLACK : Color.GRAY;
                for (int id : SEARCH_VIEWS)
                    ((TextView) rootView.findViewById(id)).setTextColor(color);
            }
        };
        for (TextView number : numbers)
            number.addTextChangedListener(watcher);
        // The Editable argument is never read, so null is enough for this first pass, which sets
        // the colour for the slots as they start.
        watcher.afterTextChanged(null);
    }
}
