/*
 * Fills recycled cell_activite rows from a list of Activite items: title, date and description
 * text, a selected state taken from the read flag, and an indicator image shown only for items
 * that have a link. Rows are inflated once and their views kept in a ViewHolder tag, so each later
 * call only rebinds data.
 */
package com.sydavio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.sydavio.model.Activite;
import com.sydavio.view.CustomTextView;
import com.ralratia.www.R;

import java.util.List;

public class ActiviteAdapter extends ArrayAdapter<Activite> {

	private final LayoutInflater inflater;

	public ActiviteAdapter(Context c, List<Activite> listActivite) {
		super(c, 0, listActivite);
		
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.cell_activite, null);
			
			holder.title = (CustomTextView)convertView.findViewById(R.id.activite_title);
			holder.date = (CustomTextView)convertView.findViewById(R.id.activite_date);
			holder.content = (CustomTextView)convertView.findViewById(R.id.activite_content);
			holder.indicator = (ImageView)convertView.findViewById(R.id.activity_cell_indicator);
			
			convertView.setTag(holder);
		} else holder = (ViewHolder)convertView.getTag();
		
		
		Activite activite = this.getItem(position);
		
		// The read flag drives the selected state of all three text views, which the row layout
		// can style separately. It is set on every bind because a reused row carries the previous
		// item's state.
		holder.title.setSelected(activite.isRead());
		holder.date.setSelected(activite.isRead());
		holder.content.setSelected(activite.isRead());
		
		holder.title.setText(activite.getTitle());
		holder.date.setText(activite.getDate());
		holder.content.setText(activite.getDesc());
		// INVISIBLE rather than GONE keeps the indicator's space in the row when the item has no
		// link.
		if (activite.getLink() == null) holder.indicator.setVisibility(View.INVISIBLE);
		else holder.indicator.setVisibility(View.VISIBLE);
		
		
		return convertView;
	}

	private static class ViewHolder {
		public CustomTextView title;
		public CustomTextView date;
		public CustomTextView content;
		public ImageView indicator;
	}
}
