/*
 * A centered grid of share icons that sends a ShareContent to one of several apps, built as an
 * adapter-driven counterpart of ShareDialog. onCreateView builds a list of ShareAdapterItem
 * entries, one per installed target package in a fixed order, followed by a mail entry that is
 * always present. ShareAdapter renders each entry as a square ImageView. Each entry's drawable id
 * is also used as the view id, and ShareListener switches on that id to call the matching send
 * method. Those send methods read the content field set through setContent, and skip the URL when
 * it is null.
 */
package com.sydavio.ralratia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.sydavio.model.ShareContent;
import com.ralratia.www.R;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogGrid extends DialogFragment {
	private final static String SHARE_TWITTER = "com.twitter.android";
	private final static String SHARE_FACEBOOK = "com.facebook.katana";
	private final static String SHARE_VIADEO = "com.viadeo.android";
	private final static String SHARE_LINKEDIN = "com.linkedin.android";

	private ShareContent content;

	public void setContent(ShareContent content) {
		this.content = content;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		configureDialogUI(dialog);

		dialog.show();
		return dialog;
	}

	public void configureDialogUI(Dialog dialog) {
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Change the value of gravity in LayoutParams !
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast requires the root element of dialog_share_grid to be a GridView.
		GridView rootView = (GridView) inflater.inflate(R.layout.dialog_share_grid, container, false);

		// Insertion order sets the grid order: the installed targets among the four apps, then
		// mail last.
		List<ShareAdapterItem> sharings = new ArrayList<ShareAdapterItem>();

		if (AppIsInstalled(SHARE_FACEBOOK)) {
			ShareAdapterItem facebook = new ShareAdapterItem();
			facebook.setId(R.drawable.action_share_facebook);
			facebook.setDrawable(R.drawable.action_share_facebook);
			sharings.add(facebook);
		}
		if (AppIsInstalled(SHARE_TWITTER)) {
			ShareAdapterItem twitter = new ShareAdapterItem();
			twitter.setId(R.drawable.action_share_twitter);
			twitter.setDrawable(R.drawable.action_share_twitter);
			sharings.add(twitter);
		}
		if (AppIsInstalled(SHARE_VIADEO)) {
			ShareAdapterItem viadeo = new ShareAdapterItem();
			viadeo.setId(R.drawable.action_share_viadeo);
			viadeo.setDrawable(R.drawable.action_share_viadeo);
			sharings.add(viadeo);
		}
		if (AppIsInstalled(SHARE_LINKEDIN)) {
			ShareAdapterItem linkedin = new ShareAdapterItem();
			linkedin.setId(R.drawable.action_share_linkedin);
			linkedin.setDrawable(R.drawable.action_share_linkedin);
			sharings.add(linkedin);
		}

		ShareAdapterItem mail = new ShareAdapterItem();
		mail.setId(R.drawable.action_share_mail);
		mail.setDrawable(R.drawable.action_share_mail);
		sharings.add(mail);

		// Passes 0 as the text view resource because getView builds its own ImageView and never
		// inflates one.
		rootView.setAdapter(new ShareAdapter(getActivity(), 0, sharings));

		return rootView;

	}

	public boolean AppIsInstalled(String packageName) {
		boolean app_installed = false;
		try {
			PackageManager pm = getActivity().getPackageManager();
			pm.getApplicationInfo(packageName, 0);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return app_installed;
	}

	public void sendFacebook() {
		Intent showFacebook = new Intent(getActivity(), FacebookActivity.class);
		Bundle bundle = new Bundle();
		if (content != null)
			bundle.putSerializable("content", content);
		showFacebook.putExtras(bundle);
		getActivity().startActivity(showFacebook);
	}

	public void sendTwitter() {
		Intent intentPartage = new Intent(Intent.ACTION_SEND);
		intentPartage.setType("text/plain");
		intentPartage.putExtra(Intent.EXTRA_TEXT, generateContentTwitter());
		intentPartage.setPackage(SHARE_TWITTER);
		startActivity(intentPartage);
	}

	public void sendViadeo() {
		Intent intentPartage = new Intent(Intent.ACTION_SEND);
		intentPartage.setType("text/plain");
		intentPartage.putExtra(Intent.EXTRA_TEXT, generateContentRS());
		intentPartage.setPackage(SHARE_VIADEO);
		startActivity(intentPartage);
	}

	public void sendLinkedin() {
		Intent intentPartage = new Intent(Intent.ACTION_SEND);
		intentPartage.setType("text/plain");
		intentPartage.putExtra(Intent.EXTRA_TEXT, generateContentRS());
		intentPartage.setPackage(SHARE_LINKEDIN);
		startActivity(intentPartage);
	}

	public void sendEmail() {

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, content.getTitle());

		// The body and URL are joined with an HTML line break, and Html.fromHtml turns the result
		// into styled text, so the br gives the line break and the raw newline counts as plain
		// whitespace.
		if (content.getUrl() != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					Html.fromHtml(content.getBody() + " <br />\n " + content.getUrl()));
		else
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(content.getBody()));

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "" });
		startActivity(Intent.createChooser(emailIntent, "Envoyer via..."));
	}

	private String generateContentTwitter() {
		StringBuilder body = new StringBuilder();

		if (content.getTitle().length() > 0) {
			body.append("[#");
			body.append(content.getTitle().replace(" ", ""));
			body.append("] ");
		}
		body.append(content.getContent());
		// A null URL drops the " / " separator too. Example: title "", content "Hi", URL null
		// gives just "Hi".
		if (content.getUrl() != null) {
			body.append(" / ");
			body.append(content.getUrl());
		}

		return body.toString();
	}

	private String generateContentRS() {
		StringBuilder body = new StringBuilder();

		if (content.getTitle().length() > 0) {
			body.append("[");
			body.append(content.getTitle());
			body.append("] ");
		}
		body.append(content.getContent());
		if (content.getUrl() != null) {
			body.append(" / ");
			body.append(content.getUrl());
		}

		return body.toString();
	}

	/**
	 * Inner class, so the ShareListener instances it creates can reach the fragment's send methods
	 * and content.
	 */
	private class ShareAdapter extends ArrayAdapter<ShareAdapterItem> {
		private final Context context;

		public ShareAdapter(Context context, int textViewResourceId, List<ShareAdapterItem> sharings) {
			super(context, textViewResourceId, sharings);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// A new view is built and its listener attached only when there is nothing to recycle;
			// a recycled view keeps its size, padding and listener.
			if (convertView == null) {
				imageView = new ImageView(context);
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(dpToPx(85), dpToPx(85));
				imageView.setLayoutParams(param);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// These padding values are raw pixels, unlike the 85dp size, which is converted.
				imageView.setPadding(8, 8, 8, 8);
				imageView.setClickable(true);
				imageView.setOnClickListener(new ShareListener());
			} else {
				imageView = (ImageView) convertView;
			}

			// The drawable id doubles as the view id so the listener can tell the targets apart
			imageView.setId(getItem(position).getId());
			// The id and image are reset on every call because a recycled view may have shown a
			// different entry before.
			imageView.setImageResource(getItem(position).getDrawable());

			return imageView;
		}

		/**
		 * Scales by the system display density and truncates. Example: density 1.5 gives 85 × 1.5
		 * = 127.5, so 127 px.
		 */
		public int dpToPx(int dp) {
			return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
		}
	}

	/**
	 * Holds one grid entry; onCreateView always sets id and drawable to the same drawable
	 * resource.
	 */
	private class ShareAdapterItem {
		private int id;
		private int drawable;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getDrawable() {
			return drawable;
		}

		public void setDrawable(int drawable) {
			this.drawable = drawable;
		}

	}

	private class ShareListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			// The ids are the drawable resources assigned in getView, so a new target needs its
			// drawable both here and in onCreateView. The default case sends title and content
			// through a generic chooser.
			switch (view.getId()) {
			case R.drawable.action_share_facebook:
				sendFacebook();
				break;
			case R.drawable.action_share_twitter:
				sendTwitter();
				break;
			case R.drawable.action_share_viadeo:
				sendViadeo();
				break;
			case R.drawable.action_share_linkedin:
				sendLinkedin();
				break;
			case R.drawable.action_share_mail:
				sendEmail();
				break;
			default:
				Intent intentPartage = new Intent(Intent.ACTION_SEND);
				intentPartage.setType("text/plain");
				intentPartage.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
				intentPartage.putExtra(Intent.EXTRA_TEXT, content.getContent());

				startActivity(Intent.createChooser(intentPartage, "Partager via"));
				break;
			}
		}

	}

}
