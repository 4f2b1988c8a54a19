package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/** Talks to the draws server: draw data and share. */
public class ServerClient {
    public static JSONObject fetchDrawData(Context context, String serverUrl, String pushToken, String lastDrawId, String drawDate, int drawCount, boolean force) {
        // GAP
        return null;
    }

    public void share(Activity activity, String serverUrl, ConfigHelper.ShareInfo shareInfo, String pushToken, String versionNumber) {
        // GAP
    }
}
