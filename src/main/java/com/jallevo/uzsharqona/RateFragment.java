package com.jallevo.uzsharqona;

import android.app.Fragment;

/** Rate screen, navigation entry 10. */
public class RateFragment extends Fragment {
    // GAP
}
