/*
 * Shows each Advise as a cell_advise row with a title and a category, both drawn in the selected
 * state when the item is read. A row is inflated only when no view is offered for reuse. Its two
 * text views are cached in a ViewHolder set as its tag, then rebound from getItem(position) on
 * every call.
 */
package com.sydavio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sydavio.model.Advise;
import com.sydavio.view.CustomTextView;
import com.ralratia.www.R;

import java.util.List;

public class AdviseAdapter extends ArrayAdapter<Advise> {

	private final LayoutInflater inflater;

	public AdviseAdapter(Context c, List<Advise> listAdvise) {
		super(c, 0, listAdvise);
		
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.cell_advise, null);
			
			holder.title = (CustomTextView)convertView.findViewById(R.id.advise_title);
			holder.category = (CustomTextView)convertView.findViewById(R.id.advise_category);
			
			convertView.setTag(holder);
		} else holder = (ViewHolder)convertView.getTag();
		
		
		Advise advise = this.getItem(position);
		
		// Selected is set to true or false each time, so a recycled row does not keep the read
		// look of its former item.
		holder.title.setSelected(advise.isRead());
		holder.category.setSelected(advise.isRead());
		
		holder.title.setText(advise.getTitle());
		holder.category.setText(advise.getCategory());
		
		
		return convertView;
	}

	private static class ViewHolder {
		public CustomTextView title;
		public CustomTextView category;
	}
}
