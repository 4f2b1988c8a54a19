/*
 * Shows placeholder banners where the app would put ads. bindAd drops one at the top of a screen's
 * content, while showTopAd and showBottomAd put one above or below the activity's frame_container
 * and remember it, so repeat calls add nothing. Every placeholder that place makes is recorded in
 * placeholders. destroyViews, also reached through release, takes each one out of whatever parent
 * holds it and forgets the top and bottom banners, so the next showTopAd or showBottomAd builds
 * fresh ones. load, onScreenSelected and showRewardedVideo do nothing beyond returning.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Stand-in for the ad network's controller, which is not rebuilt here: where an ad would show it
 * puts a plain placeholder (the text "Ad" on a coloured bar), takes the placeholders away on
 * release, and has no rewarded video.
 */
public class AdController {
    private final Activity activity;
    /**
     * Every view made by place, including those from bindAd, so destroyViews can find and remove
     * them all.
     */
    private final ArrayList<View> placeholders = new ArrayList<>();
    /**
     * Set only by showTopAd and showBottomAd; a non-null value means that banner is already up,
     * which blocks a second one until destroyViews resets it.
     */
    private View topAd;
    private View bottomAd;

    public AdController(Activity activity, boolean testMode, AppState appState, MainCallbacks callbacks) {
        this.activity = activity;
    }

    /** Puts an ad at the top of a screen whose level keeps its ad slots open. */
    public static void bindAd(boolean unlocked, AdController adController, View rootView) {
        // A scroll view holds one child, so the ad goes into that child.
        View parent = rootView instanceof ScrollView ? ((ScrollView) rootView).getChildAt(0) : rootView;
        // Nothing is placed when the level keeps the slots closed, when there is no controller, or
        // when the content is not a ViewGroup; each call that passes adds a new view at index 0
        // and does not set topAd.
        if (unlocked && adController != null && parent instanceof ViewGroup) {
            adController.place((ViewGroup) parent, 0);
        }
    }

    public static AppState.AdLayout createAdLayout(MainCallbacks callbacks) {
        return new AppState.AdLayout();
    }

    public void destroyViews() {
        for (View view : placeholders) {
            // A placeholder that is already detached, for example along with its screen, is
            // skipped because it has no parent to remove it from.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        placeholders.clear();
        topAd = bottomAd = null;
    }

    /** The stand-in has nothing to fetch. */
    public void load() {
    }

    /** The stand-in shows no ad when a screen opens. */
    public void onScreenSelected(int position, int userLevel) {
    }

    public void release() {
        destroyViews();
    }

    /** The bottom banner goes below the screen's frame. */
    public void showBottomAd(int bottomAdId) {
        if (bottomAd == null) {
            // The activity layout must hold frame_container inside a ViewGroup, since the cast and
            // the getParent call below depend on it.
            View frame = activity.findViewById(R.id.frame_container);
            ViewGroup parent = (ViewGroup) frame.getParent();
            // Index one past the frame puts the banner directly after it; the index is read at
            // this moment, so a top banner added earlier is counted.
            bottomAd = place(parent, parent.indexOfChild(frame) + 1);
        }
    }

    public boolean showRewardedVideo() {
        return false;
    }

    /** The top banner goes above the screen's frame. */
    public void showTopAd(int topAdId) {
        if (topAd == null) {
            View frame = activity.findViewById(R.id.frame_container);
            ViewGroup parent = (ViewGroup) frame.getParent();
            // Inserting at the frame's own index pushes the frame one place down, so the banner
            // sits just before it.
            topAd = place(parent, parent.indexOfChild(frame));
        }
    }

    private View place(ViewGroup parent, int index) {
        TextView ad = new TextView(activity);
        ad.setText(R.string.adPlaceholder);
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(activity.getResources().getColor(R.color.jockerColor2));
        // Only vertical padding is set, in pixels, and it gives the bar its height; the width
        // comes from MATCH_PARENT below.
        ad.setPadding(0, 24, 0, 24);
        parent.addView(ad, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        placeholders.add(ad);
        return ad;
    }
}
