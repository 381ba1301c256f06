package com.sydavio.ralratia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ralratia.www.R;
import com.sydavio.utils.Utilities;

public class AboutFragment extends Fragment {

    private WebView browser;

    private MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {

        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        activity = (MainActivity) getActivity();
        activity.updateToolbar("about");
        browser = (WebView) rootView.findViewById(R.id.about_browser);
        // The page is fetched over plain http, while the other endpoints in this code use https.
        browser.loadUrl("http://api.example/m/app/about/content.php?ns=2");
        browser.setWebViewClient(new BrowserClient());
        browser.getSettings().setSupportZoom(true);
        browser.getSettings().setBuiltInZoomControls(true);
        return rootView;
    }

    @Override
    public void onPause() {
        // Stops a pending load so that its callbacks do not keep coming while the fragment is
        // paused.
        browser.stopLoading();
        super.onPause();
    }

    private class BrowserClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Both checks are needed: the page can finish after the view is destroyed, or the
            // loader may be missing from the layout.
            if (getView() != null && getView().findViewById(R.id.about_loader) != null)
                getView().findViewById(R.id.about_loader).setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error can come after the user has left this screen
            if (getView() == null) {
                return;
            }
            getView().findViewById(R.id.about_loader).setVisibility(View.GONE);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View errorView = inflater.inflate(R.layout.inc_error_view, null);
            // The error view goes into the activity's content_frag container, which removes every
            // view in that container, not just this fragment's.
            RelativeLayout parent = (RelativeLayout) getActivity().findViewById(R.id.content_frag);
            parent.removeAllViews();
            parent.addView(errorView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.contains("http://") || url.contains("https://")) {
                BrowserDialog webviewDialog = new BrowserDialog();
                webviewDialog.setUrl(url);
                webviewDialog.show(getFragmentManager(), "About");
            } else if (url.contains("ralratia://")) {
                Utilities.linkOpener(activity, url);
            }
            // Otherwise let the OS handle other urls with a VIEW intent.
            else {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
            // Return true to say you have handled the link.
            return true;

        }
    }
}
