/*
 * A bottom-left share sheet that shows one button per target app found on the device and hands the
 * supplied ShareContent to the chosen target. When the view is created, each of the four package
 * constants is checked through PackageManager, and only installed targets get their button made
 * visible and wired to this fragment; the email button is always wired. A click is routed by view
 * id in onClick to a send method, which either starts FacebookActivity with the content serialized
 * into its extras or fires an ACTION_SEND text intent. setContent must be called before any click,
 * because most send paths read content without a null check.
 */
package com.sydavio.ralratia;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.sydavio.model.ShareContent;
import com.ralratia.www.R;

public class ShareDialog extends DialogFragment implements OnClickListener {
	/**
	 * Package names used both to detect installed apps and to pin the matching ACTION_SEND intent
	 * to that one app through setPackage.
	 */
	private final static String SHARE_TWITTER = "com.twitter.android";
	private final static String SHARE_FACEBOOK = "com.facebook.katana";
	private final static String SHARE_VIADEO = "com.viadeo.android";
	private final static String SHARE_LINKEDIN = "com.linkedin.android";

	/**
	 * Set from outside through setContent; sendFacebook tolerates null, but every other send path
	 * dereferences it.
	 */
	private ShareContent content;

	public void setContent(ShareContent content) {
		this.content = content;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// Runs before the fragment's view is attached, which Android requires for
		// requestWindowFeature to take effect.
		configureDialogUI(dialog);

		dialog.show();
		return dialog;
	}

	public void configureDialogUI(Dialog dialog) {
		// Removes the title bar so the dialog shows only the inflated button layout.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Change the value of gravity in LayoutParams !
		dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.LEFT;

		// A transparent window background leaves only the layout's own drawing visible, with no
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because DialogFragment adds the returned view to the dialog
		// itself.
		View rootView = inflater.inflate(R.layout.dialog_share, container, false);

		ImageButton shareFacebook = (ImageButton) rootView.findViewById(R.id.action_share_facebook);
		ImageButton shareTwitter = (ImageButton) rootView.findViewById(R.id.action_share_twitter);
		ImageButton shareViadeo = (ImageButton) rootView.findViewById(R.id.action_share_viadeo);
		ImageButton shareLinkedin = (ImageButton) rootView.findViewById(R.id.action_share_linkedin);
		ImageButton shareEmail = (ImageButton) rootView.findViewById(R.id.action_share_email);

		// Buttons of targets that are not installed keep whatever visibility the layout gives them
		// and get no listener, so tapping them does nothing.
		if (AppIsInstalled(SHARE_FACEBOOK)) {
			shareFacebook.setVisibility(View.VISIBLE);
			shareFacebook.setOnClickListener(this);
		}
		if (AppIsInstalled(SHARE_TWITTER)) {
			shareTwitter.setVisibility(View.VISIBLE);
			shareTwitter.setOnClickListener(this);
		}
		if (AppIsInstalled(SHARE_VIADEO)) {
			shareViadeo.setVisibility(View.VISIBLE);
			shareViadeo.setOnClickListener(this);
		}
		if (AppIsInstalled(SHARE_LINKEDIN)) {
			shareLinkedin.setVisibility(View.VISIBLE);
			shareLinkedin.setOnClickListener(this);
		}
		// Email needs no installed-app check; its chooser lists whatever can handle the intent.
		shareEmail.setOnClickListener(this);

		return rootView;

	}

	/**
	 * Returns true only if getApplicationInfo finds the package; NameNotFoundException means it is
	 * absent. Needs the fragment attached, since it goes through getActivity.
	 */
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

	@Override
	public void onClick(View view) {
		// Cases match the five button ids wired in onCreateView; the default builds a plain
		// chooser with the title as subject and the content as text.
		switch (view.getId()) {
		case R.id.action_share_facebook:
			sendFacebook();
			break;
		case R.id.action_share_twitter:
			sendTwitter();
			break;
		case R.id.action_share_viadeo:
			sendViadeo();
			break;
		case R.id.action_share_linkedin:
			sendLinkedin();
			break;
		case R.id.action_share_email:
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

	public void sendFacebook() {
		Intent showFacebook = new Intent(getActivity(), FacebookActivity.class);
		Bundle bundle = new Bundle();
		// With no content, FacebookActivity still starts, but its bundle has no "content" entry.
		if (content != null)
			bundle.putSerializable("content", content);
		showFacebook.putExtras(bundle);
		getActivity().startActivity(showFacebook);
	}

	public void sendTwitter() {
		Intent intentPartage = new Intent(Intent.ACTION_SEND);
		intentPartage.setType("text/plain");
		// Unlike the chooser paths, this intent is addressed straight to one package, so no app
		// picker appears.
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
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content.getBody());
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "" });
		startActivity(Intent.createChooser(emailIntent, "Envoyer via..."));
	}

	/**
	 * Prefixes a hashtag built from the title with its spaces removed, then appends the text and
	 * the URL. Example: title "New job", content "Apply now", URL U gives "[#New job" → "[#Newjob]
	 * Apply now / U"; with an empty title the result is "Apply now / U".
	 */
	private String generateContentTwitter() {
		StringBuilder body = new StringBuilder();

		if (content.getTitle().length() > 0) {
			body.append("[#");
			body.append(content.getTitle().replace(" ", ""));
			body.append("] ");
		}
		body.append(content.getContent());
		body.append(" / ");
		body.append(content.getUrl());

		return body.toString();
	}

	/**
	 * Like the hashtag form but keeps the title as written. Example: title "New job" gives "[New
	 * job] Apply now / U".
	 */
	private String generateContentRS() {
		StringBuilder body = new StringBuilder();

		if (content.getTitle().length() > 0) {
			body.append("[");
			body.append(content.getTitle());
			body.append("] ");
		}
		body.append(content.getContent());
		body.append(" / ");
		body.append(content.getUrl());

		return body.toString();
	}

}
