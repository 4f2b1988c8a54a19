/*
 * Builds the more-help screen: it marks navigation entry 7 in the activity and fills the shared
 * info layout with the help title and text.
 */
package com.jallevo.uzsharqona;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** More help, navigation entry 7: how to read the statistics. */
public class HelpFragment2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivityFragment) getActivity()).showNavHelp(7, false);
        View rootView = inflater.inflate(R.layout.info_screen, container, false);
        ((TextView) rootView.findViewById(R.id.infoTitle)).setText(R.string.moreHelpTitle);
        ((TextView) rootView.findViewById(R.id.infoText)).setText(R.string.moreHelpText);
        return rootView;
    }
}
