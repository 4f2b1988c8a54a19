package com.jallevo.uzsharqona;

import android.app.Fragment;

/** Export screen, navigation entry 13. */
public class ExportFragment extends Fragment {
    // GAP
}
