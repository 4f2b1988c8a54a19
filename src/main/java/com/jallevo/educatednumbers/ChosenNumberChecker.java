package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.View;

/** Checks chosen numbers against the draws and shows the result. */
public class ChosenNumberChecker {
    public static boolean showInfo(Activity activity, AppState appState, DrawSelectionDialogs.PopupHandle handle, int viewId, CriteriaSnapshot criteria, DrawSettings drawSettings, View rootView) {
        // GAP
        return false;
    }

    public static void showPopupMenu(Activity activity, AppState appState, DrawSelectionDialogs.PopupHandle handle, int viewId, CriteriaSnapshot criteria, DrawSettings drawSettings, View rootView) {
        // GAP
    }
}
