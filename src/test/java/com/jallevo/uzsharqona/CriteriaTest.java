/*
 * Drives MainActivityFragment end to end under Robolectric: it sets criteria controls in the
 * drawer, presses the generate button and reads the six number slots back. The tests also store a
 * column in the user archive, enter a number by hand, choose a column size and use stats marks
 * placed in preferences. The last test checks that a criterion survives a recreate and a new
 * launch. After each action that starts work, Start.settle runs before any view is read.
 */
package com.jallevo.uzsharqona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The right drawer's criteria and the generation of columns, through MainActivityFragment. */
@RunWith(RobolectricTestRunner.class)
public class CriteriaTest {
    @Rule
    public final ExternalResource server = Start.server();

    /**
     * Controls are looked up by criterion key in the numbers view's map and cast to CheckBox.
     */
    private static CheckBox box(MainActivityFragment activity, String key) {
        return (CheckBox) activity.getNumbersView().controls.get(key);
    }

    /**
     * Slot views are found by name, numberSlot1 to numberSlot6, through getIdentifier; empty slots
     * come back as their placeholder text.
     */
    private static List<String> column(MainActivityFragment activity) {
        List<String> column = new ArrayList<>();
        for (int i = 1; i <= 6; i++)
            column.add(((TextView) activity.findViewById(activity.getResources().getIdentifier("numberSlot" + i, "id", activity.getPackageName()))).getText().toString());
        return column;
    }

    @Test
    public void theGenerateButtonFillsHomeWithAColumnThatMeetsTheCriteria() throws Exception {
        MainActivityFragment activity = Start.launch();
        box(activity, "checkOddEven").setChecked(true);
        ((EditText) activity.getNumbersView().controls.get("minCountOddEven")).setText("3");
        activity.findViewById(R.id.buttonGenerateFab).performClick();
        Start.settle(activity);
        int odd = 0;
        // The TreeSet sorts the numbers ascending, so its text matches the archive's stored order.
        java.util.TreeSet<Integer> column = new java.util.TreeSet<>();
        for (String number : column(activity))
            column.add(Integer.parseInt(number));
        for (int number : column) {
            // For positive numbers, number % 2 is 1 exactly when the number is odd.
            odd += number % 2;
        }
        assertEquals(3, odd);

        // The column goes into the user archive.
        activity.findViewById(R.id.addColumnButton).performClick();
        Start.settle(activity);
        android.database.sqlite.SQLiteDatabase db = com.jallevo.educatednumbers.AppUtils.openDatabase(activity, MainActivityFragment.appState, "jallevo.uzsharqona.db");
        // Stripping brackets and spaces turns "[1, 4, 9]" into "1,4,9", the form the archive row
        // holds.
        assertEquals(column.toString().replaceAll("[\\[\\] ]", ""),
                android.database.DatabaseUtils.stringForQuery(db, "select numbers from userarchive", null));
        db.close();
    }

    @Test
    public void columnsHaveTheChosenSizeAndKeepToTheCheckedMarks() throws Exception {
        MainActivityFragment activity = Start.launch();
        // The drawer shows its current values right after the first import.
        assertTrue(activity.getNumbersView().groupValues[5].getText().length() > 0);
        // Home opened with arguments generates at once. A number entered by hand then (a long press
        // opens only the input) stays, and the rest of the column is drawn anew.
        activity.openFragment(new android.os.Bundle(), 0);
        Start.settle(activity);
        List<String> drawn = column(activity);
        // The smallest positive number not in the column is picked, so the hand entry is sure to
        // be new.
        int entry = 1;
        while (drawn.contains(String.valueOf(entry)))
            entry++;
        assertTrue(activity.findViewById(R.id.numberSlot1).performLongClick());
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(input).getView()).getChildAt(0)).setText(String.valueOf(entry));
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle(activity);
        assertTrue(column(activity).contains(String.valueOf(entry)));
        // Slots 2 to 5 from before may not all remain, because the rest of the column is drawn
        // again.
        assertFalse(column(activity).containsAll(drawn.subList(1, 5)));
        activity.findViewById(R.id.countGenerate).performClick();
        // List item 4 is the size that the later checks show as five numbers with a sixth slot of
        // "--".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        Start.settle(activity);
        // Marks of the number statistics: 7 selected, five standard numbers, the bonus number 30 selected.
        com.jallevo.educatednumbers.AppUtils.getPreferences(activity).edit().putString("statsSelectedNumbers", "7")
                .putString("statsStandardNumbers", "1,2,3,4,9").putString("statsSelectedJokers", "30").apply();
        activity.findViewById(R.id.cbLimitedByStandard).performClick();
        activity.findViewById(R.id.cbUSelectedJokers).performClick();
        box(activity, "checkOddEven").setChecked(true);
        ((EditText) activity.getNumbersView().controls.get("minCountOddEven")).setText("2");
        activity.findViewById(R.id.buttonGenerateFab).performClick();
        Start.settle(activity);
        List<String> column = column(activity);
        // Five numbers, two of them even: of the marks only 2 and 4 are.
        assertEquals("--", column.remove(5));
        // The marks hold only 2 and 4 as even numbers, so a minimum of two evens forces both. The
        // selected 7 must also appear, and nothing outside the marks may.
        assertTrue(column.toString(), column.containsAll(Arrays.asList("2", "4", "7")) && Arrays.asList("1", "2", "3", "4", "7", "9").containsAll(column));
        assertEquals("30", ((TextView) activity.findViewById(R.id.jokerSlot1)).getText().toString());
    }

    @Test
    public void theCriteriaAreKeptAcrossARecreationAndARestart() throws Exception {
        // setup() takes the activity through create, start and resume.
        ActivityController<MainActivityFragment> controller = Robolectric.buildActivity(MainActivityFragment.class).setup();
        Start.settle(controller.get());
        box(controller.get(), "couplesFilter").setChecked(true);
        // After the recreate, the new instance must show the box still ticked.
        controller.recreate();
        Start.settle(controller.get());
        assertTrue(box(controller.get(), "couplesFilter").isChecked());

        controller.pause().stop().destroy();
        // After the first instance is destroyed, a fresh launch must still read the criterion
        // back.
        assertTrue(box(Start.launch(), "couplesFilter").isChecked());
    }
}
