package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Configuration helpers: language, lock and ad-free checks, share and account information. */
public class ConfigHelper {
    public static ConfigHelper.AccountInfo getAccountInfo(Context context) {
        // GAP
        return null;
    }

    public static ConfigHelper.ShareInfo getShareInfo(Context context) {
        // GAP
        return null;
    }

    public static boolean isAdFree(Context context, String productId) {
        // GAP
        return false;
    }

    public static boolean isLocked(boolean forceCheck, Context context) {
        // GAP
        return false;
    }

    public static void setLanguage(Activity activity, String language) {
        // GAP
    }

    /** The account information sent with a sync. */
    public static class AccountInfo {
        // GAP
    }

    /** Handles the result of the purchase flow. */
    public static class PurchaseHelper {
        public static void handleResult(int resultCode, Intent data) {
            // GAP
        }
    }

    /** What the share action sends. */
    public static class ShareInfo {
        // GAP
    }
}
