package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.View;

/** Sets up the help screen. */
public class HelpScreenHelper {
    public static void setup(Activity activity, View rootView) {
        // GAP
    }
}
