/*
 * Builds the controls of the right drawer from the spec table GROUPS, one group at a time. Each
 * group gets a bold title and a value text, stored in groupValues so that ResultCallback.show can
 * fill it later. A spec with no "#" or "*" prefix becomes a checkbox. A prefixed spec becomes a
 * labelled row holding either one of the layout's two seek bars, moved into the row, or an
 * EditText. Every control is stored in controls under its key, which is how later code finds it.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/** The criteria views of the right drawer, built from DrawSettings.GROUPS. */
public class NumbersViewHolder extends DrawSettings {

    public NumbersViewHolder(View contentView, AppState appState) {
        Context context = contentView.getContext();
        // The titles are indexed by group, so this array needs at least GROUPS.length entries or
        // titles[g] throws.
        String[] titles = context.getResources().getStringArray(R.array.criteria_groups);
        numbersSeekBar = (SeekBar) contentView.findViewById(R.id.sbSmallBig);
        jokersSeekBar = (SeekBar) contentView.findViewById(R.id.sbSmallBigJoker);
        groupValues = new TextView[GROUPS.length];
        for (int g = 0; g < GROUPS.length; g++) {
            // Small and big, odd and even are open to every level; the others are the extended
            // filters of level 4, in the containers that AppState.Display hides below it.
            LinearLayout container = (LinearLayout) contentView.findViewById(g < 2 ? R.id.llCriteriaControls : g == JOKER_GROUP ? R.id.extendedFiltersJokers : R.id.extendedFiltersNumbers);
            TextView title = new TextView(context);
            title.setText(titles[g]);
            title.setTypeface(null, Typeface.BOLD);
            container.addView(title);
            // The value text sits directly under the title, above that group's controls.
            container.addView(groupValues[g] = new TextView(context));
            for (String spec : GROUPS[g]) {
                // Only one leading prefix is removed: "#minCountSmallBig" gives
                // "minCountSmallBig".
                String key = spec.replaceFirst("^[#*]", "");
                // The key's words are its label: "filterNumbersSumInclude" -> "filter numbers sum include".
                String label = key.replaceAll("([A-Z])", " $1").toLowerCase();
                View control;
                // The spec equals its key only when it had no prefix, and such specs become
                // checkboxes.
                if (spec.equals(key)) {
                    CheckBox box = new CheckBox(context);
                    box.setText(label);
                    container.addView(control = box);
                } else {
                    if (key.equals("minCountSmallBig") || key.equals("smallJokersSelected")) {
                        control = key.equals("minCountSmallBig") ? numbersSeekBar : jokersSeekBar;
                        ((ViewGroup) control.getParent()).removeView(control);
                    } else {
                        control = new EditText(context);
                        // The tag is a Boolean that is true for "*" specs, which take text; "#"
                        // specs take numbers only.
                        control.setTag(spec.startsWith("*"));
                        ((EditText) control).setInputType(spec.startsWith("*") ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);
                    }
                    LinearLayout row = new LinearLayout(context);
                    TextView labelView = new TextView(context);
                    labelView.setText(label);
                    // With zero widths and weights 2 and 1, the label gets two thirds of the row
                    // and the control one third.
                    row.addView(labelView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
                    row.addView(control, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                    container.addView(row);
                }
                controls.put(key, control);
            }
        }
    }
}
