/*
 * Static glue for the main activity. It builds the navigation drawer and its toggle, swaps
 * fragments, tracks each action bar's screen title, and moves filter criteria between the right
 * drawer's controls, JSON text and shared preferences. Criteria travel as a CriteriaSnapshot whose
 * values map keys to Boolean, Integer or List<Integer>. readCriteria fills a snapshot from the
 * controls, serializeCriteria and parseCriteria turn it into JSON and back, and applyCriteria
 * writes it onto the controls. FilterTask computes current filter values off the main thread
 * through calculateFilters, and SyncTask asks the server how many newer draws exist. screenTitles
 * is the only shared state, and it is held weakly so that a dropped action bar releases its entry.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.WeakHashMap;

/** Helpers of the main activity: drawers, fragments, criteria, titles and filters. */
public class DrawHelper {
    /** The title each screen gave its activity's action bar through setTitleText. */
    private static final WeakHashMap<ActionBar, String> screenTitles = new WeakHashMap<>();

    public static void applyCriteria(AppState appState, CriteriaSnapshot criteria, NumbersViewHolder numbersView) {
        // A key missing from the criteria clears its control, so restoring replaces every value.
        if (criteria.numbersCount > 0) {
            // The maxima must be set before the loop because setProgress clamps to the current
            // maximum, so a stored value above the old maximum would be cut. A snapshot without
            // counts keeps the maxima the bars already have.
            numbersView.numbersSeekBar.setMax(criteria.numbersCount);
            numbersView.jokersSeekBar.setMax(criteria.jokersCount);
        }
        // The loop is driven by the drawer's controls rather than by the criteria, so criteria
        // keys that have no control are ignored.
        for (java.util.Map.Entry<String, View> entry : numbersView.controls.entrySet()) {
            // A missing key gives null, which the type checks below turn into unchecked, 0 or
            // empty text.
            Object value = criteria.values.get(entry.getKey());
            View control = entry.getValue();
            // Controls are told apart by class, and anything that is not a CheckBox or SeekBar is
            // cast to EditText. A list value prints as "[3, 14]", so stripping brackets and spaces
            // leaves "3,14", the comma form that readCriteria splits again.
            if (control instanceof android.widget.CheckBox)
                ((android.widget.CheckBox) control).setChecked(Boolean.TRUE.equals(value));
            else if (control instanceof android.widget.SeekBar)
                ((android.widget.SeekBar) control).setProgress(value instanceof Integer ? (Integer) value : 0);
            else
                ((android.widget.EditText) control).setText(value == null ? "" : value.toString().replaceAll("[\\[\\] ]", ""));
        }
    }

    public static void bindNumbersView(AppState appState, NumbersViewHolder numbersView, Activity activity) {
        // The criteria buttons of the filters drawer go to the activity's onClick.
        View.OnClickListener listener = (View.OnClickListener) activity;
        // Each of these ids must exist in the activity's current layout. A missing id makes
        // findViewById return null, and the setOnClickListener call then throws.
        for (int id : new int[]{R.id.tvExtendedCriteriaSave, R.id.tvExtendedCriteriaRestore, R.id.tvExtendedCriteriaClear, R.id.tvExtendedCriteriaSetSuggested}) {
            activity.findViewById(id).setOnClickListener(listener);
        }
    }

    public static ArrayList<DrawerItem> buildDrawerItems(String[] navItems, TypedArray navIcons) {
        ArrayList<DrawerItem> items = new ArrayList<>();
        for (int i = 0; i < navItems.length; i++) {
            // The labels in the string array are HTML, so Html.fromHtml turns their markup into
            // spans. An index with no icon gives resource id 0.
            items.add(new DrawerItem(Html.fromHtml(navItems[i]), navIcons.getResourceId(i, 0)));
        }
        // The typed array is recycled here, so neither this method nor the caller may read it
        // afterwards.
        navIcons.recycle();
        return items;
    }

    public static Bundle buildInitArguments(Activity activity, AppState appState, String dbName, ArrayList<DrawerItem> drawerItems, ListView drawerList, Bundle extras) {
        // The start intent's extras (e.g. "selectedScreen") go to InitFragment as they are.
        return extras;
    }

