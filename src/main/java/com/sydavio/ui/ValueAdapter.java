/*
 * Lists Value items with their counts, in one of two row layouts chosen by the main flag. In main
 * mode each new row gets a minimum height of one share of the list's parent height, and the header
 * passed in is given that same height.
 */
package com.sydavio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sydavio.model.Value;
import com.sydavio.view.CustomTextView;
import com.ralratia.www.R;

import java.util.List;

public class ValueAdapter extends ArrayAdapter<Value> {

	private final LayoutInflater inflater;
	private final boolean main;
	public View header;
	public int height;

	public ValueAdapter(Context c, List<Value> listValue, boolean main, View header) {
		super(c, 0, listValue);
		
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.main = main;
		this.header = header;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        
		if (convertView == null) {
			holder = new ViewHolder();
			
			if (main) {
				convertView = inflater.inflate(R.layout.cell_value_main, null);
				// The list's parent height is split into getCount() + 1 shares, one per item plus
				// one for the header. For example, a 900 px parent with 8 items gives 900 / 9 =
				// 100 px per row. The division truncates, and this runs only when a row is
				// inflated, not on reuse.
				height = ((View)parent.getParent()).getHeight() / (this.getCount() + 1);
				convertView.setMinimumHeight(height);
				// The header is sized only when position 1 is bound on a freshly inflated row.
				if (position == 1) header.setMinimumHeight(height);
			}
			else convertView = inflater.inflate(R.layout.cell_value, null);

			
			holder.title = (CustomTextView)convertView.findViewById(R.id.value_title);
			holder.count = (CustomTextView)convertView.findViewById(R.id.value_count);
			
			convertView.setTag(holder);
		} else holder = (ViewHolder)convertView.getTag();
		
		
		Value value = this.getItem(position);
		
		holder.title.setText(value.getValue());
		holder.count.setText(value.getCount());
		// Both states are set because a reused row carries the previous item's state.
		if (value.isSelected()) {
			holder.title.setSelected(true);
			holder.count.setSelected(true);
		} else {
			holder.title.setSelected(false);
			holder.count.setSelected(false);
		}
		
		return convertView;
	}

	private static class ViewHolder {
		public CustomTextView title;
		public CustomTextView count;
	}
}
