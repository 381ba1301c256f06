/*
 * Binds Video items to recycled cell_video rows: the title, a thumbnail fetched with the shared
 * Volley ImageLoader from the video's thumbnail address, and a filter image shown for read videos.
 * Views are cached in a ViewHolder tag when a row is inflated. The holder also keeps the current
 * image request, so the next bind on that row can cancel it.
 */
package com.sydavio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.sydavio.model.Video;
import com.sydavio.view.CustomTextView;
import com.android.volley.toolbox.ImageLoader;
import com.ralratia.www.R;

import java.util.List;

public class VideoAdapter extends ArrayAdapter<Video> {

	private final LayoutInflater inflater;
	private final ImageLoader imageLoader;

	public VideoAdapter(Context c, List<Video> listVideo, ImageLoader imageLoader) {
		super(c, 0, listVideo);
		
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        this.imageLoader = imageLoader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.cell_video, null);
			
			holder.title = (CustomTextView)convertView.findViewById(R.id.video_title);
			holder.logo = (ImageView)convertView.findViewById(R.id.video_logo);
            holder.filter = (ImageView)convertView.findViewById(R.id.filter_logo);
			
			convertView.setTag(holder);
		} else holder = (ViewHolder)convertView.getTag();
		
		
		Video video = this.getItem(position);
		
		holder.title.setText(video.getTitle());
		// Each bind starts a load into this holder's ImageView, replacing what a recycled cell
		// showed, and cancels the cell's earlier load so that it cannot overwrite it later.
		// placeholder_video appears while loading and on error.
		if (holder.image != null) holder.image.cancelRequest();
		// The returned ImageContainer is kept on the holder, and the cancel above acts on it the
		// next time this row is rebound.
		holder.image = imageLoader.get(video.getThumbnail(), ImageLoader.getImageListener(holder.logo, R.drawable.placeholder_video, R.drawable.placeholder_video));
		// Read videos get the selected title style and the filter image, while unread ones get
		// neither. Both are set every time because the row may be reused.
		holder.title.setSelected(video.isRead());
        if (video.isRead()) holder.filter.setVisibility(View.VISIBLE);
        else holder.filter.setVisibility(View.INVISIBLE);
		
		return convertView;
	}

	private static class ViewHolder {
		public CustomTextView title;
		public ImageView logo;
        public ImageView filter;
		public ImageLoader.ImageContainer image;
	}
}
