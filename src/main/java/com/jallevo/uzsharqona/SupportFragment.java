/*
 * Builds the support screen on the shared info layout and marks navigation entry 2 in the
 * activity. It shows the layout's button, which starts a mail to the support address from the
 * string resources. The subject names the app and its version.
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

/** Support screen, navigation entry 2: a mail to the support address. */
public class SupportFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivityFragment) getActivity()).showNavHelp(2, false);
        View rootView = inflater.inflate(R.layout.info_screen, container, false);
        ((TextView) rootView.findViewById(R.id.infoTitle)).setText(R.string.supportTitle);
        ((TextView) rootView.findViewById(R.id.infoText)).setText(R.string.supportText);
        Button button = (Button) rootView.findViewById(R.id.infoButton);
        button.setText(R.string.supportButton);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SENDTO with a mailto: URI targets mail apps only, and the address comes from the
                // string resources.
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.supportEmail)));
                // The subject carries the app name and the static version number, so each message
                // tells which version sent it.
                mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + MainActivityFragment.versionNumber);
                startActivity(mail);
            }
        });
        return rootView;
    }
}
