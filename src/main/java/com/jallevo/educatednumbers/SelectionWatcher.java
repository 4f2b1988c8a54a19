package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.View;

/** Watches the selection views of the home screen. */
public class SelectionWatcher {
    public SelectionWatcher(Activity activity, View rootView, boolean statsChosen, int maxNumbers, AppState appState) {
        // GAP
    }
}
