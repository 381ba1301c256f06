/*
 * Drives a Robolectric run of the app from the test thread. launch builds StartActivity and
 * follows each explicitly started intent through start until a MainActivity is reached, tapping
 * the close button of any AdActivity on the way. nextStarted and settle rely on waitUntil, which
 * alternately idles the main looper and polls a condition. awaitRequest is the one wait that never
 * idles the looper, so a server answer can be held back while a test acts in between.
 */
package com.sydavio.ralratia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.ralratia.www.R;
import com.sydavio.stub.StandInServer;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * Plays the Android host's part in tests and in the start: launches StartActivity, lets the app's
 * requests complete on the main looper, and starts the activities the app asks for.
 */
public final class Host {

	private Host() {
	}

	/** Runs the main looper until the condition holds (15 s at most); false when it never did. */
	public static boolean waitUntil(Callable<Boolean> condition) {
		// Wall-clock deadline of 15000 ms. Each round idles the main looper before the check, so
		// posted answers and fragment transactions have run, then sleeps 20 ms to give background
		// threads time. Exceptions from the condition or an interrupt come out wrapped in
		// RuntimeException.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return true;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return false;
	}

	/**
	 * Waits (15 s at most) until the server has received a request whose path contains pathPart,
	 * without running the main looper, so that its answer is not delivered yet.
	 */
	public static void awaitRequest(StandInServer server, String pathPart) {
		long end = System.currentTimeMillis() + 15000;
		try {
			// Only the server's request count is polled and the main looper stays untouched. A
			// timeout returns silently, leaving the caller's assertions to fail.
			while (server.count(pathPart) == 0 && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets pending requests finish for a short while. */
	public static void settle() {
		final long end = System.currentTimeMillis() + 1500;
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	/** The intent with which an activity started another, waiting until it did. */
	public static Intent nextStarted(final Activity activity) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		// peek leaves the intent queued, while this call removes it. It returns null when the wait
		// timed out, which launch turns into an AssertionError.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Starts the app from its launcher activity and follows it to the activity it ends on. */
	public static MainActivity launch() {
		Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		while (!(activity instanceof MainActivity)) {
			if (activity instanceof AdActivity) {
				// The user closes the ad rather than wait for it to close itself.
				activity.findViewById(R.id.action_close).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			}
			Intent intent = nextStarted(activity);
			if (intent == null) {
				throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
			}
			activity = start(intent);
		}
		settle();
		return (MainActivity) activity;
	}

	/** Starts the activity named by the intent, as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
