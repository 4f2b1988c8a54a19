package com.jallevo.uzsharqona;

import android.app.Fragment;

/** About screen, navigation entry 8. */
public class AboutFragment extends Fragment {
    // GAP
}
