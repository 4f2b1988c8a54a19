/*
 * Checks what each user level unlocks, from three sides: the AppState that
 * AppStateBuilder.buildScreen makes for a level saved in preferences, the level LevelCalculator
 * asks for each drawer position, and how PushHelper and handlePurchases change the saved level.
 * The purchase tests read and write MainActivityFragment.appState, adController and iabReady,
 * which are static. Whatever one step leaves in those fields is what the next step sees.
 */
package com.jallevo.uzsharqona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jallevo.educatednumbers.AppState;
import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.LevelCalculator;
import com.jallevo.educatednumbers.PushHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Levels, purchases and the state that AppStateBuilder builds for each level. */
@RunWith(RobolectricTestRunner.class)
public class LevelsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void saveLevel(int level) {
        // commit() writes synchronously, so the level is already stored when buildScreen runs.
        AppUtils.getPreferences(app).edit().putInt("savedUserLevel", level).commit();
    }

    @Test
    public void buildScreenGivesEachLevelItsLimitsScreensAndAds() {
        for (int level = 1; level <= 4; level++) {
            saveLevel(level);
            AppState state = new AppStateBuilder().buildScreen(level, app, null);
            String at = "level " + level;
            // The game: 6 numbers and a bonus number out of 36.
            assertEquals(at, 6, state.limits.maxNumbers);
            assertEquals(at, 1, state.limits.maxJokers);
            assertEquals(at, 6, state.limits.numbersToGenerate);
            assertEquals(at, 1, state.limits.jokersToGenerate);
            assertEquals(at, 6, state.limits.drawsPerCycle);
            assertEquals(at, 36, state.settings.numbersCount);
            assertEquals(at, 36, state.settings.jokersCount);
            assertEquals(at, 6, state.settings.numbersPerDraw);
            assertEquals(at, 1, state.settings.jokersPerDraw);
            assertTrue(at, state.settings.hasJokers);
            // Extended statistics from level 3 on, extended filters at 4, ads only at 1.
            assertEquals(at, level < 3 ? 3 : 0, state.level.maxLevel);
            assertEquals(at, level < 3, state.level.upgradeFlag);
            assertEquals(at, level == 1, state.level.unlocked);
            assertEquals(at, level == 1, state.display.adsEnabled);
            assertEquals(at, level < 3, !state.display.numbersInfo.isEmpty());
            assertEquals(at, level < 4, !state.display.numbersContainer.isEmpty());
            // ads and adsEnabled differ: at levels 2 and 3 the ads object exists though ads are
            // off, and only level 4 has no ads object at all.
            assertEquals(at, level < 4, state.ads != null);
        }
    }

    @Test
    public void onlyTheExtendedStatisticsScreensNeedALevel() {
        for (int position = 0; position <= 13; position++) {
            // In the drawer order that ShellTest checks, positions 4 to 6 are the extended
            // statistics, criteria and info screens. Position 3, the filters screen, needs only
            // level 1.
            int expected = position == 4 || position == 5 || position == 6 ? 3 : 1;
            assertEquals("position " + position, expected, LevelCalculator.getLevelForPosition(app, position));
        }
    }

    @Test
    public void aPurchaseThroughTheStoreEndsUnpaidAndKeepsTheLevel() {
        // The activity is built but not set up, so it is never created, and the test fills the
        // static appState itself.
        MainActivityFragment activity = Robolectric.buildActivity(MainActivityFragment.class).get();
        AppState state = new AppStateBuilder().buildScreen(1, app, activity);
        MainActivityFragment.appState = state;
        PushHelper store = new PushHelper(activity, activity);
        store.start();
        // iabReady is a static flag that start() has already set by this line.
        assertTrue(MainActivityFragment.iabReady);

        store.purchase("enable_extended_filters");

        assertEquals(app.getString(R.string.IABFailure), ShadowToast.getTextOfLatestToast());
        // Robolectric gives each test fresh preferences, so a missing key shows that the failed
        // purchase wrote no level at all.
        assertFalse(AppUtils.getPreferences(app).contains("savedUserLevel"));
        // assertSame, not equals: the failure must leave the very same object in the static field,
        // not a rebuilt one.
        assertSame(state, MainActivityFragment.appState);
        assertEquals(3, MainActivityFragment.appState.level.maxLevel);
        assertTrue(MainActivityFragment.appState.display.adsEnabled);
        assertTrue("the store is ready again", MainActivityFragment.iabReady);
        store.stop();
    }

    @Test
    public void aPurchaseReportedByTheTestRaisesTheLevelAndTakesTheAdsAway() {
        // Unlike the test above, the activity is set up, and the test relies on the static
        // appState and adController being ready afterwards.
        MainActivityFragment activity = Robolectric.buildActivity(MainActivityFragment.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        AppStateBuilder.bindView(MainActivityFragment.appState, MainActivityFragment.adController, screen, 3);
        assertEquals("the ad placeholder", 1, screen.getChildCount());
        // Shows the top ad, so the purchase below has an ad view to take away from the frame's
        // parent.
        MainActivityFragment.adController.showTopAd(0);

        // Removing the ads takes the placeholders away at once, and no screen gets one again.
        activity.handlePurchases(new String[]{"remove_ads_simple"});
        assertEquals(2, AppUtils.getPreferences(app).getInt("savedUserLevel", 1));
        assertEquals("toolbar and frame", 2, ((ViewGroup) activity.findViewById(R.id.frame_container).getParent()).getChildCount());
        AppStateBuilder.bindView(MainActivityFragment.appState, MainActivityFragment.adController, screen, 12);
        assertEquals(0, screen.getChildCount());

        // Level 4 follows level 2 directly, with no step at level 3. The state afterwards matches
        // what buildScreen gives level 4, and adController becomes null.
        activity.handlePurchases(new String[]{"enable_extended_filters"});

        assertEquals(4, AppUtils.getPreferences(app).getInt("savedUserLevel", 1));
        assertEquals(0, MainActivityFragment.appState.level.maxLevel);
        assertFalse(MainActivityFragment.appState.display.adsEnabled);
        assertNull(MainActivityFragment.adController);
        assertNotNull(MainActivityFragment.appState.selection);
    }
}
