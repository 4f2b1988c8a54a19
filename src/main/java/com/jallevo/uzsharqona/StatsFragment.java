/*
 * Runs the data info screen, where five buttons, all wired to this fragment, back up, restore or
 * delete the user archive, update draws over the internet, or re-insert draw data. onCreateView
 * must run first, because it wires the buttons and creates the DataSource instance that backup and
 * internet update use. onClick dispatches on the view id, and restore and delete go through static
 * DataSource calls that take the database name and the drawer views.
 */
package com.jallevo.uzsharqona;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.jallevo.educatednumbers.DataSource;
import com.jallevo.educatednumbers.NetworkChecker;

/**
 * The data info screen: backup, restore, delete archive and internet update.
 */
public class StatsFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    /**
     * Created in onCreateView after the buttons are wired, and shared by backup and internet
     * update, which both receive the same three archive buttons.
     */
    DataSource backupManager;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBackup) {
            // Backup is the only action that goes through the DataSource instance; it gets the
            // backup, restore and delete buttons.
            backupManager.backup((Button) rootView.findViewById(R.id.btnBackup), (Button) rootView.findViewById(R.id.btnRestore), (Button) rootView.findViewById(R.id.btnDeleteUserArchive));
        }else if (v.getId() == R.id.btnRestore) {
            DataSource.restore(getActivity(), MainActivityFragment.appState, "jallevo.uzsharqona.db", rootView, AppStateBuilder.enabled, MainActivityFragment.getDrawerItems(), MainActivityFragment.getDrawerList());
        }else if (v.getId() == R.id.btnDeleteUserArchive) {
            DataSource.deleteArchive(getActivity(), MainActivityFragment.appState, "jallevo.uzsharqona.db", rootView, AppStateBuilder.enabled, MainActivityFragment.getDrawerItems(), MainActivityFragment.getDrawerList());
        }else if (v.getId() == R.id.doInternetUpdate) {
            // The update runs only with a network connection; otherwise a long toast shows the
            // no-internet title and message on two lines.
            if(new NetworkChecker(getActivity()).isConnected() == true){
                ((MainActivityFragment) getActivity()).fetchDrawsWithButtons(getActivity(), backupManager, (Button) rootView.findViewById(R.id.btnBackup), (Button) rootView.findViewById(R.id.btnRestore),(Button) rootView.findViewById(R.id.btnDeleteUserArchive));
            }else {//no network access msg
                Toast.makeText(getActivity(), getResources().getString(R.string.noInternetTitle) + "\n"+ getResources().getString(R.string.noInternetMsg), Toast.LENGTH_LONG).show();
            }
        }else if(v.getId() == R.id.btnReInsertDrawData){
            //re-insert draw data
            ((MainActivityFragment) getActivity()).handleDrawResult(null, null, null, null);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivityFragment)getActivity()).showNavHelp(9, true);
        rootView = inflater.inflate(R.layout.data_info_main, container, false);
        AppStateBuilder.bindView(MainActivityFragment.appState, MainActivityFragment.adController, rootView, 9);
        // Every button below sends its clicks to onClick, which tells them apart by id.
        Button backup = (Button)rootView.findViewById(R.id.btnBackup);
        backup.setOnClickListener(this);
        Button restore = (Button)rootView.findViewById(R.id.btnRestore);
        restore.setOnClickListener(this);
        Button doInternetUpdate = (Button)rootView.findViewById(R.id.doInternetUpdate);
        doInternetUpdate.setOnClickListener(this);
        Button btnDeleteUserArchive = (Button)rootView.findViewById(R.id.btnDeleteUserArchive);
        btnDeleteUserArchive.setOnClickListener(this);
        Button reInsertDraws = (Button)rootView.findViewById(R.id.btnReInsertDrawData);
        reInsertDraws.setOnClickListener(this);
        DataSource.setupUpdateButton(getActivity(), doInternetUpdate, rootView);
        backupManager = new DataSource(getActivity(), "jallevo.uzsharqona.db", MainActivityFragment.appState, rootView, AppStateBuilder.enabled);
        // Called right after construction, with the backup, restore and delete buttons.
        backupManager.showArchiveState(backup, restore, btnDeleteUserArchive);
        // Shows the server info with the push token taken from the activity.
        DataSource.showServerInfo(getActivity(), rootView, "https://app-server.example", MainActivityFragment.getPushToken());
        return rootView;
    }
    @Override
    public void onStart() {
        super.onStart();
        MainActivityFragment.setScreenName(getActivity(), getResources().getString(R.string.screenDataInfo));
    }
}
