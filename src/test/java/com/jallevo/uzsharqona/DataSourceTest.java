/*
 * Puts two rows straight into the user archive, opens the data info screen through drawer item 9,
 * then backs up, deletes and restores the archive. After each step it checks the archive's content
 * and which of the three buttons are enabled. The archive helper turns the rows, ordered by id,
 * into a single string, so a restore must bring back both the content and the order.
 */
package com.jallevo.uzsharqona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.ListView;

import com.jallevo.educatednumbers.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Data info's backup, delete and restore of the user archive, with the state of the three buttons. */
@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {
    private static final String DB = "jallevo.uzsharqona.db";

    @Rule
    public final ExternalResource server = Start.server();

    private String archive(MainActivityFragment activity) {
        // Each call opens and closes its own connection, so it sees what the screen wrote in
        // between.
        SQLiteDatabase db = AppUtils.openDatabase(activity, MainActivityFragment.appState, DB);
        StringBuilder rows = new StringBuilder();
        Cursor cursor = db.rawQuery("select draw_id, numbers, jokers from userarchive order by id", null);
        while (cursor.moveToNext()) {
            rows.append(cursor.getInt(0)).append('|').append(cursor.getString(1)).append('|').append(cursor.getString(2)).append(';');
        }
        cursor.close();
        db.close();
        return rows.toString();
    }

    @Test
    public void backupDeleteRestore() throws Exception {
        MainActivityFragment activity = Start.launch();
        SQLiteDatabase db = AppUtils.openDatabase(activity, MainActivityFragment.appState, DB);
        // Both columns are filed under draw 12 to give the archive two rows.
        for (String[] column : new String[][]{{"3,7,12,20,28,35", "9"}, {"1,2,3,4,5,6", "36"}}) {
            ContentValues row = new ContentValues();
            row.put("draw_id", 12);
            row.put("numbers", column[0]);
            row.put("jokers", column[1]);
            db.insert("userarchive", null, row);
        }
        db.close();
        String stored = archive(activity);
        ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
        // Position 9 of the drawer list opens the data info screen.
        drawer.performItemClick(null, 9, 9);
        Start.settle(activity);
        Button backup = (Button) activity.findViewById(R.id.btnBackup), restore = (Button) activity.findViewById(R.id.btnRestore),
                delete = (Button) activity.findViewById(R.id.btnDeleteUserArchive);
        assertTrue(backup.isEnabled() && delete.isEnabled());
        // Restore is off until a backup exists.
        assertFalse(restore.isEnabled());

        backup.performClick();
        // No settle is needed here: the backup turns restore on at once.
        assertTrue(restore.isEnabled());

        delete.performClick();
        Start.settle(activity);
        assertEquals("", archive(activity));
        // With the archive empty, backup and delete turn off while restore stays available.
        assertFalse(backup.isEnabled() || delete.isEnabled());

        restore.performClick();
        Start.settle(activity);
        // The restore must give back the same rows in the same id order.
        assertEquals(stored, archive(activity));
        assertTrue(backup.isEnabled() && restore.isEnabled() && delete.isEnabled());
    }
}
