/*
 * Turns a title into styled action-bar text: one method colours the whole title, and the other
 * appends a smaller "label: value" tail after two spaces. Each call builds a new SpannableString,
 * so the result can be set as a title directly.
 */
package com.jallevo.educatednumbers;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

/** Builds the styled titles of the action bar. */
public class DialogBuilder {
    /** The app's title in the given colour. The callers pass no context, so no icon can be loaded. */
    public static SpannableString createStyledTitle(String title, String subtitle, int iconId, int color) {
        SpannableString styled = new SpannableString(title);
        // The span covers every character from 0 to title.length(). Because its bounds are
        // exclusive, text inserted later at either end is not coloured.
        styled.setSpan(new ForegroundColorSpan(color), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    /** A screen title followed by a smaller "label: value", e.g. the next draw id. */
    public static CharSequence createTitleView(String title, String label, String value, View.OnClickListener clickListener, boolean showIcon, boolean clickable, float weight) {
        SpannableString styled = new SpannableString(title + "  " + label + ": " + value);
        // Shrinking starts at title.length(), so only the two spaces and the "label: value" part
        // shrink. For example, "Draws", "Next" and "42" give "Draws  Next: 42", and its last 10
        // characters are drawn at 70% size.
        styled.setSpan(new RelativeSizeSpan(0.7f), title.length(), styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }
}
