/*
 * Builds the export screen on the shared info layout and marks navigation entry 13 in the
 * activity. It makes the layout's button visible and wires it to ExportHelper, which exports the
 * data of the named database.
 */
package com.jallevo.uzsharqona;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jallevo.educatednumbers.ExportHelper;

/** Export screen, navigation entry 13: writes the draws to a file. */
public class ExportFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivityFragment) getActivity()).showNavHelp(13, false);
        View rootView = inflater.inflate(R.layout.info_screen, container, false);
        ((TextView) rootView.findViewById(R.id.infoTitle)).setText(R.string.exportTitle);
        ((TextView) rootView.findViewById(R.id.infoText)).setText(R.string.exportText);
        Button button = (Button) rootView.findViewById(R.id.infoButton);
        button.setText(R.string.exportButton);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static appState is read at click time, so the state current at the click is
                // used. The database name matches the one ImportFragment opens.
                ExportHelper.exportData(getActivity(), MainActivityFragment.appState, "jallevo.uzsharqona.db");
            }
        });
        return rootView;
    }
}
