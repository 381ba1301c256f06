/*
 * Shows the remaining parameters of a search that began from one main value, with a live total of
 * matching results. setSearch must be called before the view is created. implementSearch fills the
 * search's parameter list once from the database, leaving out the module parameter, and shows it;
 * requestCount sends search.toUrl() to the total-count endpoint and writes the answer into the
 * count label. Tapping a row opens SearchValueListFragment for that parameter, the execute button
 * saves the search in the recent list and opens JobListFragment, and the alert button opens a
 * subscription dialog.
 */
package com.sydavio.ralratia;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavio.dao.LastSearchDao;
import com.sydavio.model.LastSearch;
import com.sydavio.model.Param;
import com.sydavio.model.Search;
import com.sydavio.model.Value;
import com.sydavio.request.NetworkRequestSearchCount;
import com.sydavio.ui.ParamAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralratia.www.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class SearchParamListFragment extends ListFragment {

    private Search search;
    private MainActivity activity;
    private RequestQueue requestQueue;

    public void setSearch(Search value) {
        search = value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_param, container, false);

        activity = (MainActivity) getActivity();
        activity.updateToolbar("search");

        requestQueue = ((SydavioApplication) activity.getApplication()).getRequestQueue();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.search_title)).setText(search.getCurrentValueModule().getValue());
        view.findViewById(R.id.execute_search).setOnClickListener(new ExecuteSearchListener());
        view.findViewById(R.id.action_alert).setOnClickListener(new CreateAbonnementListener());

        implementSearch();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping this fragment's tagged count requests keeps a stale total from landing after it
        // pauses.
        requestQueue.cancelAll(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the list is set up, every resume counts again, so the total follows whatever the
        // shared Search holds now.
        if (getListView().getAdapter() != null) {
            requestCount();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        SearchValueListFragment nextPage = new SearchValueListFragment();
        nextPage.setSearch(search);
        // The list has no header here, so the row position indexes the parameter list directly.
        nextPage.setParam(search.getListParam().get(position));
        activity.historyPushFragment(nextPage, MainActivity.ANIMATE_RIGHT, true);
    }

    private void implementSearch() {
        // The Search keeps its parameters, so they are loaded only once and choices survive coming
        // back to this screen.
        if (search.getListParam().size() == 0) {
            List<Param> listParam = ((SydavioApplication) activity.getApplication()).getDaoSession()
                    .getParamDao().listParamOfSearch(search.getCurrentValueModule());
            for (Param param : listParam) {
                // The module parameter is already fixed by the chosen main value, so it is left
                // out; each other parameter is cleared before being added.
                if (!param.getId().equals(search.getCurrentParamModule().getId())) {
                    param.clear();
                    search.addParam(param);
                }
            }
        }
        getListView().setAdapter(new ParamAdapter(activity, search.getListParam()));
        requestCount();
    }

    private void requestCount() {

        NetworkRequestSearchCount countRequest = new NetworkRequestSearchCount("http://feeds.example/m/app/job/count_total.php?ns=2&#SEARCH#".replace("#SEARCH#", search.toUrl()),
                new ListSuccessListener(), new ListErrorListener());
        countRequest.setTag(this);
        requestQueue.add(countRequest);
    }

    class ExecuteSearchListener implements View.OnClickListener {

        public void onClick(View v) {
            createLastSearch();
            JobListFragment nextPage = new JobListFragment();
            nextPage.setSearch(search);
            activity.historyPushFragment(nextPage, MainActivity.ANIMATE_RIGHT, true);
        }

        private void createLastSearch() {
            // Selected values are joined as "a, b, " and the trailing ", " is then removed:
            // "Paris" and "CDI" give "Paris, CDI".
            StringBuilder paramList = new StringBuilder();

            for (Param param : search.getListParam()) {
                if (param.getListValue() != null) {
                    for (Value value : param.getListValue()) {
                        if (value.isSelected()) {
                            paramList.append(value.getValue());
                            paramList.append(", ");
                        }
                    }
                }
            }
            if (paramList.length() > 2) {
                paramList.deleteCharAt(paramList.length()-1);
                paramList.deleteCharAt(paramList.length()-1);
            }

            LastSearch lastSearch = new LastSearch();
            lastSearch.setModule(search.getModule());
            lastSearch.setUrl(search.toUrl());
            // With nothing selected the saved entry gets no param text at all.
            if (paramList.length() > 0) {
                lastSearch.setParam(paramList.toString());
            }
            saveSearch(lastSearch);
        }

        private void saveSearch(LastSearch lastSearch) {
            try {
                LastSearchDao lastSearchDao = ((SydavioApplication) getActivity().getApplication()).getDaoSession().getLastSearchDao();
                long count = lastSearchDao.count();
                // At most about ten entries are kept: from ten upward, one row is deleted before
                // inserting, whichever row the unordered limit-1 query returns first.
                if (count >= 10) {
                    QueryBuilder<LastSearch> queryBuilder = lastSearchDao.queryBuilder();
                    queryBuilder.limit(1);
                    lastSearchDao.deleteInTx(queryBuilder.list());
                }

                lastSearchDao.insert(lastSearch);
            } catch (Exception e) {
                System.err.println(e);
            }
        }
    }

    class CreateAbonnementListener implements View.OnClickListener {
        public void onClick(View v) {
            AbonnementCreateDialog dialogFragment = new AbonnementCreateDialog();
            dialogFragment.setSearch(search);
            dialogFragment.show(getFragmentManager(), "Abonnement");
        }
    }

    class ListErrorListener implements Response.ErrorListener {
        public void onErrorResponse(VolleyError error) {
            // The view can be gone when a response arrives, so the label is only written while it
            // exists.
            if (getView() != null) {
                ((TextView) getView().findViewById(R.id.search_count)).setText("0");
            }
        }
    }

    class ListSuccessListener implements Response.Listener<String> {
        public void onResponse(String response) {
            if (getView() != null) {
                ((TextView) getView().findViewById(R.id.search_count)).setText(response.replace("\"", ""));
            }
        }
    }
}
