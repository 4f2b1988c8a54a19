/*
 * Shows the combinations statistics screen: it loads the stored combinations list asynchronously
 * and sends clicks and long clicks on its controls back to this fragment. onCreateView creates the
 * database helper, the list state and the query options that onClick depends on, then starts the
 * loader and registers the listeners. onClick hands each click to DrawDatabase.handleClick. If
 * that returns a query, it becomes the current one; if it returns null, the action popup opens.
 * Long clicks always open the popup. Game state comes from the static
 * MainActivityFragment.appState.
 */
package com.jallevo.uzsharqona;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.ChosenNumberChecker;
import com.jallevo.educatednumbers.CriteriaSnapshot;
import com.jallevo.educatednumbers.DrawDatabase;
import com.jallevo.educatednumbers.DrawHelper;
import com.jallevo.educatednumbers.DrawSelectionDialogs;
import com.jallevo.educatednumbers.DrawSettings;
import com.jallevo.educatednumbers.ExportHelper;
import com.jallevo.educatednumbers.StatsDataLoader;

import java.text.MessageFormat;

public class InfoFragment extends Fragment implements View.OnClickListener,View.OnLongClickListener {
    private View rootView;
    private DrawDatabase.ListState listState;
    private DrawDatabase drawDatabase;
    /**
     * Holds the combinations sort settings; each handled click swaps in the query returned for it.
     */
    private DrawDatabase.QueryParams queryOptions;
    /**
     * Combines popup callbacks from a history task on the game database with a criteria snapshot
     * read from the activity's numbers view. The clicked view's id is passed as the id the popup
     * is opened for.
     */
    private void showActionMenu(View view)
    {
        DrawSelectionDialogs.PopupHandle callbacks = new DrawHistoryTask(getActivity(), "jallevo.uzsharqona.db", MainActivityFragment.appState, MainActivityFragment.iabReady, null, rootView).build();
        DrawSettings container = ((MainActivityFragment) getActivity()).getNumbersView();
        ChosenNumberChecker.showPopupMenu(getActivity(), MainActivityFragment.appState, callbacks, view.getId(), DrawHelper.readCriteria(container, new CriteriaSnapshot(MainActivityFragment.appState), true), container, ((MainActivityFragment) getActivity()).fragmentView);
    }
    @Override
    public void onClick(View v) {
        // Set on each click, so the query carries the current activity, state and root view.
        queryOptions.activity = getActivity();
        queryOptions.appState = MainActivityFragment.appState;
        queryOptions.dbName = "jallevo.uzsharqona.db";
        queryOptions.view = rootView;
        DrawDatabase.QueryParams query = DrawDatabase.handleClick(v.getId(), queryOptions, drawDatabase, listState);
        if(query == null){//not handled by the list: show the action menu
            showActionMenu(v);
        }else{//update draw list
            queryOptions = query;
        }
    }
    @Override
    public boolean onLongClick(final View v) {
        showActionMenu(v);
        // The long press is consumed, so no click follows it on release.
        return true;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        StatsDataLoader.createOptionsMenu(menu, inflater);
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Turns on option menu callbacks, so onCreateOptionsMenu and onOptionsItemSelected run for
        // this screen.
        setHasOptionsMenu(true);
        ((MainActivityFragment)getActivity()).showNavHelp(6, true);
        rootView = inflater.inflate(R.layout.extened_statistics_screen_combinations, container, false);
        AppStateBuilder.bindView(MainActivityFragment.appState, MainActivityFragment.adController, rootView, 6);
        // With a positive maxLevel, the upgrade text shows it through MessageFormat argument 0 and
        // the upgrade button opens the purchase dialog; otherwise both upgrade views are hidden.
        if(MainActivityFragment.appState.level.maxLevel > 0){
            ((TextView) rootView.findViewById(R.id.popupWindowTvUpgrade)).setText(MessageFormat.format(getActivity().getString(R.string.purchaseMsgToUpgradeVersion), MainActivityFragment.appState.level.maxLevel));
            ((Button) rootView.findViewById(R.id.popupWindowBtnUpgrade)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the stored user level, or 1 if none was saved.
                    DrawSelectionDialogs.showPurchaseDialog(getActivity(), ((MainActivityFragment) getActivity()).getAsCallback(), MainActivityFragment.purchaseFlag, MainActivityFragment.iabReady, null, AppUtils.getPreferences(getActivity()).getInt("savedUserLevel", 1),rootView );
                }
            });
        }else{
            ((ImageView) rootView.findViewById(R.id.upgradeButtonSeperator)).setVisibility(View.GONE);
            ((LinearLayout) rootView.findViewById(R.id.upgradeMsgContainer)).setVisibility(View.GONE);
        }
        StatsDataLoader.setAdsVisibility(rootView, MainActivityFragment.appState.level.upgradeFlag, View.GONE);
        drawDatabase = new DrawDatabase(getActivity());
        listState = new DrawDatabase.ListState();
        queryOptions=new DrawDatabase.QueryParams();
        // Uses the combinations sort fields rather than the plain list ones, ordering by the draw
        // of last appearance in ascending order.
        queryOptions.sortCombinations = true;
        queryOptions.combinationsOrderBy = "order by lastAppearDrawID";
        queryOptions.combinationsDescending = false;
        queryOptions.activity = getActivity();
        queryOptions.appState = MainActivityFragment.appState;
        queryOptions.dbName = "jallevo.uzsharqona.db";
        queryOptions.view = rootView;
        // The parameter array holds this query followed by two nulls. Running on the thread pool
        // keeps the load off the UI thread and outside the serial AsyncTask queue.
        new DrawDatabase.DrawLoaderTask(drawDatabase, queryOptions, listState, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new DrawDatabase.QueryParams[]{queryOptions, null, null});
        StatsDataLoader.setClickListeners(rootView, this);
        StatsDataLoader.setLongClickListeners(rootView, this);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Only export is handled here; every other item falls through to the framework.
            case R.id.actionBar_exportData: {
                ExportHelper.exportDraws(getActivity(), drawDatabase, rootView);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
	public void onStart() {
		super.onStart();
        MainActivityFragment.setScreenName(getActivity(), getResources().getString(R.string.screenCombinations));
    }
}
