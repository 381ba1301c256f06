/*
 * Shows the video playlists. Once the view exists, it loads the playlist list from a cache file if
 * one is present, and from the network otherwise. It then marks videos already watched, using the
 * reading table, and fills the list. Tapping a playlist opens its videos in VideoListFragment.
 * Only the network request is tagged and remembered, so onPause cancels just that one and onResume
 * sends it again.
 */
package com.sydavio.ralratia;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sydavio.model.Playlist;
import com.sydavio.model.Video;
import com.sydavio.request.CacheRequestList;
import com.sydavio.request.NetworkRequestListVideo;
import com.sydavio.ui.PlaylistAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralratia.www.R;

import java.util.Arrays;
import java.util.List;

public class VideoGroupFragment extends ListFragment {
	private MainActivity activity;
	private RequestQueue requestQueue;
	private NetworkRequestListVideo listRequest;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle inState) {
		final View rootView = inflater.inflate(R.layout.fragment_video_group, container, false);

		// The cast requires the fragment to be hosted by MainActivity, whose toolbar and fragment
		// history it uses.
		activity = (MainActivity) getActivity();
		activity.updateToolbar("playlist");

		return rootView;
	}

	@Override
	public void onViewCreated(final View view, final Bundle inState) {
		requestQueue = ((SydavioApplication) activity.getApplication()).getRequestQueue();
		startRequest();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels requests tagged with this fragment, which is only the network list request.
		requestQueue.cancelAll(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list request that onPause cancelled is sent again
		if (listRequest != null && listRequest.isCanceled()) {
			startRequest();
		}
	}

	@Override
	public void onListItemClick(final ListView listView, final View view, final int position, final long id) {
		super.onListItemClick(listView, view, position, id);

		final VideoListFragment videoListFragment = new VideoListFragment();
		final Playlist item = ((PlaylistAdapter) getListView().getAdapter()).getItem(position);
		// The tapped playlist's videos become the new fragment's list, which it needs before its
		// view is created.
		videoListFragment.setList(item.getVideo());
		activity.historyPushFragment(videoListFragment, MainActivity.ANIMATE_RIGHT, true);
	}

	private void startRequest() {
		//Cache
		if(CacheRequestList.isDataListAvailable(activity, "http://aggregator.example/m/app/video/list.php?ns=2")){
			// The cache path is neither tagged nor stored in listRequest, so the lifecycle methods
			// never cancel or retry it.
			new CacheRequestList<>(activity, "http://aggregator.example/m/app/video/list.php?ns=2", com.sydavio.model.Playlist[].class, new ListSuccessListener(), new ListErrorListener());
		}else{
			//Network
			NetworkRequestListVideo request = new NetworkRequestListVideo(activity.getApplication(), "http://aggregator.example/m/app/video/list.php?ns=2", new ListSuccessListener(), new ListErrorListener());
			request.setTag(this);
			requestQueue.add(request);
			listRequest = request;
		}
	}

	class ListSuccessListener implements Response.Listener<Playlist[]>{
		@Override
		public void onResponse(final Playlist[] response) {
			final List<Playlist> listItem = Arrays.asList(response);
			
			final int[] listReading = ((SydavioApplication) activity.getApplication()).getDaoSession().getReadingDao().listReadingKeyVideo();
			
			for (final Playlist playlist : listItem) {
				for (final Video video : playlist.getVideo()) {
					// binarySearch needs listReading sorted ascending. With [2, 5, 9], id 5 gives
					// index 1 and the video is marked read, while id 4 gives a negative index.
					if(Arrays.binarySearch(listReading, video.getId()) >= 0){
						video.setRead(true);
					}
				}
			}
			
			// The cache answer is not cancelled, and can arrive once the view is gone
			if (getView() == null) {
				return;
			}
			getView().findViewById(R.id.listLoading).setVisibility(View.GONE);
			// Arrays.asList(response) is backed by the same array as listItem, so the adapter sees
			// the read flags set above.
			getListView().setAdapter(new PlaylistAdapter(activity, Arrays.asList(response)));
		}
	}

	class ListErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(final VolleyError error) {
			if (getView() != null) {
				getView().findViewById(R.id.listLoading).setVisibility(View.GONE);
				// The error layout replaces everything in the activity's content_frag container,
				// not just this list.
				final RelativeLayout parent = (RelativeLayout) getActivity().findViewById(R.id.content_frag);
				parent.removeAllViews();
				final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(R.layout.inc_error_listview, parent);
			}
		}
	}
}
