/*
 * Splash ad screen that shows a cached home image and then opens MainActivity. The image file is
 * named after the hash code of the image URL; if it is missing, the activity moves on at once. An
 * AsyncTask moves on after Const.ACCUEIL_IMG_DELAY, a touch on the close button moves on
 * immediately, and when a url extra was given, tapping the image passes that url on to
 * MainActivity.
 */
package com.sydavio.ralratia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ralratia.www.R;
import com.sydavio.utils.Const;

import java.io.File;

public class AdActivity extends Activity implements View.OnTouchListener, View.OnClickListener {

    private AutoCloseTask autoCloseTask;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        Intent intent = getIntent();
        // getExtras() is dereferenced directly, so the launching intent has to carry a bundle,
        // though the url inside it may be null.
        url = intent.getExtras().getString("url");

        findViewById(R.id.action_close).setOnTouchListener(this);
        String dir = getFilesDir().getAbsolutePath();
        // The file name is the decimal String.hashCode of the URL, so it can start with a minus
        // sign; whatever saves the image must use the same rule.
        File file = new File(dir, Integer.toString("http://aggregator.example/m/app/image/accueil.php?ns=2".hashCode()));
        if (file.exists()) {
            ((ImageView) findViewById(R.id.img_acuceil)).setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        } else {
            // startNavigation calls finish(), but onCreate still runs to the end and starts the
            // task below, which onPause then cancels.
            startNavigation();
        }

        if (url != null) {
            // Without a url extra the image has no click listener, so only the close button or the
            // timer leads on.
            findViewById(R.id.img_acuceil_action).setOnClickListener(this);
        }
        autoCloseTask = new AutoCloseTask();
        autoCloseTask.execute();
    }

    @Override
    public void onPause() {
        if (autoCloseTask != null) {
            // cancel(true) interrupts the sleep, and a cancelled AsyncTask never calls
            // onPostExecute, so leaving the screen does not start a second MainActivity.
            autoCloseTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        startNavigation();
        // Navigation happens on the first touch event, usually ACTION_DOWN; returning false leaves
        // the event unconsumed.
        return false;
    }

    private void startNavigation() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
        finish();
    }

    private class AutoCloseTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void values) {
            startNavigation();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The sleep runs off the main thread, so the image stays shown and responsive
                // while the timer runs.
                Thread.sleep(Const.ACCUEIL_IMG_DELAY);
            } catch (InterruptedException e) {
                // Do nothing
            }
            return null;
        }

    }

}
