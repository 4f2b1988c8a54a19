package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Small view and dialog helpers. */
public class DialogHelper {
    public static boolean containsViewId(TextView[] views, int viewId) {
        // GAP
        return false;
    }

    public static int dpToPx(Context context, int dp) {
        // GAP
        return 0;
    }

    public static void fadeView(View view, float fromAlpha, float toAlpha, long duration) {
        // GAP
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        // GAP
    }

    public static boolean readAutoRefresh(Activity activity) {
        // GAP
        return false;
    }

    public static void resizeView(View dialogView, LinearLayout header, int width, int height) {
        // GAP
    }

    public static void setBusy(Context context, boolean busy) {
        // GAP
    }

    public static void setInputEnabled(Activity activity, boolean enabled) {
        // GAP
    }

    public static void setTouchEnabled(Activity activity, boolean enabled) {
        // GAP
    }

    public static void setupButtonsContainer(View dialogView, int containerId, boolean visible) {
        // GAP
    }

    public static void showErrorDialog(Context context, String title, String message, int iconId, String buttonText) {
        // GAP
    }
}
