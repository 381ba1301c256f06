/*
 * Lists stored last searches and opens a job list for the tapped one. onCreateView sets up the
 * data access object and host activity, onViewCreated loads the searches into an adapter, and a
 * click pushes a JobListFragment for that search onto the activity's history.
 */
package com.sydavio.ralratia;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sydavio.dao.LastSearchDao;
import com.sydavio.model.LastSearch;
import com.sydavio.ui.LastSearchAdapter;
import com.ralratia.www.R;

import java.util.List;

public class LastSearchListFragment extends ListFragment {

    private LastSearchDao dao;
    private MainActivity activity;
    private List<LastSearch> listItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_last_search_list, container, false);
        // This must be set here, before onViewCreated calls loadLastSearches.
        dao = ((SydavioApplication) getActivity().getApplication()).getDaoSession().getLastSearchDao();
        activity = (MainActivity) getActivity();
        activity.updateToolbar("lastsearch");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadLastSearches();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void openDialog() {
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        JobListFragment jobFragment = new JobListFragment();
        // The position indexes listItem, the same list the adapter shows, so the row and the
        // search match.
        jobFragment.setSearch(listItem.get(position));
        activity.historyPushFragment(jobFragment, MainActivity.ANIMATE_RIGHT, true);
    }

    private void loadLastSearches() {
        // The query has no conditions, so every stored search is listed.
        listItem = dao.queryBuilder().list();
        getListView().setAdapter(new LastSearchAdapter(activity, listItem));
        // The loading indicator is hidden only once the adapter is in place.
        getView().findViewById(R.id.listLoading).setVisibility(View.GONE);
    }
}
