/*
 * Robolectric tests for the right drawer's criteria and for column generation. Setup seeds a fresh
 * database with 60 seeded random draws of a 6-of-36 game with one joker, then inflates the drawer
 * and the home screen. The tests drive the criteria parser and serializer and the generation,
 * columns and filter tasks. Generated columns arrive in the list the callback returns, and the
 * tests parse and recheck them against the seeded draws. finish pumps the main looper until a task
 * has finished, so its main-thread callbacks run.
 */
package com.jallevo.educatednumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** The right drawer's criteria, their text form, and the generation of columns that meet them. */
@RunWith(RobolectricTestRunner.class)
public class CriteriaGenerationTest {
    private static final String DB = "jallevo.uzsharqona.db";
    private AppCompatActivity activity;
    private AppState appState;
    private NumbersViewHolder drawer;
    /**
     * Copies of the seeded draws, with the main numbers sorted in indices 0 to 5 and the joker at
     * index 6, used to recheck the generated columns.
     */
    private final List<int[]> draws = new ArrayList<>();
    /**
     * Returned by the callbacks. The tests read the generated columns from it as text in the form
     * "n,n,n,n,n,n+j".
     */
    private final ArrayList<String> rejected = new ArrayList<>();
    /**
     * Shared by the callbacks and the tests, which mark kept and excluded slots in it before a
     * run.
     */
    private final GenerateUiHelper.ChosenState chosen = new GenerateUiHelper.ChosenState(6, 1);
    private NumberViewHolder slots;
    private View home;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.activity_main_frame);
        // The game of AppStateBuilder.createConfig: 6 numbers and a joker out of 1..36.
        appState = new AppState();
        appState.limits = new AppState.DrawLimits();
        appState.limits.mandatoryNumbers = 36;
        appState.limits.generateCount = 6;
        appState.limits.maxNumbers = appState.limits.numbersToGenerate = 6;
        appState.limits.maxJokers = appState.limits.jokersToGenerate = 1;
        // Level 4: the extended filters are open.
        appState.display = new AppState.Display(4, appState.limits);
        drawer = new NumbersViewHolder(activity.findViewById(android.R.id.content), appState);
        // Made-up draws of the game.
        SQLiteDatabase db = activity.openOrCreateDatabase(DB, 0, null);
        DatabaseSetup.checkTables(appState, db, "test");
        // The fixed seed makes the draws the same on every run, so a failure repeats.
        Random random = new Random(5);
        for (int id = 1; id <= 60; id++) {
            List<Integer> pool = new ArrayList<>();
            for (int n = 1; n <= 36; n++)
                pool.add(n);
            // Taking the first 7 of a shuffled 1 to 36 gives 7 distinct values, so the joker is
            // never one of the six.
            java.util.Collections.shuffle(pool, random);
            int[] draw = new int[7];
            for (int i = 0; i < 7; i++)
                draw[i] = pool.get(i);
            // Only the six main numbers are sorted, which lets the checks use binarySearch on
            // indices 0 to 5.
            Arrays.sort(draw, 0, 6);
            draws.add(draw);
            for (int i = 0; i < 6; i++)
                db.execSQL("insert into drawsnumbers values(?, ?)", new Object[]{id, draw[i]});
            db.execSQL("insert into drawsjokers values(?, ?, 1)", new Object[]{id, draw[6]});
            // The month is 1 + id/28 and the day is 1 + id%28, which gives each of the 60 ids a
            // distinct date string.
            db.execSQL("insert into draws values(?, ?)", new Object[]{id, String.format("2025-%02d-%02d", 1 + id / 28, 1 + id % 28)});
        }
        // Closed so each task can open the database on its own.
        db.close();
        // The home screen and its slots.
        home = LayoutInflater.from(activity).inflate(R.layout.generate_main_container_ver_1b, null);
        slots = new NumberViewHolder(appState, activity, home);
    }

    /** Criteria set in the drawer, as the restore button applies them, and read back from it. */
    private CriteriaSnapshot fromDrawer(String text) {
        // The criteria go through the drawer widgets and are read back, so the snapshot reflects
        // what the drawer holds, not just the text.
        DrawHelper.applyCriteria(appState, DrawHelper.parseCriteria(appState, text, false), drawer);
        return DrawHelper.readCriteria(drawer, new CriteriaSnapshot(appState), false);
    }

    private GenerateUiHelper.GenerateTask generate(CriteriaSnapshot criteria, int columns) {
        GenerateCallback callback = new GenerateCallback() {
            public void onRefresh() {}
            public void onStateUpdated(GenerateUiHelper.ChosenState newState, boolean forceRefresh) {}
            public GenerateUiHelper.ChosenState getState() { return chosen; }
            public ArrayList<String> getRejectedNumbers() { return rejected; }
        };
        criteria.generateState = new GenerateState();
        // The last argument is the number of columns to make. The criteria snapshot is the task's
        // parameter.
        return (GenerateUiHelper.GenerateTask) new GenerateUiHelper.GenerateTask(activity, appState, DB, null, null, callback, null,
                home, slots, null, null, true, columns).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, criteria);
    }

    private void finish(AsyncTask<?, ?, ?> task) throws InterruptedException {
        // Robolectric's main looper does not run by itself. idle() runs the posted callbacks,
        // including the one that sets the task's status to FINISHED, and the sleep gives the
        // background thread time to work.
        while (task.getStatus() != AsyncTask.Status.FINISHED) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void criteriaReadBackFromTheirTextFormEqualTheOnesWritten() {
        CriteriaSnapshot written = fromDrawer("{'checkSmallBig':true,'minCountSmallBig':2,'filterDecadesAlloc':true,'decadesSelected':[1,0,1,1,1],'minNumbersSum':89,'smallJokersSelected':1}");
        written.numbersCount = 6;
        written.jokersCount = 1;
        // Round trip: the snapshot is serialized with the flag true and parsed back with false.
        CriteriaSnapshot read = DrawHelper.parseCriteria(appState, DrawHelper.serializeCriteria(written, true), false);
        assertEquals(written, read);
        // Equal hashes as well, so equal snapshots also agree as hash keys.
        assertEquals(written.hashCode(), read.hashCode());
        assertEquals(Arrays.asList(1, 0, 1, 1, 1), read.listValue("decadesSelected"));
        assertTrue(read.isOn("checkSmallBig"));
        assertFalse(read.isOn("checkOddEven"));
    }

    @Test
    public void generatedColumnsMeetEachCriterionThatIsOn() throws InterruptedException {
        CriteriaSnapshot criteria = fromDrawer("{'checkSmallBig':true,'minCountSmallBig':2,'checkOddEven':true,'minCountOddEven':2,"
                + "'filterDecadesAlloc':true,'decadesSelected':[1,1,1,0,1],'filterNumbersSummmaries':true,'filterNumbersSumFilterLimits':true,"
                + "'filterNumbersSumInclude':true,'minNumbersSum':70,'maxNumbersSum':100,'filterConsecutiveNumbersCount':true,'consecutiveNumbersCountSelected':0,"
                + "'filterCommonNumbers':true,'filterCommonNumbersCountSelectedValues':true,'seekBarCommonNumbersCountSelectedValue':2,"
                + "'filterSmallBigJoker':true,'smallJokersSelected':1}");
        // 7 is kept on the home screen, 8 excluded there; 9 and the joker 3 excluded in the criteria.
        slots.numbers[0].setText("7");
        chosen.numbersChosen[0] = true;
        slots.numbers[1].setText("8");
        chosen.numbersExcluded[1] = true;
        criteria.excludedNumbers.add(9);
        criteria.excludedJokers.add(3);
        finish(generate(criteria, 5));

        // Five columns were asked for and five were collected.
        assertEquals(5, rejected.size());
        for (String text : rejected) {
            // Splitting on a comma or a plus gives seven parts: the six numbers, then the joker.
            String[] parts = text.split("[,+]");
            int[] column = new int[7];
            for (int i = 0; i < 7; i++)
                column[i] = Integer.parseInt(parts[i]);
            int small = 0, odd = 0, sum = 0;
            for (int i = 0; i < 6; i++) {
                // A number counts as small when it is 18 or below, half of 36.
                small += column[i] <= 18 ? 1 : 0;
                odd += column[i] % 2;
                sum += column[i];
                assertTrue(text, column[i] != 8 && column[i] != 9 && column[i] < 31 && column[i] != column[6]);
                // Each number must be more than the previous one plus 1, so the column is sorted
                // and has no two consecutive numbers.
                assertTrue(text, i == 0 || column[i] > column[i - 1] + 1);
            }
            // The kept 7 must appear in every column.
            assertTrue(text, Arrays.binarySearch(column, 0, 6, 7) >= 0);
            // With a minimum count of 2 on each side of 6 numbers, each side ends up between 2 and
            // 4. For example, 2 small numbers means 4 big ones.
            assertTrue(text, small >= 2 && small <= 4 && odd >= 2 && odd <= 4 && sum >= 70 && sum <= 100);
            assertTrue(text, column[6] <= 18 && column[6] != 3);
            for (int[] draw : draws) {
                int common = 0;
                for (int i = 0; i < 6; i++)
                    common += Arrays.binarySearch(draw, 0, 6, column[i]) >= 0 ? 1 : 0;
                // Each column may share at most 2 numbers with any seeded draw.
                assertTrue(text, common <= 2);
            }
        }
        // The first column is on the home screen's slots, the kept 7 where it was.
        assertEquals("7", slots.numbers[0].getText().toString());
        // The joker slot must show the part after the '+' of the first column.
        assertEquals(rejected.get(0).split("\\+")[1], slots.jokers[0].getText().toString());
    }

    @Test
    public void aNumberEnteredByHandGivesAColumnWithIt() throws InterruptedException {
        // The number is typed into slot 3 without being marked as chosen in the state.
        slots.numbers[3].setText("17");
        CriteriaSnapshot criteria = fromDrawer("{'checkOddEven':true,'minCountOddEven':3}");
        criteria.generateState = new GenerateState();
        GenerateCallback callback = new GenerateCallback() {
            public void onRefresh() {}
            public void onStateUpdated(GenerateUiHelper.ChosenState newState, boolean forceRefresh) {}
            public GenerateUiHelper.ChosenState getState() { return chosen; }
            public ArrayList<String> getRejectedNumbers() { return null; }
        };
        finish(new GenerateUiHelper.ColumnsTask(activity, appState, DB, home, true, slots, chosen, null, null, callback, null)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, criteria));
        List<String> column = new ArrayList<>();
        for (TextView slot : slots.numbers)
            column.add(slot.getText().toString());
        assertTrue(column.toString(), column.contains("17"));
        int odd = 0;
        for (String number : column)
            odd += Integer.parseInt(number) % 2;
        // With minCountOddEven 3, exactly 3 of the 6 numbers must be odd.
        assertEquals(column.toString(), 3, odd);
    }

    @Test
    public void aCancelledGenerationStoresAndShowsNothing() throws InterruptedException {
        // No column has a sum of 1, so the run would go on through all its tries.
        GenerateUiHelper.GenerateTask task = generate(fromDrawer("{'filterNumbersSummmaries':true,'filterNumbersSumFilterLimits':true,"
                + "'filterNumbersSumInclude':true,'minNumbersSum':0,'maxNumbersSum':1}"), 3);
        // The slot's text is read before the run so the test can check it is left untouched.
        String before = slots.numbers[0].getText().toString();
        // The pause lets the task start its tries before it is cancelled.
        Thread.sleep(300);
        task.cancel(true);
        finish(task);
        assertTrue(rejected.isEmpty());
        assertEquals(before, slots.numbers[0].getText().toString());
        // No toast is shown either, so a cancelled run also gives no not-found message.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void belowLevel4TheExtendedFiltersDoNotApply() throws InterruptedException {
        // Level 3 drops the extended filters.
        appState.display = new AppState.Display(3, appState.limits);
        // Applied, the sum and the small joker would leave no column for the joker 30.
        CriteriaSnapshot criteria = fromDrawer("{'filterNumbersSummmaries':true,'filterNumbersSumFilterLimits':true,"
                + "'filterNumbersSumInclude':true,'minNumbersSum':0,'maxNumbersSum':1,'filterSmallBigJoker':true,'smallJokersSelected':1}");
        // The chosen joker 30 is above 18, so the small-joker filter, if applied, would reject
        // every column.
        criteria.chosenJokers.add(30);
        finish(generate(criteria, 1));
        assertEquals(1, rejected.size());
        // The single column must end in the chosen joker.
        assertTrue(rejected.get(0), rejected.get(0).endsWith("+30"));
    }

    @Test
    public void criteriaThatNoColumnMeetsGiveAMessageAndNoColumn() throws InterruptedException {
        // A minimum of 4 on each side would need at least 8 numbers, and a column has only 6, so
        // no column can pass.
        finish(generate(fromDrawer("{'checkSmallBig':true,'minCountSmallBig':4}"), 1));
        assertTrue(rejected.isEmpty());
        assertEquals(activity.getString(R.string.generateNoColumnFound), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFilterTaskShowsTheCurrentValuesAndAppliesTheCriteria() throws InterruptedException {
        // The 30 passed to the task matches draws.get(29), which is draw id 30, whose sum the test
        // checks below.
        DrawHelper.FilterTask task = new DrawHelper.FilterTask(activity, appState, DB, null, null, null,
                (ProgressBar) activity.findViewById(R.id.pBFilters), (ScrollView) activity.findViewById(R.id.scrollViewFilterContainer),
                null, drawer, true, 30, 6, 1, DrawHelper.parseCriteria(appState, "{'checkOddEven':true,'minCountOddEven':1}", true), false, new ArrayList<Integer>());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        finish(task);
        int sum = 0;
        for (int i = 0; i < 6; i++)
            sum += draws.get(29)[i];
        // Group value 5 must show the sum of the main numbers of draw 30.
        assertTrue(drawer.groupValues[5].getText().toString().contains(String.valueOf(sum)));
        assertTrue(((CheckBox) drawer.controls.get("checkOddEven")).isChecked());
        // The filter container must be visible once the task has finished.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollViewFilterContainer).getVisibility());
    }
}
