package com.sydavio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.sydavio.model.News;
import com.sydavio.view.CustomTextView;
import com.android.volley.toolbox.ImageLoader;
import com.ralratia.www.R;

import java.util.List;

/**
 * Lists News items with title, date and a thumbnail fetched through the given Volley ImageLoader.
 */
public class NewsAdapter extends ArrayAdapter<News> {

	private final LayoutInflater inflater;
	private final ImageLoader imageLoader;

	public NewsAdapter(Context c, List<News> listNews, ImageLoader imageLoader) {
		super(c, 0, listNews);
		
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        this.imageLoader = imageLoader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.cell_news, null);
			
			holder.title = (CustomTextView)convertView.findViewById(R.id.news_title);
			holder.date = (CustomTextView)convertView.findViewById(R.id.news_date);
			holder.logo = (ImageView)convertView.findViewById(R.id.news_logo);
            holder.filter = (ImageView)convertView.findViewById(R.id.filter_logo);
			
			convertView.setTag(holder);
		} else holder = (ViewHolder)convertView.getTag();
		
		
		News news = this.getItem(position);
		
        // Read state selects the text views and shows the filter image over the row. Both are
        // reset on every bind so recycled cells carry no old state.
        holder.title.setSelected(news.isRead());
        holder.date.setSelected(news.isRead());
        if (news.isRead()) holder.filter.setVisibility(View.VISIBLE);
        else holder.filter.setVisibility(View.INVISIBLE);
		
		holder.title.setText(news.getTitle());
		holder.date.setText(news.getDate());
		// The thumbnail URL is built from the news id. The listener is bound to this holder's
		// ImageView and shows placeholder_video while loading and on error, so a recycled cell
		// does not keep the previous image. The cell's earlier load is cancelled, so it cannot
		// put the previous news' thumbnail on it later.
		if (holder.image != null) holder.image.cancelRequest();
		holder.image = imageLoader.get("http://news.example/m/app/image/news.php?ns=2&id="+news.getId(), ImageLoader.getImageListener(holder.logo, R.drawable.placeholder_video, R.drawable.placeholder_video));
		
		return convertView;
	}

	private static class ViewHolder {
		public CustomTextView title;
		public CustomTextView date;
		public ImageView logo;
        public ImageView filter;
		public ImageLoader.ImageContainer image;
	}
}
