package com.jallevo.educatednumbers;

import android.content.Context;

/** Brackets the handling of a draw broadcast. */
public class SyncHelper {
    public static void finish() {
        // GAP
    }

    public static void start(Context context) {
        // GAP
    }
}
