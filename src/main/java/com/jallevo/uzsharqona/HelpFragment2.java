package com.jallevo.uzsharqona;

import android.app.Fragment;

/** Second help screen, navigation entry 7. */
public class HelpFragment2 extends Fragment {
    // GAP
}
