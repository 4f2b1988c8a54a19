/*
 * Applies a colour to check box text, and to drawables through a colour filter.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;

/** Styles check boxes and tints drawables. */
public class CheckBoxFactory {
    public static CheckBox styleCheckBox(Activity activity, CheckBox checkBox, int color) {
        // Only the text colour changes, and the same box is returned so calls can be chained.
        checkBox.setTextColor(color);
        return checkBox;
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // mutate() keeps the tint off the other users of the same resource.
        Drawable tinted = drawable.mutate();
        // SRC_IN keeps the drawable's shape and alpha but paints it in the given colour.
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return tinted;
    }
}
