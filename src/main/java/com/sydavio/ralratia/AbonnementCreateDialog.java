/*
 * Shows a dialog that asks for an email address and creates an alert subscription for the attached
 * Search. On validate, a valid address is saved to the shared preferences, the form is swapped for
 * a loader, and a GET request is built from the encoded email plus search.toUrl(). When the
 * request answers, either listener replaces the loader with a success or error message, and the
 * dialog closes itself two seconds later. onCreateDialog must run before onCreateView, because
 * onCreateView reads the preferences it fetches. Requests are tagged with the dialog so that
 * dismissing it cancels them.
 */
package com.sydavio.ralratia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydavio.model.Search;
import com.sydavio.request.NetworkRequestAbonnementCreate;
import com.sydavio.utils.Utilities;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralratia.www.R;
import com.sydavio.utils.Const;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AbonnementCreateDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Read without a null check by createAbonnement, so setSearch has to be called before the user
     * can press validate.
     */
    private Search search;

    private EditText emailText;

    private SharedPreferences settings;

    private LinearLayout mainLayout;

    /**
     * The application-wide Volley queue; every request this dialog adds is tagged with the dialog
     * itself.
     */
    private RequestQueue requestQueue;

    public Search getSearch() {
        return search;
    }

    public void setSearch(Search search) {
        this.search = search;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        configureDialogUI(dialog);
        dialog.show();
        // Fetched here rather than in onCreateView because onCreateView needs settings to pre-fill
        // the email field.
        settings = getActivity().getSharedPreferences(Const.PREF_NAME, Context.MODE_PRIVATE);
        requestQueue = ((SydavioApplication) getActivity().getApplication()).getRequestQueue();
        return dialog;
    }

    public void configureDialogUI(Dialog dialog) {
        // A window feature has to be requested before the dialog gets any content, or Android
        // throws, so this runs right after super.onCreateDialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancels only the requests tagged with this dialog, so a late answer cannot reach
        // displayMessage after the dialog has gone.
        requestQueue.cancelAll(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_abonnement_create, container, false);
        rootView.findViewById(R.id.action_validate).setOnClickListener(this);
        rootView.findViewById(R.id.action_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.action_user_email_clear).setOnClickListener(this);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.dialog);
        emailText = (EditText) rootView.findViewById(R.id.user_mail);
        String email = settings.getString(Const.SETTING_EMAIL, null);
        if (email != null) {
            emailText.setText(email);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden whichever button was pressed, including the clear button.
        imm.hideSoftInputFromWindow(emailText.getWindowToken(), 0);

        switch (v.getId()) {
        case R.id.action_user_email_clear:
            emailText.setText("");
            break;
        case R.id.action_cancel:
            dismiss();
            break;
        case R.id.action_validate:
            String email = emailText.getText().toString();

            // An invalid address only shows an error on the field; nothing is saved or sent, and
            // the form stays in place.
            if (!Utilities.isValidEmail(email)) {
                emailText.setError(getResources().getString(R.string.error_email));
            } else {
                // The loader first replaces the form, then the address is stored under the same
                // key that AccountFragment reads, and only then is the request sent.
                displayProgressBar();
                saveEmail(email);
                createAbonnement(email);
            }
            break;
        default:
            break;
        }
    }

    private void displayProgressBar() {
        // Removing the children clears the email field and buttons, so the user cannot validate a
        // second time while a request is pending.
        mainLayout.removeAllViews();
        View.inflate(getActivity(), R.layout.inc_request_loader, mainLayout);
    }

    private void saveEmail(String email) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Const.SETTING_EMAIL, email);
        editor.apply();
    }

    private void createAbonnement(String email) {
        StringBuilder url = new StringBuilder();
        url.append("https://api.example/m/app/abonnement/add.php?ns=2");
        url.append("&email=");

        try {
            url.append(URLEncoder.encode(email, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java, so in practice this branch leaves the email
            // parameter empty.
            url.append("");
        }
        url.append("&");
        // The search parameters follow the email after an ampersand, which gives
        // …add.php?ns=2&email=…&<search params>.
        url.append(search.toUrl());

        NetworkRequestAbonnementCreate request = new NetworkRequestAbonnementCreate(url.toString(),
                new SendSuccessListener(), new SendErrorListener());
        // The tag lets onDismiss find and cancel this request.
        request.setTag(this);
        requestQueue.add(request);
    }

    private void displayMessage(Boolean success) {

        mainLayout.removeAllViews();
        TextView textView = new TextView(getView().getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        // These values are raw pixels, not dp, so the space around the message shrinks on denser
        // screens.
        textView.setPadding(30, 30, 30, 30);
        textView.setGravity(Gravity.CENTER);
        if (success) {
            textView.setTextAppearance(getView().getContext(), R.style.dialog_content_succes);
            textView.setText(R.string.dialog_abonnement_create_succes);
        } else {
            textView.setTextAppearance(getView().getContext(), R.style.dialog_content_error);
            textView.setText(R.string.dialog_abonnement_create_error);
        }

        // Closes the dialog on the main thread once the delay has elapsed, unless it is gone by then
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // If the user has already dismissed the dialog, or the fragment has been removed,
                // the delayed close does nothing; the state-loss variant lets it close even after
                // the activity has saved its state.
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        }, 2000);
        mainLayout.addView(textView);
    }

    /**
     * Any network or parse failure ends in the error message.
     */
    class SendErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            displayMessage(false);
        }
    }

    /**
     * The response body is ignored; any successful answer counts as a created subscription.
     */
    class SendSuccessListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            displayMessage(true);
        }
    }

}
