/*
 * Runs the app's single main screen: a toolbar with a left navigation drawer and a right filter
 * drawer, plus a frame container whose fragment is swapped as the user navigates. onCreate builds
 * the shared AppState from the saved user level, binds the number views and shows an init
 * fragment; helpers then call back through MainCallbacks (handleDrawResult, openFragment, purchase
 * callbacks), and those callbacks pick which fragment to show through selectMenuItem. Much of the
 * state sits in static fields (appState, adController, the drawer list and items, several flags)
 * so that helper classes and fragments can reach it. Background work runs as AsyncTasks on the
 * thread pool: DrawFetchTask imports new draws from the server, and the generate task is tracked
 * so that back presses and drawer toggles are ignored while it is pending or running. Purchases
 * raise the saved user level (2 to 4), rebuild appState and tear down ads.
 */
package com.jallevo.uzsharqona;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jallevo.educatednumbers.AdController;
import com.jallevo.educatednumbers.AppState;
import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.ConfigHelper;
import com.jallevo.educatednumbers.CriteriaSnapshot;
import com.jallevo.educatednumbers.DataSource;
import com.jallevo.educatednumbers.DialogBuilder;
import com.jallevo.educatednumbers.DialogHelper;
import com.jallevo.educatednumbers.DrawFormatter;
import com.jallevo.educatednumbers.DrawHelper;
import com.jallevo.educatednumbers.DrawSelectionDialogs;
import com.jallevo.educatednumbers.DrawerAdapter;
import com.jallevo.educatednumbers.DrawerItem;
import com.jallevo.educatednumbers.GenerateUiHelper;
import com.jallevo.educatednumbers.LevelCalculator;
import com.jallevo.educatednumbers.MainCallbacks;
import com.jallevo.educatednumbers.NumbersViewHolder;
import com.jallevo.educatednumbers.PushHelper;
import com.jallevo.educatednumbers.ResultCallback;
import com.jallevo.educatednumbers.ServerClient;
import com.jallevo.educatednumbers.SyncHelper;
import com.jallevo.educatednumbers.tasks.RangeLoader;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also serves as the MainCallbacks target for helper classes and as the click
 * listener for the criteria save, restore, clear and suggested buttons. Clicks on any other view
 * are passed on to DrawHelper.
 */
public class MainActivityFragment extends AppCompatActivity implements MainCallbacks, View.OnClickListener
{


	/**
	 * Holds the version code as a decimal string, set in onCreate. saveStatsChoice parses it with
	 * Integer.valueOf, so it must stay numeric and must be set before that call.
	 */
	public static String versionNumber;
	/**
	 * Ad container layouts. They are replaced by showAdLayouts and onPurchaseResult, and handed to
	 * updateAdLayouts and rebuildState.
	 */
	private LinearLayout adLayoutTop;
	private LinearLayout adLayoutBottom;
	/**
	 * Assigned in onCreate. setScreenName dereferences it, so it needs onCreate to have run first.
	 */
	private static FirebaseAnalytics analytics;
	/**
	 * Static so that the receiver, the fetch task and other helpers can reach the drawer through
	 * getDrawerList and getDrawerItems when they refresh the menu.
	 */
	private static ListView drawerList;
	private static ArrayList<DrawerItem> drawerItems;
	/**
	 * Read from the "usrChooseStats" preference, which defaults to true. While it is false,
	 * selectMenuItem refuses positions 1, 3, 4, 5, 6 and 8 and shows a toast instead.
	 */
	public static boolean statsChosen;
	/**
	 * Created lazily by getNumbersView, which builds it over the content view.
	 */
	NumbersViewHolder numbersView;
	/**
	 * Root view of the home fragment, set through setMainActivityFragmentView. Wherever it is
	 * null, the activity content view is used instead.
	 */
	View fragmentView;

	/**
	 * Replaced as a whole by handlePurchases, rebuildAppState and onCreate. Code that keeps a
	 * reference to an older instance does not see later replacements.
	 */
	public static AppState appState;

	/**
	 * Created in onCreate only when the saved level is below 4 and no controller exists yet. It is
	 * released and set to null in onDestroy and when the extended filters are purchased.
	 */
	public static AdController adController;
	/*	IAB Purchase	*/
	public static boolean iabReady;
	/**
	 * Loaded in onCreate from AppUtils.loadFlags, index 0 for this flag and index 1 for extraFlag.
	 * purchaseFlag is passed to the purchase dialog.
	 */
	public static boolean purchaseFlag;
	public static boolean extraFlag;
	/**
	 * True when the screen size class is large or larger, meaning large or xlarge in the masked
	 * screenLayout value.
	 */
	public static boolean largeScreen;
	/**
	 * Closed only in onDestroy, which first ends any open transaction.
	 */
	SQLiteDatabase database;

	/**
	 * Styled app title built in onCreate. It is reapplied at the start of every selectMenuItem
	 * call.
	 */
	private SpannableString titleText;
	/**
	 * Drawer labels from resources. showNavHelp indexes this array directly to set the title.
	 */
	private String[] navItems;
	private DrawerLayout drawerLayout;
	private LinearLayout leftDrawer;
	private LinearLayout rightDrawer;
	/**
	 * Its drawer-indicator flag also gates back navigation. showImportFragment and the
	 * first-launch path turn it off, and onBackPressed then does nothing until it is on again.
	 */
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Executed by onActivityResult for request code 9001. It must have been set through
	 * setUpdateTask before that result arrives.
	 */
	private AsyncTask<Void, String, ImportFragment.Result> updateTask;
	private PushHelper pushHelper;

	/**
	 * Cached GenerateFragment that selectMenuItem(0) reuses. openFragment(…, 0) replaces it with a
	 * new instance.
	 */
	GenerateFragment homeFragment;

	/**
	 * The latest filter or generate task. While it is PENDING or RUNNING, back presses and drawer
	 * toggles are ignored.
	 */
	DrawHelper.FilterTask generateTask;

