/*
 * Declares the calls that helpers make back into the main activity: purchase handling and results,
 * the ad layouts, opening a fragment by menu index, the display selection, billing readiness,
 * rebuilding the app state and the purchase window.
 */
package com.jallevo.educatednumbers;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/** Callbacks of the main activity. */
public interface MainCallbacks {
    void handlePurchases(String[] productIds);
    void showAdLayouts(LinearLayout topWebLayout, LinearLayout bottomWebLayout);
    void openFragment(Bundle arguments, int menuIndex);
    void setDisplaySelection(AppState.Selection selection);
    void setIabReady(boolean ready);
    void rebuildAppState();
    void onPurchaseResult(String productId, LinearLayout topWebView, LinearLayout bottomWebView, boolean isSuccess);
    void showPurchaseWindow(View anchorView);
}
