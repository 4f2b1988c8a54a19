package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.View;

/** Shows the advertisements: the top and bottom banners and the rewarded video. */
public class AdController {
    public AdController(Activity activity, boolean testMode, AppState appState, MainCallbacks callbacks) {
        // GAP
    }

    public static void bindAd(boolean unlocked, AdController adController, View rootView) {
        // GAP
    }

    public static AppState.AdLayout createAdLayout(MainCallbacks callbacks) {
        // GAP
        return null;
    }

    public void destroyViews() {
        // GAP
    }

    public void load() {
        // GAP
    }

    public void onScreenSelected(int position, int userLevel) {
        // GAP
    }

    public void release() {
        // GAP
    }

    public void showBottomAd(int bottomAdId) {
        // GAP
    }

    public boolean showRewardedVideo() {
        // GAP
        return false;
    }

    public void showTopAd(int topAdId) {
        // GAP
    }
}
