/*
 * Shows the help screen: it inflates the help layout, binds the shared app state and ad
 * controller, and hands the view to HelpScreenHelper. onStart reports the screen name each time it
 * starts.
 */
package com.jallevo.uzsharqona;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallevo.educatednumbers.HelpScreenHelper;

public class HelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivityFragment) getActivity()).showNavHelp(12, false);
        final View rootView = inflater.inflate(R.layout.help, container, false);
        // Clears the keep-screen-on flag that InitFragment sets, so the display may sleep while
        // help is read.
        getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AppStateBuilder.bindView(MainActivityFragment.appState, MainActivityFragment.adController, rootView, 12);

        HelpScreenHelper.setup(getActivity(),rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        MainActivityFragment.setScreenName(getActivity(), getResources().getString(R.string.screenHelp));

    }

}
