/*
 * Shows one event in detail. onCreateView inflates the layout, writes the position counter, wires
 * the calendar and share buttons, then calls bindValue to fill in the title, place, date text,
 * HTML description and link. bindValue stores the formatted date text in periode, and
 * ShareListener later reuses it, so sharing depends on bindValue having run first. The calendar
 * button builds an edit intent from the event's timestamps, and the link view gets a LinkListener
 * only when the event has a link.
 */
package com.sydavio.ralratia;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sydavio.model.Event;
import com.sydavio.model.ShareContent;
import com.sydavio.utils.Utilities;
import com.ralratia.www.R;
import com.sydavio.utils.Const;

public class EventDetailFragment extends ContentFragment<Event> {

    /**
     * Formatted date text written by bindValue and read again by ShareListener when building the
     * shared text.
     */
    private String periode;

    /**
     * Sets the inherited item that bindValue and the listeners read, so it must be called before
     * the view is created, as EventSliderFragment's adapter does.
     */
    public void setEvent(Event item) {
        this.item = item;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle inState) {

        View rootView = inflater.inflate(R.layout.fragment_event_detail,
                container, false);

        TextView flag_position = (TextView) rootView.findViewById(R.id.flag_position);
        // pos is one-based and total is the list size, so the third of ten events shows "  3 /
        // 10", with two leading spaces.
        flag_position.setText("  "+pos+" / "+total);

        rootView.findViewById(R.id.action_calendar).setOnClickListener(new CalendarListener());

        rootView.findViewById(R.id.action_share).setOnClickListener(new ShareListener());

        bindValue(rootView);

        return rootView;
    }

    @Override
    public void bindValue(View view) {

        TextView title = (TextView) view.findViewById(R.id.event_title);
        title.setText(item.getTitle());

        TextView localisation = (TextView) view.findViewById(R.id.event_localisation);
        localisation.setText(item.getLocalisation());


        TextView date = (TextView) view.findViewById(R.id.event_date);

        // With an end date the event_periode resource is formatted with both start and end;
        // without one, the event_date resource gets only the start.
        if(item.getEnd() != null){
            periode = view.getResources().getString(R.string.event_periode,item.getStart(),item.getEnd());
        }else{
            periode = view.getResources().getString(R.string.event_date,item.getStart());
        }
        date.setText(periode);


        WebView desc = (WebView) view.findViewById(R.id.event_desc);
        if(item.getDesc() != null){

            // The description replaces the #BODY# marker of a fixed HTML wrapper; a null
            // description hides the web view instead.
            String html_content = Const.HTML_CORPS_EVENT.replace("#BODY#", item.getDesc());
            desc.getSettings().setDefaultTextEncodingName("utf-8");
            // The page is declared utf-8 both in the settings and in the load call, and it has no
            // base URL or history URL.
            desc.loadDataWithBaseURL(null, html_content, "text/html", "utf-8", null);


        }else{
            desc.setVisibility(View.GONE);
        }

        TextView link = (TextView) view.findViewById(R.id.event_link);

        // Without a link the view is hidden, so the click path to openLink exists only when
        // getLink() is non-null.
        if(item.getLink() != null){
            link.setOnClickListener(new LinkListener());
        }else{
            link.setVisibility(View.GONE);
        }

    }

    @Override
    public void openLink(){
        Utilities.linkOpener((MainActivity) getActivity(),item.getLink());
    }

    /**
     * Builds an ACTION_EDIT intent with the calendar-event MIME type, so a calendar app can open a
     * prefilled event form.
     */
    private Intent prepareIntentCalendar(){
        Intent intent = new Intent();
        intent.setType("vnd.android.cursor.item/event");
        // The timestamps are multiplied by 1000 because the calendar extras are in milliseconds,
        // so 1,700 becomes 1,700,000.
        intent.putExtra("beginTime", item.getStartTS().longValue()*1000L);
        if(item.getEndTS() != null){
            intent.putExtra("endTime", item.getEndTS().longValue()*1000L);
        }else{
            // Without an end timestamp, the event starts and ends at the same instant and is
            // flagged as all-day.
            intent.putExtra("endTime", item.getStartTS().longValue()*1000L);
            intent.putExtra("allDay", true);
        }

        intent.putExtra("title", item.getTitle());
        // Html.fromHtml turns the description into plain text for the calendar; a null description
        // becomes an empty string.
        intent.putExtra("description", item.getDesc() != null ? Html.fromHtml(item.getDesc()).toString() : "");
        intent.putExtra("eventLocation", item.getLocalisation());
        intent.setAction(Intent.ACTION_EDIT);
        return intent;
    }


    class CalendarListener implements View.OnClickListener{
        public void onClick(View view){
            startActivity(prepareIntentCalendar());

        }
    }

    class ShareListener implements View.OnClickListener{
        public void onClick(View view){


            // Shared text is "title / periode / place", using the periode left by the last
            // bindValue call.
            StringBuilder content = new StringBuilder();
            content.append(item.getTitle());
            content.append(" / ");
            content.append(periode);
            content.append(" / ");
            content.append(item.getLocalisation());

            String url;
            // Events without a link share a fixed fallback page address instead.
            if(item.getLink() != null){
                url =item.getLink();
            }else{
                url = "http://www.careers-portal.example/index.php";
            }

            ShareContent share = new ShareContent();
            share.setTitle("Evénement Carrières");
            share.setContent(content.toString());
            share.setBody(content.toString());
            share.setUrl(url);

            ShareDialogGrid shareDialog = new ShareDialogGrid();
            shareDialog.setContent(share);
            shareDialog.show(getFragmentManager(),"Share");

        }
    }
}
