/*
 * Shows a paged list of job search results fetched with Volley, and marks each job as read or
 * saved from local tables. setSearch must be called before the view is created, because
 * onViewCreated and executeSearch read the search. The first page is requested in onViewCreated
 * when the list is empty. Later pages are requested from onScroll once the last row is visible.
 * Each successful response appends its jobs to listJob, records the counts and advances nextPage.
 * listJob outlives the view, so when the view is re-created only the selection flags are
 * refreshed. Tapping a row opens a slider over this same list.
 */
package com.sydavio.ralratia;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavio.model.ISearchForList;
import com.sydavio.model.Job;
import com.sydavio.model.JobReading;
import com.sydavio.model.JobResult;
import com.sydavio.request.NetworkRequestJobResult;
import com.sydavio.ui.JobAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralratia.www.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class JobListFragment extends ListFragment{

	private RequestQueue requestQueue;
	/**
	 * The same list object is handed to the adapter and to the slider, so read and selected flags
	 * set in the slider appear here too.
	 */
	private final List<Job> listJob = new ArrayList<Job>();
	private ISearchForList search;
	private NetworkRequestJobResult request;

	/**
	 * Stops onScroll from sending a second page request while one is in flight; the success and
	 * error listeners clear it.
	 */
	private Boolean loadingInProgress = false;
	private View footerView;
	/**
	 * Page numbers start at 1. countPage stays 0 until the first response arrives, so onScroll
	 * cannot request a page before then.
	 */
	private int nextPage = 1;
	private int countPage = 0;
	/**
	 * -1 means no count has been received yet.
	 */
	private int countPlace = -1;

	private MainActivity activity;
	private LayoutInflater inflater;
	/**
	 * Both id caches are filled from their tables on the first response and reused for every later
	 * page.
	 */
	private List<String> listReading;
	private List<String> listSelection;

	public JobListFragment(){}
	
	public void setSearch(ISearchForList search) {
		this.search = search;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle inState){
		View rootView = inflater.inflate(R.layout.fragment_job_list, container, false);
		this.inflater = inflater;

		activity = (MainActivity) getActivity();
		activity.updateToolbar("search");
		requestQueue = ((SydavioApplication) activity.getApplication()).getRequestQueue();

		return rootView;
	}

	@Override
	public void onViewCreated (View view, Bundle inState){
		// Adding the footer before setAdapter makes the list wrap JobAdapter in a
		// HeaderViewListAdapter, which the success listener casts to. The footer is then removed
		// until a page load shows it.
		footerView = View.inflate(activity, R.layout.cell_job_more, null);
		getListView().addFooterView(footerView);
		getListView().setAdapter(new JobAdapter(activity, listJob));
		getListView().setOnScrollListener(new ListViewListener());
		getListView().removeFooterView(footerView);

		if(search.getModule() != null) {
			((TextView)view.findViewById(R.id.search_title)).setText(search.getModule());
		}
		else{
			((TextView)view.findViewById(R.id.search_title)).setText(getResources().getString(R.string.cell_abonnement_all));
		}

		// A non-empty list means the view was re-created. Selection flags are recomputed from the
		// saved table instead of sending a new request. This local id list shadows the field cache
		// and leaves it unchanged.
		if(listJob.size() != 0){
			QueryBuilder<Job> qbSelection = ((SydavioApplication) activity.getApplication()).getDaoSession().getJobSelectionDao().queryBuilder();
			List<Job> listSelectionTemp = qbSelection.list();
			List<String> listSelection = new ArrayList<String>();
			for(Job job : listSelectionTemp){
				listSelection.add(job.getId());
			}

			for(Job job : listJob){
				if(listSelection.contains(job.getId())){
					job.setSelected(true);
				} else {
					job.setSelected(false);
				}
			}
		} else {
			executeSearch(nextPage);
		}
		// Restores the result count on a re-created view.
		if(countPlace != -1){
			displayCountPlace(countPlace);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page request that onPause cancelled is sent again
		if (request != null && request.isCanceled()) {
			executeSearch(nextPage);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels every request tagged with this fragment so no response is delivered after the
		// pause; onResume sends a cancelled page request again.
		requestQueue.cancelAll(this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The footer row shown while a page loads is no job
		if (position >= listJob.size()) {
			return;
		}

		JobSliderFragment fragment = new JobSliderFragment();
		fragment.setList(listJob);
		fragment.setPosition(position);
		
		activity.historyPushFragment(fragment, MainActivity.ANIMATE_RIGHT, true);
	}

	/**
	 * #SEARCH# is replaced by the search's URL query before #PAGE# receives the page number. The
	 * request is tagged with this fragment so that cancelAll in onPause matches it, and it is kept
	 * for the check in onResume.
	 */
	private void executeSearch(int page){
		String url = "http://aggregator.example/m/jobboard/job/search.php?ns=2&page=#PAGE#&#SEARCH#"
				.replace("#SEARCH#", search.toUrl());
		url = url.replace("#PAGE#", Integer.toString(page));

		request = new NetworkRequestJobResult(url,
				new ListSuccessListener(), new ListErrorListener());
		request.setTag(this);
		requestQueue.add(request);
	}

	/**
	 * Stores the count as well as showing it; the view must exist, which both listeners check
	 * first.
	 */
	private void displayCountPlace(int count){
		countPlace = count;
		((TextView) getView().findViewById(R.id.search_count)).setText(Integer.toString(countPlace));
	}

	class ListViewListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// For example, first visible row 0 with 10 visible rows out of 10 gives 10, which
			// equals the total, so the end of the list is on screen.
			int lastInScreen = firstVisibleItem + visibleItemCount;
			// A new page is requested only when the last row is on screen, no load is in flight,
			// and nextPage has not passed countPage (pages count from 1).
			if((lastInScreen == totalItemCount) && !(loadingInProgress) && (nextPage <= countPage)){
				loadingInProgress = true;

				// The footer stands as a loading row until the response arrives.
				getListView().addFooterView(footerView);
				executeSearch(nextPage);
			}
		}
	}

	class ListSuccessListener implements Response.Listener<JobResult> {
		@Override
		public void onResponse(JobResult response) {
			// If the view has already been destroyed, the response is dropped and only the loading
			// flag is reset.
			if(getView() != null){
				displayCountPlace(response.getCountPlaces());
				if(listReading == null){
					listReading = new ArrayList<String>();
					QueryBuilder<JobReading> qbReading = ((SydavioApplication) activity.getApplication()).getDaoSession().getJobReadingDao().queryBuilder();
					List<JobReading> listReadingTemp = qbReading.list();
					for(JobReading jobReading : listReadingTemp){
						listReading.add(jobReading.getId());
					}
				}
				if(listSelection == null){
					listSelection = new ArrayList<String>();
					QueryBuilder<Job> qbSelection = ((SydavioApplication) activity.getApplication()).getDaoSession().getJobSelectionDao().queryBuilder();
					List<Job> listSelectionTemp = qbSelection.list();
					for(Job job : listSelectionTemp){
						listSelection.add(job.getId());
					}
				}
					
				// Jobs are appended in response order. Cached ids only set the flags to true and
				// never clear them.
				for(Job j : response.getArrayJobs()){
					if(listReading.contains(j.getId())){
						j.setRead(true);
					}
					if(listSelection.contains(j.getId())){
						j.setSelected(true);
					}
					listJob.add(j);
				}
				// An empty list after the append means nothing was found, so the whole list area
				// is replaced by the empty-list layout.
				if(listJob.size() == 0){
					View emptyListView = inflater.inflate(R.layout.inc_empty_list_job, null);
					((ViewGroup)getView().findViewById(R.id.list_container)).removeAllViews();
					((ViewGroup)getView().findViewById(R.id.list_container)).addView(emptyListView);
					return;
				} else {
					getListView().removeFooterView(footerView);
					((JobAdapter)((HeaderViewListAdapter)getListView().getAdapter()).getWrappedAdapter()).notifyDataSetChanged();

					// For example, with 3 pages the first response moves nextPage to 2; scrolling
					// then loads pages 2 and 3, and nextPage 4 > 3 stops further requests.
					countPlace = response.getCountPlaces();
					countPage = response.getCountPages();
					nextPage++;
				}
			}
			loadingInProgress = false;
		}
	}

	class ListErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			if(getView() != null){
				if(listJob.size() == 0){
					displayCountPlace(0);
					View errorListView = inflater.inflate(R.layout.inc_error_list_job, null);
					((ViewGroup)getView().findViewById(R.id.list_container)).removeAllViews();
					((ViewGroup)getView().findViewById(R.id.list_container)).addView(errorListView);
				}
				
				loadingInProgress = false;
				getListView().removeFooterView(footerView);
			}
		}
	}

}
