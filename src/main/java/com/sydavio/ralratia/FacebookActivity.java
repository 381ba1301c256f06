/*
 * Lets the user post shared content to their Facebook wall. onCreate reads a ShareContent from the
 * intent extras, prefills the message as "[title] content" and fills in the link field. It then
 * calls loginToFacebook before creating the async runner that the post button uses. Login reuses a
 * token and expiry saved in the activity's private preferences and opens the authorization dialog
 * only when the session is not valid; a cancel or an error closes the activity. postToWall sends
 * the message and link to the feed endpoint behind a progress dialog, and every callback moves to
 * the UI thread to show a toast and close the dialog.
 */
package com.sydavio.ralratia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sydavio.model.ShareContent;
import com.ralratia.www.R;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookActivity extends Activity {

    private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Holds the session; loginToFacebook sets its token and expiry, and mAsyncRunner wraps this
     * same object.
     */
    private final Facebook facebook = new Facebook(APP_ID);
    private AsyncFacebookRunner mAsyncRunner;
    private SharedPreferences mPrefs;

    private Button postToWall;
    private EditText message;
    private EditText url;

    private ShareContent content;
    /**
     * This activity, kept so the request callbacks, which run off the UI thread, can post their UI
     * work back to it.
     */
    private Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        context = this;

        Bundle bundle = getIntent().getExtras();

        // The caller must pass a Serializable ShareContent under "content"; getExtras returns null
        // when there are no extras, and this line would then throw.
        content = (ShareContent) bundle.getSerializable("content");

        postToWall = (Button) findViewById(R.id.fb_post_to_wall);
        message= (EditText) findViewById(R.id.fb_msg);
        url = (EditText) findViewById(R.id.fb_url);

        StringBuilder body = new StringBuilder();
        // A non-empty title is wrapped in brackets, so the title "Forum" and the content "Lyon"
        // give "[Forum] Lyon"; getTitle() must not be null.
        if(content.getTitle().length() >0){
            body.append("[");
            body.append(content.getTitle());
            body.append("] ");
        }

        body.append(content.getContent());

        message.setText(body.toString());
        // Without a URL the link field keeps its layout text, and postToWall sends that text
        // anyway.
        if(content.getUrl() != null){
            url.setText(content.getUrl());
        }


        // loginToFacebook shows postToWall and message, so the views must be looked up before this
        // call.
        loginToFacebook();

        mAsyncRunner = new AsyncFacebookRunner(facebook);

        postToWall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                postToWall();
            }
        });

    }

    public void loginToFacebook() {
        mPrefs = getPreferences(MODE_PRIVATE);
        // A stored token makes the post controls visible at once; an expiry of 0 means none was
        // stored, and it is left unset.
        String access_token = mPrefs.getString("fb_access_token", null);
        long expires = mPrefs.getLong("fb_access_expires", 0);

        if(access_token != null) {
            facebook.setAccessToken(access_token);
            postToWall.setVisibility(View.VISIBLE);
            message.setVisibility(View.VISIBLE);
        }

        if(expires != 0) {
            facebook.setAccessExpires(expires);
        }

        // Authorization runs only when isSessionValid rejects the stored token and expiry, and it
        // asks for the publish_stream permission needed to post.
        if(!facebook.isSessionValid()) {
            facebook.authorize(this,
                    new String[] { "publish_stream" },
                    new Facebook.DialogListener() {

                        public void onCancel() {
                            // Function to handle cancel event
                            finish();
                        }

                        public void onComplete(Bundle values) {
                            // Function to handle complete event
                            // Edit Preferences and update facebook acess_token
                            SharedPreferences.Editor editor = mPrefs.edit();
                            // Saving the token and expiry lets the next launch skip the dialog.
                            editor.putString("fb_access_token", facebook.getAccessToken());
                            editor.putLong("fb_access_expires", facebook.getAccessExpires());
                            editor.commit();
                            postToWall.setVisibility(View.VISIBLE);
                            message.setVisibility(View.VISIBLE);

                        }

                        public void onError(DialogError error) {
                            // Function to handle error
                            finish();
                        }

                        public void onFacebookError(FacebookError fberror) {
                            finish();
                        }

                    });
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the SDK so that the authorize flow started in loginToFacebook can
        // finish and call its listener.
        facebook.authorizeCallback(requestCode, resultCode, data);
    }

    public void postToWall() {
        // post on user's wall.

        Bundle parameters = new Bundle();
        parameters.putString("message", message.getText().toString());

        parameters.putString("link", url.getText().toString());

        // Indeterminate dialog; each callback below cancels and dismisses it.
        final ProgressDialog waiting = ProgressDialog.show(FacebookActivity.this, "Publication", "Votre message est en cours de publication", true);


        // The listener methods are called off the UI thread, so each one wraps its toast and
        // dialog changes in runOnUiThread.
        mAsyncRunner.request("me/feed", parameters,
                "POST", new AsyncFacebookRunner.RequestListener() {
            @Override
            public void onMalformedURLException(MalformedURLException e, Object state) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, "Une erreur est survenue lors de la publication",
                                Toast.LENGTH_SHORT).show();
                        waiting.cancel();
                        waiting.dismiss();
                    }
                });

            }

            @Override
            public void onIOException(IOException e, Object state) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, "Une erreur est survenue lors de la publication de votre message",
                                Toast.LENGTH_SHORT).show();
                        waiting.cancel();
                        waiting.dismiss();
                    }
                });

            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e, Object state) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, "Une erreur est survenue lors de la publication de votre message",
                                Toast.LENGTH_SHORT).show();
                        waiting.cancel();
                        waiting.dismiss();
                    }
                });

            }

            @Override
            public void onFacebookError(FacebookError e, Object state) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, "Une erreur est survenue lors de la publication de votre message",
                                Toast.LENGTH_SHORT).show();
                        waiting.cancel();
                        waiting.dismiss();
                    }
                });

            }

            @Override
            public void onComplete(String response, Object state) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, "Votre message a été publié",
                                Toast.LENGTH_SHORT).show();
                        waiting.cancel();
                        waiting.dismiss();
                    }
                });

                // The activity is closed only on success; each error callback leaves the form open
                // for another try.
                finish();

            }
        }, null);


    }
}
