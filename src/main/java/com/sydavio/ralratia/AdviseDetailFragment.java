/*
 * Shows one advice item from a paged set: its position and total, title, category, an HTML
 * description and an optional link. The description is placed in a fixed HTML template and loaded
 * into a WebView; a missing description or link hides its view. openLink goes through the app's
 * link opener, and the share button builds a ShareContent from the title and category and shows it
 * in a ShareDialogGrid.
 */
package com.sydavio.ralratia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sydavio.model.Advise;
import com.sydavio.model.ShareContent;
import com.sydavio.utils.Utilities;
import com.ralratia.www.R;
import com.sydavio.utils.Const;

public class AdviseDetailFragment extends ContentFragment<Advise> {

    public void setAdvise(Advise item) {
        // Must be called before the view is created, since bindValue reads item without a null
        // check.
        this.item = item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {
        View rootView = inflater.inflate(R.layout.fragment_advise_detail, container, false);
        ((TextView) rootView.findViewById(R.id.flag_position)).setText("  " + pos + " / " + total);
        rootView.findViewById(R.id.action_share).setOnClickListener(new ShareListener());
        bindValue(rootView);
        return rootView;
    }

    @Override
    public void bindValue(View view) {

        TextView title = (TextView) view.findViewById(R.id.advise_title);
        title.setText(item.getTitle());
        TextView category = (TextView) view.findViewById(R.id.advise_category);
        category.setText(item.getCategory());

        WebView desc = (WebView) view.findViewById(R.id.advise_desc);
        if (item.getDesc() != null) {
            // The description HTML is placed wherever #BODY# appears in the template, unescaped.
            String content = Const.HTML_CORPS_ADVISE
                    .replace("#BODY#", item.getDesc());
            desc.getSettings().setDefaultTextEncodingName("utf-8");
            // With a null base URL, relative links or images in the description have nothing to
            // resolve against.
            desc.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } else {
            desc.setVisibility(View.GONE);
        }

        TextView link = (TextView) view.findViewById(R.id.advise_link);
        if (item.getLink() != null) {
            link.setOnClickListener(new LinkListener());
        } else {
            // With no link, the link view is hidden rather than left without a listener.
            link.setVisibility(View.GONE);
        }

    }

    @Override
    public void openLink() {
        Utilities.linkOpener((MainActivity) getActivity(), item.getLink());
    }

    class ShareListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            StringBuilder content = new StringBuilder();
            content.append(item.getTitle());
            content.append(" / ");
            content.append(item.getCategory());
            String url = null;
            if (item.getLink() != null) {
                url = item.getLink();
            } else {
                // Shared items without a link fall back to this fixed site address.
                url = "http://www.careers.example/index.php";
            }

            ShareContent share = new ShareContent();
            // The title is fixed for every item; content and body both get the same "title /
            // category" text.
            share.setTitle("Conseils Carrières");
            share.setContent(content.toString());
            share.setBody(content.toString());
            share.setUrl(url);
            ShareDialogGrid dialog = new ShareDialogGrid();
            dialog.setContent(share);
            dialog.show(getFragmentManager(), "Share");
        }
    }

}
