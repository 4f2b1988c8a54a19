package com.jallevo.educatednumbers;

import android.app.Activity;

/** The billing client: purchases and their results. */
public class PushHelper {
    public PushHelper(Activity activity, MainCallbacks callbacks) {
        // GAP
    }

    public void purchase(String productId) {
        // GAP
    }

    public void start() {
        // GAP
    }

    public void stop() {
        // GAP
    }
}
