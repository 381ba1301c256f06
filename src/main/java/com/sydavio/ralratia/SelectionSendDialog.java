/*
 * A dialog that emails the job selection. It prefills the address from shared preferences and
 * validates it, then swaps the form for a spinner and sends the job ids in a request URL. On
 * success it clears the caller's selection. Either way it shows a message and closes itself after
 * two seconds. setCaller and setListJob must be called before showing, and the request is tagged
 * with the dialog so that dismissing it cancels the request.
 */
package com.sydavio.ralratia;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydavio.model.Job;
import com.sydavio.request.NetworkRequestSelectionSend;
import com.sydavio.utils.Utilities;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralratia.www.R;
import com.sydavio.utils.Const;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SelectionSendDialog extends DialogFragment implements View.OnClickListener {

	private SelectionListFragment caller;
	/**
	 * This is the caller's own list object, so clearSelection on the caller empties it as well.
	 */
	private List<Job> listJob;
	private RequestQueue requestQueue;
	private EditText emailText;
	private LinearLayout mainLayout;
	private SharedPreferences settings;

	public SelectionListFragment getCaller() {
		return caller;
	}

	public void setCaller(SelectionListFragment caller) {
		this.caller = caller;
	}
	
	public List<Job> getListJob() {
		return listJob;
	}

	public void setListJob(List<Job> listJob) {
		this.listJob = listJob;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		configureDialogUI(dialog);
		dialog.show();
		// A DialogFragment runs onCreateDialog before onCreateView, so settings and the queue are
		// ready when onCreateView reads the stored email.
		settings = getActivity().getSharedPreferences(Const.PREF_NAME, Activity.MODE_PRIVATE);
		requestQueue = ((SydavioApplication) getActivity().getApplication()).getRequestQueue();
		return dialog;
	}

	public void configureDialogUI(Dialog dialog) {
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		requestQueue.cancelAll(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_selection_send, container, false);
		rootView.findViewById(R.id.action_validate).setOnClickListener(this);
		rootView.findViewById(R.id.action_cancel).setOnClickListener(this);
		rootView.findViewById(R.id.action_user_email_clear).setOnClickListener(this);
		mainLayout = (LinearLayout) rootView.findViewById(R.id.dialog);
		emailText = (EditText) rootView.findViewById(R.id.user_mail);
		
		// The saved address is only read here; this class never writes it.
		String email = settings.getString(Const.SETTING_EMAIL, null);
		if(email != null) {
			emailText.setText(email);
		}
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for every button, before the switch decides what the click does.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(emailText.getWindowToken(), 0);
		
		switch (v.getId()) {
			case R.id.action_user_email_clear:
				emailText.setText("");
				break;
			case R.id.action_cancel:
				this.dismiss();
				break;
			case R.id.action_validate:
				String email = emailText.getText().toString();
				if (!Utilities.isValidEmail(email)) {
					// An invalid address only marks the field with an error. The form stays and
					// nothing is sent.
					emailText.setError(getResources().getString(R.string.error_email));
				} else {
					displayProgressBar();
					sendSelection(email);
				}
				break;
		}
	}

	private void displayProgressBar() {
		// The form, including its buttons, is removed, so the send cannot be triggered twice.
		mainLayout.removeAllViews();
		ProgressBar progressBar = new ProgressBar(this.getView().getContext(), null, android.R.attr.progressBarStyleInverse);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(params);
		progressBar.setIndeterminate(true);
		mainLayout.addView(progressBar);
	}

	private void sendSelection(String email) {
		StringBuilder sb = new StringBuilder();
		sb.append("https://jobs.example/m/app/selection/send.php?ns=2");
		
		sb.append("&email=");
		try {
			sb.append(URLEncoder.encode(email, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}

		for (Job job : listJob) {
			sb.append("&job[]=").append(job.getId());
		}
				
		NetworkRequestSelectionSend request = new NetworkRequestSelectionSend(sb.toString(), new SendSuccessListener(), new SendErrorListener());
		request.setTag(this);
		requestQueue.add(request);
	}

	private void displayMessage(Boolean success) {
		mainLayout.removeAllViews();
		TextView textView = new TextView(this.getView().getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(params);
		// The values are in pixels, because setPadding takes pixel units.
		textView.setPadding(30, 30, 30, 30);
		textView.setGravity(Gravity.CENTER);
		if (success) {
			textView.setTextAppearance(this.getView().getContext(), R.style.dialog_content_succes);
			textView.setText(R.string.dialog_selection_send_succes);
		} else {
			textView.setTextAppearance(this.getView().getContext(), R.style.dialog_content_error);
			textView.setText(R.string.dialog_selection_send_error);
		}
		
		// Close the dialog automatically after two seconds, on the main thread, unless it is gone by then
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (isAdded()) {
					// Allowing state loss lets the dismissal go through even if the activity has
					// saved its state during the delay.
					dismissAllowingStateLoss();
				}
			}
		}, 2000);
		mainLayout.addView(textView);
	}
	
	class SendSuccessListener implements Response.Listener<String> {
		
		public void onResponse(String response) {
			// The caller is cleared before the message is shown, so the list under the dialog is
			// already empty when the dialog closes.
			caller.clearSelection();
			displayMessage(true);
		}
	}
	
	class SendErrorListener implements Response.ErrorListener {
		
		public void onErrorResponse(VolleyError error) {
			// On failure the stored selection is left untouched and only the error message is
			// shown.
			displayMessage(false);
		}
	}

}
