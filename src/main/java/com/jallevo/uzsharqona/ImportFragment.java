package com.jallevo.uzsharqona;

import android.app.Fragment;

/** Import screen of the draw history, screen 99. */
public class ImportFragment extends Fragment {
    // GAP

    /** The result of the update task. */
    public static class Result {
        // GAP
    }
}
