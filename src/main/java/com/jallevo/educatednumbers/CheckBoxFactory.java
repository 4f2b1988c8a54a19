package com.jallevo.educatednumbers;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;

/** Styles check boxes and tints drawables. */
public class CheckBoxFactory {
    public static CheckBox styleCheckBox(Activity activity, CheckBox checkBox, int color) {
        // GAP
        return null;
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // GAP
        return null;
    }
}
