/*
 * Exercises the statistics list loaders, CSV export, draw search and the home column check against
 * the four draws seeded for each test by StatsTestDraws. Each loader task's doInBackground is
 * called directly on the test thread, so its rows are compared as string arrays without running
 * the async path. The dialog tests find the latest dialog through Robolectric's shadows, type into
 * it and click its buttons. The column check fills the home slots by hand and reads the popup's
 * text.
 */
package com.jallevo.educatednumbers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatsListsTest {
    private Activity activity;
    private AppState appState;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        appState = StatsTestDraws.create(activity);
    }

    @Test
    public void drawListRangeWithSums() {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.draw_list_main_stats, null);
        StatsHelper.StatsLoaderTask task = new StatsHelper.StatsLoaderTask(activity, appState, StatsTestDraws.DB, null, rootView, null, null, null, false, false, false, false, false, false);
        // the two draws up to draw 3, newest first
        List<String[]> rows = task.doInBackground(new int[]{3, 2});
        assertEquals(2, rows.size());
        assertArrayEquals(new String[]{"3", "2026-01-03", "3 7 11 21 31 35", "7", "108"}, rows.get(0));
        assertArrayEquals(new String[]{"2", "2026-01-02", "3 7 10 20 30 36", "1", "106"}, rows.get(1));
    }

    @Test
    public void smallBigGroupsByCountDescending() {
        StatsDataLoader.FilterState filter = new StatsDataLoader.FilterState();
        filter.activity = activity;
        filter.appState = appState;
        filter.databaseName = StatsTestDraws.DB;
        filter.orderBy = "order by drawsCount";
        StatsDataLoader.SortOptions sort = new StatsDataLoader.SortOptions();
        sort.group = 2;
        sort.descending = true;
        // Grouping by small and big yields one row per split: the split, how many draws had it,
        // its share in percent and the last draw with it. Three of four draws split 3-3, giving 75
        // and last draw 4; draw 1 alone is 6-0, giving 25.
        List<String[]> rows = new StatsDataLoader.LoadTask(new StatsDataLoader(activity), filter, sort, null).doInBackground(filter);
        // small is 1 to 18: draws 2, 3 and 4 have three of each, draw 1 only small numbers
        assertArrayEquals(new String[]{"3-3", "3", "75", "4"}, rows.get(0));
        assertArrayEquals(new String[]{"6-0", "1", "25", "1"}, rows.get(1));
    }

    @Test
    public void couplesWithLastAppearance() {
        DrawDatabase.QueryParams query = new DrawDatabase.QueryParams();
        query.activity = activity;
        query.dbName = StatsTestDraws.DB;
        query.sortCombinations = true;
        query.combinationsOrderBy = "order by drawsCount";
        query.combinationsDescending = true;
        // Each draw gives 15 pairs, 60 in all, and only 03 07 repeats (draws 2 and 3), so 59
        // distinct rows remain. Its row reads 2 times, 50 percent, last in draw 3.
        List<String[]> rows = new DrawDatabase.DrawLoaderTask(new DrawDatabase(activity), query, new DrawDatabase.ListState(), null).doInBackground(query);
        assertArrayEquals(new String[]{"03 07", "2", "50", "3"}, rows.get(0));
        assertEquals(15 * 4 - 1, rows.size());
    }

    @Test
    public void lockedStatisticsAreHiddenAndNotExported() {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.extened_statistics_screen_nums_sums, null);
        // Hiding the extended content through setAdsVisibility is what blocks the export below,
        // even though the loader holds a row.
        StatsDataLoader.setAdsVisibility(rootView, true, View.GONE);
        assertEquals(View.GONE, rootView.findViewById(R.id.extStatsContent).getVisibility());
        StatsDataLoader loader = new StatsDataLoader(activity);
        loader.rows.add(new String[]{"21", "1", "25", "1"});
        ExportHelper.exportData(activity, loader, rootView);
        assertFalse(new File(activity.getExternalFilesDir(null), loader.fileName).exists());
    }

    @Test
    public void exportWritesEveryDraw() throws Exception {
        // The file lists every draw newest first under a header, with the same sums as the draw
        // list.
        ExportHelper.exportData(activity, appState, StatsTestDraws.DB);
        File file = new File(activity.getExternalFilesDir(null), "draws.csv");
        assertEquals("draw_id,draw_date,numbers,joker,sum\n"
                + "4,2026-01-04,2 8 12 22 32 34,9,110\n"
                + "3,2026-01-03,3 7 11 21 31 35,7,108\n"
                + "2,2026-01-02,3 7 10 20 30 36,1,106\n"
                + "1,2026-01-01,1 2 3 4 5 6,7,21\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void searchFindsDrawsWithAllNumbers() {
        View view = LayoutInflater.from(activity).inflate(R.layout.draw_list_main_stats, null);
        // The callback proxy returns null for every method, so the search runs without a real
        // listener.
        StatsHelper.openSearch(activity, appState, StatsTestDraws.DB, view, (StatsCallback) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{StatsCallback.class}, (p, m, a) -> null));
        AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) ((android.view.ViewGroup) org.robolectric.Shadows.shadowOf(dialog).getView()).getChildAt(0)).setText("7 3");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the search finish and fill the adapter before the count is
        // read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(2, ((android.widget.ListView) view.findViewById(R.id.drawListView)).getAdapter().getCount());
    }

    @Test
    public void checkDialogTellsIfHomeColumnMeetsEachGroupOn() {
        // The chained assignment sets both limits to 6 before Display is built from them.
        appState.limits.generateCount = appState.limits.numbersToGenerate = 6;
        appState.display = new AppState.Display(4, appState.limits);
        View home = LayoutInflater.from(activity).inflate(R.layout.generate_main_container_ver_1b, null);
        NumberViewHolder slots = new NumberViewHolder(appState, activity, home);
        // The slots get 1, 3, 5, 7, 9 and 11, all odd, so an odd-even check needing at least one
        // even number fails.
        for (int i = 0; i < 6; i++)
            slots.numbers[i].setText(String.valueOf(2 * i + 1));
        slots.jokers[0].setText("2");
        CriteriaSnapshot criteria = DrawHelper.parseCriteria(appState, "{checkSmallBig:true,checkOddEven:true,minCountOddEven:1}", false);
        DrawSelectionDialogs.PopupHandle handle = new DrawSelectionDialogs.PopupHandle();
        TextView text = new TextView(activity);
        handle.popupView = text;
        handle.dialog = new AlertDialog.Builder(activity).create();
        // showPopupMenu writes its verdict, one line per checked group, into the TextView set as
        // the handle's popup view.
        ChosenNumberChecker.showPopupMenu(activity, appState, handle, 0, criteria, null, home);
        assertEquals("Small and big numbers: met\nOdd and even numbers: not met", text.getText().toString());
    }
}
