/*
 * Drives the content screens end to end under Robolectric. Every test starts its own server in
 * @Before and stops it in @After, even after a failure. It launches MainActivity through Host,
 * opens a drawer entry by module type and inspects the list and slider pages as real views. Rows
 * are read by asking the adapter for a freshly bound view, so assertions see what binding produces
 * now. Asynchronous loads are awaited with Host.waitUntil rather than fixed sleeps, and
 * server.count tells how often an endpoint was hit, which is how reuse of loaded data is checked.
 */
package com.sydavio.ralratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralratia.www.GCMIntentService;
import com.ralratia.www.R;
import com.sydavio.stub.StandInServer;
import com.sydavio.ui.ModuleAdapter;
import com.google.android.gcm.GCMRegistrar;
import com.android.volley.toolbox.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** News, events, advice, notifications and videos, driven through MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void newsListOpensAnItemMarksItReadAndSharesIt() {
		MainActivity main = Host.launch();
		ListView list = openList(main, "news");
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Le salon de l'alternance revient", text(list, 0, R.id.news_title));
		assertEquals("12/05/2025", text(list, 0, R.id.news_date));
		// Row 1 starts unread; the same check after going back must find it selected.
		assertFalse(cell(list, 1).findViewById(R.id.news_title).isSelected());
		// A thumbnail request must reach the server once the list is bound, without any tap;
		// waitUntil polls because the image loads off the UI thread.
		assertTrue(Host.waitUntil(() -> server.count("/m/app/image/news.php?ns=2&id=3") > 0));

		View page = openItem(main, list, 1, NewsSliderFragment.class);
		assertEquals("1 200 postes à pourvoir cet été", ((TextView) page.findViewById(R.id.news_title)).getText().toString());
		// The position flag counts from one, so opening row 1 of three shows 2 / 3.
		assertEquals("  2 / 3", ((TextView) page.findViewById(R.id.flag_position)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.news_link).getVisibility());
		// The HTML desc goes through loadDataWithBaseURL, whose last call the WebView shadow
		// records.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.news_desc)).getLastLoadDataWithBaseURL().data
				.contains("<p>Commerce, logistique et tourisme recrutent.</p>"));
		page.findViewById(R.id.action_share).performClick();
		// The share dialog is accepted from either the slider's child fragment manager or the
		// activity's, since either may host it.
		assertTrue(Host.waitUntil(() -> current(main).getChildFragmentManager().findFragmentByTag("Share") instanceof ShareDialogGrid
				|| main.getSupportFragmentManager().findFragmentByTag("Share") instanceof ShareDialogGrid));

		list = back(main);
		// Back on the list, the opened row now reads as selected and shows filter_logo while row 0
		// stays unread. The list endpoint was hit once, so the return reused the loaded list.
		assertTrue(cell(list, 1).findViewById(R.id.news_title).isSelected());
		assertEquals(View.VISIBLE, cell(list, 1).findViewById(R.id.filter_logo).getVisibility());
		assertFalse(cell(list, 0).findViewById(R.id.news_title).isSelected());
		assertEquals(1, server.count("/m/app/news/list.php"));
	}

	@Test
	public void eventListOpensAnItemWithItsDatesAndCalendarIntent() {
		MainActivity main = Host.launch();
		ListView list = openList(main, "event");
		assertEquals("Forum emploi Paris", text(list, 0, R.id.event_title));

		View page = openItem(main, list, 0, EventSliderFragment.class);
		assertEquals("Paris, Parc des expositions", ((TextView) page.findViewById(R.id.event_localisation)).getText().toString());
		page.findViewById(R.id.action_calendar).performClick();
		// Host.nextStarted returns the intent the calendar button launched; begin and end travel
		// as epoch-millisecond long extras.
		Intent calendar = Host.nextStarted(main);
		assertEquals(1750230000000L, calendar.getLongExtra("beginTime", 0));
		assertEquals(1750258800000L, calendar.getLongExtra("endTime", 0));
		assertEquals("Forum emploi Paris", calendar.getStringExtra("title"));

		assertEquals("Du 18/06/2025 09:00 au 18/06/2025 17:00", ((TextView) page.findViewById(R.id.event_date)).getText().toString());

		// Setting the pager's item directly replaces the swipe gesture; page() then finds the
		// fragment of the new position.
		pager(current(main)).setCurrentItem(1); // swipe to the all-day event
		page = page(current(main));
		assertEquals("Le 26/06/2025", ((TextView) page.findViewById(R.id.event_date)).getText().toString());
		page.findViewById(R.id.action_calendar).performClick();
		calendar = Host.nextStarted(main);
		// The second event is all-day, so its intent carries allDay true and its own endTime.
		assertTrue(calendar.getBooleanExtra("allDay", false));
		assertEquals(1750896000000L, calendar.getLongExtra("endTime", 0));

		list = back(main);
		// Both events viewed in the slider count as read, including the one reached only through
		// the pager; row 2 was never shown.
		assertTrue(cell(list, 0).findViewById(R.id.event_title).isSelected());
		assertTrue(cell(list, 1).findViewById(R.id.event_title).isSelected());
		assertFalse(cell(list, 2).findViewById(R.id.event_title).isSelected());
		assertEquals(1, server.count("/m/jobs/event/list.php"));
	}

	@Test
	public void adviceListOpensAnItem() {
		MainActivity main = Host.launch();
		ListView list = openList(main, "advise");
		assertEquals("Réussir son CV", text(list, 0, R.id.advise_title));
		assertEquals("Candidature", text(list, 0, R.id.advise_category));

		// Row 2 is opened directly, so afterwards only that row must read as selected.
		View page = openItem(main, list, 2, AdviseSliderFragment.class);
		assertEquals("Négocier son salaire", ((TextView) page.findViewById(R.id.advise_title)).getText().toString());

		list = back(main);
		assertTrue(cell(list, 2).findViewById(R.id.advise_title).isSelected());
		assertFalse(cell(list, 0).findViewById(R.id.advise_title).isSelected());
	}

	@Test
	public void serverFailureShowsTheErrorView() {
		// The advice list endpoint is set to fail before launch, so opening the advise screen must
		// end on the error view.
		server.fail("/m/recruit/advice/list.php");
		MainActivity main = Host.launch();
		open(main, "advise");
		// The error state replaces the list: the fragment has a view but no android.R.id.list.
		assertTrue(Host.waitUntil(() -> current(main).getView() != null
				&& current(main).getView().findViewById(android.R.id.list) == null));
		TextView error = (TextView) ((ViewGroup) current(main).getView().findViewById(R.id.content_frag)).getChildAt(0);
		assertTrue(error.getText().toString().startsWith("Impossible de charger la liste"));
	}

	@Test
	public void notificationBadgeCountsNewerOnesAndNoneAfterTheListIsOpened() {
		MainActivity main = Host.launch();
		TextView badge = (TextView) main.findViewById(R.id.top_bar_menu_notification_count);
		assertEquals("4", badge.getText().toString());
		// The first launch must ask for the count exactly once with ts=0; if not, the assertion
		// message prints the request list.
		assertTrue(server.requests.toString(), server.count("/m/ralratia/notification/count?ns=2&ts=0") == 1);

		main.findViewById(R.id.top_bar_menu_notification).performClick();
		ListView list = list(main);
		assertEquals("Bienvenue", text(list, 0, R.id.activite_title));
		// Opening the notification list hides the badge, while its first row still reads as
		// unread.
		assertEquals(View.INVISIBLE, badge.getVisibility());
		assertFalse(cell(list, 0).findViewById(R.id.activite_title).isSelected());

		openList(main, "news");
		main.findViewById(R.id.top_bar_menu_notification).performClick();
		// After another screen, the notification list is shown again and its row 3 must read as
		// selected.
		assertTrue(Host.waitUntil(() -> current(main) instanceof ActivityListFragment));
		assertTrue(cell(list(main), 3).findViewById(R.id.activite_title).isSelected());

		// A new MainActivity must show 0 and must no longer send ts=0, so opening the list earlier
		// changed what the count request carries.
		MainActivity again = (MainActivity) Host.start(new Intent(main, MainActivity.class));
		Host.settle();
		assertEquals("0", ((TextView) again.findViewById(R.id.top_bar_menu_notification_count)).getText().toString());
		assertFalse(server.requests.get(server.requests.size() - 1).endsWith("ts=0"));
	}

	@Test
	public void pushMessagePostsANotificationThatOpensItsItem() throws Exception {
		MainActivity main = Host.launch();
		GCMRegistrar.register(main);
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Nouvelle actualité")
				.putExtra("message", "1 200 postes").putExtra("ticker", "Ralratia").putExtra("url", "ralratia://news/2");
		// handleIntent runs the service's work at once, so the notification is already posted on
		// the next line.
		Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();

		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// The PendingIntent is unwrapped to the Intent it would send; its url extra is what leads
		// to the item.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("ralratia://news/2", open.getStringExtra("url"));

		// Starting an activity from that intent must open the news slider directly on the item the
		// url names.
		MainActivity opened = (MainActivity) Host.start(open);
		assertTrue(Host.waitUntil(() -> current(opened) instanceof NewsSliderFragment));
		assertEquals("1 200 postes à pourvoir cet été", ((TextView) page(current(opened)).findViewById(R.id.news_title)).getText().toString());
	}

	@Test
	public void playlistListsItsVideosAndATapStartsThePlayer() {
		MainActivity main = Host.launch();
		ListView groups = openList(main, "playlist");
		assertEquals("Nos métiers", text(groups, 0, R.id.playlist_title));
		// Non-digits are stripped, so the check holds whatever plural wording the count uses.
		assertEquals("2", text(groups, 0, R.id.playlist_count).replaceAll("\\D", ""));

		click(groups, 0);
		ListView videos = list(main);
		assertEquals("Développeur en agence", text(videos, 1, R.id.video_title));
		click(videos, 1);
		Intent player = Host.nextStarted(main);
		// A video tap starts VideoPlayerActivity with the video's address as the source extra, and
		// that activity must start without error.
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("http://aggregator.example/m/app/video/42.mp4", player.getStringExtra("source"));
		assertNotNull(Host.start(player));

		click(back(main), 0); // the playlists again, within ten minutes: from the cache
		videos = list(main);
		// The played video now shows filter_logo while the unplayed one's stays invisible, and the
		// video list was fetched once across both visits.
		assertEquals(View.VISIBLE, cell(videos, 1).findViewById(R.id.filter_logo).getVisibility());
		assertEquals(View.INVISIBLE, cell(videos, 0).findViewById(R.id.filter_logo).getVisibility());
		assertEquals(1, server.count("/m/app/video/list.php"));
	}

	@Test
	public void aListLeftWhileLoadingLoadsOnReturnAndALateAnswerIsDropped() {
		MainActivity main = Host.launch();
		// For each list, the activity is paused and resumed while the list request is still in
		// flight, and the list must still fill on return.
		for (String type : new String[] {"playlist", "news"}) {
			open(main, type);
			main.getSupportFragmentManager().executePendingTransactions();
			Host.awaitRequest(server, type.equals("news") ? "/m/app/news/list.php" : "/m/app/video/list.php");
			new Instrumentation().callActivityOnPause(main);
			new Instrumentation().callActivityOnResume(main);
			assertTrue(list(main).getAdapter().getCount() > 0);
		}
		// both lists now come from the cache; the user moves on before the first two answers
		for (String type : new String[] {"playlist", "news", "playlist"}) {
			open(main, type);
			main.getSupportFragmentManager().executePendingTransactions();
		}
		// After three quick switches, the last screen shown must have rows, so answers for screens
		// already left neither replace nor empty it.
		assertTrue(list(main).getAdapter().getCount() > 0);
	}

	@Test
	public void aRecycledRowKeepsItsOwnThumbnail() {
		server.fail("news.php?ns=2&id=1"); // the first news' thumbnail
		MainActivity main = Host.launch();
		keepsItsOwnThumbnail(main, openList(main, "news"), R.id.news_logo, "http://news.example/m/app/image/news.php?ns=2&id=2");
		server.fail("video.php?ns=2&id=41"); // the first video's
		click(openList(main, "playlist"), 0);
		keepsItsOwnThumbnail(main, list(main), R.id.video_logo, "http://aggregator.example/m/app/image/video.php?ns=2&id=42");
	}

	// --- helpers

	/** Reuses row 0, whose thumbnail fails, for row 1, whose thumbnail is cached, before that failure arrives. */
	private static void keepsItsOwnThumbnail(MainActivity main, ListView list, int image, String cachedUrl) {
		ImageLoader images = ((SydavioApplication) main.getApplication()).getImageLoader();
		// Waits until row 1's thumbnail is in the ImageLoader cache, so binding row 1 takes it at
		// once.
		assertTrue(Host.waitUntil(() -> images.isCached(cachedUrl, 0, 0)));
		// Building row 0 starts its failing thumbnail request; the same view is then rebound to
		// position 1, as ListView recycling would do.
		View row = cell(list, 0);
		list.getAdapter().getView(1, row, list);
		Host.settle(); // the failure reaches the image loader, which hands it on 100 ms later
		// Idling 200 ms, past that delay, lets the late failure be delivered. The recycled view
		// must still hold row 1's bitmap, the same instance a fresh row 1 gets.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertSame(thumbnail(cell(list, 1), image), thumbnail(row, image));
	}

	private static Bitmap thumbnail(View row, int image) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(image)).getDrawable()).getBitmap();
	}

	private static Fragment current(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Taps the drawer entry of the given module type. */
	private static void open(MainActivity main, String type) {
		ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.left_drawer_list);
		ModuleAdapter menu = (ModuleAdapter) drawer.getExpandableListAdapter();
		for (int group = 0; group < menu.getGroupCount(); group++) {
			if (menu.getGroup(group).getType().equals(type)) {
				// The group index is turned into the drawer's flat position, which
				// performItemClick and the flat adapter both use; the row view passed in is built
				// fresh.
				int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
				drawer.performItemClick(drawer.getAdapter().getView(flat, null, drawer), flat, menu.getGroupId(group));
				return;
			}
		}
		throw new AssertionError("no menu entry " + type);
	}

	private static ListView openList(MainActivity main, String type) {
		open(main, type);
		return list(main);
	}

	/** The list of the current screen once it has its adapter. */
	private static ListView list(final MainActivity main) {
		// Waits for the fragment, its view and an adapter, since lists get their adapter only
		// after the asynchronous load.
		assertTrue(Host.waitUntil(() -> current(main) != null && current(main).getView() != null
				&& ((ListView) current(main).getView().findViewById(android.R.id.list)).getAdapter() != null));
		return (ListView) current(main).getView().findViewById(android.R.id.list);
	}

	private static View cell(ListView list, int position) {
		// A null convertView forces a fresh row, independent of what the ListView has laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) cell(list, position).findViewById(id)).getText().toString();
	}

	private static void click(ListView list, int position) {
		// Clicks through the ListView with the row, the position and the adapter id, as a tap
		// would, so the screen's item listener runs.
		list.performItemClick(cell(list, position), position, list.getAdapter().getItemId(position));
	}

	/** Taps a list row and returns the page the slider shows. */
	private static View openItem(MainActivity main, ListView list, int position, Class<?> slider) {
		click(list, position);
		assertTrue(Host.waitUntil(() -> slider.isInstance(current(main))));
		return page(current(main));
	}

	/** The page shown by a slider's pager. */
	private static View page(Fragment slider) {
		ViewPager pager = pager(slider);
		// Idling the main looper 100 ms lets the pager create its page fragments before they are
		// searched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (Fragment f : slider.getChildFragmentManager().getFragments()) {
			if (f != null && f.getView() != null && f instanceof ContentFragment
					&& ((ContentFragment<?>) f).pos == pager.getCurrentItem() + 1) {
				return f.getView();
			}
		}
		throw new AssertionError("no page shown");
	}

	private static ViewPager pager(Fragment slider) {
		return (ViewPager) slider.getView().findViewById(R.id.pager);
	}

	private static ListView back(MainActivity main) {
		// onBackPressed returns to the previous screen, and list then waits until that screen's
		// list is ready again.
		main.onBackPressed();
		return list(main);
	}
}
