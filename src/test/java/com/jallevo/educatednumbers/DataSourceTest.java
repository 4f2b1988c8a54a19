package com.jallevo.educatednumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Backup, delete and restore of the user archive, with the state of the three buttons. */
@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {
    private static final String DB = "jallevo.uzsharqona.db";

    private String archive(Activity activity) {
        SQLiteDatabase db = activity.openOrCreateDatabase(DB, 0, null);
        StringBuilder rows = new StringBuilder();
        android.database.Cursor cursor = db.rawQuery("select draw_id, numbers, jokers from userarchive order by id", null);
        while (cursor.moveToNext()) {
            rows.append(cursor.getInt(0)).append('|').append(cursor.getString(1)).append('|').append(cursor.getString(2)).append(';');
        }
        cursor.close();
        db.close();
        return rows.toString();
    }

    @Test
    public void backupDeleteRestore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SQLiteDatabase db = activity.openOrCreateDatabase(DB, 0, null);
        DatabaseSetup.checkTables(null, db, "test");
        for (String[] column : new String[][]{{"3,7,12,20,28,35", "9"}, {"1,2,3,4,5,6", "36"}}) {
            ContentValues row = new ContentValues();
            row.put("draw_id", 12);
            row.put("numbers", column[0]);
            row.put("jokers", column[1]);
            db.insert("userarchive", null, row);
        }
        db.close();
        String stored = archive(activity);
        View root = LayoutInflater.from(activity).inflate(R.layout.data_info_main, null);
        Button backup = root.findViewById(R.id.btnBackup), restore = root.findViewById(R.id.btnRestore),
                delete = root.findViewById(R.id.btnDeleteUserArchive);
        DataSource.loadForPackage(activity.getPackageName(), false, null);
        DataSource source = new DataSource(activity, DB, null, root, false);
        source.showArchiveState(backup, restore, delete);
        assertTrue(backup.isEnabled() && delete.isEnabled());
        assertFalse(restore.isEnabled());

        source.backup(backup, restore, delete);
        assertTrue(restore.isEnabled());

        DataSource.deleteArchive(activity, null, DB, root, false, new ArrayList<DrawerItem>(), new ListView(activity));
        assertEquals("", archive(activity));
        assertFalse(backup.isEnabled() || delete.isEnabled());

        DataSource.restore(activity, null, DB, root, false, new ArrayList<DrawerItem>(), new ListView(activity));
        assertEquals(stored, archive(activity));
        assertTrue(backup.isEnabled() && restore.isEnabled() && delete.isEnabled());
    }
}
