/*
 * Account screen that links GCM push registration to a checkbox and shows the alert subscriptions
 * for the stored email address. The email is pre-filled from the preferences; if one is stored,
 * the list is fetched at once, and pressing Enter on a valid new address saves it and fetches
 * again. Tapping a subscription opens a JobListFragment for its search. List requests are tagged
 * with the fragment, cancelled in onPause and resent in onResume.
 */
package com.sydavio.ralratia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavio.model.Abonnement;
import com.sydavio.request.NetworkRequestListAbonnement;
import com.sydavio.ui.AbonnementAdapter;
import com.sydavio.utils.Utilities;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralratia.www.R;
import com.sydavio.utils.Const;
import com.google.android.gcm.GCMRegistrar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public class AccountFragment extends ListFragment {

    private SharedPreferences settings;

    private EditText emailText;

    private RequestQueue requestQueue;

    /**
     * Keeps the last list request so that onResume can tell whether onPause cancelled it before it
     * finished.
     */
    private NetworkRequestListAbonnement listRequest;

    private MainActivity activity;

    private CheckBox notification;

    /**
     * Fixed-size list backing the adapter; each position matches the one that onListItemClick
     * receives.
     */
    protected List<Abonnement> listItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);
        activity = (MainActivity) getActivity();
        activity.updateToolbar("account");

        notification = (CheckBox) rootView.findViewById(R.id.notification_selector);
        GCMRegistrar.checkDevice(activity);
        GCMRegistrar.checkManifest(activity);
        // The checkbox is set before its listener is attached below, so showing the current state
        // never triggers register or unregister.
        if (GCMRegistrar.isRegistered(activity)) {
            notification.setChecked(true);
        } else {
            notification.setChecked(false);
        }
        notification.setOnCheckedChangeListener(new NotificationListener());
        ((TextView) rootView.findViewById(R.id.email_desc)).setText(Html.fromHtml(activity.getResources().getString(
                R.string.account_email_text)));

        settings = getActivity().getSharedPreferences(Const.PREF_NAME, Context.MODE_PRIVATE);
        emailText = (EditText) rootView.findViewById(R.id.user_mail);
        rootView.findViewById(R.id.action_user_email_clear).setOnClickListener(new ClearEmailListener());
        String email = settings.getString(Const.SETTING_EMAIL, null);
        if (email != null) {
            emailText.setText(email);
        }
        emailText.setOnEditorActionListener(new EmailKeyboardListener());
        // Must be assigned before startRequest, which adds to this queue.
        requestQueue = ((SydavioApplication) activity.getApplication()).getRequestQueue();

        // Only a stored email triggers a fetch at start; with none, the list stays empty until the
        // user presses Enter on a valid address.
        if (email != null) {
            startRequest();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels every request tagged with this fragment, including listRequest, which onResume
        // then sees as cancelled.
        requestQueue.cancelAll(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The alert list request that onPause cancelled is sent again
        if (listRequest != null && listRequest.isCanceled()) {
            startRequest();
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        Abonnement abonnement = (Abonnement) getListView().getAdapter().getItem(position);
        JobListFragment jobListFragment = new JobListFragment();
        jobListFragment.setSearch(abonnement.getSearch());
        // The job list for the tapped subscription's search is pushed onto the activity's history
        // with a right-side animation.
        activity.historyPushFragment(jobListFragment, MainActivity.ANIMATE_RIGHT, true);
    }

    protected void startRequest() {
        String email;
        try {
            // The current field text is used, not the stored value; an unencodable address falls
            // back to an empty email parameter.
            email = URLEncoder.encode(emailText.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            email = "";
        }
        NetworkRequestListAbonnement request = new NetworkRequestListAbonnement(activity.getApplication(),
                "https://api.example/m/app/abonnement/list.php?ns=2&email="
                        + email, new ListAbonnementSuccessListener(),
                new ListAbonnementErrorListener());
        request.setTag(this);
        requestQueue.add(request);
        listRequest = request;
    }

    private void saveEmail(String email) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Const.SETTING_EMAIL, email);
        editor.apply();
    }

    class ListAbonnementSuccessListener implements Response.Listener<Abonnement[]> {

        @Override
        public void onResponse(Abonnement[] response) {
            // Arrays.asList wraps the response array without copying it, so the list cannot grow
            // or shrink.
            listItem = Arrays.asList(response);
            getListView().setAdapter(new AbonnementAdapter(activity, listItem));
        }
    }

    class ListAbonnementErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A failure is only printed; the screen keeps whatever list it already showed.
            System.err.println(error);
        }
    }

    private class EmailKeyboardListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only a real Enter key event counts; an IME action that comes with a null event is
            // ignored.
            if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                String email = emailText.getText().toString();
                // An invalid address is neither saved nor sent, and no error is shown.
                if (Utilities.isValidEmail(email)) {
                    saveEmail(email);
                    startRequest();
                }
            }
            // Returning false lets the editor's default Enter handling still run.
            return false;
        }
    }

    private class ClearEmailListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            emailText.setText("");
            // Storing null for a key in SharedPreferences removes it, so the next time the screen
            // opens it starts empty and does not fetch.
            saveEmail(null);
        }
    }

    private class NotificationListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Checking the box registers with the application's sender id; unchecking it
                // unregisters.
                GCMRegistrar.register(activity, SydavioApplication.GCM_SENDER);
            } else {
                GCMRegistrar.unregister(activity);
            }
        }
    }
}
