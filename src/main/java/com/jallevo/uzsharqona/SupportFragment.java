package com.jallevo.uzsharqona;

import android.app.Fragment;

/** Support screen, navigation entry 2. */
public class SupportFragment extends Fragment {
    // GAP
}
