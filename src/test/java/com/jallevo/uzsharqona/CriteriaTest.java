package com.jallevo.uzsharqona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** The right drawer's criteria and the generation of columns, through MainActivityFragment. */
@RunWith(RobolectricTestRunner.class)
public class CriteriaTest {
    @Rule
    public final ExternalResource server = Start.server();

    private static CheckBox box(MainActivityFragment activity, String key) {
        return (CheckBox) activity.getNumbersView().controls.get(key);
    }

    @Test
    public void theGenerateButtonFillsHomeWithAColumnThatMeetsTheCriteria() throws Exception {
        MainActivityFragment activity = Start.launch();
        box(activity, "checkOddEven").setChecked(true);
        ((EditText) activity.getNumbersView().controls.get("minCountOddEven")).setText("3");
        activity.findViewById(R.id.buttonGenerateFab).performClick();
        Start.settle(activity);
        int odd = 0;
        java.util.TreeSet<Integer> column = new java.util.TreeSet<>();
        for (int i = 1; i <= 6; i++) {
            int id = activity.getResources().getIdentifier("numberSlot" + i, "id", activity.getPackageName());
            column.add(Integer.parseInt(((TextView) activity.findViewById(id)).getText().toString()));
        }
        for (int number : column) {
            odd += number % 2;
        }
        assertEquals(3, odd);

        // The column goes into the user archive.
        activity.findViewById(R.id.addColumnButton).performClick();
        Start.settle(activity);
        android.database.sqlite.SQLiteDatabase db = com.jallevo.educatednumbers.AppUtils.openDatabase(activity, MainActivityFragment.appState, "jallevo.uzsharqona.db");
        assertEquals(column.toString().replaceAll("[\\[\\] ]", ""),
                android.database.DatabaseUtils.stringForQuery(db, "select numbers from userarchive", null));
        db.close();
    }

    @Test
    public void theCriteriaAreKeptAcrossARecreationAndARestart() throws Exception {
        ActivityController<MainActivityFragment> controller = Robolectric.buildActivity(MainActivityFragment.class).setup();
        Start.settle(controller.get());
        box(controller.get(), "couplesFilter").setChecked(true);
        controller.recreate();
        Start.settle(controller.get());
        assertTrue(box(controller.get(), "couplesFilter").isChecked());

        controller.pause().stop().destroy();
        assertTrue(box(Start.launch(), "couplesFilter").isChecked());
    }
}
