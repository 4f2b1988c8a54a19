package com.jallevo.educatednumbers;

import android.content.Context;

/** Resolves the user level and the layouts. */
public class LevelCalculator {
    public static int getLevelForPosition(Context context, int position) {
        // GAP
        return 0;
    }

    public static int resolveLayout(int layoutId) {
        // GAP
        return 0;
    }

    public static AppState.Level resolveLevel(int restoreLevel, AppState.DrawLimits limits) {
        // GAP
        return null;
    }
}
