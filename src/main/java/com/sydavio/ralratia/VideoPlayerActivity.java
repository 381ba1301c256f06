/*
 * Plays one video whose path comes in the "source" extra. The view gets the path and a standard
 * media controller, and a loader stays visible until the media is prepared. Finishing playback
 * closes the activity with RESULT_OK, and pressing back stops playback first.
 */
package com.sydavio.ralratia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ralratia.www.R;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnPreparedListener {
	private VideoView player;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);

		final Intent intent = getIntent();
		final Bundle bundle = intent.getExtras();
		// getExtras returns null when no extras were put, so the activity must be started with the
		// "source" extra, as VideoListFragment does.
		final String source = bundle.getString("source");

		player = (VideoView) findViewById(R.id.video_player);
		player.setVideoPath(source);
		player.requestFocus();
		player.setMediaController(new VideoMediaController(this));
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(mCompletionListener);

	}

	// Called when the media file is ready for playback.
	@Override
	public void onPrepared(final MediaPlayer mediaPlayer) {
		findViewById(R.id.player_loader).setVisibility(View.GONE);
		player.start();
	}

	@Override
	public void onBackPressed() {
		try {
			// Any exception while stopping is ignored, so back navigation still happens.
			player.stopPlayback();
		} catch (final Exception e) {}
		super.onBackPressed();
	}

	// Closes the player once the file has finished playing.
	private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(final MediaPlayer mp) {
			VideoPlayerActivity.this.setResult(Activity.RESULT_OK);
			VideoPlayerActivity.this.finish();
		}
	};

	private class VideoMediaController extends MediaController {
		public VideoMediaController(final Context context) {
			super(context);
		}
	}
}
