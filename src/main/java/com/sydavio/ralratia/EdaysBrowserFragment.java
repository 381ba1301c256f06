/*
 * Hosts a BrowserEday view for the event pages and answers its callbacks. setPath, setService and
 * setInfo must be called before the view is created, since onCreateView joins them into the first
 * address and passes the event id from the application. reloadService later asks the same browser
 * to open the service again. Share requests open a share dialog, and calendar requests open the
 * system calendar editor with the event filled in.
 */
package com.sydavio.ralratia;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydavio.model.ShareContent;
import com.sydavio.view.BrowserEday;
import com.ralratia.www.R;

public class EdaysBrowserFragment extends Fragment implements
		BrowserEday.BrowserEdayObserver {

	private MainActivity activity;
	private BrowserEday browser;

	private String path;
	private String service;
	private String info;

	public EdaysBrowserFragment() {
	}

	@Override
	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setService(String service) {
		this.service = service;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_edays_browser,
				container, false);

		activity = (MainActivity) getActivity();
		activity.updateToolbar("eday");

		browser = (BrowserEday) rootView.findViewById(R.id.edays_browser);
		browser.setPath(this.path);
		browser.setEvent(((SydavioApplication) activity.getApplication())
				.getEdaysEvent());
		browser.setObserver(this);
		  
		System.err.println("onCreateView" + path + service + "/" + info);
		// For example, path "base/", service "agenda" and info "3" load "base/agenda/3". A null
		// info here becomes the text "null", whereas reloadService replaces null with an empty
		// string.
		browser.loadUrl(path + service + "/" + info);

		return rootView;
	}

	public void reloadService() {
		if (browser != null) {

			if (info == null) {
				info = "";
			}

			browser.openService(service, info);
		}
	}
	
	@Override
	public void onEdayShareContent(String content) {
		ShareContent shareContent = new ShareContent();
		// The shared text goes into both content and body, with an empty title.
		shareContent.setTitle("");
		shareContent.setContent(content);
		shareContent.setBody(content);
		ShareDialogGrid shareDialogGrid = new ShareDialogGrid();
		shareDialogGrid.setContent(shareContent);
		shareDialogGrid.show(getFragmentManager(), "Share");
	}

	@Override
	public void onEdayCalendarOpen(String title, String description,
			long startTime, long endTime) {
		Intent calIntent = new Intent();
		calIntent.setType("vnd.android.cursor.item/event");
		// Times arrive in seconds and the calendar extras take milliseconds: 90 becomes 90000.
		calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime * 1000);
		calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime * 1000);
		calIntent.putExtra(CalendarContract.Events.TITLE, title);
		// Html.fromHtml turns a description holding HTML into plain text for the event.
		calIntent.putExtra(CalendarContract.Events.DESCRIPTION, Html.fromHtml(description).toString());
		calIntent.setAction(Intent.ACTION_EDIT);
		startActivity(calIntent);
	}
}
