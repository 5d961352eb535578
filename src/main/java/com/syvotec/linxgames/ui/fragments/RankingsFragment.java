/*
 * Shows a ranking list in a ListView with pull-to-refresh. onCreate creates one list that the
 * adapter shares, onCreateView inflates and binds the views, and onActivityCreated wires up the
 * list and the refresh control and starts the first load. Each load runs RankingsAsyncTask. The
 * task builds the items off the main thread, then replaces the shared list's contents, notifies
 * the adapter, and hides both the loading dialog and the refresh spinner.
 */
package com.syvotec.linxgames.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.models.RankingsItem;
import com.syvotec.linxgames.ui.adapters.RankingsAdapter;
import com.syvotec.linxgames.utilities.AsyncTaskExecutionHelper;
import com.syvotec.linxgames.utilities.DialogUtil;
import com.syvotec.linxgames.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranking Fragment UI
 */
public class RankingsFragment extends BaseFragment {

    public static final String TAG = "RankingsFragment";
    private RankingsAdapter rankingsAdapter;
    /**
     * The same instance is passed to the adapter, so the task changes the adapter's data by
     * editing this list in place.
     */
    private ArrayList<RankingsItem> rankingsItemsList;
    @Bind(android.R.id.list)
    ListView listView;

    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    public RankingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rankingsItemsList = new ArrayList<>();
        rankingsAdapter = new RankingsAdapter(getActivity(), rankingsItemsList);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rankings, container, false);
        // Binding here fills listView and swipeRefreshLayout before onActivityCreated uses them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setAdapter(rankingsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only shows a toast with the item's name; a null item is ignored.
                RankingsItem rankingsItem = rankingsAdapter.getItem(position);
                if(rankingsItem != null) {
                    CoreApplication.showCustomToast("You Selected: "+rankingsItem.getName(), Toast.LENGTH_SHORT);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull starts a new task, and nothing cancels one that is still running, so
                // overlapping loads each replace the list when they finish.
                AsyncTaskExecutionHelper.executeParallel(new RankingsAsyncTask(), null);
            }
        });

        AsyncTaskExecutionHelper.executeParallel(new RankingsAsyncTask(), null);
    }

    /**
     * Asynchronously retrieve rankings list
     */
    private class RankingsAsyncTask extends AsyncTask<Void, Void, List<RankingsItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog shown here is dismissed in onPostExecute.
            DialogUtil.showSimpleLoadingProgressDialog(getActivity());
        }

        @Override
        protected List<RankingsItem> doInBackground(Void... params) {
            // Items are added in this order, and the adapter shows them as given; no sorting
            // happens here.
            ArrayList<RankingsItem> list = new ArrayList<>();
            list.add(new RankingsItem("Ranking 4", 70, "PH", ""));
            list.add(new RankingsItem("Ranking 2",90, "PH",""));
            list.add(new RankingsItem("Ranking 3",80, "SG", ""));
            list.add(new RankingsItem("Ranking 1",100, "JP", ""));
            list.add(new RankingsItem("Ranking 5",60, "US", ""));
            list.add(new RankingsItem("Ranking 7",40, "KOR", ""));
            list.add(new RankingsItem("Ranking 6",50, "AUS", ""));

            // Fake pause
            try {
                // onPostExecute runs only after this one-second sleep, so the loading dialog stays
                // up at least that long. If the thread is interrupted, the list is still returned.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<RankingsItem> rankingsItems) {
            super.onPostExecute(rankingsItems);
            // An empty result leaves the current items on screen, but the dialog and the refresh
            // spinner are still cleared below.
            if(!rankingsItems.isEmpty()) {
                rankingsItemsList.clear();
                rankingsItemsList.addAll(rankingsItems);
                Logger.d(TAG, "RankingsAdapter: "+rankingsAdapter);
                rankingsAdapter.notifyDataSetChanged();
            }
            DialogUtil.dismissDialog();
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
