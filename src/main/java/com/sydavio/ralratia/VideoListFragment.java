/*
 * Lists the videos of one playlist handed in through setList, and opens a tapped video in
 * VideoPlayerActivity after recording it as read. setList must be called before the view is
 * created, since onViewCreated builds the adapter from the list.
 */
package com.sydavio.ralratia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sydavio.dao.ReadingDao;
import com.sydavio.model.Reading;
import com.sydavio.model.Video;
import com.sydavio.ui.VideoAdapter;
import com.ralratia.www.R;

import java.util.List;

public class VideoListFragment extends ListFragment {
	private List<Video> list;
	private MainActivity activity;

	public List<Video> getList() {
		return list;
	}

	public void setList(final List<Video> list) {
		this.list = list;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle inState) {
		final View rootView = inflater.inflate(R.layout.fragment_video_list, container, false);

		activity = (MainActivity) getActivity();
		activity.updateToolbar("playlist");

		return rootView;
	}

	@Override
	public void onViewCreated(final View view, final Bundle inState) {
		getListView().setAdapter(new VideoAdapter(activity, list, ((SydavioApplication) activity.getApplication()).getImageLoader()));
		// Nothing is loaded here, so the loading indicator is hidden right away.
		getView().findViewById(R.id.listLoading).setVisibility(View.GONE);
	}

	@Override
	public void onListItemClick(final ListView listView, final View view, final int position, final long id) {
		super.onListItemClick(listView, view, position, id);

		final Video video = list.get(position);
		final Intent intent = new Intent();
		final Bundle bundle = new Bundle();

		final ReadingDao readingDao = ((SydavioApplication) activity.getApplication()).getDaoSession().getReadingDao();
		final Reading reading = Reading.createReadingVideo(video.getId());
		// A new Reading row is inserted on every tap; VideoGroupFragment reads this table to mark
		// watched videos.
		readingDao.insert(reading);

		intent.setClass(activity, VideoPlayerActivity.class);
		bundle.putSerializable("source", video.getUrl());
		intent.putExtras(bundle);
		startActivity(intent);
		// Flags the item and refreshes the adapter, so the row shows as read without reloading.
		video.setRead(true);
		((VideoAdapter) getListView().getAdapter()).notifyDataSetChanged();
	}
}
