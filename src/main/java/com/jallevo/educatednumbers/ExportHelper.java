/*
 * Exports data as comma-separated text. The draw export reads every draw through StatsHelper, and
 * the list exports take the rows already held by a StatsDataLoader or a DrawDatabase. All of them
 * go through write, which creates the file, writes a header and one line per row, and reports the
 * path or the failure in a toast.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.List;

/** Writes the lists and the draws to CSV files in the app's external files folder (its files folder when there is none) and tells where. */
public class ExportHelper {
    /** Every draw: id, date, numbers, joker and sum. */
    public static void exportData(Activity activity, AppState appState, String dbName) {
        SQLiteDatabase database = AppUtils.openDatabase(activity, appState, dbName);
        // The where clause 1 = 1 matches every row; the database is closed before writing because
        // the rows are already in memory.
        List<String[]> rows = StatsHelper.loadDraws(database, "1 = 1", null);
        database.close();
        write(activity, "draws.csv", StatsHelper.DRAW_COLUMNS, rows);
    }

    /** The list shown; nothing while the level hides it. */
    public static void exportData(Activity activity, StatsDataLoader modelProcessor, View rootView) {
        // Only writes while the extended statistics content is visible; otherwise no file is made
        // and no toast appears.
        if (rootView.findViewById(R.id.extStatsContent).getVisibility() == View.VISIBLE)
            write(activity, modelProcessor.fileName, StatsDataLoader.GROUP_COLUMNS, modelProcessor.rows);
    }

    /** The list shown; nothing while the level hides it. */
    public static void exportDraws(Activity activity, DrawDatabase drawDatabase, View rootView) {
        if (rootView.findViewById(R.id.extStatsContent).getVisibility() == View.VISIBLE)
            write(activity, drawDatabase.fileName, StatsDataLoader.GROUP_COLUMNS, drawDatabase.rows);
    }

    /** No field holds a comma or a quote, so the values are written as they are. */
    private static void write(Activity activity, String fileName, String[] header, List<String[]> rows) {
        File folder = activity.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // files folder is used then; an existing file of the same name is replaced.
        File file = new File(folder != null ? folder : activity.getFilesDir(), fileName);
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                writer.write(join(header));
                for (String[] row : rows)
                    writer.write(join(row));
            } finally {
                // Closes the file even when a write throws. An IOException from writing or closing
                // skips the success toast and shows the failure one instead.
                writer.close();
            }
            Toast.makeText(activity, MessageFormat.format(activity.getString(R.string.exportSavedTo), file.getAbsolutePath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(activity, R.string.exportFailed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Joins the values with commas, writes null as an empty field and ends with a newline: {"12",
     * null, "3"} becomes 12,,3 followed by a line break.
     */
    private static String join(String[] values) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < values.length; i++)
            line.append(i > 0 ? "," : "").append(values[i] == null ? "" : values[i]);
        return line.append('\n').toString();
    }
}
