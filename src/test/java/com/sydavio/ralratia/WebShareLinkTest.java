/*
 * Robolectric tests that drive MainActivity as a user would: drawer entries, links inside
 * WebViews, carousel drags and taps, the share dialog, a scan result and a download broadcast.
 * setUp starts a StandInServer, empties the static AsyncFacebookRunner.posts list and launches
 * MainActivity into the main field, which every helper reads. Outcomes come from Robolectric
 * shadows: the last URL a WebView loaded, the next started Intent, the latest dialog or toast.
 * Helpers find views by label or title, and waitFor fails the test when a condition never comes
 * true.
 */
package com.sydavio.ralratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.ralratia.www.R;
import com.sydavio.stub.StandInServer;
import com.sydavio.ui.ModuleAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Web pages, sharing, links, QR codes and downloads, driven through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebShareLinkTest {

	private StandInServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		// posts is static and outlives each test, so it is emptied here; the Facebook test can
		// then read its own post at index 0.
		AsyncFacebookRunner.posts.clear();
		main = Host.launch();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aboutAndFollowLoadServerPagesAndSendLinksToBrowser() {
		drawer("À propos");
		assertEquals("http://api.example/m/app/about/content.php?ns=2", loaded(R.id.about_browser));
		WebView about = (WebView) main.findViewById(R.id.about_browser);
		// A true return means the app took the link, so the WebView does not load it itself.
		assertTrue(shadowOf(about).getWebViewClient().shouldOverrideUrlLoading(about, "ralratia://event")); // no id: opens nothing
		Host.settle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AboutFragment);
		assertTrue(shadowOf(about).getWebViewClient().shouldOverrideUrlLoading(about, "ralratia://event/12"));
		shows(1, R.id.event_title, "Job dating commerce", "Agenda"); // into the app, not to the OS
		assertNull(shadowOf(main).getNextStartedActivity());
		drawer("Nous suivre");
		assertEquals("http://aggregator.example/m/jobs/follow/content.php?ns=2", loaded(R.id.follow_browser));
		WebView follow = (WebView) main.findViewById(R.id.follow_browser);
		// An http link from the follow page stays out of its WebView and opens in a BrowserDialog
		// tagged Follow, which browser() reads after settle().
		assertTrue(shadowOf(follow).getWebViewClient().shouldOverrideUrlLoading(follow, "http://www.recruiting.example/actus"));
		Host.settle();
		assertEquals("http://www.recruiting.example/actus", browser("Follow"));
	}

	@Test
	public void edayEntriesOpenEdaysPagesAndPlayer() {
		drawer("Programme");
		assertEquals("http://www.recruiting.example/m/app/edays/4/agenda/1", loaded(R.id.edays_browser));
		drawer("Exposants"); // the open browser switches service in place
		assertTrue(loaded(R.id.edays_browser).contains("http://www.recruiting.example/m/app/edays/4/exposants/"));
		WebView eday = (WebView) main.findViewById(R.id.edays_browser);
		// A load error in the eday browser replaces its page with the 404.html app asset.
		shadowOf(eday).getWebViewClient().onReceivedError(eday, -2, "failed", "http://www.recruiting.example/m/app/edays/4/x");
		assertEquals("file:///android_asset/404.html", loaded(R.id.edays_browser));
		drawer("Conférence");
		// Conférence leaves the drawer for another activity, whose Intent carries the video URL in
		// its url extra.
		Intent player = Host.nextStarted(main);
		assertEquals(EdayConferencePlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("http://aggregator.example/m/app/video/43.mp4", player.getStringExtra("url"));
	}

	@Test
	public void shareByMailAndFacebook() {
		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		// Installing a package named com.facebook.katana is what puts Facebook in the share grid;
		// the count of 2 below relies on it.
		shadowOf(main.getPackageManager()).installPackage(facebookApp);
		drawer("Actualités");
		final ListView list = (ListView) main.findViewById(android.R.id.list);
		// The news list is filled after the drawer click returns, so the test polls for its three
		// items before clicking the first.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 3;
			}
		});
		list.performItemClick(null, 0, 0);
		Host.settle();
		page(R.id.news_title, "Le salon de l'alternance revient").findViewById(R.id.action_share).performClick();
		Host.settle();
		// The grid sits two levels down: content holds the fragment's frame, whose first child is
		// the grid.
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		GridView grid = (GridView) ((ViewGroup) content.getChildAt(0)).getChildAt(0); // in the fragment's frame
		assertEquals(2, grid.getAdapter().getCount()); // Facebook (installed) and mail
		target(grid, R.drawable.action_share_mail).performClick();
		// The started Intent holds the mail Intent in its EXTRA_INTENT extra, the way a chooser
		// Intent does.
		Intent mail = Host.nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Actu recrutement", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Le salon de l'alternance revient \nhttp://www.recruiting.example/news/1",
				mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());

		target(grid, R.drawable.action_share_facebook).performClick();
		Activity facebook = Host.start(Host.nextStarted(main));
		View post = facebook.findViewById(R.id.fb_post_to_wall);
		assertEquals(View.VISIBLE, post.getVisibility()); // signed in through the stand-in
		post.performClick();
		// AsyncFacebookRunner answers on its own thread, so the confirming toast is polled for
		// before posts is read.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Votre message a été publié".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		Bundle wall = AsyncFacebookRunner.posts.get(0);
		assertEquals("me/feed", wall.getString(AsyncFacebookRunner.KEY_GRAPH_PATH));
		assertEquals("[Actu recrutement] Le salon de l'alternance revient", wall.getString("message"));
		assertEquals("http://www.recruiting.example/news/1", wall.getString("link"));
		assertTrue(facebook.isFinishing());
	}

	@Test
	public void carouselAppLinkOpensNewsAndHttpLinkOpensBrowser() {
		View carousel = main.findViewById(R.id.carousel);
		// All times count from one uptime base: the moves at x 180, 160, 140 and 120 land at +400,
		// +800, +1200 and +1600 ms, an 80-pixel drag over 1.6 s, and the release comes at +1700
		// ms.
		long now = SystemClock.uptimeMillis();
		// a slow drag stopped short of the next slide goes back to its slide and opens nothing
		carousel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 10, 0));
		for (int x = 180; x >= 120; x -= 20) {
			carousel.dispatchTouchEvent(MotionEvent.obtain(now, now + (200 - x) * 20, MotionEvent.ACTION_MOVE, x, 10, 0));
		}
		assertTrue(carousel.getScrollX() > 0);
		carousel.dispatchTouchEvent(MotionEvent.obtain(now, now + 1700, MotionEvent.ACTION_UP, 120, 10, 0));
		Host.settle();
		// Scroll back at 0 with SearchHomeFragment still shown proves the slow short drag neither
		// changed slide nor counted as a tap.
		assertEquals(0, carousel.getScrollX());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SearchHomeFragment);
		now = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point make a tap on the slide shown.
		carousel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		carousel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shows(1, R.id.news_title, "1 200 postes à pourvoir cet été", "Actualités"); // carousel 1: ralratia://news/2
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
		Host.settle();
		page(R.id.news_title, "Le salon de l'alternance revient").findViewById(R.id.news_link).performClick();
		Host.settle();
		assertEquals("http://www.recruiting.example/news/1", browser("EDFbrowser"));
		// a push notification's link goes through notificationOpener when MainActivity starts
		main = (MainActivity) Host.start(new Intent(main, MainActivity.class).putExtra("url", "ralratia://event/11"));
		shows(0, R.id.event_title, "Forum emploi Paris", "Agenda");
	}

	@Test
	public void scannedQrCodeOpensAppLinkOrBrowser() {
		scan("ralratia://news/3");
		shows(2, R.id.news_title, "Nouvelle version de l'application", "Actualités");
		scan("https://www.recruiting.example/qr");
		assertEquals("https://www.recruiting.example/qr", browser("EDFbrowser"));
		// a load error reported once the browser is closed changes nothing
		BrowserDialog dialog = (BrowserDialog) main.getSupportFragmentManager().findFragmentByTag("EDFbrowser");
		WebView page = (WebView) dialog.getView().findViewById(R.id.dlg_webview);
		dialog.getView().findViewById(R.id.action_close).performClick();
		Host.settle();
		shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "", "https://www.recruiting.example/qr");
	}

	@Test
	public void finishedDownloadOpensDownloadsListOnlyWhileResumed() {
		main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, Host.nextStarted(main).getAction());
		// After this pause the same broadcast must start nothing, which the null next activity
		// checks.
		host().callActivityOnPause(main);
		main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		Host.settle();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Opens the drawer from the toolbar and clicks the entry with that label. */
	private void drawer(String label) {
		main.findViewById(R.id.top_bar_menu_displayer).performClick();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.left_drawer_list);
		ModuleAdapter menu = (ModuleAdapter) list.getExpandableListAdapter();
		// packed stays -1 when no label matches; since every match overwrites it, a child matching
		// the label wins over its group and a later match over an earlier one.
		long packed = -1;
		for (int g = 0; g < menu.getGroupCount(); g++) {
			if (label.equals(menu.getGroup(g).getLabel())) packed = ExpandableListView.getPackedPositionForGroup(g);
			for (int c = 0; c < menu.getChildrenCount(g); c++) {
				if (label.equals(menu.getChild(g, c).getLabel())) packed = ExpandableListView.getPackedPositionForChild(g, c);
			}
		}
		// The packed position becomes a row of the flattened list, and the view passed is that row
		// counted from the first visible one.
		int flat = list.getFlatListPosition(packed);
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
		Host.settle();
	}

	/** Plays the scanner app: MainActivity asks for a scan, is paused, gets the result and resumes. */
	private void scan(String result) {
		drawer("Scanner un QR code");
		Intent request = Host.nextStarted(main);
		assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
		// Pause, result, resume is the order in which Android hands an activity the result of one
		// it started, so MainActivity gets the scan while paused and acts on resume.
		host().callActivityOnPause(main);
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", result));
		host().callActivityOnResume(main);
		Host.settle();
	}

	/** Waits until the slider shows that position, whose page has that title, under that toolbar title. */
	private void shows(final int position, int titleId, String title, String toolbar) {
		// The pager may be built or moved after the click, so its position is polled, and title
		// and toolbar are checked only once it matches.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
				return pager != null && pager.getCurrentItem() == position;
			}
		});
		page(titleId, title);
		assertEquals(toolbar, ((TextView) main.findViewById(R.id.top_bar_title)).getText().toString());
	}

	/** The page of the slider showing that title. */
	private View page(int titleId, String title) {
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.pager);
		// Only pages the ViewPager has already built as children can match; the first with that
		// title is returned.
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView shown = (TextView) pager.getChildAt(i).findViewById(titleId);
			if (title.equals(shown.getText().toString())) return pager.getChildAt(i);
		}
		throw new AssertionError("no page shows " + title);
	}

	private static View target(GridView grid, int id) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Cells are built afresh from the adapter rather than taken from laid-out children;
			// clicking one fires only a listener the adapter set on it, never the grid's item
			// click.
			View cell = grid.getAdapter().getView(i, null, grid);
			if (cell.getId() == id) return cell;
		}
		throw new AssertionError("no share target " + id);
	}

	private String loaded(int webView) {
		return shadowOf((WebView) main.findViewById(webView)).getLastLoadedUrl();
	}

	private String browser(String tag) {
		BrowserDialog dialog = (BrowserDialog) main.getSupportFragmentManager().findFragmentByTag(tag);
		return shadowOf((WebView) dialog.getView().findViewById(R.id.dlg_webview)).getLastLoadedUrl();
	}

	private static android.app.Instrumentation host() {
		// RuntimeEnvironment returns the ActivityThread as an Object, hence the cast to the hidden
		// android.app.ActivityThread class.
		return ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
	}

	private static void waitFor(Callable<Boolean> condition) {
		assertTrue(Host.waitUntil(condition));
	}
}
