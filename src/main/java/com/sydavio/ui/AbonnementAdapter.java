/*
 * Binds each Abonnement of the list to a recycled cell_abonnement row of two text views, one for
 * the title and one for the value. getView inflates a row only when the list offers none to reuse.
 * It caches the row's two views in a ViewHolder stored as the row's tag, then fills them from the
 * item at that position on every call.
 */
package com.sydavio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sydavio.model.Abonnement;
import com.sydavio.view.CustomTextView;
import com.ralratia.www.R;

import java.util.List;

public class AbonnementAdapter extends ArrayAdapter<Abonnement> {

	private final LayoutInflater inflater;

	public AbonnementAdapter(Context c, List<Abonnement> listAbonnement) {
		super(c, 0, listAbonnement);
		
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.cell_abonnement, null);
			
			holder.param = (CustomTextView)convertView.findViewById(R.id.abonnement_param);
			holder.search = (CustomTextView)convertView.findViewById(R.id.abonnement_search);
			
			convertView.setTag(holder);
		} else holder = (ViewHolder)convertView.getTag();
		
		
		Abonnement abonnement = this.getItem(position);
		
		// A null title or value shows the cell_abonnement_all string instead, and both branches
		// set text, so a reused row never keeps the text of the item it showed before.
		if (abonnement.getTitle() != null) {
			holder.param.setText(abonnement.getTitle());
		} else holder.param.setText(convertView.getResources().getString(R.string.cell_abonnement_all));
		
		
		if (abonnement.getValue() != null) {
			holder.search.setText(abonnement.getValue());
		} else holder.search.setText(convertView.getResources().getString(R.string.cell_abonnement_all));
		
		
		return convertView;
	}

	private static class ViewHolder {
		public CustomTextView param;
		public CustomTextView search;
	}
}
