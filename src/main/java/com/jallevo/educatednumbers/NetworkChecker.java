/*
 * Fetches the connectivity service once, when built from an activity, and on each isConnected call
 * reports whether an active network exists and is connected.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether the network is connected. */
public class NetworkChecker {
    private final ConnectivityManager connectivity;

    public NetworkChecker(Activity activity) {
        connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnected() {
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return network != null && network.isConnected();
    }
}
