/*
 * Shows each Param as a cell_param row with its title and, when it has a text value, that value
 * plus a selected indicator. Rows are inflated only when none is offered for reuse, and their
 * three views are cached in a ViewHolder tag.
 */
package com.sydavio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.sydavio.model.Param;
import com.sydavio.view.CustomTextView;
import com.ralratia.www.R;

import java.util.List;

public class ParamAdapter extends ArrayAdapter<Param> {

	private final LayoutInflater inflater;

	public ParamAdapter(Context c, List<Param> listParam) {
		super(c, 0, listParam);
		
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.cell_param, null);
			
			holder.title = (CustomTextView)convertView.findViewById(R.id.param_title);
			holder.value = (CustomTextView)convertView.findViewById(R.id.param_value_selected);
			holder.indicator = (ImageView)convertView.findViewById(R.id.param_indicator);
			
			convertView.setTag(holder);
		} else holder = (ViewHolder)convertView.getTag();
		
		
		Param param = this.getItem(position);
		
		holder.title.setText(param.getTitle());
		// With a value, the indicator is selected and the value is shown. With null, the text is
		// cleared, the view is set GONE so it takes no space, and the indicator is unselected.
		// Every view is set on both paths because rows are reused.
		String value = param.getTextValue();
		if (value != null) {
			holder.indicator.setSelected(true);
			holder.value.setText(value);
			holder.value.setVisibility(View.VISIBLE);
		} else {
			holder.indicator.setSelected(false);
			holder.value.setText("");
			holder.value.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	private static class ViewHolder {
		public CustomTextView title;
		public CustomTextView value;
		public ImageView indicator;
	}
}
