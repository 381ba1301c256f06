/*
 * Base for one detail page: it holds the item, its 1-based position and the total count, and
 * leaves binding and link opening to subclasses. LinkListener forwards a click to openLink.
 * ContentViewClient opens each link tapped in the content WebView in a BrowserDialog instead of
 * navigating that view.
 */
package com.sydavio.ralratia;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class ContentFragment<T> extends Fragment {

	protected T item;

	protected int pos;

	protected int total;

	public void setPos(int pos) {
		this.pos = pos;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	abstract void bindValue(View rootView);

	// Handle click on show link
	class LinkListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			openLink();
		}
	}

	public abstract void openLink();

	// Handle link in content
	class ContentViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			BrowserDialog webviewDialog = new BrowserDialog();
			webviewDialog.setUrl(url);
			webviewDialog.show(getFragmentManager(), "EDFbrowser");
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}
	}
}
