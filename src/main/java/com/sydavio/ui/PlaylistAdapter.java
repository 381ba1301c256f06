/*
 * Renders playlist rows: getView inflates cell_video_group only when no cell is offered for reuse
 * and keeps its title and count views in a tag-held ViewHolder. Every bind then rewrites both
 * texts, so a recycled cell shows only the current playlist. The count calls size() on getVideo
 * directly, which Playlist's empty default list covers when the key is missing.
 */
package com.sydavio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sydavio.model.Playlist;
import com.sydavio.view.CustomTextView;
import com.ralratia.www.R;

import java.util.List;

/**
 * Lists Playlist items with title and the number of videos they hold, reusing cells through a
 * tag-held ViewHolder.
 */
public class PlaylistAdapter extends ArrayAdapter<Playlist> {

	private final LayoutInflater inflater;

	public PlaylistAdapter(Context c, List<Playlist> listPlaylist) {
		// Layout id 0 isn't used for these rows, since getView inflates its own layout.
		super(c, 0, listPlaylist);
		
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			
			// A null parent means the layout params on the root of cell_video_group are ignored.
			convertView = inflater.inflate(R.layout.cell_video_group, null);
			
			holder.title = (CustomTextView)convertView.findViewById(R.id.playlist_title);
			holder.count = (CustomTextView)convertView.findViewById(R.id.playlist_count);
			
			convertView.setTag(holder);
		} else holder = (ViewHolder)convertView.getTag();
		
		
		Playlist playlist = this.getItem(position);
		
		holder.title.setText(playlist.getTitle());
		// The plural form is chosen from the count, and the same count fills the text, for example
		// "3 videos".
		int n = playlist.getVideo().size();
		holder.count.setText(getContext().getResources().getQuantityString(R.plurals.playlist_count, n, n));
		
		return convertView;
	}

	private static class ViewHolder {
		public CustomTextView title;
		public CustomTextView count;
	}
}
