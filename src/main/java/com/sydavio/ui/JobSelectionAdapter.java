package com.sydavio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.sydavio.model.Job;
import com.sydavio.view.CustomTextView;
import com.ralratia.www.R;

import java.util.List;

/**
 * Lists the selected Job items with title and reference in the job cell. The adapter keeps the
 * caller's list object, so emptying that list and calling notifyDataSetChanged clears the view.
 */
public class JobSelectionAdapter extends ArrayAdapter<Job> {

	private final LayoutInflater inflater;

	public JobSelectionAdapter(Context c, List<Job> listJob) {
		super(c, 0, listJob);
		
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.cell_job, null);
			
			holder.title = (CustomTextView)convertView.findViewById(R.id.job_title);
			holder.ref = (CustomTextView)convertView.findViewById(R.id.job_ref);
			holder.selected = (ImageView)convertView.findViewById(R.id.job_selected);
			
			convertView.setTag(holder);
		} else holder = (ViewHolder)convertView.getTag();
		
		
		Job job = this.getItem(position);
		
		// Read state drives setSelected on the text views, so the layout can style read jobs
		// differently.
		holder.title.setSelected(job.isRead());
		holder.ref.setSelected(job.isRead());
		
		holder.title.setText(job.getTitle());
		holder.ref.setText(job.getRef());
		// The selection mark is set visible or invisible on every bind so a recycled cell never
		// shows a stale mark.
		if (job.isSelected()) holder.selected.setVisibility(View.VISIBLE);
		else holder.selected.setVisibility(View.INVISIBLE);
		
		
		return convertView;
	}

	private static class ViewHolder {
		public CustomTextView title;
		public CustomTextView ref;
		public ImageView selected;
	}
}
