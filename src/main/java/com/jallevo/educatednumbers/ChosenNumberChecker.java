/*
 * Reads the column entered on the home screen through NumberViewHolder and reports on it in a
 * dialog passed in as a PopupHandle. showInfo counts, straight from the drawsnumbers table, how
 * many past draws share each number of hits with the column. showPopupMenu instead loads a
 * GenerateState and asks it, group by group of the right drawer's criteria, whether the column
 * plus its joker meets them. Both keep only slots whose text is all digits, so empty or
 * placeholder slots drop out.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Checks chosen numbers against the draws and shows the result. */
public class ChosenNumberChecker {
    /**
     * Shows in the handle's dialog how many draws matched how many numbers of the column on the home screen;
     * false when the column has fewer than limits.minNumbers numbers or no draw holds any of them.
     */
    public static boolean showInfo(Activity activity, AppState appState, DrawSelectionDialogs.PopupHandle handle, int viewId, CriteriaSnapshot criteria, DrawSettings drawSettings, View rootView) {
        List<String> column = new ArrayList<>();
        for (TextView slot : new NumberViewHolder(appState, activity, rootView).numbers)
            if (slot.getText().toString().matches("\\d+")) column.add(slot.getText().toString());
        if (column.isEmpty() || column.size() < appState.limits.minNumbers) return false;
        // Indexed by hit count from 0 to column.size(); an entry stays 0 for any hit count that no
        // draw reached.
        int[] draws = new int[column.size() + 1];
        SQLiteDatabase db = AppUtils.openDatabase(activity, appState, "jallevo.uzsharqona.db");
        // The inner query counts, for each draw, how many of the column's numbers it holds, and
        // the outer query counts the draws for each hit count. Draws with no hit never appear, so
        // no rows at all means no match.
        Cursor c = db.rawQuery("SELECT hits, COUNT(*) FROM (SELECT COUNT(*) AS hits FROM drawsnumbers WHERE draw_number IN ("
                + String.join(",", Collections.nCopies(column.size(), "?")) + ") GROUP BY draw_id) GROUP BY hits", column.toArray(new String[0]));
        boolean found = false;
        while (c.moveToNext()) {
            draws[c.getInt(0)] = c.getInt(1);
            found = true;
        }
        c.close();
        db.close();
        if (!found) return false;
        StringBuilder text = new StringBuilder();
        // Lines run from the most hits down, stopping at minNumbers or at 1: a six-number column
        // with minNumbers 3 lists 6, 5, 4 and 3 hits.
        for (int hits = column.size(); hits >= Math.max(1, appState.limits.minNumbers); hits--)
            text.append(MessageFormat.format(activity.getString(R.string.checkColumnLine), String.valueOf(hits), String.valueOf(draws[hits]))).append('\n');
        ((TextView) handle.popupView).setText(text.toString().trim());
        handle.dialog.setTitle(String.join(",", column));
        handle.dialog.show();
        return true;
    }

    /** The check dialog: whether the column on home (rootView) meets each group of criteria on. */
    public static void showPopupMenu(Activity activity, AppState appState, DrawSelectionDialogs.PopupHandle handle, int viewId, CriteriaSnapshot criteria, DrawSettings drawSettings, View rootView) {
        GenerateState state = new GenerateState();
        SQLiteDatabase db = AppUtils.openDatabase(activity, appState, "jallevo.uzsharqona.db");
        state.load(db, appState, null);
        db.close();
        List<Integer> column = new ArrayList<>();
        String joker = "";
        if (rootView != null) {
            NumberViewHolder slots = new NumberViewHolder(appState, activity, rootView);
            for (TextView slot : slots.numbers)
                if (slot.getText().toString().matches("\\d+")) column.add(Integer.valueOf(slot.getText().toString()));
            joker = slots.jokers[0].getText().toString();
        }
        Collections.sort(column);
        // The column is full only when the digit slots match the state's size and the first joker
        // slot holds a number; with no rootView the joker text stays empty, so full is false.
        boolean full = column.size() == state.size && joker.matches("\\d+");
        // The joker is added after sorting, so numbers ends with it and the numbers before it are
        // in ascending order.
        if (full) column.add(Integer.valueOf(joker));
        int[] numbers = column.stream().mapToInt(Integer::intValue).toArray();
        StringBuilder text = new StringBuilder(full ? "" : activity.getString(R.string.checkNoColumn));
        for (int g = 0; full && g < DrawSettings.GROUPS.length; g++) {
            CriteriaSnapshot group = new CriteriaSnapshot(appState);
            for (String key : DrawSettings.GROUPS[g])
                group.values.put(key.replaceAll("\\W", ""), criteria.values.get(key.replaceAll("\\W", "")));
            // A group with no criterion switched on writes no line; each line that is written
            // carries 1 or 0 from state.meets.
            if (group.values.containsValue(true))
                text.append(MessageFormat.format(activity.getString(R.string.checkCriterionLine), activity.getResources().getStringArray(R.array.criteria_groups)[g], state.meets(group, numbers) ? 1 : 0)).append('\n');
        }
        ((TextView) handle.popupView).setText(text.toString().trim());
        handle.dialog.show();
    }
}
