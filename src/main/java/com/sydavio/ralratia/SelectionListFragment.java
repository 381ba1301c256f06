/*
 * Lists the jobs stored in the local selection table with a count label. It offers delete-all
 * through SelectionDeleteDialog and send-by-email through SelectionSendDialog. Both dialogs call
 * back clearSelection, which empties the table, resets the activity's selection count and empties
 * the shown list in place. Tapping a row opens a job slider over the same list, starting at that
 * position.
 */
package com.sydavio.ralratia;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavio.dao.JobSelectionDao;
import com.sydavio.model.Job;
import com.sydavio.ui.JobSelectionAdapter;
import com.ralratia.www.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Iterator;
import java.util.List;

public class SelectionListFragment extends ListFragment {

	private JobSelectionDao dao;
	private MainActivity activity;
	private TextView count;
	private ImageButton actionDel;
	private ImageButton actionShare;
	/**
	 * This one list object is given to the adapter, the send dialog and the slider.
	 */
	private List<Job> listJob;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {
	    View rootView = inflater.inflate(R.layout.fragment_selection_list, container, false);
	    dao = ((SydavioApplication) getActivity().getApplication()).getDaoSession().getJobSelectionDao();
	    activity = (MainActivity) getActivity();
	    activity.updateToolbar("selection");
	    count = (TextView) rootView.findViewById(R.id.selection_count);
	    
	    actionDel = (ImageButton) rootView.findViewById(R.id.action_del);
	    actionDel.setOnClickListener(new TrashListener());
	    
	    actionShare = (ImageButton) rootView.findViewById(R.id.action_share);
	    actionShare.setOnClickListener(new SendListener());
	    return rootView;
    }
	
	@Override
	public void onViewCreated(View view, Bundle inState){
	    loadSelection();
	}
	
	@Override
	public void onPause() {
	   super.onPause();
	}
	
	public void openClearDialog() {
		SelectionDeleteDialog selectionDeleteDialog = new SelectionDeleteDialog();
		selectionDeleteDialog.setCaller(this);
		selectionDeleteDialog.show(getFragmentManager(), "Selection");
	}
	
	public void openSendDialog() {
		SelectionSendDialog selectionSendDialog = new SelectionSendDialog();
		selectionSendDialog.setCaller(this);
		selectionSendDialog.setListJob(listJob);
		selectionSendDialog.show(getFragmentManager(), "Selection");
	}
	
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        JobSliderFragment jobSliderFragment = new JobSliderFragment();
        jobSliderFragment.setList(listJob);
        jobSliderFragment.setPosition(position);
        activity.historyPushFragment(jobSliderFragment, MainActivity.ANIMATE_RIGHT, true);
    }
    
	private void loadSelection() {
		QueryBuilder<Job> qbJob = dao.queryBuilder();
		// Every row of the selection table is loaded, with no filter or ordering.
		listJob = qbJob.list();
		getListView().setAdapter(new JobSelectionAdapter(getActivity(), listJob));
		
		// Only the loaded objects are flagged; nothing is written back through the dao.
		for (Job job : listJob) {
			job.setRead(true);
			job.setSelected(true);
		}
		
		// The size both picks the plural form and fills its placeholder.
		count.setText(getResources().getQuantityString(R.plurals.selection_count, listJob.size(), listJob.size()));
		// The buttons are only ever disabled in this class. Nothing here enables them again.
		if(listJob.size() == 0) {
			actionDel.setEnabled(false);
			actionShare.setEnabled(false);
		}
	}
	
	public void clearSelection() {
		// Every row of the selection table is removed.
		dao.deleteAll();
		activity.updateSelectionCount(0);
		
		// The list is emptied through its iterator rather than replaced, so the object already
		// handed to the adapter and the dialogs becomes empty too.
		Iterator<Job> it = listJob.iterator();
		while(it.hasNext() ) {
		      it.next();
		      it.remove();
		}
		((JobSelectionAdapter) getListView().getAdapter()).notifyDataSetChanged();
		
		count.setText(getResources().getQuantityString(R.plurals.selection_count, 0, 0));
		actionDel.setEnabled(false);
		actionShare.setEnabled(false);
	}
	
	class SendListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			openSendDialog();
		}
	}
	
	class TrashListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			openClearDialog();
		}
	}
	
}
