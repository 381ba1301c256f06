package com.sydavio.ralratia;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralratia.www.R;

import java.util.List;

/**
 * Base for list screens. Requests go through the application-wide queue, and those tagged with
 * this fragment are cancelled on pause; a list request cancelled that way is sent again on resume.
 */
public abstract class ContentListFragment<T> extends ListFragment {

	protected RequestQueue requestQueue;

	protected List<T> listItem;

	/** The last list request sent to the network, which subclasses set in startRequest. */
	protected Request<?> listRequest;
	
	protected Boolean isDirectOpen = false;
	protected int idDirectOpen = 0;

	protected void createQueue() {
		requestQueue = ((SydavioApplication) getActivity().getApplication())
				.getRequestQueue();
	}

	protected void killQueue() {
		// Only requests tagged with this fragment are cancelled, so other screens' requests in the
		// shared queue keep running.
		requestQueue.cancelAll(this);
	}

	@Override
	public void onViewCreated(View view, Bundle inState) {
		createQueue();
		startRequest();
	}

	protected abstract void startRequest();
	abstract void openItem(int position);

	@Override
	public void onPause() {
		super.onPause();
		killQueue();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (listRequest != null && listRequest.isCanceled()) {
			startRequest();
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		openItem(position);
	}
	
	/**
	 * Must be called before the list request answers; the subclass then opens the item with this
	 * id instead of showing the list.
	 */
	public void openDetail(int id) {
		this.isDirectOpen = true;
		this.idDirectOpen = id;
	}

	class ListErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {			
			// The answer can arrive after the view is destroyed. In that case there is nothing to
			// replace.
			if (getView() != null){
				
				getView().findViewById(R.id.listLoading).setVisibility(View.GONE);
						
				//show error view
				RelativeLayout parentView = (RelativeLayout)getActivity().findViewById(R.id.content_frag);
				parentView.removeAllViews();
				LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(
			              Context.LAYOUT_INFLATER_SERVICE);
				layoutInflater.inflate(R.layout.inc_error_listview, parentView);
			}
		}
	}
}
