/*
 * Shows the values of one search parameter as a list the user can toggle, with the total match
 * count for the current search and a count per value, both fetched over the network. On the
 * execute button it records the search in local history and opens the job list. setSearch and
 * setParam must be called before the view is created, because onViewCreated reads both. The first
 * time a param is shown, its values are read from the database and kept on the param. Every
 * request is tagged with this fragment, so onPause and each toggle can cancel them as a group.
 */
package com.sydavio.ralratia;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavio.dao.LastSearchDao;
import com.sydavio.dao.ValueDao;
import com.sydavio.model.LastSearch;
import com.sydavio.model.Param;
import com.sydavio.model.Search;
import com.sydavio.model.Value;
import com.sydavio.request.NetworkRequestSearchCount;
import com.sydavio.request.NetworkRequestSearchCountPerValue;
import com.sydavio.ui.ValueAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralratia.www.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SearchValueListFragment extends ListFragment {

	/**
	 * Assigned in onCreateView and reused by the listeners and for reaching the application's DAO
	 * session.
	 */
	private MainActivity activity;
	private RequestQueue requestQueue;
	private Search search;
	private Param param;
	
	public void setSearch(Search search) {
		this.search = search;
	}
	
	public void setParam(Param param) {
		this.param = param;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {
		View rootView = inflater.inflate(R.layout.fragment_search_value, container, false);
		activity = (MainActivity) getActivity();
		activity.updateToolbar("search");
		// The queue belongs to the application, so cancelAll(this) removes only the requests
		// tagged with this fragment.
		requestQueue = ((SydavioApplication) activity.getApplication()).getRequestQueue();
		return rootView;
    }
	
	  @Override
	  public void onViewCreated(View view, Bundle inState){
		  ((TextView)view.findViewById(R.id.param_title)).setText(param.getTitle());
		  ((TextView)view.findViewById(R.id.search_title)).setText(search.getCurrentValueModule().getValue());
		  view.findViewById(R.id.execute_search).setOnClickListener(new ExecuteSearchListener());
		  implementParam();
	  }
	  
	  @Override
	  public void onPause() {
		  super.onPause();
		  requestQueue.cancelAll(this);
		}
	  
	    @Override
	    public void onListItemClick(ListView l, View v, int position, long id) {
	        super.onListItemClick(l, v, position, id);
	        // The position indexes param's value list, which is the same list handed to the
	        // adapter, so each row maps to its value.
	        Value value = param.getListValue().get(position);
			if(value.isSelected()) {
				value.setSelected(false);
			} else {
				value.setSelected(true);
			}
	        ((ValueAdapter) getListView().getAdapter()).notifyDataSetChanged();
	        // Cancels every pending request from this fragment, including a per-value count still
	        // in flight, and then asks only for the new total.
	        requestQueue.cancelAll(this);
			requestCount();
	    }
	  
	  private void implementParam() {
		// Values are queried only while the param has no list. Later displays reuse the stored
		// list, keeping its selection flags and counts.
		if(param != null && param.getListValue() == null) {
			QueryBuilder<Value> qbValue = ((SydavioApplication) activity.getApplication()).getDaoSession().getValueDao().queryBuilder();
			qbValue.where(ValueDao.Properties.Param.eq(param.getId()));
			param.setListValue(qbValue.list());
		}
		// With an empty list no adapter is set; the per-value success listener checks for this.
		if(param.getListValue().size() != 0) {
			getListView().setAdapter(new ValueAdapter(activity, param.getListValue(), false, null));
		}
		requestCount();
		requestCountByValue();
	  }
	
	private void requestCount() {
		// The #SEARCH# placeholder is replaced with the search's URL form. The response is a plain
		// string shown as the total.
		NetworkRequestSearchCount request = new NetworkRequestSearchCount("http://jobs.example/m/app/job/count_total.php?ns=2&#SEARCH#".replace("#SEARCH#", search.toUrl()), new ListSuccessListener(), new ListErrorListener());
        request.setTag(this);
        requestQueue.add(request);
	}
	
	private void requestCountByValue() {
		// The #PARAM# placeholder is filled separately with the URL-encoded param id. UTF-8 is
		// always supported in Java, so the empty catch is not reached.
		String url = "http://jobs.example/m/app/job/count_value.php?ns=2&param=#PARAM#&#SEARCH#".replace("#SEARCH#", search.toUrl(param.getId()));
		try {
			url = url.replace("#PARAM#", URLEncoder.encode(param.getId(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		NetworkRequestSearchCountPerValue request = new NetworkRequestSearchCountPerValue(url, new CountByValueSuccessListener(), new CountByValueErrorListener());
        request.setTag(this);
        requestQueue.add(request);
	}
	
	class ListErrorListener implements Response.ErrorListener {
	
		public void onErrorResponse(VolleyError error) {
			// The response can arrive after the view is gone, so the count label is written only
			// while a view exists.
			if(getView() != null) {
				((TextView) getView().findViewById(R.id.search_count)).setText("0");
			}
		}
	}
	
	class ListSuccessListener implements Response.Listener<String> {
	
		public void onResponse(String response) {
			// Quotes are stripped, so a body of "42" with its quotes is shown as 42.
			if(getView() != null) {
				((TextView) getView().findViewById(R.id.search_count)).setText(response.replace("\"", ""));
			}
		}
	}
	
	class CountByValueSuccessListener implements Response.Listener<JSONObject> {
		
		public void onResponse(JSONObject response) {
			for (Value value : param.getListValue()) {
				try {
					// The JSON is keyed by value id. A missing key or a non-string entry throws,
					// and that value gets "0". For example, {"12":"5"} gives count "5" to value 12
					// and "0" to the rest.
					value.setCount((String) response.get(value.getId()));
				} catch (Exception e) {
					value.setCount("0");
				}
			}
			// With no values no adapter was set, so there is no row to refresh.
			if (getListView().getAdapter() != null) {
				((ArrayAdapter<?>) getListView().getAdapter()).notifyDataSetChanged();
			}
		}
	}
	
	class CountByValueErrorListener implements Response.ErrorListener {
		
		public void onErrorResponse(VolleyError error) {
			for (Value value : param.getListValue()) {
				value.setCount("0");
			}
		}
	}
	
	class ExecuteSearchListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			// History is written before navigating. The job list receives the same Search object
			// with its current selections.
			createLastSearch();
			JobListFragment jobListFragment = new JobListFragment();
			jobListFragment.setSearch(search);
			activity.historyPushFragment(jobListFragment, MainActivity.ANIMATE_RIGHT, true);
		}
		
		private void createLastSearch() {
			StringBuilder label = new StringBuilder();
			// The label gathers selected values from every param of the search, not only this one.
			// Params whose values were never loaded are skipped.
			for (Param param : search.getListParam()) {
				if(param.getListValue() != null) {
					for (Value value : param.getListValue()) {
						if(value.isSelected()) {
							label.append(value.getValue()).append(", ");
						}
					}
				}
			}
			// Strip the trailing ", " separator
			if(label.length() > 2) {
				label.deleteCharAt(label.length() - 1);
				label.deleteCharAt(label.length() - 1);
			}
			
			LastSearch lastSearch = new LastSearch();
			lastSearch.setModule(search.getModule());
			lastSearch.setUrl(search.toUrl());
			// When nothing is selected the label stays empty and the history entry's param is left
			// unset.
			if(label.length() > 0) {
				lastSearch.setParam(label.toString());
			}
			saveSearch(lastSearch);
		}
		
		private void saveSearch(LastSearch lastSearch) {
			try {
				LastSearchDao lastSearchDao = ((SydavioApplication) getActivity().getApplication()).getDaoSession().getLastSearchDao();
				// Once ten searches are stored, drop one before inserting the new one
				if(lastSearchDao.count() >= 10) {
					// No ordering is applied, so the row deleted is whichever one the query
					// returns first.
					QueryBuilder<LastSearch> qb = lastSearchDao.queryBuilder().limit(1);
					lastSearchDao.deleteInTx(qb.list());
				}
				lastSearchDao.insert(lastSearch);
			} catch (Exception e) {
				// Storage failures are only printed, and onClick still goes on to open the job
				// list.
				System.err.println(e);
			}

		}
	}
	
}
