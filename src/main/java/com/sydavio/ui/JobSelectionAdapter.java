/*
 * Adds no behaviour: it passes the context and the list straight to JobAdapter, so rows render and
 * update exactly as they do there.
 */
package com.sydavio.ui;

import android.content.Context;

import com.sydavio.model.Job;

import java.util.List;

/**
 * Lists the selected Job items in the job cell, as JobAdapter does. The adapter keeps the
 * caller's list object, so emptying that list and calling notifyDataSetChanged clears the view.
 */
public class JobSelectionAdapter extends JobAdapter {

	public JobSelectionAdapter(Context c, List<Job> listJob) {
		super(c, listJob);
	}
}
