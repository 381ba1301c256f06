package com.sydavio.ralratia;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class FollowFragment extends Fragment {

    private MainActivity activity;

    private WebView browser;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {

        View rootView = inflater.inflate(R.layout.fragment_follow, container, false);


        activity = (MainActivity) getActivity();

        activity.updateToolbar("follow");

        browser = (WebView) rootView.findViewById(R.id.follow_browser);


        browser.loadUrl("http://aggregator.example/m/jobs/follow/content.php?ns=2");

        browser.setWebViewClient(new BrowserClient());
        browser.getSettings().setSupportZoom(true);
        browser.getSettings().setBuiltInZoomControls(true);

        return rootView;
    }

    private class BrowserClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if(url.contains("play.google.com")){
                try {
                    // The package name is read from the id query parameter, so a store link with
                    // id=com.example.app yields com.example.app.
                    List<NameValuePair> params = URLEncodedUtils.parse(new URI(url), "UTF-8");
                    for (NameValuePair param : params) {
                        if(param.getName().equals("id")){
                            String app = param.getValue();

                            if(isAppInstalled(app)){

                                PackageManager manager = activity.getPackageManager();
                                try {

                                    Intent i = manager.getLaunchIntentForPackage(app);
                                    // A package without a launcher activity gives null; throwing
                                    // sends control to the catch, so the store page opens instead.
                                    if (i == null) {
                                        throw new PackageManager.NameNotFoundException();
                                    }
                                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                                    startActivity(i);
                                    // Returning here skips the store intent below.
                                    return true;

                                } catch (PackageManager.NameNotFoundException e) {
                                    // No launcher: the store page opens below.
                                }
                            }
                        }
                    }
                } catch (URISyntaxException e) {
                    // An unparsable URL still falls through to the store intent below.
                    e.printStackTrace();
                }

                // Reached when the link has no id, the app is not installed, or it has no
                // launcher.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);

            }else if(url.contains("ralratia://")){
                Utilities.linkOpener(activity, url);
            }else{
                BrowserDialog webviewDialog = new BrowserDialog();
                webviewDialog.setUrl(url);
                webviewDialog.show(getFragmentManager(),"Follow");
            }


            // Every link is handled above, so the WebView never loads it itself.
            return true;
        }



        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error can come after the user has left this screen
            if (getView() == null) {
                return;
            }


            // Hides the loader, then swaps everything in the activity's content_frag frame for the
            // error layout.
            getView().findViewById(R.id.follow_loader).setVisibility(View.GONE);

            View errorView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.inc_error_view, null);

            RelativeLayout frame = (RelativeLayout) getActivity().findViewById(R.id.content_frag);
            frame.removeAllViews();
            frame.addView(errorView);

        }

        @Override
        public void onLoadResource(WebView view, String url) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // The loader is looked up only while the fragment still has a view, since the page can
            // finish after the view is gone.
            if(getView() != null && getView().findViewById(R.id.follow_loader) != null){
                getView().findViewById(R.id.follow_loader).setVisibility(View.GONE);
            }

        }
    }

    public boolean isAppInstalled(String packageName) {
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, which is
            // mapped to false.
            getActivity().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Stops any page load still in progress when the fragment pauses.
        browser.stopLoading();
    }

}
