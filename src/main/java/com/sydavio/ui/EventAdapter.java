/*
 * Builds event rows on demand: ArrayAdapter supplies the item, and getView inflates cell_event
 * only for a new cell. It keeps the cell's two text views in a ViewHolder tag, so recycled cells
 * skip findViewById. Each bind rewrites both texts and both selected states, so nothing carries
 * over from the row a recycled cell showed before.
 */
package com.sydavio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sydavio.model.Event;
import com.sydavio.view.CustomTextView;
import com.ralratia.www.R;

import java.util.List;

/**
 * Lists Event items with title and date, reusing cells through a tag-held ViewHolder.
 */
public class EventAdapter extends ArrayAdapter<Event> {

	private final LayoutInflater inflater;

	public EventAdapter(Context c, List<Event> listEvent) {
		// The layout id 0 is not used for list rows, because getView is overridden and inflates
		// its own layout.
		super(c, 0, listEvent);
		
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			
			// With a null parent, the layout params on the root of cell_event are not applied; the
			// ListView gives the row its own.
			convertView = inflater.inflate(R.layout.cell_event, null);
			
			holder.title = (CustomTextView)convertView.findViewById(R.id.event_title);
			holder.date = (CustomTextView)convertView.findViewById(R.id.event_date);
			
			convertView.setTag(holder);
		} else holder = (ViewHolder)convertView.getTag();
		
		
		Event event = this.getItem(position);
		
		// Selected state follows isRead on both text views. It is written on every bind because a
		// recycled cell would otherwise keep the previous row's state.
		holder.title.setSelected(event.isRead());
		holder.date.setSelected(event.isRead());
		
		holder.title.setText(event.getTitle());
		// Same wording as the detail screen: a period when the event has an end, else one date.
		if (event.getEnd() != null) {
			holder.date.setText(getContext().getResources().getString(R.string.event_periode, event.getStart(), event.getEnd()));
		} else {
			holder.date.setText(getContext().getResources().getString(R.string.event_date, event.getStart()));
		}
		
		return convertView;
	}

	private static class ViewHolder {
		public CustomTextView title;
		public CustomTextView date;
	}
}
