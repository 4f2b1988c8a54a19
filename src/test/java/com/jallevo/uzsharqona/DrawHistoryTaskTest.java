/*
 * Builds a four-draw database and an empty user archive in setUp, then checks that a column can be
 * stored and that the column and number histories can be read back. Storing goes through
 * GenerateUiHelper.storeDraws, and the result is read from the home layout's labels. Both
 * histories are read as the exact message of the latest alert dialog, so each assertion pins that
 * dialog's text.
 */
package com.jallevo.uzsharqona;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jallevo.educatednumbers.AppState;
import com.jallevo.educatednumbers.GenerateUiHelper;
import com.jallevo.educatednumbers.NumberViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

/** The home screen's user archive and histories, on the home layout and the draws database. */
@RunWith(RobolectricTestRunner.class)
public class DrawHistoryTaskTest {
    private static final String DB = "jallevo.uzsharqona.db";
    private Activity activity;
    private AppState appState;
    private View rootView;
    private NumberViewHolder numberViews;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SQLiteDatabase db = activity.openOrCreateDatabase(DB, Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE drawsnumbers(draw_id INTEGER NOT NULL, draw_number INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE drawsjokers(draw_id INTEGER NOT NULL, draw_number INTEGER NOT NULL, is_extra_number INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE draws(draw_id INTEGER PRIMARY KEY, draw_date TEXT NOT NULL)");
        db.execSQL("CREATE TABLE userarchive(id INTEGER PRIMARY KEY AUTOINCREMENT, draw_id INTEGER NOT NULL, numbers TEXT NOT NULL, jokers TEXT NOT NULL)");
        // Each row is one draw. The first six values go to drawsnumbers and the seventh to
        // drawsjokers as the bonus number, and the draw id is the row index plus one.
        int[][] draws = {{1, 2, 7, 9, 14, 30, 33}, {3, 5, 8, 11, 20, 21, 7}, {7, 10, 12, 18, 25, 36, 4}, {1, 3, 6, 22, 28, 29, 7}};
        for (int d = 0; d < draws.length; d++) {
            db.execSQL("INSERT INTO draws VALUES (" + (d + 1) + ", '2026-01-0" + (d + 1) + "')");
            for (int i = 0; i < 6; i++) db.execSQL("INSERT INTO drawsnumbers VALUES (" + (d + 1) + ", " + draws[d][i] + ")");
            db.execSQL("INSERT INTO drawsjokers VALUES (" + (d + 1) + ", " + draws[d][6] + ", 1)");
        }
        db.close();
        appState = new AppState();
        // Only the limits are set: six numbers and one bonus number out of 36, as in the draws
        // above.
        appState.limits = new AppState.DrawLimits();
        appState.limits.maxNumbers = 6;
        appState.limits.maxJokers = 1;
        appState.limits.mandatoryNumbers = 36;
        rootView = LayoutInflater.from(activity).inflate(R.layout.generate_main_container_ver_1b, null);
        numberViews = new NumberViewHolder(appState, activity, rootView);
    }

    private String[] texts(String... values) {
        return values;
    }

    /**
     * Stores the column once for each draw id given, always with 9 as its bonus number.
     */
    private void store(String[] numbers, int... drawIds) {
        GenerateUiHelper.storeDraws(activity, appState, DB, null, false, null, null, rootView, numberViews, null, null,
                drawIds, numbers, texts("9"));
    }

    private String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void storedColumnIsFoundInTheArchive() {
        // Draw 4 is the newest in the table, so 5 is the next draw. The labels show 5 and one
        // column for it, because the copy stored for draw 6 does not count there.
        store(texts("35", "3", "28", "7", "20", "12"), 5, 6);
        assertEquals("next draw id, and the columns stored for it", "5", ((TextView) rootView.findViewById(R.id.txtViewDrawIDToStoreCol)).getText().toString());
        assertEquals("1", ((TextView) rootView.findViewById(R.id.txtViewNextDrawColCount)).getText().toString());

        Map<Integer, String> column = new HashMap<>();
        String[] numbers = {"3", "7", "12", "20", "28", "35"};
        for (int i = 0; i < numbers.length; i++) column.put(i, numbers[i]);
        // The map holds the column sorted ascending, from slot index to number, though it was
        // stored in another order. The dialog lists both stored copies with the newest draw id
        // first, each with its bonus 9.
        new DrawHistoryTask(activity, DB, appState, false, null, rootView).showColumnHistory(column, "3,7,12,20,28,35", "", "", "", true);
        assertEquals("Stored 2 times.\n#6 3,7,12,20,28,35 + 9\n#5 3,7,12,20,28,35 + 9", latestMessage());
    }

    @Test
    public void columnWithAnEmptySlotIsNotStored() {
        // The third slot holds the layout's text for an unset number, so the whole column is
        // refused and userarchive keeps zero rows.
        store(texts("35", "3", activity.getString(R.string.numberDefaultNull), "7", "20", "12"), 5);
        SQLiteDatabase db = activity.openOrCreateDatabase(DB, Context.MODE_PRIVATE, null);
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db, "userarchive"));
        db.close();
    }

    @Test
    public void numberHistoryListsItsDrawsNewestFirstWithCountAndDelay() {
        // Worked example: 7 is a main number in draws 1 and 3 only, and the newest draw is 4, so
        // the last hit is 4 - 3 = 1 draws ago. The "0" argument does not set that delay.
        new DrawHistoryTask(activity, DB, appState, false, null, rootView).showNumberHistory(7, "2", "0", false, false);
        assertEquals("Found 2 times, last 1 draws ago.\n#3 2026-01-03\n#1 2026-01-01", latestMessage());

        // With the fourth argument true, the bonus numbers are searched instead. 7 is the bonus of
        // draws 2 and 4, and draw 4 is the newest, so it was 0 draws ago.
        new DrawHistoryTask(activity, DB, appState, false, null, rootView).showNumberHistory(7, "2", "0", true, false);
        assertEquals("as a bonus number", "Found 2 times, last 0 draws ago.\n#4 2026-01-04\n#2 2026-01-02", latestMessage());
    }
}
