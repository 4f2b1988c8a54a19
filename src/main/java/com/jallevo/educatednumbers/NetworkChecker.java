package com.jallevo.educatednumbers;

import android.app.Activity;

/** Tells whether the network is connected. */
public class NetworkChecker {
    public NetworkChecker(Activity activity) {
        // GAP
    }

    public boolean isConnected() {
        // GAP
        return false;
    }
}