    public static ResultCallback calculateFilters(Activity activity, AppState appState, String dbName, Integer lastDrawId, int numbersLimit, int jokersLimit, String drawData, boolean force) {
        // Runs on FilterTask's background thread and works only on the database and a new
        // GenerateState, never on views.
        ResultCallback result = new ResultCallback();
        // Each call opens its own connection and closes it once GenerateState has loaded, before
        // the result is filled.
        android.database.sqlite.SQLiteDatabase db = AppUtils.openDatabase(activity, appState, dbName);
        GenerateState state = new GenerateState();
        state.load(db, appState, lastDrawId);
        db.close();
        // The result reports the last draw id held by the loaded state, not the argument that was
        // passed in.
        result.lastDrawId = state.lastDrawId;
        result.values = state.currentValues(activity);
        return result;
    }

    public static void clearCriteria(NumbersViewHolder numbersView, int numbersToGenerate, int jokersToGenerate) {
        numbersView.numbersSeekBar.setMax(numbersToGenerate);
        numbersView.jokersSeekBar.setMax(jokersToGenerate);
        // A fresh snapshot goes through applyCriteria, so every control whose key the snapshot
        // lacks is cleared to unchecked, 0 or empty text under the maxima just set.
        applyCriteria(null, new CriteriaSnapshot(null), numbersView);
    }

    public static void commitTransaction(Activity activity, FragmentTransaction transaction) {
        // Background tasks end in a screen change, which may come after the state was saved.
        transaction.commitAllowingStateLoss();
    }

    public static ActionBarDrawerToggle createDrawerToggle(Activity activity, ActionBar actionBar, Toolbar toolbar, ListView drawerList, DrawerAdapter drawerAdapter, SpannableString titleText, String homeTitle, DrawerLayout drawerLayout, LinearLayout rightDrawer, NumbersViewHolder numbersView, AppState appState, View contentView) {
        // The adapter is attached before the toggle is created, so the drawer list has its rows
        // before the drawer can open.
        drawerList.setAdapter(drawerAdapter);
        // The checked item marks the current screen, which back navigation reads.
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The two string resources are the accessibility descriptions for opening and closing the
        // drawer. Registering the toggle as a drawer listener keeps the toolbar icon in step with
        // the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.drawerOpen, R.string.drawerClose);
        drawerLayout.addDrawerListener(toggle);
        return toggle;
    }

    /** The ads the ad network still owed; the network is not rebuilt (see AdController), so none. */
    public static int getAdCounter(Activity activity, String key) {
        return 0;
    }

    public static int getCurrentPosition(Activity activity, ActionBar actionBar) {
        // The drawer list's checked item can't tell: a click checks its item before the selection
        // runs, and selectMenuItem resets the visible title first. The screen's own title can.
        String[] navItems = activity.getResources().getStringArray(R.array.nav_drawer_items);
        for (int i = 0; i < navItems.length; i++) {
            // Compares plain text: each nav label has its HTML stripped and is matched against the
            // title stored by setTitleText. An action bar that was never titled that way yields
            // null, which matches nothing.
            if (Html.fromHtml(navItems[i]).toString().equals(screenTitles.get(actionBar))) {
                return i;
            }
        }
        // -1 means no drawer entry matches the stored title, for example on a screen whose title
        // was set through setToolbarTitleView.
        return -1;
    }

    public static Boolean handleOptionsItem(MenuItem menuItem, DrawHelper.FilterTask generateTask, ActionBarDrawerToggle drawerToggle, DrawerLayout drawerLayout, LinearLayout leftDrawer, LinearLayout rightDrawer, Activity activity, AppState appState, View fragmentView, CriteriaSnapshot criteria) {
        if (menuItem.getItemId() == R.id.action_language) {
            showLanguageDialog(activity);
            return Boolean.TRUE;
        }
        // Returning null rather than FALSE tells the caller that this item was not handled here.
        return null;
    }

    public static void handleViewClick(Activity activity, View buttonView, View contentView) {
        // Only the four criteria buttons have the activity as their listener (bindNumbersView),
        // and its onClick handles them before it gets here: no other click is left to handle.
    }

