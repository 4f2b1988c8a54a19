/*
 * Answers configuration questions from the preferences and resources: the language, whether the
 * build is locked, whether ads are removed, what sharing sends and which account the server calls
 * carry. Each call builds a fresh answer object, and the ad-free check reads the saved user level
 * on every call instead of keeping it.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** Configuration helpers: language, licence lock and ad-free checks, share and account information. */
public class ConfigHelper {
    /** No user signs in to the app, so its server requests carry an anonymous account. */
    public static ConfigHelper.AccountInfo getAccountInfo(Context context) {
        return new AccountInfo();
    }

    public static ConfigHelper.ShareInfo getShareInfo(Context context) {
        ShareInfo info = new ShareInfo();
        info.subject = context.getString(R.string.app_name);
        info.text = context.getString(R.string.shareText);
        return info;
    }

    /** Ads are removed from level 2 on. */
    public static boolean isAdFree(Context context, String productId) {
        // When no level has been saved it counts as level 1, so a new install still shows ads.
        return AppUtils.getPreferences(context).getInt("savedUserLevel", 1) >= 2;
    }

    /**
     * The licence check: a locked (licensed) build runs at level 4. Only a licence key could lock
     * it, and none exists here, so it answers false.
     */
    public static boolean isLocked(boolean forceCheck, Context context) {
        return false;
    }

    /** An empty language brings back the device's, which a language set before may have replaced. */
    public static void setLanguage(Activity activity, String language) {
        // A null language is handled like an empty one; Resources.getSystem() reads the system
        // configuration, which the app's own language change does not alter.
        Locale locale = language == null || language.isEmpty() ? Resources.getSystem().getConfiguration().locale : new Locale(language);
        // setDefault also moves formatting done elsewhere in the process to the new locale.
        Locale.setDefault(locale);
        // Copying the configuration leaves the activity's current object unchanged until
        // updateConfiguration applies the copy.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.setLocale(locale);
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    /** The account that the server requests carry: name and key, empty when anonymous. */
    public static class AccountInfo {
        public String name = "";
        public String key = "";
    }

    /** Returns request 9001 to the purchase helper. */
    public static class PurchaseHelper {
        public static void handleResult(int resultCode, Intent data) {
            // Every result, whatever its code, leads to this same call with null.
            PushHelper.endUnpaid(null);
        }
    }

    /** What the share action sends. */
    public static class ShareInfo {
        public String subject;
        public String text;
    }
}
