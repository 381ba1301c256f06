/*
 * Shows the advice list and opens one entry in a swipeable detail screen. startRequest reads the
 * list from the cache when CacheRequestList reports it available, otherwise from the network. Both
 * paths end in ListSuccessListener, which flags entries already read and then either opens the
 * entry asked for through openDetail or fills the list. The activity field is set in onCreateView,
 * which runs before the base class calls startRequest from onViewCreated.
 */
package com.sydavio.ralratia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydavio.model.Advise;
import com.sydavio.request.CacheRequestList;
import com.sydavio.request.NetworkRequestListAdvise;
import com.sydavio.ui.AdviseAdapter;
import com.android.volley.Response;
import com.ralratia.www.R;

import java.util.Arrays;

public class AdviseListFragment extends ContentListFragment<Advise> {

	private MainActivity activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle inState) {
		View rootView = inflater.inflate(R.layout.fragment_advise_list,
				container, false);
		
		this.activity = (MainActivity) getActivity();
		this.activity.updateToolbar("advise");

		return rootView;
	}
	
	@Override
	protected void startRequest() {
		if (CacheRequestList.isDataListAvailable(getActivity(),
				"http://aggregator.example/m/recruit/advice/list.php?ns=2")) {
			// The cache request is only constructed: it is not tagged, queued or kept in
			// listRequest, so the base class's cancel on pause and resend on resume touch only the
			// network branch.
			new CacheRequestList<>(
					getActivity(), "http://aggregator.example/m/recruit/advice/list.php?ns=2", Advise[].class,
					new ListSuccessListener(), new ListErrorListener());
		} else {
			NetworkRequestListAdvise request = new NetworkRequestListAdvise(
					activity.getApplication(), "http://aggregator.example/m/recruit/advice/list.php?ns=2",
					new ListSuccessListener(), new ListErrorListener());
			// The tag matches killQueue's cancelAll(this) on pause, and listRequest lets onResume
			// resend the request once it is cancelled.
			request.setTag(this);
			requestQueue.add(request);
			listRequest = request;
		}
	}

	@Override
	protected void openItem(int position) {		
		AdviseSliderFragment adviseSliderFragment = new AdviseSliderFragment();
		adviseSliderFragment.setList(listItem);
		adviseSliderFragment.setPosition(position);
		
		if(isDirectOpen) {
			activity.historyPushFragment(adviseSliderFragment, MainActivity.ANIMATE_NONE, true);
		} else {
			activity.historyPushFragment(adviseSliderFragment, MainActivity.ANIMATE_RIGHT, true);
		}
	}
	
	class ListSuccessListener implements Response.Listener<Advise[]> {
		@Override
		public void onResponse(Advise[] response) {

			listItem = Arrays.asList(response);

			// Get read list
			int listReading[] = ((SydavioApplication) activity.getApplication())
					.getDaoSession().getReadingDao().listReadingKeyAdvise();
			for (Advise dataItem : listItem) {
				// Arrays.binarySearch gives a correct answer only if listReadingKeyAdvise returns
				// its ids sorted ascending.
				if (Arrays.binarySearch(listReading, dataItem.getId()) >= 0) {
					dataItem.setRead(true);
				}
			}

			if (isDirectOpen) {
				// For example, openDetail(7) followed by a response with id 7 at index 2 opens
				// index 2 with no animation, because isDirectOpen is still true while openItem
				// runs. The flag is cleared afterwards so later responses fill the list. If no id
				// matches, nothing opens and this response sets no adapter.
				for (Advise dataItem : listItem) {
					if(idDirectOpen == dataItem.getId()) {
						openItem(listItem.indexOf(dataItem));
						break;
					}
				}
				isDirectOpen = false;
			} else if (getView() != null) { // a cache answer can arrive once the view is gone
				getView()
						.findViewById(R.id.listLoading)
						.setVisibility(View.GONE);
				getListView().setAdapter(
						new AdviseAdapter(getActivity(), listItem));
			}
		}
	}
}
