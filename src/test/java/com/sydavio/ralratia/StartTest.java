/*
 * Robolectric tests of the app's start, each against a fresh StandInServer that @Before starts and
 * @After stops, so request counts such as count("menu.php") belong to one test only. Tests launch
 * StartActivity or MainActivity, then compare the drawer's ModuleAdapter and the versions kept in
 * the SYDAVIO.RALRATIA preferences with what the server publishes.
 */
package com.sydavio.ralratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.sydavio.model.Module;
import com.sydavio.stub.StandInServer;
import com.sydavio.ui.ModuleAdapter;
import com.ralratia.www.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;

/** The app's start: StartActivity against the stand-in server, the ad, and the cached menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static ModuleAdapter menu(Activity main) {
		return (ModuleAdapter) ((ExpandableListView) main.findViewById(R.id.left_drawer_list)).getExpandableListAdapter();
	}

	/**
	 * Server versions are read as strings and parsed, so they compare with the int preferences
	 * whether the JSON holds them quoted or as numbers; a non-numeric value throws
	 * NumberFormatException.
	 */
	private int version(String key) {
		return Integer.parseInt(server.version.get(key).getAsString());
	}

	@Test
	public void startShowsTheServerMenuAndKeepsTheVersions() {
		MainActivity main = Host.launch();
		ModuleAdapter menu = menu(main);
		assertTrue(server.count("menu.php") > 0);
		assertEquals(9, menu.getGroupCount());
		assertEquals("Offres d'emploi", menu.getGroup(0).getLabel());
		SharedPreferences settings = main.getSharedPreferences("SYDAVIO.RALRATIA", 0);
		assertEquals(version("menu"), settings.getInt("menu", 0));
		assertEquals(version("search"), settings.getInt("search", 0));
		assertEquals(version("carrousel"), settings.getInt("carrousel", 0));

		// Unchanged versions: the next start takes the menu from its file.
		int menuRequests = server.count("menu.php");
		// Second launch with the same server: the kept versions equal the published ones, so the
		// equal menu.php counts below prove no new request was made.
		main = Host.launch();
		assertEquals(menuRequests, server.count("menu.php"));
		assertEquals(9, menu(main).getGroupCount());

		// A restart from a notification finds the menu and carousel files StartActivity wrote.
		SydavioApplication app = (SydavioApplication) main.getApplication();
		// Emptying the in-memory menu and clearing the carousel leaves the files StartActivity
		// wrote as MainActivity's only source.
		app.setListMenu(new ArrayList<Module>());
		app.setListCarousel(null);
		main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		final MainActivity restarted = main;
		// The menu may be filled after setup() returns, so the test polls, and asserting
		// waitUntil's result turns a timeout into a failure.
		assertTrue(Host.waitUntil(() -> menu(restarted).getGroupCount() == 9));
		assertNotNull(app.getListCarousel());
	}

	@Test
	public void aNewAdIsShownThenTheAppGoesOn() {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent intent = Host.nextStarted(start);
		assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(server.version.getAsJsonObject("ad").get("link").getAsString(), intent.getStringExtra("url"));
		assertEquals(Integer.parseInt(server.version.getAsJsonObject("ad").get("version").getAsString()), start.getSharedPreferences("SYDAVIO.RALRATIA", 0).getInt("ad", 0));

		Activity ad = Host.start(intent);
		assertNotNull(((BitmapDrawable) ((ImageView) ad.findViewById(R.id.img_acuceil)).getDrawable()).getBitmap());
		assertEquals(MainActivity.class.getName(), Host.nextStarted(ad).getComponent().getClassName());
	}

	@Test
	public void aStartLeftWhileTheVersionLoadsGoesOnWhenTheUserReturns() {
		// The lifecycle stops at resume instead of setup(), so pause and resume can be driven by
		// hand while check.php is pending.
		Activity start = Robolectric.buildActivity(StartActivity.class).create().start().resume().get();
		Host.awaitRequest(server, "check.php");
		new Instrumentation().callActivityOnPause(start);
		new Instrumentation().callActivityOnResume(start);
		assertNotNull(Host.nextStarted(start));
		// A count of 2 shows that resuming sent check.php again instead of waiting on the request
		// made before the pause.
		assertEquals(2, server.count("check.php"));
	}

	@Test
	public void anUnreachableServerStillLeadsToTheHomeScreen() throws Exception {
		// Binding port 0 takes a free port and closing it leaves nothing listening there, so
		// requests that follow the JVM's proxy settings are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
		MainActivity main = Host.launch();
		assertEquals(0, menu(main).getGroupCount());
	}
}
