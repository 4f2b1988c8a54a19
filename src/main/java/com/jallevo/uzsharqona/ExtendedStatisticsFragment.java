/*
 * Shows the extended number statistics screen and routes user actions on it to StatsDataLoader.
 * onCreateView inflates the layout and either hides the upgrade prompt or fills it in. It then
 * creates the loader, sort options and filter state, starts the first background load ordered by
 * lastAppearDrawID, and registers this fragment for clicks and long clicks. A click goes to
 * StatsDataLoader.handleClick, whose returned filter state is kept for the next click; a null
 * return opens the draw popup instead. A long click always opens that popup, and the options menu
 * offers a data export.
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
import com.jallevo.educatednumbers.DrawHelper;
import com.jallevo.educatednumbers.DrawSelectionDialogs;
import com.jallevo.educatednumbers.DrawSettings;
import com.jallevo.educatednumbers.ExportHelper;
import com.jallevo.educatednumbers.StatsDataLoader;

import java.text.MessageFormat;

public class ExtendedStatisticsFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private View rootView;
    private StatsDataLoader modelProcessor;
    private StatsDataLoader.SortOptions sortCriteria;
    /**
     * Shared between the initial load and every click; replaced by each non-null handleClick
     * result, so it always holds the latest filter.
     */
    private StatsDataLoader.FilterState loadFilterArgs;

    /**
     * Builds a popup handle from a DrawHistoryTask and reads the current criteria from the host's
     * numbers view into a fresh CriteriaSnapshot. It then opens the popup menu for the touched
     * view's id. The host activity must be a MainActivityFragment or the casts throw
     * ClassCastException.
     */
    private void showDialog(View view) {
        DrawSelectionDialogs.PopupHandle inputInteractiveContainer = new DrawHistoryTask(getActivity(), "jallevo.uzsharqona.db", MainActivityFragment.appState, MainActivityFragment.iabReady, null, rootView).build();
        DrawSettings drawSettings = ((MainActivityFragment) ExtendedStatisticsFragment.this.getActivity()).getNumbersView();
        ChosenNumberChecker.showPopupMenu(getActivity(), MainActivityFragment.appState, inputInteractiveContainer, view.getId(), DrawHelper.readCriteria(drawSettings, new CriteriaSnapshot(MainActivityFragment.appState), true), drawSettings, ((MainActivityFragment) getActivity()).fragmentView);
    }

    @Override
    public void onClick(View view) {
        // These fields are set again before every click because loadFilterArgs may be an object
        // returned by an earlier handleClick, and the loader needs the current activity and view.
        loadFilterArgs.activity = getActivity();
        loadFilterArgs.appState = MainActivityFragment.appState;
        loadFilterArgs.databaseName = "jallevo.uzsharqona.db";
        loadFilterArgs.rootView = rootView;
        StatsDataLoader.FilterState filter = StatsDataLoader.handleClick(view.getId(), loadFilterArgs, modelProcessor, sortCriteria);
        // A null result means handleClick did not treat this view as a filter control, so the draw
        // popup is shown instead and the current filter is kept.
        if (filter == null) {
            showDialog(view);
            return;
        }
        loadFilterArgs = filter;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        StatsDataLoader.createOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu is not invoked and the export
        // action never appears.
        setHasOptionsMenu(true);
        ((MainActivityFragment) getActivity()).showNavHelp(4, false);
        View rootView = inflater.inflate(R.layout.extened_statistics_screen_nums_sums, container, false);
        this.rootView = rootView;
        AppStateBuilder.bindView(MainActivityFragment.appState, MainActivityFragment.adController, rootView, 4);

        // With a maxLevel of zero or less there is nothing to upgrade to, so the separator and
        // message are hidden; otherwise maxLevel is formatted into the upgrade text and the button
        // opens the purchase dialog with the saved user level, which defaults to 1.
        if (MainActivityFragment.appState.level.maxLevel <= 0) {
            ((ImageView) this.rootView.findViewById(R.id.upgradeButtonSeperator)).setVisibility(View.GONE);
            ((LinearLayout) this.rootView.findViewById(R.id.upgradeMsgContainer)).setVisibility(View.GONE);
        } else {
            ((TextView) this.rootView.findViewById(R.id.popupWindowTvUpgrade)).setText(MessageFormat.format(getActivity().getString(R.string.purchaseMsgToUpgradeVersion), MainActivityFragment.appState.level.maxLevel));
            ((Button) this.rootView.findViewById(R.id.popupWindowBtnUpgrade)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //upgrade app to show relevant info
                    DrawSelectionDialogs.showPurchaseDialog(getActivity(),
                            ((MainActivityFragment) getActivity()).getAsCallback(), MainActivityFragment.purchaseFlag, MainActivityFragment.iabReady, null, AppUtils.getPreferences(getActivity()).getInt("savedUserLevel", 1), rootView);
                }
            });
        }
        StatsDataLoader.setAdsVisibility(this.rootView, MainActivityFragment.appState.level.upgradeFlag, View.GONE);
        modelProcessor = new StatsDataLoader(getActivity());
        sortCriteria = new StatsDataLoader.SortOptions();
        loadFilterArgs = new StatsDataLoader.FilterState();
        // The first load starts with a fresh, non-appending result set ordered by the draw in
        // which each number last appeared.
        loadFilterArgs.initialLoad = true;
        loadFilterArgs.orderBy = "order by lastAppearDrawID";
        loadFilterArgs.appendResults = false;
        loadFilterArgs.activity = getActivity();
        loadFilterArgs.appState = MainActivityFragment.appState;
        loadFilterArgs.databaseName = "jallevo.uzsharqona.db";
        loadFilterArgs.rootView = this.rootView;
        // THREAD_POOL_EXECUTOR lets this load run in parallel with other AsyncTasks instead of
        // waiting in the default serial queue.
        new StatsDataLoader.LoadTask(modelProcessor, loadFilterArgs, sortCriteria, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loadFilterArgs, null, null);
        // Listeners are attached only after loadFilterArgs is fully filled in, because onClick
        // reads and passes on that state.
        StatsDataLoader.setClickListeners(this.rootView, this);
        StatsDataLoader.setLongClickListeners(this.rootView, this);
        return this.rootView;
    }

    @Override
    public boolean onLongClick(View view) {
        showDialog(view);
        // The long press is consumed, so no click follows it on release.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The export uses the same loader that filled the screen.
        if (item.getItemId() == R.id.actionBar_exportData) {
            ExportHelper.exportData(getActivity(), modelProcessor, rootView);
            return true;
        }
        // Other items fall through to the framework default, which reports them as not handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen reports its name again.
        MainActivityFragment.setScreenName(getActivity(), getResources().getString(R.string.screenExtenedStatistics));
    }

}
