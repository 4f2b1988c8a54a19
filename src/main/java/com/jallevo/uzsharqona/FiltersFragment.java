/*
 * Shows the stored draws list with its filters and acts as the StatsCallback through which the
 * loading task and the helper dialogs save draws, reload statistics and hand over the list
 * adapter. onCreateView reads the auto-refresh preference and sets up the filters. When the
 * usrChooseStats preference is on, it also enables the menu and starts loading; otherwise it only
 * shows a toast. The menu adds a draw, fetches draws from the server, exports data or opens
 * search, each passing the same database name.
 */
package com.jallevo.uzsharqona;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jallevo.educatednumbers.DialogHelper;
import com.jallevo.educatednumbers.ExportHelper;
import com.jallevo.educatednumbers.StatsCallback;
import com.jallevo.educatednumbers.StatsHelper;
import com.jallevo.educatednumbers.ToastHelper;
import com.jallevo.educatednumbers.AppUtils;

import java.util.Map;

public class FiltersFragment extends Fragment implements StatsCallback {
    private View rootView;
    private StatsHelper.StatsAdapter listAdapter;
    /**
     * Starts as true and is replaced by the stored preference in onCreateView, then passed to the
     * loader, the filters and the dialogs.
     */
    boolean autoRefresh = true;

    @Override
    public void saveDraw(Map<Integer, String> selected, String drawId, String date, String error, String magnitude, boolean userProvidedDraw) {
        // The draw-exists text is removed from the error before saving, so error must be non-null;
        // the save itself runs in a new history task.
        new DrawHistoryTask(getActivity(), "jallevo.uzsharqona.db", MainActivityFragment.appState, MainActivityFragment.iabReady, null, rootView).saveDraw(selected, drawId, date, error.replace(getActivity().getResources().getString(R.string.userDrawExists), ""), magnitude, userProvidedDraw);
    }

    @Override
    public void loadStats() {
        // Passes this fragment as the callback so the task can set the adapter, and runs on the
        // thread pool rather than the serial AsyncTask queue.
        new StatsHelper.StatsLoaderTask(getActivity(), MainActivityFragment.appState, "jallevo.uzsharqona.db", "https://app-server.example", rootView, this, MainActivityFragment.getDrawerItems(), MainActivityFragment.getDrawerList(), MainActivityFragment.isDeviceRegistered(), MainActivityFragment.iabReady, MainActivityFragment.statsChosen,  MainActivityFragment.purchaseFlag, autoRefresh, AppStateBuilder.enabled).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new int[][]{{0, 30}, null, null});
    }

    @Override
    public void setListAdapter(final StatsHelper.StatsAdapter adapter) {
        // Null until a loader sets it; getListAdapter returns whatever was stored last.
        this.listAdapter = adapter;
    }

    @Override
    public StatsHelper.StatsAdapter getListAdapter() {
        return listAdapter;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        StatsHelper.createMenu(getActivity(), menu, MainActivityFragment.appState, inflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivityFragment) getActivity()).showNavHelp(3, false);
        rootView = inflater.inflate(R.layout.draw_list_main_stats, container, false);
        // Read before the filters are set up, because setupFilters and loadStats both take it.
        autoRefresh = DialogHelper.readAutoRefresh(getActivity());
        AppStateBuilder.bindView(MainActivityFragment.appState, MainActivityFragment.adController, rootView, 3);
        StatsHelper.setupFilters(getActivity(), MainActivityFragment.appState, rootView, MainActivityFragment.purchaseFlag, MainActivityFragment.extraFlag,autoRefresh);
        SharedPreferences settings = AppUtils.getPreferences(getActivity());
        // The preference defaults to true, so stats load unless the user turned them off.
        if (settings.getBoolean("usrChooseStats", true)) {//check if enabled
            setHasOptionsMenu(true);;
            loadStats();
        } else {//no data msg
            ToastHelper.show(getActivity(), getString(R.string.noDataChosenMsg));
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionBar_addNewDraw: {
                StatsHelper.openAddDraw(getActivity(), MainActivityFragment.appState, "jallevo.uzsharqona.db", MainActivityFragment.getDrawerItems(), MainActivityFragment.getDrawerList(), "", "", rootView, this, autoRefresh);
                return true;
            }
            case R.id.actionBar_checkRemoteForNewDraw: {
                // Fetching needs a registered device; otherwise the item is still consumed and
                // nothing happens.
                if(MainActivityFragment.isDeviceRegistered()){
                    ((MainActivityFragment) getActivity()).fetchDrawsForRange(getActivity(), StatsHelper.getSelectedIds(rootView), rootView, autoRefresh);
                }
                return true;
            }
            case R.id.actionBar_exportData: {
                ExportHelper.exportData(getActivity(), MainActivityFragment.appState, "jallevo.uzsharqona.db");
                return true;
            }
            case R.id.actionBar_search: {
                StatsHelper.openSearch(getActivity(), MainActivityFragment.appState, "jallevo.uzsharqona.db", rootView, this);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        MainActivityFragment.setScreenName(getActivity(), getResources().getString(R.string.screenDrawslist));
    }
}
