/*
 * Stateless helpers that each act only on the views, window or context they are given: they look
 * up ids, convert units, animate, show or hide views and touch input, and open a simple alert. No
 * helper keeps anything between calls, so they can be called in any order.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Small view and dialog helpers. */
public class DialogHelper {
    /**
     * Linear scan that stops at the first match. An empty array gives false, and every entry must
     * be non-null because getId is called on each one.
     */
    public static boolean containsViewId(TextView[] views, int viewId) {
        for (TextView view : views) {
            if (view.getId() == viewId) {
                return true;
            }
        }
        return false;
    }

    public static int dpToPx(Context context, int dp) {
        // Scales by the screen density and rounds to the nearest pixel. For example, 10 dp at
        // density 2.625 is 26.25, which rounds to 26 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Fades the view and keeps the final alpha when the animation ends. */
    public static void fadeView(View view, float fromAlpha, float toAlpha, long duration) {
        AlphaAnimation fade = new AlphaAnimation(fromAlpha, toAlpha);
        fade.setDuration(duration);
        // A view animation changes only how the view is drawn, not its alpha property. After the
        // fade, getAlpha still returns the old value.
        fade.setFillAfter(true);
        view.startAnimation(fade);
    }

    /**
     * The field's window token tells the input method which window to close the keyboard for. Flag
     * 0 hides the keyboard however it was shown.
     */
    public static void hideKeyboard(Activity activity, EditText editText) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** Whether the draw list reloads itself after new draws are fetched; on unless turned off. */
    public static boolean readAutoRefresh(Activity activity) {
        return AppUtils.getPreferences(activity).getBoolean("autoRefresh", true);
    }

    /** Gives the header's buttons (its image views) the given size. */
    public static void resizeView(View dialogView, LinearLayout header, int width, int height) {
        for (int i = 0; i < header.getChildCount(); i++) {
            View child = header.getChildAt(i);
            // Only ImageView children are resized, and other header views keep their size. The
            // params are set back on the child because changing their fields alone does not
            // request a new layout.
            if (child instanceof ImageView) {
                ViewGroup.LayoutParams params = child.getLayoutParams();
                params.width = width;
                params.height = height;
                child.setLayoutParams(params);
            }
        }
    }

    /** A task passes false while it runs, which blocks the touches, and true when it ends. */
    public static void setInputEnabled(Context context, boolean enabled) {
        // The context must be an Activity for the cast. FLAG_NOT_TOUCHABLE makes the window ignore
        // every touch, so each false call needs a later true call, or the screen stays
        // unresponsive.
        if (enabled) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    public static void setupButtonsContainer(View dialogView, int containerId, boolean visible) {
        // GONE is used rather than INVISIBLE, so a hidden container takes no space in the layout.
        dialogView.findViewById(containerId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void showErrorDialog(Context context, String title, String message, int iconId, String buttonText) {
        // A null button listener still dismisses the dialog when the button is pressed. show()
        // builds the dialog and displays it at once.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(iconId)
                .setPositiveButton(buttonText, null)
                .show();
    }
}
