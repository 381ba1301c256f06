/*
 * A confirmation dialog for clearing the saved job selection. Validate calls the caller's
 * clearSelection and then closes the dialog, while cancel only closes it. setCaller must be called
 * before the dialog is shown, because the validate click uses it. The window has no title, is
 * centered and has a transparent background, so the inflated layout alone provides the visible
 * frame.
 */
package com.sydavio.ralratia;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ralratia.www.R;

public class SelectionDeleteDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Set by SelectionListFragment.openClearDialog just before show.
	 */
	private SelectionListFragment caller;

	public SelectionListFragment getCaller() {
		return caller;
	}

	public void setCaller(SelectionListFragment caller) {
		this.caller = caller;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		configureDialogUI(dialog);
		dialog.show();
		return dialog;
	}
	
	public void configureDialogUI(Dialog dialog) {
		// This runs in onCreateDialog, before onCreateView's content is attached. That matters
		// because a window feature must be requested before content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_selection_delete, container, false);
		rootView.findViewById(R.id.action_validate).setOnClickListener(this);
		rootView.findViewById(R.id.action_cancel).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_cancel:
				this.dismiss();
				break;
			case R.id.action_validate:
				// The selection is cleared first, so the list behind the dialog is already empty
				// when it closes.
				caller.clearSelection();
				this.dismiss();
				break;
		}
	}
	
}
