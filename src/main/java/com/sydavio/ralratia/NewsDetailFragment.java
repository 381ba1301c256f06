/*
 * Shows one news item as a page of the news pager. onCreateView inflates the layout, writes the
 * "pos / total" counter, wires the share button and then calls bindValue, which fills the title,
 * date, HTML body, link and logo from the item given to setNews. The item, pos and total fields
 * come from ContentFragment and must be set before the view is created, because onCreateView reads
 * them straight away. The share button builds a ShareContent from the same item and shows it in a
 * ShareDialogGrid.
 */
package com.sydavio.ralratia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydavio.model.News;
import com.sydavio.model.ShareContent;
import com.sydavio.utils.Utilities;
import com.android.volley.toolbox.ImageLoader;
import com.ralratia.www.R;
import com.sydavio.utils.Const;

public class NewsDetailFragment extends ContentFragment<News> {

    public void setNews(News value) {
        item = value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_detail, container, false);
        ((TextView) view.findViewById(R.id.flag_position)).setText("  " + pos +" / " + total);
        view.findViewById(R.id.action_share).setOnClickListener(new ShareListener());
        bindValue(view);

        return view;
    }

    @Override
    public void bindValue(View view) {

        TextView title = (TextView) view.findViewById(R.id.news_title);
        title.setText(item.getTitle());

        TextView date = (TextView) view.findViewById(R.id.news_date);
        date.setText(item.getDate());

        WebView desc = (WebView) view.findViewById(R.id.news_desc);
        if (item.getDesc() != null) {
            // The description goes into the HTML template at the #BODY# marker; replace swaps
            // every occurrence, so a template with two markers would show the text twice.
            String body = Const.HTML_CORPS_NEWS;
            body = body.replace("#BODY#", item.getDesc());
            desc.getSettings().setDefaultTextEncodingName("utf-8");
            // The page is loaded with no base URL and UTF-8 as its encoding; ContentViewClient is
            // attached right after the load call.
            desc.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
            desc.setWebViewClient(new ContentViewClient());
        } else {
            // Without a description the WebView is removed from the layout rather than left blank.
            desc.setVisibility(View.GONE);
        }
        TextView link = (TextView) view.findViewById(R.id.news_link);
        // The link label is hidden rather than left inert when the item has no link.
        if (item.getLink() != null) {
            link.setOnClickListener(new LinkListener());
        } else {
            link.setVisibility(View.GONE);
        }
        ImageView logo = (ImageView) view.findViewById(R.id.news_logo);
        ImageLoader imageLoader = ((SydavioApplication) getActivity().getApplication()).getImageLoader();
        // The logo URL is built from the item id alone; the same placeholder is shown while
        // loading and when the load fails.
        String urlLogo = "http://feeds.example/m/app/image/news.php?ns=2&id=" + item.getId();
        imageLoader.get(urlLogo, ImageLoader.getImageListener(logo, R.drawable.placeholder_news_detail, R.drawable.placeholder_news_detail));
    }

    @Override
    public void openLink() {
        Utilities.linkOpener((MainActivity) getActivity(), item.getLink());
    }

    class ShareListener implements View.OnClickListener {
        public void onClick(View caller) {
            StringBuilder msg = new StringBuilder();
            msg.append(item.getTitle());
            String url;
            // Items without their own link are shared with a fixed site URL instead.
            if (item.getLink() != null) {
                url = item.getLink();
            } else {
                url = "http://www.jobs.example/index.php";
            }

            ShareContent shareContent = new ShareContent();
            shareContent.setTitle("Actu recrutement");
            // The title is used both as the share content and as the body.
            shareContent.setContent(msg.toString());
            shareContent.setBody(msg.toString());
            shareContent.setUrl(url);

            ShareDialogGrid dialogFragment = new ShareDialogGrid();
            dialogFragment.setContent(shareContent);
            dialogFragment.show(getFragmentManager(), "Share");
        }
    }
}
