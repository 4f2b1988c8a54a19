/*
 * Maps drawer positions, layout ids and a restore level to the levels the app gates on; every
 * method is a static calculation on its arguments alone.
 */
package com.jallevo.educatednumbers;

import android.content.Context;

/**
 * The user levels: 1 basic with ads, 2 ads removed, 3 extended statistics, 4 extended filters.
 */
public class LevelCalculator {
    /** The level a drawer position needs: the extended statistics screens (4, 5, 6) need 3. */
    public static int getLevelForPosition(Context context, int position) {
        return position >= 4 && position <= 6 ? 3 : 1;
    }

    /** The game has one home layout for every level. */
    public static int resolveLayout(int layoutId) {
        return layoutId;
    }

    public static AppState.Level resolveLevel(int restoreLevel, AppState.DrawLimits limits) {
        AppState.Level level = new AppState.Level();
        // A restore level below 3 allows up to level 3, e.g. restoreLevel 1 gives maxLevel 3 and
        // upgradeFlag true; 3 or more gives 0 and no upgrade.
        level.maxLevel = restoreLevel < 3 ? 3 : 0;
        level.upgradeFlag = level.maxLevel > 0;
        // Only restore levels below 2 count as unlocked.
        level.unlocked = restoreLevel < 2;
        return level;
    }
}
