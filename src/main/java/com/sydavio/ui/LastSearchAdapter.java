/*
 * Lists LastSearch entries in recycled cell_last_search rows, with the module in the first text
 * view and the search parameter in the second. New rows are inflated only when the list offers
 * none to reuse, with their views cached in a ViewHolder tag. Every call then rebinds the item at
 * that position.
 */
package com.sydavio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sydavio.model.LastSearch;
import com.sydavio.view.CustomTextView;
import com.ralratia.www.R;

import java.util.List;

public class LastSearchAdapter extends ArrayAdapter<LastSearch> {

	private final LayoutInflater inflater;

	public LastSearchAdapter(Context c, List<LastSearch> listLastSearch) {
		super(c, 0, listLastSearch);
		
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.cell_last_search, null);
			
			holder.param = (CustomTextView)convertView.findViewById(R.id.last_search_param);
			holder.search = (CustomTextView)convertView.findViewById(R.id.last_search_search);
			
			convertView.setTag(holder);
		} else holder = (ViewHolder)convertView.getTag();
		
		
		LastSearch lastSearch = this.getItem(position);
		
		// A null module or parameter falls back to the cell_abonnement_all string, the same
		// fallback AbonnementAdapter uses. Both branches set text, so a reused row loses its old
		// value.
		if (lastSearch.getModule() != null) {
			holder.param.setText(lastSearch.getModule());
		} else holder.param.setText(convertView.getResources().getString(R.string.cell_abonnement_all));
		
		
		if (lastSearch.getParam() != null) {
			holder.search.setText(lastSearch.getParam());
		} else holder.search.setText(convertView.getResources().getString(R.string.cell_abonnement_all));
		
		
		return convertView;
	}

	private static class ViewHolder {
		public CustomTextView param;
		public CustomTextView search;
	}
}
