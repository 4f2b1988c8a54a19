/*
 * Builds the rate screen on the shared info layout and marks navigation entry 10 in the activity.
 * It shows the layout's button, which fires a view intent for the store page of this app's
 * package. The package name is read from the activity at click time.
 */
package com.jallevo.uzsharqona;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/** Rate screen, navigation entry 10 (also shown once after an update): opens the app's store page. */
public class RateFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivityFragment) getActivity()).showNavHelp(10, false);
        View rootView = inflater.inflate(R.layout.info_screen, container, false);
        ((TextView) rootView.findViewById(R.id.infoTitle)).setText(R.string.rateTitle);
        ((TextView) rootView.findViewById(R.id.infoText)).setText(R.string.rateText);
        Button button = (Button) rootView.findViewById(R.id.infoButton);
        button.setText(R.string.rateButton);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web address of the store page, which a browser opens when no store app is installed.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
            }
        });
        return rootView;
    }
}
