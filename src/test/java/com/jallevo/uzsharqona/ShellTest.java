/*
 * Launches the whole app through Start against the draw server, then checks the first run, the
 * drawer and the language menu. Every step that can start background work is followed by
 * Start.settle, so assertions run only once the looper and the AsyncTasks are quiet. Launching
 * again makes a new activity over the same app data, which is how the tests see what one start
 * leaves for the next.
 */
package com.jallevo.uzsharqona;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start of the app and its drawer, through MainActivityFragment. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    @Rule
    public final ExternalResource server = Start.server();

    private static Fragment screen(MainActivityFragment activity) {
        // The fragment now in frame_container, which is the screen that start-up or the drawer
        // opened last.
        return activity.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void newInstallImportsTheDrawsAndOpensHomeThenStartsAtHome() throws Exception {
        MainActivityFragment activity = Start.launch();
        assertTrue(screen(activity) instanceof GenerateFragment);
        assertEquals("Home", activity.getActionBarCompat().getTitle().toString());
        // The draw list's entry counts the draws imported from the server.
        assertEquals("300", MainActivityFragment.getDrawerItems().get(3).count);
        // Home's number details show from level 3 on.
        assertEquals(View.GONE, activity.findViewById(R.id.userChosenNumbersDetails).getVisibility());
        // Raises the level to one where home's details show. The second launch sees this because
        // the level outlives the first activity.
        activity.handlePurchases(new String[]{"enable_extended_stats"});

        // With the draws in place, the next start goes straight home.
        MainActivityFragment again = Start.launch();
        assertTrue(screen(again) instanceof GenerateFragment);
        assertEquals(View.VISIBLE, again.findViewById(R.id.userChosenNumbersDetails).getVisibility());
    }

    @Test
    public void eachDrawerPositionOpensItsScreen() throws Exception {
        MainActivityFragment activity = Start.launch();
        ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
        String[] titles = activity.getResources().getStringArray(R.array.nav_drawer_items);
        Class<?>[] screens = {GenerateFragment.class, NumbersStatsFragment.class, SupportFragment.class,
                FiltersFragment.class, ExtendedStatisticsFragment.class, CriteriaFragment.class, InfoFragment.class,
                HelpFragment2.class, AboutFragment.class, StatsFragment.class, RateFragment.class, null,
                HelpFragment.class, ExportFragment.class};
        // From the last to home, so that each position differs from the one before.
        for (int position = screens.length - 1; position >= 0; position--) {
            drawer.performItemClick(null, position, position);
            Start.settle(activity);
            if (screens[position] == null) {
                // Share keeps the screen and hands the server's text to the share apps.
                assertEquals(HelpFragment.class, screen(activity).getClass());
                Intent chooser = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            } else {
                assertEquals(screens[position], screen(activity).getClass());
                // startsWith is used because a screen's title may have more text after the drawer
                // title.
                assertTrue(activity.getActionBarCompat().getTitle().toString().startsWith(titles[position]));
            }
        }
    }

    @Test
    @Config(qualifiers = "fr")
    public void theLanguageChosenInTheMenuIsKeptForTheNextStart() throws Exception {
        MainActivityFragment activity = Start.launch();
        try {
            // English, then the device's language again.
            for (int item = 1; item >= 0; item--) {
                assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_language)));
                ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
                Start.settle(activity);
                activity = Start.launch();
                assertEquals(item == 1 ? "en" : "fr", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
            }
        } finally {
            // Locale.setDefault is JVM-wide, so the default is reset whether or not the asserts
            // pass, keeping the language chosen here out of later tests.
            Locale.setDefault(Locale.US);
        }
    }
}
