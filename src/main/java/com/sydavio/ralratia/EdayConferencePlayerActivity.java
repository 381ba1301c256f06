/*
 * Full-screen VideoView playback: onCreate sets the path, controls and listeners, and onPrepared
 * starts playback. Completion or the back button ends the activity. The launching intent must
 * carry the url extra, since getExtras() is read without a null check.
 */
package com.sydavio.ralratia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ralratia.www.R;

/**
 * Plays the video named by the "url" extra with standard controls, starts it once prepared, and
 * closes with result RESULT_OK when playback completes.
 */
public class EdayConferencePlayerActivity extends Activity implements MediaPlayer.OnPreparedListener {

	private VideoView player;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);

		Intent intent = getIntent();
		String url = intent.getExtras().getString("url");
		
		player = (VideoView) findViewById(R.id.video_player);
		
		player.setVideoPath(url);
		player.requestFocus();
		
		MediaController mediaController = new VideoMediaController(this);
		player.setMediaController(mediaController);
		
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(mCompletionListener);
	}
	
	private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// RESULT_OK is set only here. Leaving with back keeps the default RESULT_CANCELED.
			setResult(RESULT_OK);
			finish();
		}
	};
	
	@Override
	public void onBackPressed() {
		try {
		// Any exception from stopping playback is swallowed, so the back press always reaches the
		// default handling.
		player.stopPlayback();
		} catch (Exception e) {}
		super.onBackPressed();
	}
	
	/**
	 * Adds no behavior to MediaController.
	 */
	private class VideoMediaController extends MediaController {

		public VideoMediaController(Context context) {
			super(context);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		player.start();
	}
}