	/**
	 * Registered in onCreate for the display-message action, without export. It is also called
	 * directly from onNewIntent and handleDrawResult, so it handles both broadcasts and activity
	 * intents.
	 */
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try
			{
				// Only intents that carry extras are handled. The "message" and "message_text"
				// extras become the notification content.
				if (intent != null && intent.getExtras() != null)
				{
					/*	Initialize the counters	*/
					SyncHelper.start(getApplicationContext());

					/*	We need to perform the searches to display the results for the new draw */
					intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					// Takes the view of whatever fragment is in frame_container at this moment. If
					// there is no fragment there, the NullPointerException is caught below and the
					// draw is not shown.
					DrawHelper.showDrawNotification(
							MainActivityFragment.this,
							"jallevo.uzsharqona.db",
							appState,
							MainActivityFragment.this.getFragmentManager().findFragmentById(R.id.frame_container).getView(),
							getAsCallback(),
							drawerItems, drawerList,
							intent.getExtras().getString("message"),
							intent.getExtras().getString("message_text")
					);
					SyncHelper.finish();
				}
			}
			catch (NullPointerException ex)
			{
				/*	This method receives notifications from the system, they may occur even when the activity is closed,
					so it is perthectly normal to get null pointer errors */
				AppUtils.logError("BroadcastReceiver on message", ex.toString());
			}
			catch(Exception ex)
			{
				// Any other failure is logged under the same tag, so the receiver never lets an
				// exception escape.
				AppUtils.logError("BroadcastReceiver on message", ex.toString());
			}
		}
	};
	
    
    // Applies the serialized criteria, either by regenerating or by updating the views
    private void applyFilters(String draw_data, NumbersViewHolder settings, boolean recalculateNumberStats, int numbersValue, int jokersValue){

        CriteriaSnapshot criteria = DrawHelper.parseCriteria(appState, draw_data, recalculateNumberStats);

        if (recalculateNumberStats)
        {
            this.startGenerateTask(numbersValue, jokersValue, criteria, false, null, true);
        }
        else
        {

	        DrawHelper.applyCriteria(appState, criteria, settings);

        }


    }


	/**
	 * FirebaseInstanceId.getToken returns null until the device is registered. Mapping null to an
	 * empty string lets callers pass the result straight into server requests.
	 */
	public static String getPushToken(){
		String token =  FirebaseInstanceId.getInstance().getToken();
		if(token==null){
			token ="";
		}
		return token;
	}


	/**
	 * Passes a null context to ConfigHelper.getAccountInfo, unlike handleDrawResult, which passes
	 * the activity.
	 */
	public static String getAccountName(){
		return ConfigHelper.getAccountInfo(null).name;
	}

	public static String getAccountKey(){
		return ConfigHelper.getAccountInfo(null).key;
	}

	public static ListView getDrawerList(){
		return MainActivityFragment.drawerList;
	}

	public static ArrayList<DrawerItem> getDrawerItems(){
		return MainActivityFragment.drawerItems;
	}

	/**
	 * Disables the drawer indicator, so back presses do nothing while the import screen is shown.
	 * The "reImportData" argument is false when selectMenuItem(99) calls this and true when
	 * handleDrawResult receives a null tab.
	 */
	private void showImportFragment(boolean isUpdate)
	{
		this.drawerToggle.setDrawerIndicatorEnabled(false);

		// Inflate the corresponding fragment that holds initialization screen
		Fragment innerFragment = new ImportFragment();
		Bundle args = new Bundle();
		args.putBoolean("reImportData", isUpdate);
		innerFragment.setArguments(args);

		DrawHelper.replaceFragment(this, this.getFragmentManager(), innerFragment);

		// Update the title bar
		DrawHelper.setTitleText(this.getActionBarCompat(), Html.fromHtml(this.getString(R.string.initialDbInserMsg)));
	}

	/**
	 * Used as a gate by the three fetch methods: without a push token they return without fetching
	 * and without any message.
	 */
	public static boolean isDeviceRegistered()
	{
		String regID =  FirebaseInstanceId.getInstance().getToken();
		return (regID != null) ;
	}

	public static void setScreenName(Activity activity, String name)
	{
		analytics.setCurrentScreen(activity, name, null);
	}

	/**
	 * The three fetch entry points differ only in which DrawFetchTask constructor they use. That
	 * choice decides what happens after a successful import: refresh the generate view, bind the
	 * three buttons, or reload a range.
	 */
	public void fetchDraws(Context context)
	{
		if (isDeviceRegistered())
		{
			new DrawFetchTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void fetchDrawsWithButtons(Context context, DataSource criteria, Button firstButton, Button secondButton, Button thirdButton)
	{
		if (isDeviceRegistered())
		{
			new DrawFetchTask(context, criteria, firstButton, secondButton, thirdButton).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void fetchDrawsForRange(Context context, int[] seekValues, View anchorView, boolean replaceHistory)
	{
		if (isDeviceRegistered())
		{
			new DrawFetchTask(context, seekValues, anchorView, replaceHistory).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * In silent mode, only the import screen is opened (position 99). Otherwise the choice is
	 * stored together with the current version code, results and latest criteria are recomputed
	 * from the database, and the home screen opens. statsChosen is updated before the
	 * recomputation, so the rest of the app sees the new choice.
	 */
	public void saveStatsChoice(boolean confirmed, boolean silent)
	{
		if (!silent)
		{
			SharedPreferences.Editor editor = AppUtils.getPreferences(this).edit();

			// Update the value to indicate that the user touched the statistics button
			editor.putBoolean("usrChooseStats", confirmed);

			// After this, we assume the database is updated
			editor.putInt("storedVersionNumber", Integer.valueOf(versionNumber));
			editor.apply();

			MainActivityFragment.statsChosen = confirmed;

			/*	Update displays	*/
			DrawHelper.storeDrawResult(this, appState, this.getNumbersView(), DrawHelper.calculateFilters(this, appState, "jallevo.uzsharqona.db", null, appState.limits.numbersLimit, appState.limits.jokersLimit, null, false), null);
			DrawHelper.storeLatestCriteria(this, appState, this.getNumbersView(), AppUtils.getPreferences(this));

			// Open the home screen
			this.selectMenuItem(0);
		}
		else
		{
			// Position 99 is not a drawer entry. selectMenuItem treats it as "show the import
			// screen".
			this.selectMenuItem(99);
		}
	}

	/**
	 * Shows the content for the given navigation drawer position
	*/
	void selectMenuItem(int position){
		this.getActionBarCompat().setTitle(titleText);

		// Asks DrawHelper for the position currently shown, based on the action bar. That value
		// lets a repeated tap on the same entry skip the fragment rebuild.
		int previousPosition = DrawHelper.getCurrentPosition(this, this.getActionBarCompat());

		if (previousPosition == position)
		{
			/*	No need for anything	*/
		}
		else if (position == 99)
		{
			this.showImportFragment(false);
		}
		else {
			// Re-enabled here because the import and init screens turn the indicator off.
			drawerToggle.setDrawerIndicatorEnabled(true);

			// Position 11 has no fragment: it sends the share information, push token and version
			// to the share service.
			if(position == 11)
			{
				//Share
				new ServerClient().share(this, "https://draws.example", ConfigHelper.getShareInfo(this), getPushToken(), versionNumber);

				/*	Sharing keeps the current selection	*/
				position = previousPosition;
			}
			else
			{
				// The user level for the chosen screen is only used to tell the ad controller
				// which screen opened.
				int userLevel = LevelCalculator.getLevelForPosition(this, position);


				if(appState.display.adsEnabled && adController!=null){
					adController.onScreenSelected(position, userLevel);
				}


				// These screens depend on the statistics data that the user may have declined in
				// saveStatsChoice.
				if(!MainActivityFragment.statsChosen &&
						(position == 1
								|| position == 3
								|| position == 4
								|| position == 5
								|| position == 6
								|| position == 8
						)
						)
				{
					Toast.makeText(this, getResources().getString(R.string.noDataChosenMsg), Toast.LENGTH_LONG).show();
				}
				else
				{
					Fragment innerFragment = null;

					switch(position){
						case 0:
							// The home fragment is created once and reused, so returning home
							// keeps the same instance.
							if (homeFragment == null)
							{
								this.homeFragment = new GenerateFragment();
							}
							innerFragment = this.homeFragment;
							break;
						case 1:
							innerFragment = new NumbersStatsFragment();
							break;
						case 2:
							innerFragment = new SupportFragment();
							break;
						case 3:
							innerFragment = new FiltersFragment();
							break;
						case 4:
							innerFragment = new ExtendedStatisticsFragment();
							break;
						case 5:
							innerFragment = new CriteriaFragment();
							break;
						case 6:
							innerFragment = new InfoFragment();
							break;
						case 7:
							innerFragment = new HelpFragment2();
							break;
						case 8:
							innerFragment = new AboutFragment();
							break;
						case 9:
							innerFragment = new StatsFragment();
							break;
						case 10:
							innerFragment = new RateFragment();
							break;
						case 12:
							innerFragment = new HelpFragment();
							break;
						case 13:
							innerFragment = new ExportFragment();
							break;
						default:
							break;
					}

					// Stays null for positions without a case, for example 11 or 14, and then no
					// transaction is made.
					if (innerFragment != null)
					{
						DrawHelper.replaceFragment(this, this.getFragmentManager(), innerFragment);
					}
				}

			}
		}

		// Update selected item, then close the drawer
		drawerList.setItemChecked(position, true);
		// Runs on every path, including the same-position and share paths, so the list always
		// shows the final position.
		drawerList.setSelection(position);

		// Close drawer
		drawerLayout.closeDrawer(leftDrawer);
	}


	/**
	 * Opening the right drawer always closes the left one first, so the two are never open
	 * together. Closing the right drawer refreshes the filter display from the current criteria.
	 */
	public void toggleDrawers()
	{
		if (this.generateTask != null && (this.generateTask.getStatus() == AsyncTask.Status.PENDING || this.generateTask.getStatus() == AsyncTask.Status.RUNNING))
		{
			/*	At this time no preferences etc. can be changed	*/
		}
		else if (this.drawerLayout.isDrawerOpen(this.rightDrawer))
		{
			this.drawerLayout.closeDrawer(this.rightDrawer);
			// preserveConfiguration false and withFilters true: the criteria are re-read from the
			// views and the filter panel is redrawn.
			this.refreshFilters(false, true);
		}
		else
		{
			if (this.drawerLayout.isDrawerOpen(leftDrawer))
			{
				this.drawerLayout.closeDrawer(this.leftDrawer);
			}

			this.drawerLayout.openDrawer(rightDrawer);
		}
	}

	public ActionBar getActionBarCompat()
	{
		return this.getSupportActionBar();
	}

	/**
	 * Looks up android.R.id.content from the window decor view. This is the root of the inflated
	 * layout and is used as a fallback whenever fragmentView is null.
	 */
	public View getContentView()
	{
		return this.getWindow().getDecorView().findViewById(android.R.id.content);
	}

	/**
	 * Built once on first use and reused afterwards. It needs the content view to exist, so it
	 * must not run before setContentView.
	 */
	public NumbersViewHolder getNumbersView()
	{
		if (this.numbersView == null)
		{
			this.numbersView = new NumbersViewHolder(this.getContentView(), appState);
		}

		return this.numbersView;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install must run in attachBaseContext, before onCreate, so that classes in
		// secondary dex files can be loaded.
		androidx.multidex.MultiDex.install(this);
	}

	/**
	 * result records the highest level granted in this call. Each branch requires both that result
	 * is below its level and that the saved level is below it, so the outcome does not depend on
	 * the order of the ids. Example with saved level 1: the ids ["enable_extended_filters",
	 * "remove_ads_simple"] give result 4 after the first id, and the second id is skipped because
	 * result < 2 fails. The saved level becomes 4. With saved level 3, only a filters id has any
	 * effect.
	 */
	@Override
	public void handlePurchases(String[] productIds)
	{
		/*	Check what we got handled	*/
		int result = 1;
		SharedPreferences prefs = AppUtils.getPreferences(this);

		if (productIds != null)
		{
			for (int i = 0; i < productIds.length; i++)
			{
				if (productIds[i].equals("remove_ads_simple") && result < 2 &&
						prefs.getInt("savedUserLevel", 1) < 2)
				{
					// Level 2 only switches ads off in the current state and hides the ad layouts;
					// it does not rebuild appState.
					MainActivityFragment.appState.display.adsEnabled = MainActivityFragment.appState.level.unlocked = false;

					/*	Update the visuals	*/
					DrawHelper.updateAdLayouts(this, this.adLayoutTop, this.adLayoutBottom, false);
					result = 2;
				}
				else if ((productIds[i].equals("enable_extended_stats") ||
						productIds[i].equals("enable_extended_stats_update_ads")) &&
						result < 3 && prefs.getInt("savedUserLevel", 1) < 3)
				{
					// The generate counts are copied before buildScreen replaces appState and
					// written back afterwards, so the counts the user chose survive the level
					// change.
					AppState.DrawLimits limits = MainActivityFragment.appState.limits;
					int numbersToGenerate = limits.numbersToGenerate, jokersToGenerate = limits.jokersToGenerate;

					if (homeFragment != null && fragmentView != null)
					{
						GenerateUiHelper.setNumbersInfoVisibility(this.fragmentView, MainActivityFragment.appState.display.numbersInfo, View.VISIBLE, MainActivityFragment.appState.display.jokersInfo);
					}

					// Builds the level-3 state through resolveAppLevel with the strict flag false.
					MainActivityFragment.appState = new AppStateBuilder().buildScreen(DrawHelper.resolveAppLevel(this.getApplicationContext(), 3, false), this.getApplicationContext(), this);
					MainActivityFragment.appState.limits.numbersToGenerate = numbersToGenerate;
					MainActivityFragment.appState.limits.jokersToGenerate = jokersToGenerate;

					/*	Update the visuals	*/
					DrawHelper.updateAdLayouts(this, this.adLayoutTop, this.adLayoutBottom, false);
					result = 3;
				}
				else if ((productIds[i].equals("enable_extended_filters") ||
						productIds[i].equals("enable_extended_filters_update_ads") ||
						productIds[i].equals("enable_extended_filters_update_stats")) &&
						result < 4 && prefs.getInt("savedUserLevel", 1) < 4)
				{
					/*	Request ads to be deactivated	*/
					if (this.adController != null)
					{
						// Level 4 removes the ad controller entirely, so later code finds it null
						// and skips all ad calls.
						this.adController.release();
						this.adController = null;
					}


					/*	Process the management of the Extended items	*/
					AppState.DrawLimits limits = MainActivityFragment.appState.limits;
					int numbersToGenerate = limits.numbersToGenerate, jokersToGenerate = limits.jokersToGenerate;

					// Makes the numbers and jokers containers visible on the main content before
					// the level-4 state is built.
					DrawHelper.setNumbersVisibility(this.getContentView(), MainActivityFragment.appState.display.numbersContainer, View.VISIBLE, MainActivityFragment.appState.display.jokersContainer);
					if (homeFragment != null && fragmentView != null)
					{
						GenerateUiHelper.setNumbersInfoVisibility(this.fragmentView, MainActivityFragment.appState.display.numbersInfo, View.VISIBLE, MainActivityFragment.appState.display.jokersInfo);
					}

					MainActivityFragment.appState = new AppStateBuilder().buildScreen(
							DrawHelper.resolveAppLevel(this.getApplicationContext(), 4, false),
							this.getApplicationContext(),
							this
					);
					MainActivityFragment.appState.limits.numbersToGenerate = numbersToGenerate;
					MainActivityFragment.appState.limits.jokersToGenerate = jokersToGenerate;

					/*	Update the visuals	*/
					DrawHelper.updateAdLayouts(this, adLayoutTop, adLayoutBottom, false);
					result = 4;
				}
			}
		}

		// result 1 means no id matched, so the stored level is left unchanged.
		if (result > 1)
		{
			/*	Store changed user level	*/
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("savedUserLevel", result);
			editor.apply();
			// Ads are off from level 2 on: the stand-in's placeholders go at once.
			if (adController != null)
			{
				adController.destroyViews();
			}
		}
	}

	/**
	 * Returns the maximum values of the numbers and jokers seek bars as strings, in that order.
	 * Before the view holder exists, the bars are looked up by id instead.
	 */
	public String[] getMaxSeekValues()
	{
		if (this.numbersView == null)
		{
			return new String[] { String.valueOf(((SeekBar) this.findViewById(R.id.sbSmallBig)).getMax()), String.valueOf(((SeekBar) this.findViewById(R.id.sbSmallBigJoker)).getMax())};
		}
		else
		{
			return new String[] { String.valueOf(this.numbersView.numbersSeekBar.getMax()), String.valueOf(this.numbersView.jokersSeekBar.getMax())};
		}
	}

	public MainCallbacks getAsCallback()
	{
		return this;
	}

	/**
	 * Without an ad controller this does nothing, and the layouts are not stored either. If no
	 * rewarded video can be shown, the user only gets a short toast.
	 */
	@Override
	public void showAdLayouts(LinearLayout topWebLayout, LinearLayout bottomWebLayout)
	{
		/*	Proceed with the updates	*/
		if (adController != null)
		{
			adLayoutTop = topWebLayout;
			adLayoutBottom = bottomWebLayout;

			/*	If needed, need to try and set the ad	*/
			if (!this.adController.showRewardedVideo())
			{
				/*	Just notify at this time...	*/
				Toast.makeText(
						this.getApplicationContext(),
						this.getResources().getString(R.string.purchaseWatchRewardedVideoAdNOVideoAdAvailable),
						Toast.LENGTH_SHORT
				).show();
			}
		}
	}

	/**
	 * A null markTab means the data must be imported again, so the import screen is shown with
	 * reImportData set to true. A non-null summary starts a server sync and stores the draw
	 * result. Tab 0 saves the criteria as the latest ones and may show ads; any other tab rebuilds
	 * the drawer menu. Finally the tab is selected.
	 */
	public void handleDrawResult(Integer markTab, String summary, CriteriaSnapshot snapShot, ResultCallback callback)
	{
		if (markTab == null)
		{
			this.showImportFragment(true);
		}
		else
		{
			/*	Proceed with the rest of the draw result handling....	*/
			if (summary != null)
			{
				/*	Synchronize with our server	*/
				DrawHelper.SyncTask sync = new DrawHelper.SyncTask(
						this,
						appState,
						"jallevo.uzsharqona.db",
						"https://draws.example",
						summary,
						versionNumber,
						ConfigHelper.getAccountInfo(this),
						this.findViewById(android.R.id.content),
						MainActivityFragment.getPushToken(),
						false
				);
				// Runs on the thread pool, concurrently with the UI work that follows.
				sync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				DrawHelper.storeDrawResult(this, appState, this.getNumbersView(), callback, null);
			}

			if (markTab.intValue() == 0)
			{
				/*	Store these filters as the latest criteria	*/
				DrawHelper.storeLatestCriteria(this, appState, this.getNumbersView(), AppUtils.getPreferences(this));

				// Ads are shown when ads are enabled, or when the stored ad counter is still
				// positive even with ads disabled.
				if (adController != null && (appState.display.adsEnabled || DrawHelper.getAdCounter(this, null) > 0)) {
                    adController.showTopAd(appState.selection.topAdId);
                    adController.showBottomAd(appState.selection.bottomAdId);
                }
			}
			else
			{
				DrawHelper.refreshDrawerMenu(this, appState, "jallevo.uzsharqona.db",  MainActivityFragment.getDrawerItems(), MainActivityFragment.getDrawerList(), "", "");
			}

			// markTab is unboxed here; it was already checked for null above.
			this.selectMenuItem(markTab);

			// A draw notification opened while the app was closed started it: the draw shows on home.
			if (markTab == 0 && "com.jallevo.uzsharqona.DISPLAY_MESSAGE".equals(this.getIntent().getAction()))
			{
				// Runs the pending fragment commit now, so that the home fragment's view exists
				// when the receiver looks up frame_container. Without it the lookup finds no view,
				// the exception is caught, and the draw is not shown.
				this.getFragmentManager().executePendingTransactions();
				// The launching intent is replayed through the same receiver, which does nothing
				// if it has no extras.
				messageReceiver.onReceive(this, this.getIntent());
			}
		}
	}

	/** A draw notification opened while the activity runs shows the draw in it. */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent is not called, so getIntent() still returns the launching intent. The receiver
		// gets the new intent directly.
		messageReceiver.onReceive(this, intent);
	}

	/**
	 * Handles only menu indexes 0 and 1. Case 0 always creates a new GenerateFragment with the
	 * arguments and caches it, so later selectMenuItem(0) calls reuse this instance. Other indexes
	 * replace nothing but still mark the list row.
	 */
	@Override
	public void openFragment(Bundle arguments, int menuIndex)
	{
		/*	Inflate the given fragment	*/
		switch (menuIndex)
		{
			case 0:
				this.homeFragment = new GenerateFragment();
				this.homeFragment.setArguments(arguments);

				DrawHelper.replaceFragment(this, this.getFragmentManager(), this.homeFragment);
				break;

			case 1:
				Fragment innerFragment = new NumbersStatsFragment();
				innerFragment.setArguments(arguments);
				DrawHelper.replaceFragment(this, this.getFragmentManager(), innerFragment);
				break;
		}

		drawerList.setItemChecked(menuIndex, true);
		drawerList.setSelection(menuIndex);
	}


	/**
	 * The task is stored in generateTask so that isTaskRunning, onBackPressed and toggleDrawers
	 * can see it. It draws into the home fragment view when one is known, otherwise into the
	 * content view. A null numbers container is replaced by an empty list.
	 */
	public void startGenerateTask(int numbersToGenerate, int jokersToGenerate, CriteriaSnapshot criteria, boolean appOnStart, Integer forceNumber, boolean isFiltered)
	{
		this.generateTask =  new DrawHelper.FilterTask(
				this,
				appState,
				"jallevo.uzsharqona.db",
				this.drawerLayout,
				this.leftDrawer,
				this.rightDrawer,
				(ProgressBar) this.findViewById(R.id.pBFilters),
				(ScrollView) this.findViewById(R.id.scrollViewFilterContainer),
				(this.fragmentView == null ? this.getContentView() : this.fragmentView),
				this.numbersView,
				isFiltered,
				forceNumber,
				numbersToGenerate,
				jokersToGenerate,
				criteria,
				appOnStart,
				(appState.display.numbersContainer == null ? new ArrayList<>() : appState.display.numbersContainer)
		);
		// The thread pool executor lets this run in parallel with other AsyncTasks instead of
		// waiting behind them on the serial executor.
		this.generateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void setDisplaySelection(AppState.Selection selection)
	{
		appState.selection = selection;
	}

	/**
	 * A task that is created but not yet started (PENDING) counts as running. A finished task does
	 * not.
	 */
	public boolean isTaskRunning()
	{
		return this.generateTask != null &&(
				this.generateTask.getStatus() == AsyncTask.Status.PENDING ||
						this.generateTask.getStatus() == AsyncTask.Status.RUNNING
		);
	}

	public void setUpdateTask(AsyncTask<Void, String, ImportFragment.Result> updateTask)
	{
		this.updateTask = updateTask;
	}

	/**
	 * helpId must be a valid index into navItems, whose entries are HTML that is rendered into the
	 * title.
	 */
	public void showNavHelp(int helpId, boolean closeFilters)
	{
		/*	Update text with the appropriate strings	*/
		DrawHelper.setTitleText(this.getActionBarCompat(), Html.fromHtml(this.navItems[helpId]));
	}

	@Override
	public void setIabReady(boolean ready)
	{
		MainActivityFragment.iabReady = ready;
	}

	@Override
	public void rebuildAppState()
	{
		// The level is resolved from the saved level with the strict flag true.
		// DrawHelper.rebuildState then combines the old and the freshly built state and updates
		// the content view, the home view (when known) and the ad layouts.
		int currentLevel = DrawHelper.resolveAppLevel(this.getApplicationContext(), AppUtils.getPreferences(this).getInt("savedUserLevel", 1), true);
		MainActivityFragment.appState = DrawHelper.rebuildState(
				this.getApplicationContext(),
				MainActivityFragment.appState,
				new AppStateBuilder().buildScreen(currentLevel, this.getApplicationContext(), this),
				currentLevel,
				this.getContentView(),
				(this.homeFragment == null || this.fragmentView == null ? null : this.fragmentView),
				this.adLayoutTop,
				this.adLayoutBottom,
				false
		);
	}

	/**
	 * Reads the criteria from the view holder into a snapshot seeded from appState, then redraws
	 * the filter display in the home view or the content view.
	 */
	public void refreshFilters(boolean preserveConfiguration, boolean withFilters)
	{
		/*	Read the current criteria	*/
		CriteriaSnapshot criteria = DrawHelper.readCriteria(
				this.getNumbersView(),
				new CriteriaSnapshot(MainActivityFragment.appState),
				preserveConfiguration
		);

		/*	Refresh UI	*/
		DrawHelper.refreshFilterDisplay(
				this,
				MainActivityFragment.appState,
				(this.fragmentView == null ? this.getContentView() : this.fragmentView),
				criteria,
				withFilters
		);
	}



	@Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
		Log.d("onActivityResult","onActivityResult("+requestCode+","+resultCode+","+data);
		// Results with request code 9001 go to PurchaseHelper, then the stored update task runs
		// with three null arguments. An AsyncTask can be executed only once, so each such result
		// needs a new task set through setUpdateTask.
		if(requestCode==9001)
		{
			ConfigHelper.PurchaseHelper.handleResult(resultCode, data);
			this.updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
		}
		// super is called after the handling, so fragments still receive the result too.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// While a generate task is pending or running, back is swallowed. Otherwise the order is:
		// left drawer, then right drawer (which also refreshes the filter display), then return to
		// home, then leave. The last two branches also need drawerToggle.isDrawerIndicatorEnabled() to be true. When it
		// is false, back does nothing.
		if (this.generateTask != null && (this.generateTask.getStatus() == AsyncTask.Status.PENDING || this.generateTask.getStatus() == AsyncTask.Status.RUNNING))
		{
			// no handling as we are generating numbers
			return;
		}

		// on handle it ourselves

		if (this.drawerLayout.isDrawerOpen(this.leftDrawer))
		{
			this.drawerLayout.closeDrawer(this.leftDrawer);
		}
		else if (this.drawerLayout.isDrawerOpen(this.rightDrawer))
		{
			this.drawerLayout.closeDrawer(this.rightDrawer);
			this.refreshFilters(false, true);
		}
		else if (this.drawerList.getCheckedItemPosition() != 0 && this.drawerToggle.isDrawerIndicatorEnabled())
		{
			this.selectMenuItem(0);
		}
		else if (this.drawerToggle.isDrawerIndicatorEnabled())
		{
			if (this.homeFragment != null)
			{
				/*	Detach the home fragment before finishing	*/
				DrawHelper.commitTransaction(this, getFragmentManager().beginTransaction().detach(this.homeFragment));
				this.finish();
			}

			super.onBackPressed();
		}
	}

	/**
	 * Handling of View click event
	*/
	@Override
	public void onClick(View buttonView)
	{
		if (buttonView.getId() == R.id.tvExtendedCriteriaSave ||
				buttonView.getId() == R.id.tvExtendedCriteriaRestore ||
				buttonView.getId() == R.id.tvExtendedCriteriaClear ||
				buttonView.getId() == R.id.tvExtendedCriteriaSetSuggested)
		{
			/*	First get the preferences	*/
			final SharedPreferences prefs = AppUtils.getPreferences(MainActivityFragment.this);

			if (buttonView.getId() == R.id.tvExtendedCriteriaSave)
			{
				/*	Save the current set of values to the shared preferences	*/
				String extendedStatsCriteriaSave = DrawHelper.serializeCriteria(DrawHelper.readCriteria(
						MainActivityFragment.this.getNumbersView(),
						new CriteriaSnapshot(MainActivityFragment.appState),
						false
				), false);

				prefs.edit().putString("extendedStatsCriteriaSave", extendedStatsCriteriaSave).apply();
				Toast.makeText(MainActivityFragment.this, MainActivityFragment.this.getString(R.string.extendedCriteriaSaveSuccesfulMsg), Toast.LENGTH_LONG).show();
			}
			else if (buttonView.getId() == R.id.tvExtendedCriteriaRestore)
			{
				/*	Load the appropriate saved configuration from the shared preferences	*/
				String extendedStatsCriteriaSave = prefs.getString("extendedStatsCriteriaSave", "");

				// An empty string means nothing is saved. "Clear all" writes an empty string, so
				// Restore afterwards reports that nothing is saved.
				if (extendedStatsCriteriaSave.length() > 0)
				{
					// recalculateNumberStats is false, so restoring only updates the views and
					// starts no generate task.
					this.applyFilters(
							extendedStatsCriteriaSave,
							MainActivityFragment.this.getNumbersView(),
							false,
							appState.limits.numbersToGenerate,
							appState.limits.jokersToGenerate
					);
					Toast.makeText(MainActivityFragment.this, MainActivityFragment.this.getString(R.string.extendedCriteriaRestoreSuccesfulMsg), Toast.LENGTH_LONG).show();
				}
				else
				{

					Toast.makeText(MainActivityFragment.this,
							MainActivityFragment.this.getString(R.string.extendedCriteriaRestoreNothingSavedMsg), Toast.LENGTH_LONG).show();
				}
			}
			else if (buttonView.getId() == R.id.tvExtendedCriteriaClear)
			{
				// Prompt the user for the clear options
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();

				alertDialog.setTitle(getResources().getString(R.string.extendedCriteriaClearChoiseAlertTitle));
				alertDialog.setMessage(getResources().getString(R.string.extendedCriteriaClearChoiseAlertMsg));

				// Kept so that the dialog callbacks can reach the activity's resources for their
				// toasts.
				final MainActivityFragment owner = this;

				// Clear the selected values
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.extendedCriteriaClearChoiseAlertChoiseClearSelectedTitle), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						/*	Clear the UI keeping the configuration	*/
						AppState.DrawLimits limits = appState.limits;
						// Resets the criteria views using the current generate counts. The saved
						// slot is kept, so Restore still brings the saved criteria back.
						DrawHelper.clearCriteria(MainActivityFragment.this.getNumbersView(), limits.numbersToGenerate, limits.jokersToGenerate);

						dialog.dismiss();
						Toast.makeText(((Activity) owner), ((Activity) owner).getResources().getString(R.string.extendedCriteriaClearSuccesfulMsg), Toast.LENGTH_LONG).show();
					}
				});

				// Clear the selections and stored values
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,  getResources().getString(R.string.extendedCriteriaClearChoiseAlertChoiseClearAllTitle), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						/*	Store an empty value for the extended stats criteria save	*/
						prefs.edit().putString("extendedStatsCriteriaSave", "").apply();

						/*	And then clear the page	*/
						AppState.DrawLimits limits = appState.limits;
						// Runs after the saved slot has been emptied, so both the views and the
						// stored criteria end up cleared.
						DrawHelper.clearCriteria(MainActivityFragment.this.getNumbersView(), limits.numbersToGenerate, limits.jokersToGenerate);

						dialog.dismiss();
						Toast.makeText(((Activity) owner), ((Activity) owner).getResources().getString(R.string.extendedCriteriaClearSuccesfulMsg), Toast.LENGTH_LONG).show();
					}
				});

				// Cancel the operation
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Close dialog
						dialog.dismiss();
					}
				});

				alertDialog.show();
			}
			else if (buttonView.getId() == R.id.tvExtendedCriteriaSetSuggested)
			{
				/*	Set the desired values..	*/
				String inputData = appState.limits.criteriaString;
				// By default the criteria string from appState.limits is applied. When
				// AppStateBuilder.useSuggested is set, the built-in criteria JSON below is used
				// instead.
				if (AppStateBuilder.useSuggested) {
					inputData = "{'checkSmallBig':true,'isRelativeSmallBig':true,'minCountSmallBig':2,'checkOddEven':true,'isRelativeOddEven':true,'minCountOddEven':2,'filterDecadesAlloc':true,'filterDecadesFilterLimits':false,'isSelectedDecadesRelative':false,'decadesSelected':[1,1,1,1,1],'filterDecadesLastAppear':true,'filterDecadesLastAppearDelay':21,'filterDelayAlloc':true,'filterDelayAllocFilterLimits':false,'isSelectedDelayAllocRelative':false,'delayAllocSelected':[1,1,1,1,1],'filterDelayAllocLastAppear':true,'filterDelayAllocationLastAppearDelay':10,'filterTotalAlloc':true,'filterTotalAllocFilterLimits':false,'isSelectedTotalAllocRelative':false,'totalAllocSelected':[1,1,1,1,1],'filterTotalAllocLastAppear':true,'filterTotalAllocationLastAppearDelay':9,'filterNumbersSummmaries':true,'filterNumbersSumFilterLimits':true,'filterNumbersSumInclude':true,'filterNumbersSumLastAppear':true,'minNumbersSum':89,'maxNumbersSum':146,'filterNumbersSumLastAppearDelay':21,'filterDelaySummmaries':true,'filterDelaySumFilterLimits':true,'filterDelaySumInclude':true,'filterDelaySumLastAppear':true,'minDelaySum':18,'maxDelaySum':66,'filterDelaySumLastAppearDelay':19,'filterTotalSummmaries':true,'filterTotalSumFilterLimits':true,'filterTotalSumInclude':true,'filterTotalSumLastAppear':true,'minTotalSum':1000,'maxTotalSum':1084,'filterTotalSumLastAppearDelay':21,'totalsSumAppearCountFilter':true,'totalsSumAppearCountValue':1,'filterDiffrenceSummmaries':true,'filterDiffrenceSumFilterLimits':true,'filterDiffrenceSumInclude':true,'filterDiffrenceSumLastAppear':true,'minDiffrenceSum':9,'maxDiffrenceSum':44,'filterDiffrenceSumLastAppearDelay':16,'filterDigitsLastAppear':true,'filterEndingDigitsLastAppear':true,'filterDigitsLastAppearDelay':1611,'filterEndingDigitsLastAppearDelay':1580,'couplesFilter':true,'couplesTotalAppearFilter':true,'couplesTotalAppearIncludeFilter':true,'couplesTotalAppearMinValue':170,'couplesTotalAppearMaxValue':210,'couplesDelayAppearFilter':true,'couplesDelayAppearIncludeFilter':true,'couplesDelayAppearMinValue':777,'couplesDelayAppearMaxValue':1210,'filterConsecutiveNumbersCount':true,'filterConsecutiveNumbersCountGroup':false,'consecutiveNumbersCountSelected':1,'consecutiveNumbersCountGroupSelected':1,'filterCommonNumbersCountSelectedValues':true,'filterCommonNumbers':true,'seekBarCommonNumbersCountSelectedValue':3,'filterCommonNumbersDelaySelectedValues':true,'seekBarCommonNumbersDelaySelectedValue':44,'filterSmallBigJoker':false,'isRelativeSmallBigJoker':false,'filterOddEvenJoker':false,'isRelativeOddEvenJoker':false,'smallJokersSelected':1,'oddJokersSelected':0,'oddEvenAllocationFilter':true,'oddEvenAllocLimitsFilter':false,'oddEvenAllocLimitsValues':[0,0,0,0,0,0,0,0,0,0],'oddEvenAllocLastAppearDelayFilter':true,'oddEvenAllocLastAppearDelayValue':9}";
				}
				// Applied without recalculation, like Restore, so only the views change until the
				// user generates again.
				this.applyFilters(
						inputData,
						MainActivityFragment.this.getNumbersView(),
						false,
						appState.limits.numbersToGenerate,
						appState.limits.jokersToGenerate
				);
				Toast.makeText(MainActivityFragment.this, MainActivityFragment.this.getString(R.string.extendedCriteriaSetSuggestedSuccesfulMsg), Toast.LENGTH_LONG).show();
			}

			// Returning here keeps the criteria buttons from reaching handleViewClick.
			return ;
		}

		DrawHelper.handleViewClick(this, buttonView, this.getContentView());
	}

	/*	Device configuration change (portrait/landscape)	*/
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The drawer toggle must also be told about the configuration change so that its indicator
		// matches the new layout.
		super.onConfigurationChanged(newConfig);

		/*	Sync the state of the action bar drawer toggle	*/
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		/*	Handle the point in the creation	*/
		super.onCreate(savedInstanceState);
		// Masking screenLayout gives the size class. Because the comparison is >= LARGE, both
		// large and xlarge screens count as large.
		MainActivityFragment.largeScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		// The two flags are read by index, so the order of AppStateBuilder.flagKeys decides which
		// one is purchaseFlag (index 0) and which is extraFlag (index 1).
		boolean[] purchaseStatuses = AppUtils.loadFlags(this, AppStateBuilder.flagKeys);
		MainActivityFragment.purchaseFlag = purchaseStatuses[0];
		MainActivityFragment.extraFlag = purchaseStatuses[1];
		String versionNumberLabel = getText(R.string.action_settings).toString() +
				": " +
				AppUtils.getVersionLabel(this);
		// The version code is stored as a string. The drawer label uses the separate, formatted
		// version text.
		MainActivityFragment.versionNumber = String.valueOf(AppUtils.getVersionCode(this));

		SharedPreferences prefs = AppUtils.getPreferences(this);
		String language = prefs.getString("usrChooseLanguage", "");
		// The language is applied before setContentView, so it takes effect before the layout is
		// inflated.
		ConfigHelper.setLanguage(MainActivityFragment.this, language);
		// Defaults to true, so a fresh install is treated as having chosen statistics until
		// saveStatsChoice says otherwise.
		MainActivityFragment.statsChosen = prefs.getBoolean("usrChooseStats", true);

		// inflate the main GUI into the content view
		this.setContentView(R.layout.activity_main_frame);

		/*	Initialize the resources on the utility class	*/
		AppUtils.initialize(this);

		/*	Register broadcast receiver etc		*/
		ContextCompat.registerReceiver(
				this,
				messageReceiver,
				new IntentFilter("com.jallevo.uzsharqona.DISPLAY_MESSAGE"),
				ContextCompat.RECEIVER_NOT_EXPORTED
		);

		// Started here and stopped and cleared in onDestroy. onPurchaseResult checks it for null
		// before using it.
		this.pushHelper = new PushHelper(this, this);
		this.pushHelper.start();


		/*	Handle analytics	*/
		analytics = FirebaseAnalytics.getInstance(this);

		// When locked, the state is always built at level 4 and the version is appended to the
		// label. The ad-free and analytics settings below are skipped.
		if (ConfigHelper.isLocked(false, null))
		{
			/*	The app is locked	*/
			versionNumberLabel = AppUtils.appendVersion(this, versionNumberLabel, MainActivityFragment.versionNumber);

			/*	Get the app state for our user	*/
			MainActivityFragment.appState = new AppStateBuilder().buildScreen(
					DrawHelper.resolveAppLevel(this.getApplicationContext(), 4, false),
					this.getApplicationContext(),
					this
			);
		}
		else
		{
			/*	Get the app state for our user	*/
			MainActivityFragment.appState = new AppStateBuilder().buildScreen(
					DrawHelper.resolveAppLevel(this.getApplicationContext(), prefs.getInt("savedUserLevel", 1), false),
					this.getApplicationContext(),
					this
			);

			/*	Init according to flags	*/
			if (ConfigHelper.isAdFree(this, null))
			{
				/*	Deactivate ads	*/
				MainActivityFragment.appState.display.adsEnabled = false;
				// Ad-free installs also switch off analytics collection. All others enable it and
				// set the level and game-id user properties.
				analytics.setAnalyticsCollectionEnabled(false);
			}
			else
			{
				/*	In any other case, we should enable analytics	*/
				analytics.setAnalyticsCollectionEnabled(true);
				analytics.setUserProperty("productFunctionsLevel", String.valueOf(prefs.getInt("savedUserLevel", 1)));
				analytics.setUserProperty("appGameID", getResources().getString(R.string.gameID));
			}

		}

		// Show the version in the drawer
		((TextView) this.findViewById(R.id.drawer_slidermenu_versionDescr)).setText(Html.fromHtml(versionNumberLabel));

		// Store the default limits for number and joker
		AppState.DrawLimits limits = MainActivityFragment.appState.limits;
		// The stored default counts override the builder's values, falling back to those values
		// when the preferences hold nothing.
		limits.numbersToGenerate =prefs.getInt("defaultNumbersToGenerate", limits.numbersToGenerate);
		limits.jokersToGenerate = prefs.getInt("defaultJokersToGenerate", limits.jokersToGenerate);

		// Store the view container and create the views
		DrawHelper.setNumbersVisibility(this.getContentView(), MainActivityFragment.appState.display.numbersContainer, View.GONE, MainActivityFragment.appState.display.jokersContainer);
		// Must follow setContentView, because the holder is built over the inflated content view.
		// Binding then connects its controls to appState and to this activity.
		this.numbersView = this.getNumbersView();
		DrawHelper.bindNumbersView(MainActivityFragment.appState, this.numbersView, this);

		// Activate advertisements
		if (prefs.getInt("savedUserLevel", 1) < 4 && MainActivityFragment.adController == null)
		{
			// The null check keeps a controller left in the static field from being created twice.
			// Level 4 never gets one.
			MainActivityFragment.adController = new AdController(this, false, MainActivityFragment.appState, this);
			MainActivityFragment.adController.load();
		}

		// Update title
		titleText = DialogBuilder.createStyledTitle(this.getString(R.string.app_name), this.getString(R.string.wordFOR), AppUtils.getIconResource(this.getApplicationContext()), -256);

		// load slide menu items
		navItems = getResources().getStringArray(R.array.nav_drawer_items);

		// These lookups must come after setContentView. drawerList is static, so helpers see the
		// list of the current instance.
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.list_slidermenu);
		leftDrawer = findViewById(R.id.drawer_container);
		rightDrawer = findViewById(R.id.drawer_containerRight);

		// nav drawer items with icons from resources
		drawerItems = DrawHelper.buildDrawerItems(navItems, getResources().obtainTypedArray(R.array.nav_drawer_icons));

		// handle clicks on the nav drawer list
		drawerList.setOnItemClickListener(new NavItemClickListener());

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The toolbar becomes the support action bar before the drawer toggle is created, because
		// getActionBarCompat returns this bar.
		setSupportActionBar(toolbar);

		// DrawHelper builds the toggle and also wires the drawer list adapter, the title, the
		// right drawer and the number views to it.
		this.drawerToggle = DrawHelper.createDrawerToggle(
				this,
				this.getActionBarCompat(),
				toolbar,
				MainActivityFragment.drawerList,
				new DrawerAdapter(this.getApplicationContext(), MainActivityFragment.drawerItems),
				titleText,
				navItems[0],
				this.drawerLayout,
				this.rightDrawer,
				this.numbersView,
				MainActivityFragment.appState,
				this.getContentView()
		);

		// A fresh start shows InitFragment with the indicator off, passing the launch intent
		// extras through buildInitArguments. A recreated activity instead re-applies the saved
		// criteria with recalculation, which starts a generate task.
		if (savedInstanceState == null)
		{
			// on first time display view
            this.drawerToggle.setDrawerIndicatorEnabled(false);
            this.drawerLayout.closeDrawer(this.leftDrawer);
            this.getActionBarCompat().setTitle(titleText);
            DrawHelper.setSubtitleText(this.getActionBarCompat(), new SpannableString(""));

			Fragment innerFragment = new InitFragment();
			innerFragment.setArguments(DrawHelper.buildInitArguments(
					this,
					MainActivityFragment.appState,
					"jallevo.uzsharqona.db",
					MainActivityFragment.getDrawerItems(),
					MainActivityFragment.getDrawerList(),
					this.getIntent().getExtras()
			));

			DrawHelper.commitTransaction(
					this,
					getFragmentManager()
							.beginTransaction()
							.setCustomAnimations(
									R.animator.fragment_slide_in_left,
									R.animator.fragment_slide_in_right
							)
							.replace(R.id.frame_container, innerFragment)
			);

		}
		else
		{
			// Reads the "savedFilters" string that onSaveInstanceState wrote.
			this.applyFilters(
					savedInstanceState.getString("savedFilters"),
					this.numbersView,
					true,
					appState.limits.numbersToGenerate,
					appState.limits.jokersToGenerate
			);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menubar
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	/*	Application termination	*/
	@Override
	protected void onDestroy()
	{
		/*	Destroy the webviews etc.	*/
		if (MainActivityFragment.appState.display.adsEnabled && MainActivityFragment.adController != null)
		{
			// Ad views are destroyed only while ads are enabled. The controller itself is released
			// further down in either case.
			MainActivityFragment.adController.destroyViews();
		}

		// Stopping the push helper before the activity goes away ends its callbacks into this
		// activity.
		if (pushHelper != null)
		{
			pushHelper.stop();
			pushHelper = null;
		}

		/*	Save filters	*/
		DrawHelper.saveFilters(
				MainActivityFragment.appState,
				this.getNumbersView(),
				AppUtils.getPreferences(this)
		);
		// Any open transaction is ended before the connection is closed, and the field is cleared
		// afterwards.
		if(database!=null)
		{
		    if(database.isOpen())
            {
                if(database.inTransaction())
                    database.endTransaction();

                database.close();
            }
            database=null;
		}
		try
		{
			// Unregistering a receiver that is not registered throws IllegalArgumentException. It
			// is caught and logged, so onDestroy always completes.
			unregisterReceiver(messageReceiver);
		}
		catch(Exception ex)
		{
			Log.e("Main Activity onDestroy", "UnRegister Receiver Error:"+ex.getMessage());
		}

		/*	Release the ad controller	*/
		if (MainActivityFragment.adController != null)
		{
			MainActivityFragment.adController.release();
			MainActivityFragment.adController = null;
		}

		// super.onDestroy runs last, after the ads, the push helper, the filters and the database
		// are dealt with.
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		// DrawHelper returns null for items it does not handle, and those fall through to the
		// superclass. The criteria are read from the views on every call.
		Boolean result = DrawHelper.handleOptionsItem(menuItem, this.generateTask, this.drawerToggle, this.drawerLayout, this.leftDrawer, this.rightDrawer, this, appState, this.fragmentView, DrawHelper.readCriteria(this.getNumbersView(), new CriteriaSnapshot(appState), false));
		return (result == null ? super.onOptionsItemSelected(menuItem) : result.booleanValue());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		// Synchronize the state of the drawer indicator / toggle
		this.drawerToggle.syncState();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Saves the criteria with configuration (true, true). onCreate passes this string to
		// applyFilters with recalculation when the activity is recreated.
		savedInstanceState.putString("savedFilters", DrawHelper.serializeCriteria(DrawHelper.readCriteria(this.getNumbersView(), new CriteriaSnapshot(appState), true),true));
	}

	/**
	 * Starts the app-start generate path with a forced draw id, then hands the counts to the
	 * generate screen. If homeFragment is null, the fragment in frame_container is cast to
	 * GenerateFragment, so it must be the home screen.
	 */
	public void reloadGenerate(int appearedNumbers, int appearedJokers, Integer drawIdToGenerate)
	{
		this.startGenerateTask(appearedNumbers, appearedJokers, DrawHelper.readCriteria(this.getNumbersView(), new CriteriaSnapshot(appState), false), true, drawIdToGenerate, true);
		((GenerateFragment) ((this.homeFragment == null) ? this.getFragmentManager().findFragmentById(R.id.frame_container) : this.homeFragment)).setLimits(appearedNumbers, appearedJokers);
	}

	/*	Purchase result.	*/
	@Override
	public void onPurchaseResult(String productId, LinearLayout topWebView, LinearLayout bottomWebView, boolean isSuccess)
	{
		/*	Update web layouts in case they have been updated	*/
		if (topWebView != null && bottomWebView != null)
		{
			adLayoutTop = topWebView;
			adLayoutBottom = bottomWebView;
		}

		ConfigHelper.getAccountInfo(this);
		if (isSuccess)
		{
			this.handlePurchases(AppState.purchaseIds);
		}
		else
		{
			if (iabReady && this.pushHelper != null)
			{
				this.pushHelper.purchase(productId);
			}
			else
			{
				Toast.makeText(getApplicationContext(), this.getString(R.string.IABFailure), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void setMainActivityFragmentView(View homeView)
	{
		this.fragmentView = homeView;
	}

	@Override
	public void showPurchaseWindow(View anchorView)
	{
        // The purchase dialog receives the saved level (default 1) along with the purchase and
        // billing-ready flags.
        SharedPreferences prefs = AppUtils.getPreferences(this);
        int level = prefs.getInt("savedUserLevel", 1);
        DrawSelectionDialogs.showPurchaseDialog(this, this.getAsCallback(), MainActivityFragment.purchaseFlag, MainActivityFragment.iabReady,null, level, anchorView);
	}

	/**
	 * Imports new draws in the background and then updates the UI in one of three modes chosen by
	 * the constructor: seek-bar range, three buttons, or plain refresh of the generate view. The
	 * progress dialog shows the imported count against the total. A null result appears only after
	 * an SQLite or JSON error and leads to the error dialog. A null or empty server response gives
	 * an empty summary, which the user sees as "no new data".
	 */
	public class DrawFetchTask extends AsyncTask<Void, Integer[], DrawImporter.Result>
	{
		Context context;
		DataSource criteria;
		Button firstButton;
		Button secondButton;
		Button thirdButton;
		ProgressDialog progressDialog;

		/**
		 * When both flags are false, the task uses the plain mode and refreshes the generate view.
		 */
		private boolean seekBarMode = false;
		private boolean buttonMode = false;

		int[] rangeValues;
		View anchorView;
		boolean replaceOnSuccess;

		DrawFetchTask(Context context)
		{
			this.context = context;
			this.seekBarMode = false;
			this.progressDialog = new ProgressDialog(context);
		}

		DrawFetchTask(Context context, DataSource criteria, Button leftButton, Button centerButton, Button rightButton)
		{
			this.context = context;
			this.criteria = criteria;
			this.firstButton  = leftButton;
			this.secondButton = centerButton;
			this.thirdButton  = rightButton;
			this.progressDialog = new ProgressDialog(context);
			this.buttonMode = true;
		}

		DrawFetchTask(Context context, int[] seekValues, View anchorView, boolean replaceOnSuccess)
		{
			this.context = context;
			this.rangeValues = seekValues;
			this.anchorView = anchorView;
			this.replaceOnSuccess = replaceOnSuccess;
			this.seekBarMode = true;
			this.progressDialog = new ProgressDialog(context);
		}

		@Override
		protected DrawImporter.Result doInBackground(Void... params)
		{
			// The task opens its own database connection and closes it after the import.
			SQLiteDatabase database =  AppUtils.openDatabase(this.context, MainActivityFragment.appState, "jallevo.uzsharqona.db");
			DrawImporter.Result results = null;
			// The last stored draw id and the draw count tell the server which draws are already
			// present.
			DataSource.Query latestDraw = DataSource.load(database, MainActivityFragment.appState);

			// Query the server to fetch new draw data
			JSONObject json = ServerClient.fetchDrawData(
					this.context,
					"https://draws.example",
					MainActivityFragment.getPushToken(),
					latestDraw.lastDrawId,
					null,
					latestDraw.drawCount,
					false
			);

			try
			{
				// A null response or an empty draw array falls to the "no new data" branch, not
				// the error branch.
				if (json != null && json.getJSONArray("JsonRespDrawData").length() > 0)
				{
					DrawImporter importer = new DrawImporter(database);

					// Index 0 holds the number of draws processed and index 1 the total. The same
					// array is published each time. Example with three draws: (0,3), then (1,3),
					// (2,3) and (3,3).
					Integer[] numberIterator = new Integer[] { 0, null };

					// loop through all the results and store them in the database
					JSONArray drawJsonData = json.getJSONArray("JsonRespDrawData");

					numberIterator[1] = drawJsonData.length();

					this.publishProgress(numberIterator);

					DrawImporter.Result lastResult = null;
					for (int i = 0; i < drawJsonData.length(); i++)
					{
						// get JSON data
						lastResult = importer.importDraw(drawJsonData.getJSONObject(i));

						numberIterator[0]++;
						this.publishProgress(numberIterator);
					}
					// Only the result of the last imported draw is kept, so its summary and count
					// appear in the success toast.
					results = lastResult;
				}
				else
				{
					/*	No new draw data	*/
					results = new DrawImporter.Result();
					results.summary = "";
				}
			}
			catch (SQLiteException e)
			{
				AppUtils.logError("GetDrawData SQLiteException", e.toString());
			}
			catch (JSONException e)
			{
				AppUtils.logError("GetDrawData JSONException", e.toString());
			}

			database.close();

			// Stays null when an SQLite or JSON exception was caught; onPostExecute then shows the
			// error dialog.
			return results;
		}

		@Override
		protected void onPostExecute(DrawImporter.Result updateResult)
		{
			super.onPostExecute(updateResult);

			// Close the progress bar dialog
			this.progressDialog.dismiss();

			// A null result means the import failed. A non-null result with an empty summary means
			// there was nothing new.
			if (updateResult == null)
			{
				/*	Notify user of a connectivity problem / server side problem	*/
				DialogHelper.showErrorDialog(
						this.context,
						context.getResources().getString(R.string.unknownProblemTitle),
						context.getResources().getString(R.string.unknownProblemText),
						R.drawable.warning,
						context.getResources().getString(R.string.wordAcceptValueWindowButton)
				);
			}
			else if (updateResult.summary.length() == 0)
			{
				Toast.makeText(
						this.context,
						this.context.getResources().getString(R.string.checkForDrawsUpdateNoNewData),
						Toast.LENGTH_LONG
				).show();
			}
			else
			{
				/*	Use the appropriate loading depending on which callback fired this event	*/
				if (this.seekBarMode)
				{
					// The range loader reloads the given seek-bar values, and replaceOnSuccess
					// decides whether the history is replaced.
					new RangeLoader(
							this.context,
							MainActivityFragment.appState,
							"jallevo.uzsharqona.db",
							false,
							this.anchorView,
							null,
							this.replaceOnSuccess
					).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.rangeValues, null, null);
				}
				else if (this.buttonMode)
				{
					// The data source binds its values to the three buttons that were passed to
					// the constructor.
					this.criteria.bindButtons(this.firstButton, this.secondButton, this.thirdButton);
				}
				else
				{
					// Refreshes the home screen, using the cached home fragment or whatever
					// fragment is in frame_container.
					GenerateUiHelper.refreshGenerateView(
							MainActivityFragment.this,
							appState,
							"jallevo.uzsharqona.db",
							(homeFragment == null ? MainActivityFragment.this.getFragmentManager().findFragmentById(R.id.frame_container) : homeFragment).getView(),
							getAsCallback(),
							statsChosen
					);
				}

				/*	We should recreate the drawer menu to reflect the states change	*/
				DrawHelper.refreshDrawerMenu(
						this.context,
						MainActivityFragment.appState,
						"jallevo.uzsharqona.db",
						MainActivityFragment.getDrawerItems(),
						MainActivityFragment.getDrawerList(),
						"",
						""
				);

				// The summary and the formatted count fill the success message. After any branch,
				// input is enabled again, balancing the disable in onPreExecute.
				Toast.makeText(
						this.context,
						MessageFormat.format(
								context.getResources().getString(R.string.checkForDrawsUpdateSuccess),
								updateResult.summary + ", " + DrawFormatter.formatCount(updateResult.count)
						),
						Toast.LENGTH_LONG
				).show();
			}

			// Make sure button can be pushed
			DialogHelper.setInputEnabled(this.context, true);
		}

		@Override
		protected void onProgressUpdate(Integer[]... valueUpdates)
		{
			// The maximum starts at 100 from onPreExecute. The first update sets progress 0 and
			// then the real total, for example 250.
			this.progressDialog.setProgress(valueUpdates[0][0].intValue());
			this.progressDialog.setMax(valueUpdates[0][1].intValue());
		}

		@Override
		protected void onPreExecute()
		{
			// Input is disabled and a non-cancelable horizontal dialog is shown before the
			// background work starts. This keeps the user from navigating away during the import.
			super.onPreExecute();

			// Make sure this operation doesn't end up causing transition to other activities
			DialogHelper.setInputEnabled(this.context, false);

			// Show the progress bar
			this.progressDialog.setTitle(this.context.getString(R.string.genMsgReadData));
			this.progressDialog.setMessage(this.context.getString(R.string.readingDataPleaseWait));
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.progressDialog.setProgress(0);
			this.progressDialog.setMax(100);
			this.progressDialog.setCancelable(false);

			this.progressDialog.show();
		}
	}

	private class NavItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The clicked row position is used directly as the selectMenuItem position, so the
			// drawer order must match its switch cases.
			MainActivityFragment.this.selectMenuItem(position);
		}
	}

}
