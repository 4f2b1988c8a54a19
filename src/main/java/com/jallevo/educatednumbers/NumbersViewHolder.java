package com.jallevo.educatednumbers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/** The criteria views of the right drawer, built from DrawSettings.GROUPS. */
public class NumbersViewHolder extends DrawSettings {

    public NumbersViewHolder(View contentView, AppState appState) {
        Context context = contentView.getContext();
        LinearLayout container = (LinearLayout) contentView.findViewById(R.id.llCriteriaControls);
        String[] titles = context.getResources().getStringArray(R.array.criteria_groups);
        numbersSeekBar = (SeekBar) contentView.findViewById(R.id.sbSmallBig);
        jokersSeekBar = (SeekBar) contentView.findViewById(R.id.sbSmallBigJoker);
        groupValues = new TextView[GROUPS.length];
        for (int g = 0; g < GROUPS.length; g++) {
            TextView title = new TextView(context);
            title.setText(titles[g]);
            title.setTypeface(null, Typeface.BOLD);
            container.addView(title);
            container.addView(groupValues[g] = new TextView(context));
            for (String spec : GROUPS[g]) {
                String key = spec.replaceFirst("^[#*]", "");
                // The key's words are its label: "filterNumbersSumInclude" -> "filter numbers sum include".
                String label = key.replaceAll("([A-Z])", " $1").toLowerCase();
                View control;
                if (key.equals("minCountSmallBig") || key.equals("smallJokersSelected")) {
                    control = key.equals("minCountSmallBig") ? numbersSeekBar : jokersSeekBar;
                } else if (spec.equals(key)) {
                    CheckBox box = new CheckBox(context);
                    box.setText(label);
                    container.addView(control = box);
                } else {
                    LinearLayout row = new LinearLayout(context);
                    TextView labelView = new TextView(context);
                    labelView.setText(label);
                    EditText edit = new EditText(context);
                    edit.setTag(spec.startsWith("*"));
                    edit.setInputType(spec.startsWith("*") ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);
                    row.addView(labelView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
                    row.addView(edit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                    container.addView(row);
                    control = edit;
                }
                controls.put(key, control);
            }
        }
    }
}
