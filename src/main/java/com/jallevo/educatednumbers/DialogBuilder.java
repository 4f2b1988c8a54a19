package com.jallevo.educatednumbers;

import android.text.SpannableString;
import android.view.View;

/** Builds styled titles and title views. */
public class DialogBuilder {
    public static SpannableString createStyledTitle(String title, String subtitle, int iconId, int color) {
        // GAP
        return null;
    }

    public static View createTitleView(String title, String label, String value, View.OnClickListener clickListener, boolean showIcon, boolean clickable, float weight) {
        // GAP
        return null;
    }
}
