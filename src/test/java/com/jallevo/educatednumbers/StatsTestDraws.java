/*
 * Writes four fixed draws into the app's draw tables and returns an AppState whose limits match
 * them: 36 numbers, six per draw and one joker.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** Four known draws in the app's database, and the game's statistics settings. */
class StatsTestDraws {
    /**
     * The shared tests pass this name to the helpers under test, so they open the file seeded
     * here.
     */
    static final String DB = "jallevo.uzsharqona.db";
    static final int[][] NUMBERS = {{1, 2, 3, 4, 5, 6}, {3, 7, 10, 20, 30, 36}, {3, 7, 11, 21, 31, 35}, {2, 8, 12, 22, 32, 34}};
    /**
     * One joker per draw, in the same order as NUMBERS.
     */
    static final int[] JOKERS = {7, 1, 7, 9};

    static AppState create(Activity activity) {
        SQLiteDatabase db = activity.openOrCreateDatabase(DB, Context.MODE_PRIVATE, null);
        // Plain create table fails if the tables already exist, so each call needs a database that
        // does not yet hold them.
        db.execSQL("create table drawsnumbers(draw_id INTEGER NOT NULL, draw_number INTEGER NOT NULL)");
        db.execSQL("create table drawsjokers(draw_id INTEGER NOT NULL, draw_number INTEGER NOT NULL, is_extra_number INTEGER NOT NULL)");
        db.execSQL("create table draws(draw_id INTEGER PRIMARY KEY, draw_date TEXT NOT NULL)");
        for (int d = 0; d < NUMBERS.length; d++) {
            // Draw d+1 gets its date by appending the draw number as a single digit, which holds
            // only while there are at most nine draws.
            db.execSQL("insert into draws values(?, ?)", new Object[]{d + 1, "2026-01-0" + (d + 1)});
            // Every joker is stored with the extra-number flag set to 1.
            db.execSQL("insert into drawsjokers values(?, ?, 1)", new Object[]{d + 1, JOKERS[d]});
            for (int n : NUMBERS[d])
                db.execSQL("insert into drawsnumbers values(?, ?)", new Object[]{d + 1, n});
        }
        // The connection is closed before the code under test opens the file itself.
        db.close();
        AppState appState = new AppState();
        appState.limits = new AppState.DrawLimits();
        appState.limits.mandatoryNumbers = 36;
        appState.limits.createdDrawCount = 6;
        appState.limits.maxJokers = 1;
        appState.limits.hasBonusNumber = true;
        // Settings are built after the limits are filled because the constructor takes them.
        appState.settings = new AppState.Settings(appState.limits);
        return appState;
    }
}
