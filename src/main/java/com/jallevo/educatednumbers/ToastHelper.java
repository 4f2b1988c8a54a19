package com.jallevo.educatednumbers;

import android.app.Activity;

/** Shows toasts. */
public class ToastHelper {
    public static void show(Activity activity, String message) {
        // GAP
    }
}
