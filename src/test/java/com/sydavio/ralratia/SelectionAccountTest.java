/*
 * Drives the selection, the account's alerts and push registration as a user would. setUp starts a
 * fresh StandInServer and launches the app through Host, so every test begins on the home list of
 * MainActivity. Helpers click rows and buttons in the fragment shown in R.id.content_frame, then
 * run the main looper for 50 ms of its clock through idle. Host.waitUntil is used only where a
 * server answer is awaited. Outcomes are read from the screen, from the server's request counts
 * and from its recorded sentSelections, alerts and tokens.
 */
package com.sydavio.ralratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralratia.www.GCMIntentService;
import com.ralratia.www.R;
import com.sydavio.model.Abonnement;
import com.sydavio.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The selection, the account's alerts and push registration, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SelectionAccountTest {

	private StandInServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		main = Host.launch();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void sendingTheSelectionReachesTheServerAndEmptiesIt() {
		// Stars the first two results, so the selection badge reads 2 and the selection list holds
		// two rows.
		starJobs(0, 1);
		SelectionListFragment selection = openSelection(2);
		assertEquals("Commercial terrain", text(list().getAdapter().getView(0, null, list()), R.id.job_title));
		assertEquals("2", text(main.getWindow().getDecorView(), R.id.top_bar_menu_selection_count));
		clickItem(1);
		assertTrue(current() instanceof JobSliderFragment);
		assertEquals("Conseiller de vente", text(current().getView(), R.id.job_title));
		main.onBackPressed();
		await(selection);

		View dialog = openDialog(R.id.action_share, "Selection");
		EditText email = (EditText) dialog.findViewById(R.id.user_mail);
		// The first address is refused with the email error, so the dialog stays open for a second
		// try.
		email.setText("jean@example");
		click(dialog.findViewById(R.id.action_validate));
		assertEquals(main.getString(R.string.error_email), String.valueOf(email.getError()));
		email.setText("jean.dupont@example.com");
		click(dialog.findViewById(R.id.action_validate));

		// A successful send empties the selection: the list, the badge and the count line all drop
		// to 0, and the dialog shows its success message in place of the form.
		assertTrue(Host.waitUntil(() -> list().getAdapter().getCount() == 0));
		// One send is recorded, pairing the address with both starred job ids, comma-separated.
		assertEquals(Collections.singletonList("jean.dupont@example.com|1001,1002"), server.sentSelections);
		assertEquals(1, server.count("https:/m/app/selection/send.php"));
		assertEquals(main.getString(R.string.dialog_selection_send_succes), message(dialog));
		assertEquals("0", text(main.getWindow().getDecorView(), R.id.top_bar_menu_selection_count));
		assertTrue(text(selection.getView(), R.id.selection_count).startsWith("0 "));
	}

	@Test
	public void aFailedSendSaysSoAndKeepsTheSelection() {
		starJobs(0);
		openSelection(1);
		// Only the send is made to fail, after the search and selection requests have already
		// succeeded.
		server.fail("selection/send.php");
		View dialog = openDialog(R.id.action_share, "Selection");
		((EditText) dialog.findViewById(R.id.user_mail)).setText("jean.dupont@example.com");
		click(dialog.findViewById(R.id.action_validate));
		final String error = main.getString(R.string.dialog_selection_send_error);
		assertTrue(Host.waitUntil(() -> error.equals(message(dialog))));
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("1", text(main.getWindow().getDecorView(), R.id.top_bar_menu_selection_count));
	}

	@Test
	public void deletingTheSelectionEmptiesItAndTheBadge() {
		starJobs(0, 1);
		SelectionListFragment selection = openSelection(2);
		View dialog = openDialog(R.id.action_del, "Selection");
		click(dialog.findViewById(R.id.action_validate));

		assertEquals(0, list().getAdapter().getCount());
		assertTrue(text(selection.getView(), R.id.selection_count).startsWith("0 "));
		assertEquals("0", text(main.getWindow().getDecorView(), R.id.top_bar_menu_selection_count));
		assertFalse(selection.getView().findViewById(R.id.action_share).isEnabled());
		// Leaving for the search and coming back shows the selection still empty, and nothing was
		// sent.
		click(main.findViewById(R.id.top_bar_menu_search_right));
		openSelection(0);
		assertEquals(0, server.count("selection/send.php"));
	}

	@Test
	public void anAlertCreatedFromASearchIsListedAndOpensThatSearch() {
		openSearch();
		// Rows are looked up by their text, so the test does not depend on their order.
		clickItem(row(R.id.param_title, "Région"));
		assertTrue(Host.waitUntil(() -> current() instanceof SearchValueListFragment && list().getAdapter() != null));
		clickItem(row(R.id.value_title, "Île-de-France"));
		// Back on the criteria screen, the alert dialog takes the module with the chosen region.
		main.onBackPressed();
		assertTrue(Host.waitUntil(() -> current() instanceof SearchParamListFragment));
		View dialog = openDialog(R.id.action_alert, "Abonnement");
		((EditText) dialog.findViewById(R.id.user_mail)).setText("jean.dupont@example.com");
		click(dialog.findViewById(R.id.action_validate));
		assertTrue(Host.waitUntil(() -> server.alerts.containsKey("jean.dupont@example.com")));
		Map<String, List<String>> criteria = new LinkedHashMap<>();
		criteria.put("metier", Arrays.asList("12"));
		criteria.put("region", Arrays.asList("21"));
		// The server stores one alert for the address, with one value for each criterion. Map
		// equality ignores the insertion order.
		assertEquals(Collections.singletonList(criteria), server.alerts.get("jean.dupont@example.com"));
		assertEquals(1, server.count("https:/m/app/abonnement/add.php"));

		click(main.findViewById(R.id.top_bar_menu_account)); // lists the alerts of the e-mail the dialog kept
		assertTrue(Host.waitUntil(() -> current() instanceof AccountFragment && list().getAdapter() != null));
		// The adapter shown now is kept so the wait below can tell when a new one replaces it.
		final Object shown = list().getAdapter();
		View account = current().getView();
		click(account.findViewById(R.id.action_user_email_clear));
		EditText email = (EditText) account.findViewById(R.id.user_mail);
		email.setText("jean.dupont@example.com");
		shadowOf(main).setCurrentFocus(email); // Robolectric tracks the focused view apart
		// Enter on the field submits the address, which sends the second list request. The first
		// came when the account screen opened, hence the count of 2.
		email.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(Host.waitUntil(() -> list().getAdapter() != shown && list().getAdapter().getCount() == 1));
		assertEquals(2, server.count("https:/m/app/abonnement/list.php?ns=2&email=jean.dupont%40example.com"));
		View cell = list().getAdapter().getView(0, null, list());
		assertEquals("Commerce et vente", text(cell, R.id.abonnement_param));
		assertEquals("Île-de-France", text(cell, R.id.abonnement_search));

		clickItem(0);
		// Clicking the alert re-runs its search, whose first-page query is sent once.
		assertTrue(Host.waitUntil(() -> current() instanceof JobListFragment && "9".equals(text(current().getView(), R.id.search_count))));
		assertEquals("Commerce et vente", text(current().getView(), R.id.search_title));
		assertEquals(1, server.count("search.php?ns=2&page=1&metier[]=12&region[]=21&"));
	}

	@Test
	public void twoAlertsOnTheSameCriteriaLoadAfterAPauseAndKeepTheirOwnValues() {
		List<Map<String, List<String>>> alerts = new java.util.ArrayList<>();
		for (String[] values : new String[][] {{"12", "21"}, {"11", "22"}}) {
			Map<String, List<String>> criteria = new LinkedHashMap<>();
			criteria.put("metier", Arrays.asList(values[0]));
			criteria.put("region", Arrays.asList(values[1]));
			alerts.add(criteria);
		}
		// Two alerts share the same criteria keys but have different values. They are stored for
		// the address the app finds in its preferences, so the account screen loads them without
		// typing.
		server.alerts.put("jean.dupont@example.com", alerts);
		main.getSharedPreferences("SYDAVIO.RALRATIA", 0).edit().putString("email", "jean.dupont@example.com").apply();
		main.findViewById(R.id.top_bar_menu_account).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		// The list request is awaited without idling, so its answer is still pending across the
		// pause and resume.
		Host.awaitRequest(server, "abonnement/list.php");
		new Instrumentation().callActivityOnPause(main); // the user leaves while the alerts load, then comes back
		new Instrumentation().callActivityOnResume(main);
		assertTrue(Host.waitUntil(() -> current() instanceof AccountFragment && list().getAdapter() != null));
		// Each item keeps its own values after the pause, in the server's order.
		assertEquals("metier[]=12&region[]=21&", ((Abonnement) list().getAdapter().getItem(0)).getSearch().toUrl());
		assertEquals("metier[]=11&region[]=22&", ((Abonnement) list().getAdapter().getItem(1)).getSearch().toUrl());
	}

	@Test
	public void theAlertDialogStillClosesItselfWhenItsActivityIsStopped() {
		openSearch();
		View dialog = openDialog(R.id.action_alert, "Abonnement");
		((EditText) dialog.findViewById(R.id.user_mail)).setText("jean.dupont@example.com");
		click(dialog.findViewById(R.id.action_validate));
		final String done = main.getString(R.string.dialog_abonnement_create_succes);
		assertTrue(Host.waitUntil(() -> done.equals(message(dialog))));
		// The dialog is expected to close itself after its success message, even once the
		// activity's state has been saved.
		new Instrumentation().callActivityOnSaveInstanceState(main, new Bundle());
		assertTrue(Host.waitUntil(() -> {
			// idleFor moves the looper's clock forward, so each 100 ms step runs the delayed tasks
			// that have come due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return main.getSupportFragmentManager().findFragmentByTag("Abonnement") == null;
		}));
	}

	@Test
	public void checkingPushRegistersTheTokenAndUncheckingRemovesIt() {
		click(main.findViewById(R.id.top_bar_menu_account));
		assertTrue(Host.waitUntil(() -> current() instanceof AccountFragment));
		CheckBox push = (CheckBox) current().getView().findViewById(R.id.notification_selector);
		// Push must start unchecked, so that the first click below registers.
		assertFalse(push.isChecked());

		click(push);
		// The click starts a service, which Robolectric records instead of running. runGcmService
		// runs it here.
		runGcmService();
		assertTrue(Host.waitUntil(() -> server.tokens.size() == 1));
		String token = server.tokens.iterator().next();
		assertEquals(1, server.count("/notification/register.php?ns=2&token=" + token));

		click(push);
		runGcmService();
		assertTrue(Host.waitUntil(() -> server.tokens.isEmpty()));
		assertEquals(1, server.count("/notification/unregister.php?ns=2&token=" + token));
		// Unchecking sends one unregister with the same token and no further register.
		assertEquals(1, server.count("/notification/register.php"));
	}

	/** Home → "Commerce et vente" (the list's header is row 0): the criteria screen. */
	private void openSearch() {
		// The home list must show the header and at least two modules, so that position 2 exists.
		assertTrue(Host.waitUntil(() -> list().getAdapter() != null && list().getAdapter().getCount() > 2));
		clickItem(2);
		assertTrue(Host.waitUntil(() -> current() instanceof SearchParamListFragment));
	}

	/** Runs the search and stars the jobs at the given positions of its results. */
	private void starJobs(int... positions) {
		openSearch();
		click(current().getView().findViewById(R.id.execute_search));
		assertTrue(Host.waitUntil(() -> current() instanceof JobListFragment && list().getAdapter().getCount() > 1));
		for (int position : positions) {
			Fragment results = current();
			clickItem(position);
			// Asserted right away: the 50 ms idle in clickItem must be enough to show the job
			// screen.
			assertTrue(current() instanceof JobSliderFragment);
			click(main.findViewById(R.id.action_select_job));
			main.onBackPressed();
			await(results);
		}
		assertEquals(String.valueOf(positions.length), text(main.getWindow().getDecorView(), R.id.top_bar_menu_selection_count));
	}

	private SelectionListFragment openSelection(final int jobs) {
		click(main.findViewById(R.id.top_bar_menu_selection));
		// Waits until the selection list shows exactly the expected number of jobs, for example 0
		// after the selection was deleted.
		assertTrue(Host.waitUntil(() -> current() instanceof SelectionListFragment && list().getAdapter().getCount() == jobs));
		return (SelectionListFragment) current();
	}

	private View openDialog(int button, String tag) {
		click(current().getView().findViewById(button));
		// The dialog must be added under its tag by the time the click's idle ends. Its content
		// view is returned for the caller to fill.
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(dialog);
		return dialog.getView();
	}

	/** Plays the GCM service: hands the intent the stand-in started to the app's GCMIntentService. */
	private static void runGcmService() {
		// getNextStartedService removes the intent it returns, so each call hands exactly one
		// service start to GCMIntentService, handled on this thread.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(intent);
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	private void await(Fragment fragment) {
		// Identity, not type: the very fragment that was left must be current again, with its view
		// made.
		assertTrue(Host.waitUntil(() -> current() == fragment && fragment.getView() != null));
	}

	private Fragment current() {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private ListView list() {
		return (ListView) current().getView().findViewById(android.R.id.list);
	}

	/** Position of the row whose view textId shows text. */
	private int row(int textId, String text) {
		for (int position = 0; position < list().getAdapter().getCount(); position++) {
			// Positions run over the whole adapter, headers included, so the value returned can go
			// straight to clickItem.
			if (text.equals(text(list().getAdapter().getView(position, null, list()), textId))) {
				return position;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The text a send or alert dialog shows in place of its form once the server answered. */
	private static String message(View dialog) {
		// The first child of the dialog container is the form until the server answers. A TextView
		// there is the message; otherwise null is returned.
		View shown = ((ViewGroup) dialog.findViewById(R.id.dialog)).getChildAt(0);
		return shown instanceof TextView ? ((TextView) shown).getText().toString() : null;
	}

	private void clickItem(int position) {
		ListView list = list();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		idle();
	}

	private static void click(View view) {
		view.performClick();
		idle();
	}

	/** Runs the main looper a little past now, so fragment transactions and layout passes complete. */
	private static void idle() {
		// 50 ms on the looper's clock runs the tasks due within that time, not only those already
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
