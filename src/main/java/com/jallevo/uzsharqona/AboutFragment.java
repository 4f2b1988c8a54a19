/*
 * Builds the About screen from the shared info layout. It first tells the hosting activity to mark
 * navigation entry 8. It then puts the app name in the title and formats the version label from
 * AppUtils into the about text of the body.
 */
package com.jallevo.uzsharqona;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallevo.educatednumbers.AppUtils;

/** About screen, navigation entry 8: the app and its version. */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivityFragment) getActivity()).showNavHelp(8, false);
        View rootView = inflater.inflate(R.layout.info_screen, container, false);
        ((TextView) rootView.findViewById(R.id.infoTitle)).setText(R.string.app_name);
        ((TextView) rootView.findViewById(R.id.infoText)).setText(getString(R.string.aboutText, AppUtils.getVersionLabel(getActivity())));
        return rootView;
    }
}
