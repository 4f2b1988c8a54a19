/*
 * Reports every purchase as unpaid. start makes this instance the static active helper, empties
 * AppState.purchaseIds and marks billing ready. stop clears the active helper only if it is still
 * this one. purchase and the static endUnpaid both go through unpaid, which reports a failed
 * result with null data while readiness is false.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;

/**
 * Stand-in for the in-app billing client of the store, which is not rebuilt here: started, it is
 * ready and holds no purchases; every purchase ends unpaid. Only a test's own call to the
 * activity can report a purchase.
 */
public class PushHelper {
    /** The started helper, to which request 9001 returns. */
    private static PushHelper active;
    private final MainCallbacks callbacks;

    public PushHelper(Activity activity, MainCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** The stand-in store answers at once. */
    public void purchase(String productId) {
        unpaid(productId);
    }

    public void start() {
        active = this;
        AppState.purchaseIds = new String[0];
        callbacks.setIabReady(true);
    }

    public void stop() {
        // If a newer helper has since started, a late stop from an older one leaves the newer one
        // and its ready state alone.
        if (active == this) {
            active = null;
            callbacks.setIabReady(false);
        }
    }

    /** A result of request 9001 carries no purchase either. */
    static void endUnpaid(String productId) {
        if (active != null) {
            active.unpaid(productId);
        }
    }

    /**
     * The store is busy while it reports, so the activity answers the unpaid result with its
     * failure message instead of starting the purchase again.
     */
    private void unpaid(String productId) {
        callbacks.setIabReady(false);
        callbacks.onPurchaseResult(productId, null, null, false);
        // If stop ran during the callback, readiness stays false instead of coming back.
        callbacks.setIabReady(active == this);
    }
}
