/*
 * Shows a URL in a WebView inside a dialog with close and back buttons. setUrl must be called
 * before the dialog is shown, since onCreateView loads the stored url at once. BrowserClient keeps
 * followed links in the same WebView and hides the loader when a page finishes. It also swaps the
 * content for an error layout when loading fails. DownloaderClient hands download links to the
 * system DownloadManager and closes the dialog.
 */
package com.sydavio.ralratia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ralratia.www.R;

@SuppressLint("SetJavaScriptEnabled")
public class BrowserDialog extends DialogFragment implements View.OnClickListener {

	private String url;
	private WebView webview;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		// The title feature has to be requested before content is set on the dialog, which happens
		// later when the fragment attaches its view.
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		WindowManager.LayoutParams params = dlg.getWindow().getAttributes();

		params.gravity = Gravity.CENTER;
		params.horizontalMargin = params.verticalMargin = 0;
		dlg.show();

		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.dialog_webview, container,
				false);

		ImageButton closeButton = (ImageButton) rootView
				.findViewById(R.id.action_close);
		closeButton.setOnClickListener(this);

		ImageButton backButton = (ImageButton) rootView
				.findViewById(R.id.action_back);
		backButton.setOnClickListener(this);

		webview = (WebView) rootView.findViewById(R.id.dlg_webview);

		WebSettings settings = webview.getSettings();
		// JavaScript and DOM storage serve pages that need scripts. Wide viewport with overview
		// mode fits wide pages to the dialog, and the zoom settings let the user enlarge them.
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDomStorageEnabled(true);

		webview.setWebViewClient(new BrowserClient());
		webview.setDownloadListener(new DownloaderClient());
		webview.loadUrl(url);

		return rootView;
	}

	@Override
	public void onClick(View sender) {
		// Close always dismisses. Any other sender, here the back button, steps back in the
		// WebView history and dismisses once there is no earlier page.
		if (sender.getId() == R.id.action_close) {
			this.dismiss();
		} else if (webview.canGoBack()) {
			webview.goBack();
		} else {
			this.dismiss();
		}
	}

	private class BrowserClient extends WebViewClient {
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// As in onPageFinished, the error can come after the dialog is dismissed
			if (getView() == null) {
				return;
			}
			
			getView().findViewById(R.id.dlg_webview_loader).setVisibility(
					View.GONE);
			
			//show error view
			LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so layout parameters declared on the error layout's
			// root are not applied when it is added.
			View errorView = layoutInflater.inflate(R.layout.inc_error_view, null);
			
			//Replace by Error View
			RelativeLayout parentView = (RelativeLayout)getView().findViewById(R.id.content_frag);
			// Every existing child of content_frag is removed first, so the error view replaces
			// them instead of overlaying them.
			parentView.removeAllViews();
			parentView.addView(errorView);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Default handling cancels the load on certificate errors
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onLoadResource(WebView view, String url) {

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The link is loaded in this same WebView, and returning true tells the WebView the
			// load is already handled.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (getView() != null) {
				// Both checks are needed because the page can finish after the dialog's view is
				// gone, and the loader lookup can return null.
				if (getView().findViewById(R.id.dlg_webview_loader) != null) {
					getView().findViewById(R.id.dlg_webview_loader)
							.setVisibility(View.GONE);
				}
			}
		}
	}

	private class DownloaderClient implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			DownloadManager manager = (DownloadManager) getActivity()
					.getSystemService(Context.DOWNLOAD_SERVICE);

			Uri source = Uri.parse(url);

			DownloadManager.Request request = new DownloadManager.Request(source);
			// The download appears in the system Downloads list with a fixed title and
			// description. The dialog then hides its loader and closes, since the link gave a file
			// instead of a page.
			request.setVisibleInDownloadsUi(true);
			request.setTitle("Recruit App");
			request.setDescription("Fichier téléchargé via Recruit App");
			manager.enqueue(request);

			if (getView() != null) {
				if (getView().findViewById(R.id.dlg_webview_loader) != null) {
					getView().findViewById(R.id.dlg_webview_loader)
							.setVisibility(View.GONE);
				}
			}

			dismiss();
		}
	}
}