    /** Stores the chosen language, which onCreate applies, and recreates the activity with it. */
    private static void showLanguageDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.menuLanguage)
                .setItems(R.array.languageNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped row, so languageNames and languageCodes
                        // must list the same languages in the same order.
                        String language = activity.getResources().getStringArray(R.array.languageCodes)[which];
                        // apply() writes to disk asynchronously, but the in-memory preferences
                        // already hold the new value, so the recreated activity reads it.
                        AppUtils.getPreferences(activity).edit().putString("usrChooseLanguage", language).apply();
                        activity.recreate();
                    }
                })
                .show();
    }

    public static void openDrawsDatabase(Activity activity, AppState appState, String dbName, ArrayList<DrawerItem> drawerItems, ListView drawerList, String message, String messageText) {
        SQLiteDatabase db = AppUtils.openDatabase(activity, appState, dbName);
        // The tables are checked before the drawer menu counts draws from them.
        DatabaseSetup.checkTables(appState, db, "Home");
        // Closed before refreshDrawerMenu is called, because that method opens its own connection.
        db.close();
        refreshDrawerMenu(activity, appState, dbName, drawerItems, drawerList, message, messageText);
    }

    public static CriteriaSnapshot parseCriteria(AppState appState, String drawData, boolean recalculateNumberStats) {
        CriteriaSnapshot criteria = new CriteriaSnapshot(appState);
        try {
            // If the text is not valid JSON, no key is read. A non-integer inside an array stops
            // the loop, and the keys already put are kept.
            org.json.JSONObject json = new org.json.JSONObject(drawData);
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                // Arrays become List<Integer> to match what readCriteria stores for list fields.
                // Booleans and numbers go in as org.json returns them; for example,
                // {"even":true,"sum":[3,14]} gives true and [3, 14].
                if (value instanceof org.json.JSONArray) {
                    ArrayList<Integer> list = new ArrayList<>();
                    for (int i = 0; i < ((org.json.JSONArray) value).length(); i++)
                        list.add(((org.json.JSONArray) value).getInt(i));
                    value = list;
                }
                criteria.values.put(key, value);
            }
        } catch (org.json.JSONException ex) {
            AppUtils.logError("parseCriteria", ex.toString());
        }
        // The configuration keys that serializeCriteria may add are no criteria.
        criteria.numbersCount = criteria.intValue("numbersCount");
        criteria.jokersCount = criteria.intValue("jokersCount");
        // Removed after being read, so applyCriteria and the filter summary see only criteria
        // keys.
        criteria.values.remove("numbersCount");
        criteria.values.remove("jokersCount");
        return criteria;
    }

    public static CriteriaSnapshot readCriteria(DrawSettings drawSettings, CriteriaSnapshot criteria, boolean preserveConfiguration) {
        for (java.util.Map.Entry<String, View> entry : drawSettings.controls.entrySet()) {
            View control = entry.getValue();
            if (control instanceof android.widget.CheckBox) {
                // Every checkbox and seek bar always writes its key, so their values replace
                // whatever the passed snapshot held.
                criteria.values.put(entry.getKey(), ((android.widget.CheckBox) control).isChecked());
            } else if (control instanceof android.widget.SeekBar) {
                criteria.values.put(entry.getKey(), ((android.widget.SeekBar) control).getProgress());
            } else {
                // An empty or unreadable field leaves its criterion out.
                String text = ((android.widget.EditText) control).getText().toString();
                ArrayList<Integer> list = new ArrayList<>();
                // The text is split on commas and each part is trimmed, and only parts of 1 to 9
                // digits are kept. For example, " 7, x, 12" gives [7, 12]. Negative and longer
                // numbers are skipped, which also keeps Integer.valueOf within int range.
                for (String part : text.split(","))
                    if (part.trim().matches("\\d{1,9}"))
                        list.add(Integer.valueOf(part.trim()));
                // A field tagged TRUE holds a list and always stores it, even when it is empty.
                // Any other field stores a single number only when exactly one valid part was
                // found: "5" gives 5, while "5,6" stores nothing.
                if (Boolean.TRUE.equals(control.getTag()))
                    criteria.values.put(entry.getKey(), list);
                else if (list.size() == 1)
                    criteria.values.put(entry.getKey(), list.get(0));
            }
        }
        // The counts are taken from the seek bars' maxima only when asked for; otherwise the
        // snapshot keeps its own counts.
        if (preserveConfiguration) {
            criteria.numbersCount = drawSettings.numbersSeekBar.getMax();
            criteria.jokersCount = drawSettings.jokersSeekBar.getMax();
        }
        return criteria;
    }

    /**
     * The new state keeps the user's counts and ad selection, as handlePurchases keeps them. The
     * views that the old level hid and the new one opens are shown, and those the new one hides
     * are hidden.
     */
    public static AppState rebuildState(Context context, AppState oldState, AppState newState, int level, View contentView, View fragmentView, LinearLayout adLayoutTop, LinearLayout adLayoutBottom, boolean force) {
        newState.limits.numbersToGenerate = oldState.limits.numbersToGenerate;
        newState.limits.jokersToGenerate = oldState.limits.jokersToGenerate;
        newState.selection = oldState.selection;
        // The order matters: the old state's views are shown first and the new state's are hidden
        // afterwards, so a view hidden by both states ends up hidden.
        setNumbersVisibility(contentView, oldState.display.numbersContainer, View.VISIBLE, oldState.display.jokersContainer);
        setNumbersVisibility(contentView, newState.display.numbersContainer, View.GONE, newState.display.jokersContainer);
        // Without a fragment view, only the activity's containers change.
        if (fragmentView != null) {
            GenerateUiHelper.setNumbersInfoVisibility(fragmentView, oldState.display.numbersInfo, View.VISIBLE, oldState.display.jokersInfo);
            GenerateUiHelper.setNumbersInfoVisibility(fragmentView, newState.display.numbersInfo, View.GONE, newState.display.jokersInfo);
        }
        // Null ad layouts are skipped, so ads that have not asked for a layout yet are left alone.
        updateAdLayouts(null, adLayoutTop, adLayoutBottom, newState.display.adsEnabled);
        return newState;
    }

    public static void refreshDrawerMenu(Context context, AppState appState, String dbName, ArrayList<DrawerItem> drawerItems, ListView drawerList, String message, String messageText) {
        // The draw list's entry shows how many draws the database holds.
        SQLiteDatabase db = AppUtils.openDatabase(context, appState, dbName);
        // The item at position 3 receives the count, so the drawer order must keep the draw list
        // there. The value is the row count of table "draws", stored as text for the adapter.
        drawerItems.get(3).count = String.valueOf(DatabaseUtils.queryNumEntries(db, "draws"));
        db.close();
        ((BaseAdapter) drawerList.getAdapter()).notifyDataSetChanged();
    }

    public static void refreshFilterDisplay(Activity activity, AppState appState, View view, CriteriaSnapshot criteria, boolean withFilters) {
        // Only Boolean TRUE values are counted, that is, checked boxes; numbers and lists add
        // nothing. For example, even=true, odd=false, sum=[3] gives 1.
        int on = 0;
        for (Object value : criteria.values.values())
            on += Boolean.TRUE.equals(value) ? 1 : 0;
        ((android.widget.TextView) activity.findViewById(R.id.tvCriteriaSummary)).setText(activity.getString(R.string.criteriaSummary, on));
    }

    public static void replaceFragment(Activity activity, FragmentManager fragmentManager, Fragment fragment) {
        // Goes through commitTransaction, so the swap also happens when it comes after the state
        // was saved.
        commitTransaction(activity, fragmentManager.beginTransaction().replace(R.id.frame_container, fragment));
    }

    /** The level to build: the given one within 1 to 4. */
    public static int resolveAppLevel(Context context, int level, boolean force) {
        // Clamps the level into range; for example, 0 gives 1, 7 gives 4, and 3 stays 3.
        return Math.max(1, Math.min(4, level));
    }

    public static void saveFilters(AppState appState, NumbersViewHolder numbersView, SharedPreferences prefs) {
        // Reads the controls together with their seek-bar maxima and stores them as JSON with
        // counts, the string that storeLatestCriteria parses at the next start. apply() saves
        // without blocking the caller.
        prefs.edit().putString("latestCriteria", serializeCriteria(readCriteria(numbersView, new CriteriaSnapshot(appState), true), true)).apply();
    }

    public static String serializeCriteria(CriteriaSnapshot criteria, boolean withConfiguration) {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            for (java.util.Map.Entry<String, Object> entry : criteria.values.entrySet())
                json.put(entry.getKey(), entry.getValue() instanceof java.util.List ? new org.json.JSONArray((java.util.List<?>) entry.getValue()) : entry.getValue());
            if (withConfiguration) {
                // The counts are written under keys that parseCriteria reads and then removes from
                // the values.
                json.put("numbersCount", criteria.numbersCount);
                json.put("jokersCount", criteria.jokersCount);
            }
        } catch (org.json.JSONException ex) {
            AppUtils.logError("serializeCriteria", ex.toString());
        }
        return json.toString();
    }

    public static void setNumbersVisibility(View view, ArrayList<Integer> numbersContainer, int visibility, ArrayList<Integer> jokersContainer) {
        // Either list may be null and is then skipped. Every id in the lists must exist under
        // view, or findViewById returns null and the call throws.
        for (ArrayList<Integer> ids : Arrays.asList(numbersContainer, jokersContainer)) {
            if (ids != null) {
                for (int id : ids) {
                    view.findViewById(id).setVisibility(visibility);
                }
            }
        }
    }

    public static void setSubtitleText(ActionBar actionBar, SpannableString subtitle) {
        actionBar.setSubtitle(subtitle);
    }

    public static void setTitleText(ActionBar actionBar, Spanned title) {
        actionBar.setTitle(title);
        // The title is stored per action bar so that getCurrentPosition can recover the screen
        // from its title text.
        screenTitles.put(actionBar, title.toString());
    }

    public static void setToolbarTitleView(ActionBar actionBar, CharSequence title) {
        // Unlike setTitleText, this leaves screenTitles unchanged, so getCurrentPosition still
        // sees the previous screen's title.
        actionBar.setTitle(title);
    }

    /** Shows a pushed draw (already stored by the push service) and refreshes the screens that show draws. */
    public static void showDrawNotification(Activity activity, String dbName, AppState appState, View homeView, MainCallbacks callbacks, ArrayList<DrawerItem> drawerItems, ListView drawerList, String message, String messageText) {
        // The button has no listener and only dismisses the dialog.
        new androidx.appcompat.app.AlertDialog.Builder(activity).setTitle(R.string.newDrawMessageGCM).setMessage(messageText)
                .setPositiveButton(R.string.wordAcceptValueWindowButton, null).show();
        refreshDrawerMenu(activity, appState, dbName, drawerItems, drawerList, "", "");
        // The last argument reads the "usrChooseStats" preference, which is true when it has never
        // been set.
        GenerateUiHelper.refreshGenerateView(activity, appState, dbName, homeView, callbacks, AppUtils.getPreferences(activity).getBoolean("usrChooseStats", true));
    }

    public static void storeDrawResult(Activity activity, AppState appState, NumbersViewHolder numbersView, ResultCallback callback, View anchorView) {
        // The values calculated at start-up go into the right drawer.
        callback.show(numbersView);
    }

    public static void storeLatestCriteria(Activity activity, AppState appState, NumbersViewHolder numbersView, SharedPreferences prefs) {
        // The criteria that saveFilters kept when the app last closed come back into the drawer.
        String latest = prefs.getString("latestCriteria", "");
        // An empty string means nothing has been saved yet, so the controls keep their current
        // values.
        if (latest.length() > 0)
            applyCriteria(appState, parseCriteria(appState, latest, false), numbersView);
        // The summary is rebuilt from the controls rather than from the stored text, so it matches
        // what the drawer now shows, even when nothing was restored.
        refreshFilterDisplay(activity, appState, null, readCriteria(numbersView, new CriteriaSnapshot(appState), false), true);
    }

    /** The ad layouts are known only once an ad has asked for them. */
    public static void updateAdLayouts(Activity activity, LinearLayout adLayoutTop, LinearLayout adLayoutBottom, boolean visible) {
        // Each null layout is skipped. A hidden layout is set to GONE, so it gives up its space.
        for (LinearLayout layout : new LinearLayout[]{adLayoutTop, adLayoutBottom}) {
            if (layout != null) {
                layout.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** Computes the criteria's current values from the draws for the right drawer, and applies the given criteria to it. */
    public static class FilterTask extends AsyncTask<Void, Void, ResultCallback> {
        private final Activity activity;
        private final AppState appState;
        private final String dbName;
        private final ProgressBar progressBar;
        private final ScrollView filterContainer;
        private final NumbersViewHolder numbersView;
        private final Integer forceNumber;
        private final int numbersToGenerate;
        private final int jokersToGenerate;
        private final CriteriaSnapshot criteria;

        public FilterTask(Activity activity, AppState appState, String dbName, DrawerLayout drawerLayout, LinearLayout leftDrawer, LinearLayout rightDrawer, ProgressBar progressBar, ScrollView filterContainer, View fragmentView, NumbersViewHolder numbersView, boolean isFiltered, Integer forceNumber, int numbersToGenerate, int jokersToGenerate, CriteriaSnapshot criteria, boolean appOnStart, ArrayList<Integer> numbersContainer) {
            this.activity = activity;
            this.appState = appState;
            this.dbName = dbName;
            this.progressBar = progressBar;
            this.filterContainer = filterContainer;
            this.numbersView = numbersView;
            this.forceNumber = forceNumber;
            this.numbersToGenerate = numbersToGenerate;
            this.jokersToGenerate = jokersToGenerate;
            this.criteria = criteria;
        }

        @Override
        protected void onPreExecute() {
            // The filter container is hidden while the values load so its controls are not used
            // mid-calculation, and onPostExecute reverses both changes.
            progressBar.setVisibility(View.VISIBLE);
            filterContainer.setVisibility(View.GONE);
        }

        @Override
        protected ResultCallback doInBackground(Void... params) {
            // Runs off the main thread. forceNumber is passed as the last draw id for
            // GenerateState to load.
            return calculateFilters(activity, appState, dbName, forceNumber, numbersToGenerate, jokersToGenerate, null, false);
        }

        @Override
        protected void onPostExecute(ResultCallback result) {
            progressBar.setVisibility(View.GONE);
            filterContainer.setVisibility(View.VISIBLE);
            // The maxima are set first so that the progress values applied next are not clamped to
            // older maxima; a snapshot with counts may then raise or lower them.
            numbersView.numbersSeekBar.setMax(numbersToGenerate);
            numbersView.jokersSeekBar.setMax(jokersToGenerate);
            // A null criteria leaves the controls as they are, and only the calculated values are
            // shown.
            if (criteria != null)
                applyCriteria(appState, criteria, numbersView);
            // show runs last, so the computed values are written after the criteria controls.
            result.show(numbersView);
        }
    }

    /**
     * Tells the server this install's last local draw (summary), token and version; the server
     * answers how many newer draws it has, which the user is told unless silent.
     */
    public static class SyncTask extends AsyncTask<Void, Void, org.json.JSONObject> {
        private final Activity activity;
        private final String serverUrl, summary, versionNumber, pushToken;
        private final boolean silent;

        public SyncTask(Activity activity, AppState appState, String dbName, String serverUrl, String summary, String versionNumber, ConfigHelper.AccountInfo accountInfo, View contentView, String pushToken, boolean silent) {
            this.activity = activity;
            this.serverUrl = serverUrl;
            this.summary = summary;
            this.versionNumber = versionNumber;
            this.pushToken = pushToken;
            this.silent = silent;
        }

        @Override
        protected org.json.JSONObject doInBackground(Void... params) {
            // The draw summary is sent as "lastDrawId", together with the push token and the
            // version.
            return ServerClient.request(serverUrl, "/sync", "token", pushToken, "lastDrawId", summary, "version", versionNumber);
        }

        @Override
        protected void onPostExecute(org.json.JSONObject answer) {
            // A null answer, or a missing or non-numeric "newDraws" that optInt reads as 0, shows
            // nothing, and silent mode shows nothing either.
            if (!silent && answer != null && answer.optInt("newDraws") > 0) {
                android.widget.Toast.makeText(activity, activity.getString(R.string.syncNewDraws, answer.optInt("newDraws")), android.widget.Toast.LENGTH_LONG).show();
            }
        }
    }
}
