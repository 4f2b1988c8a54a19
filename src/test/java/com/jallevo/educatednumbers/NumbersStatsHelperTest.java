/*
 * Checks NumbersStatsHelper's per-number statistics, its sorting, its marking of numbers and its
 * combination search against the four draws that StatsTestDraws writes into a fresh database.
 * setUp builds a Robolectric activity, seeds the tables and hands the same AppState and database
 * name to the helper, so every test reads the same known draws. The marking tests call the static
 * updateNumberState on an inflated layout. They then read the marks back through
 * loadFilterSelection from the app preferences, which is how the tests show that marks persist.
 * Loader work is called directly on the test thread, so results are checked without waiting.
 */
package com.jallevo.educatednumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NumbersStatsHelperTest {
    private Activity activity;
    private AppState appState;
    private NumbersStatsHelper helper;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        appState = StatsTestDraws.create(activity);
        helper = new NumbersStatsHelper(activity, StatsTestDraws.DB, appState);
    }

    @Test
    public void statisticsOfKnownDraws() {
        // Rows are indexed by number minus one, so 36 rows cover 1 to 36 and stats[2] is number 3;
        // the 2 here is the span the hot/cold count looks back over, per the comment below.
        NumbersStatsHelper.NumberStatsRow[] stats = helper.readNumberStats(false, null, 2);
        assertEquals(36, stats.length);
        NumbersStatsHelper.NumberStatsRow three = stats[2];
        // 3 came in draws 1, 2 and 3 of 4: once in the last two, absent only from draw 4
        assertEquals(3, three.total);
        // Delay counts the draws since the last appearance: 3 was last in draw 3, and only draw 4
        // follows, giving 1. It came in draws 2 and 3 back to back, so the gap before that,
        // delayPrevious, is 0. totalPerc is 3 of 4 draws, 75.0.
        assertEquals(1, three.delay);
        assertEquals(0, three.delayPrevious);
        assertEquals(1, three.hotCold);
        assertEquals(75.0, three.totalPerc, 0.001);
        NumbersStatsHelper.NumberStatsRow two = stats[1];
        // Number 2 was drawn in draws 1 and 4, so its delay is 0, and draws 2 and 3 lie between
        // its appearances, giving delayPrevious 2.
        assertEquals(0, two.delay);
        assertEquals(2, two.delayPrevious);
        NumbersStatsHelper.NumberStatsRow nine = stats[8];
        // 9 never came as a main number, so its delay equals the whole count of four draws.
        assertEquals(0, nine.total);
        assertEquals(4, nine.delay);
        // With true the jokers are read instead: 7, 1, 7, 9. Seven came in draws 1 and 3, so total
        // 2, delay 1 (draw 4) and delayPrevious 1 (draw 2).
        NumbersStatsHelper.NumberStatsRow jokerSeven = helper.readNumberStats(true, null, 20)[6];
        assertEquals(2, jokerSeven.total);
        assertEquals(1, jokerSeven.delay);
        assertEquals(1, jokerSeven.delayPrevious);
    }

    @Test
    public void sortByTotalDescendingAndMarkedFirst() {
        NumbersStatsHelper.NumberStatsRow[] stats = helper.readNumberStats(false, null, 20);
        NumbersStatsHelper.StatsDelayOptions options = new NumbersStatsHelper.StatsDelayOptions();
        // The value 2 gives a descending order by total, as the expected order below shows.
        options.sortTotal = 2;
        List<Integer> none = Collections.emptyList();
        // With false for marked-first and three empty lists, only the totals decide. Trace: 3 has
        // 3, then 2 and 7 have 2 each, then the many numbers drawn once start with 1.
        NumbersStatsHelper.NumberStatsRow[] sorted = helper.sortStats(stats, options, false, none, none, none);
        // 3 was drawn 3 times, then 2 and 7 twice each (ties by number)
        assertEquals(Arrays.asList(3, 2, 7, 1), firstNumbers(sorted, 4));

        // With marked-first on, 9 and 8 from the first two lists lead and are ordered by total
        // among themselves (8 drawn once, 9 never). Number 3 from the third list drops to the last
        // of the 36 slots despite the highest total, so 2 and 7 come next.
        sorted = helper.sortStats(stats, options, true, Arrays.asList(9), Arrays.asList(8), Arrays.asList(3));
        assertEquals(Arrays.asList(8, 9, 2, 7), firstNumbers(sorted, 4));
        assertEquals(3, sorted[35].number);
    }

    /**
     * Collects the number of the first count rows in order; a count larger than the array throws.
     */
    private static List<Integer> firstNumbers(NumbersStatsHelper.NumberStatsRow[] rows, int count) {
        List<Integer> numbers = new ArrayList<Integer>();
        for (int i = 0; i < count; i++)
            numbers.add(rows[i].number);
        return numbers;
    }

    @Test
    public void marksKeptAcrossReopening() {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.numbers_stats_main_3, null);
        NumbersStatsHelper.StatsState state = new NumbersStatsHelper.StatsState(36, 36);
        // Starting from the stored selection makes each update build on what is saved; in a fresh
        // test it holds no marks.
        state.selection = NumbersStatsHelper.loadFilterSelection(appState, AppUtils.getPreferences(activity));
        // Each of these three calls marks one main number as selected, in the order 12, 3, 7.
        NumbersStatsHelper.updateNumberState(activity, appState, state, rootView, 12, "12", false, true, false, false, true, false);
        NumbersStatsHelper.updateNumberState(activity, appState, state, rootView, 3, "3", false, true, false, false, true, false);
        NumbersStatsHelper.updateNumberState(activity, appState, state, rootView, 7, "7", false, true, false, false, true, false);
        // a number has one mark: making 7 standard takes it out of the selected ones
        state = NumbersStatsHelper.updateNumberState(activity, appState, state, rootView, 7, "7", false, false, true, false, true, false);
        assertTrue(state.combinationsChanged);
        // numbersText joins selected and standard numbers in ascending order, so 7 stays in it
        // after moving from selected to standard.
        assertEquals("3,7,12", state.result.numbersText);
        // An excluded joker mark leaves combinationsChanged false, unlike the main-number change
        // just before.
        state = NumbersStatsHelper.updateNumberState(activity, appState, state, rootView, 46, "9", true, false, false, true, true, false);
        assertFalse(state.combinationsChanged);

        // Reading the preferences again proves the marks were written out; selected numbers keep
        // their marking order, 12 then 3.
        FilterState.FilterSelection reopened = NumbersStatsHelper.loadFilterSelection(appState, AppUtils.getPreferences(activity));
        assertEquals(Arrays.asList(12, 3), reopened.selectedNumbers);
        assertEquals(Arrays.asList(7), reopened.standardNumbers);
        assertEquals(Arrays.asList(9), reopened.excludedJokers);
        assertTrue(reopened.excludedNumbers.isEmpty());
    }

    @Test
    public void combinationsHoldTheStandardNumbers() {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.numbers_stats_main_3, null);
        NumbersStatsHelper.ActionParams params = new NumbersStatsHelper.ActionParams();
        params.columnNumberCount = 2;
        params.numberPart = "3,7,11";
        params.standardNumbers = Arrays.asList(11);
        // The pool 3, 7 and 11 taken two at a time gives three pairs, and requiring the standard
        // 11 leaves two. doInBackground is run directly, so the summary text is returned
        // synchronously.
        String text = new NumbersStatsHelper.CombinationsTask(activity, appState, StatsTestDraws.DB, rootView, params).doInBackground();
        // {3,11} and {7,11} both came once, in draw 3; {3,7} lacks the standard 11
        assertEquals("2 combinations of 2 numbers, 2 of them drawn\n3,11: 1 times, last in draw 3\n7,11: 1 times, last in draw 3", text);
    }

    @Test
    public void columnSizeDialogShowsCombinationsOfMarkedNumbers() {
        FilterState.FilterSelection marks = new FilterState.FilterSelection();
        marks.selectedNumbers = Arrays.asList(7);
        marks.standardNumbers = Arrays.asList(3);
        List<Object> shown = new ArrayList<>();
        // The callback is a reflection proxy that records the arguments of any callback method
        // called. That lets the test see what the dialog passes on after a click without a real
        // fragment.
        DrawSelectionDialogs.showColumnNumberCountDialog(activity, appState, LayoutInflater.from(activity).inflate(R.layout.numbers_stats_main_3, null), (StatsFragmentCallback) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{StatsFragmentCallback.class}, (p, m, a) -> shown.addAll(Arrays.asList(a))), null, marks);
        // Clicking list position 1 yields the arguments 2, the marked numbers 3 and 7 joined in
        // ascending order, and 2 again.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        assertEquals(Arrays.asList(2, "3,7", 2), shown);
    }
}
