/*
 * Exercises the job search end to end: each test gets a fresh StandInServer, starts the app
 * through Host and then acts only through the fragment shown in R.id.content_frame, clicking list
 * rows and buttons and reading back what the adapters draw. Helpers such as waitFor, waitText and
 * rows poll through Host.waitUntil, so every step runs the main looper until server answers and
 * fragment transactions have landed. Request counts on the server check which queries were sent,
 * and the DaoSession of SydavioApplication checks what was stored.
 */
package com.sydavio.ralratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavio.dao.DaoSession;
import com.sydavio.dao.LastSearchDao;
import com.sydavio.dao.ValueDao;
import com.sydavio.model.Carousel;
import com.sydavio.model.Job;
import com.sydavio.model.LastSearch;
import com.sydavio.stub.StandInServer;
import com.ralratia.www.R;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The job search, driven through MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

	/**
	 * Started before and stopped after every test, so request counts and failures set with fail
	 * never carry over between tests.
	 */
	private StandInServer server;
	private MainActivity main;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void homeShowsModulesWithCountsAndAModuleOpensItsCriteria() {
		main = Host.launch();
		assertEquals(View.VISIBLE, main.findViewById(R.id.carousel_container).getVisibility());
		// rows skips the list's header, so these are the four modules, each with its count. The
		// wait lets the count answers arrive.
		assertTrue(Host.waitUntil(() -> rows(R.id.value_title, R.id.value_count).equals(Arrays.asList(
				"Informatique 2", "Commerce et vente 25", "Ingénierie 2", "Finance 1"))));

		click(2); // row 0 is the entry to the last searches
		waitFor(SearchParamListFragment.class);
		assertEquals("Commerce et vente", text(R.id.search_title));
		assertEquals(new HashSet<String>(Arrays.asList("Région", "Type de contrat")), new HashSet<String>(rows(R.id.param_title)));
		waitText(R.id.search_count, "25");
		// The count request carries the module's criterion in its query string.
		assertTrue(server.count("count_total.php?ns=2&metier[]=12&") > 0);
		tap(R.id.action_alert);
		assertTrue(Host.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("Abonnement") instanceof AbonnementCreateDialog));
	}

	@Test
	public void choosingValuesNamesThemOnTheCriterionAndFiltersCountsAndResults() {
		openModule(2, "Région");
		assertEquals("Région", text(R.id.param_title));
		assertTrue(Host.waitUntil(() -> rows(R.id.value_title, R.id.value_count).equals(Arrays.asList(
				"Île-de-France 9", "Auvergne-Rhône-Alpes 8", "Occitanie 8"))));
		// Value rows have no header here, so positions 0 and 2 are Île-de-France and Occitanie.
		// The count then becomes 9 + 8 = 17.
		click(0);
		click(2);
		waitText(R.id.search_count, "17");

		main.onBackPressed();
		waitFor(SearchParamListFragment.class);
		assertTrue(rows(R.id.param_title, R.id.param_value_selected).contains("Région Île-de-France, Occitanie"));
		waitText(R.id.search_count, "17");
		tap(R.id.execute_search);
		waitFor(JobListFragment.class);
		waitText(R.id.search_count, "33");
		// Exactly one first-page search was sent, carrying both chosen regions.
		assertEquals(1, server.count("search.php?ns=2&page=1&metier[]=12&region[]=21&region[]=23&"));
		for (Job job : jobs()) {
			assertTrue(job.getState(), Arrays.asList("Île-de-France", "Occitanie").contains(job.getState()));
		}
	}

	@Test
	public void resultsPageThroughToTheLastPage() {
		openModule(2, null);
		tap(R.id.execute_search);
		waitFor(JobListFragment.class);
		waitText(R.id.search_count, "49");
		// Pages hold 10 jobs, as the wait for 10 rows elsewhere in this class shows, so three
		// loads give 10, 20 and then 25 rows. The loop stops early once 25 are shown and gives up
		// after three rounds.
		for (int page = 0; page < 3 && jobs().size() < 25; page++) {
			final int shown = jobs().size();
			list().setSelection(list().getCount() - 1); // scrolled to the last row
			Host.waitUntil(() -> jobs().size() > shown);
		}
		Set<String> ids = new HashSet<String>();
		for (Job job : jobs()) {
			ids.add(job.getId());
		}
		// Counting distinct ids makes a page appended twice fail: the loop stops at 25 rows, so
		// repeats leave fewer than 25 ids. Page 3 must have been asked for exactly once.
		assertEquals(25, ids.size());
		assertEquals(1, server.count("page=3&"));
	}

	@Test
	public void aPageCutOffByOpeningAJobLoadsOnReturnAndItsLoadingRowOpensNothing() {
		openModule(2, null);
		tap(R.id.execute_search);
		waitFor(JobListFragment.class);
		waitText(R.id.search_count, "49");
		ListView list = list();
		list.setSelection(list.getCount() - 1); // scrolled to the last row and laid out: page 2 is asked for
		// An explicit measure and layout at the list's own size runs the pass right away on the
		// test thread, without idling the main looper that would deliver page 2's answer.
		list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// Waits for the request but not for its answer, so the last row is still the loading row
		// when it is clicked.
		Host.awaitRequest(server, "page=2&");
		assertEquals(1, server.count("page=2&"));
		int loading = list.getCount() - 1;
		list.performItemClick(list.getAdapter().getView(loading, null, list), loading, list.getItemIdAtPosition(loading));
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(current() instanceof JobListFragment);

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
		main.getSupportFragmentManager().executePendingTransactions(); // before page 2 arrived
		assertTrue(current() instanceof JobSliderFragment);
		main.onBackPressed();
		waitFor(JobListFragment.class);
		// The page cut off by leaving the list is loaded after coming back: 10 + 10 = 20 rows.
		assertTrue(Host.waitUntil(() -> jobs().size() == 20));
	}

	@Test
	public void openingJobsMarksThemReadAndTheStarTogglesTheSelection() {
		openModule(2, null);
		tap(R.id.execute_search);
		waitFor(JobListFragment.class);
		Host.waitUntil(() -> jobs().size() == 10);
		String first = jobs().get(0).getId(), second = jobs().get(1).getId();
		click(0);
		JobSliderFragment slider = waitFor(JobSliderFragment.class);
		((ViewPager) slider.getView().findViewById(R.id.pager)).setCurrentItem(1); // a swipe to the second job
		Host.waitUntil(() -> true);
		DaoSession db = ((SydavioApplication) main.getApplication()).getDaoSession();
		// Opening the first job and swiping to the second stored one reading for each.
		assertEquals(2, db.getJobReadingDao().count());
		assertTrue(db.getJobReadingDao().load(first) != null && db.getJobReadingDao().load(second) != null);

		// The second job's page is looked up by its position label. Starring it sets the top bar
		// badge to 1 and stores that job in the selection.
		page(slider, 2).findViewById(R.id.action_select_job).performClick();
		assertEquals("1", ((TextView) main.findViewById(R.id.top_bar_menu_selection_count)).getText().toString());
		assertEquals(second, db.getJobSelectionDao().loadAll().get(0).getId());
		main.onBackPressed();
		waitFor(JobListFragment.class);
		// The adapter draws read jobs with a selected title: the two opened ones, not the third.
		// The star mark shows on the starred second row.
		assertEquals(Arrays.asList(true, true, false), Arrays.asList(row(0, R.id.job_title).isSelected(),
				row(1, R.id.job_title).isSelected(), row(2, R.id.job_title).isSelected()));
		assertEquals(View.VISIBLE, row(1, R.id.job_selected).getVisibility());

		click(1);
		JobSliderFragment again = waitFor(JobSliderFragment.class);
		page(again, 2).findViewById(R.id.action_select_job).performClick();
		assertEquals("0", ((TextView) main.findViewById(R.id.top_bar_menu_selection_count)).getText().toString());
		assertEquals(0, db.getJobSelectionDao().count());
		page(again, 2).findViewById(R.id.action_share).performClick();
		assertTrue(Host.waitUntil(() -> again.getChildFragmentManager().findFragmentByTag("Share") instanceof ShareDialogGrid));
	}

	@Test
	public void anEleventhSearchDropsTheOldestFromBothScreensAndALastSearchReRuns() {
		main = Host.launch();
		LastSearchDao dao = ((SydavioApplication) main.getApplication()).getDaoSession().getLastSearchDao();
		// Ten stored last searches fill the list, and each new search below must push out the
		// oldest. The first entry therefore goes from old0 to old1 and then to old2, while the new
		// search sits last.
		for (int i = 0; i < 10; i++) {
			dao.insert(new LastSearch(null, "old" + i, "metier[]=14&", null));
		}
		click(2);
		waitFor(SearchParamListFragment.class);
		tap(R.id.execute_search);
		waitFor(JobListFragment.class);
		assertEquals(Arrays.asList("old1", "Commerce et vente"), firstAndLast(dao));

		main.onBackPressed();
		waitFor(SearchParamListFragment.class);
		clickRow(R.id.param_title, "Région");
		waitFor(SearchValueListFragment.class);
		click(0);
		tap(R.id.execute_search);
		waitFor(JobListFragment.class);
		assertEquals(Arrays.asList("old2", "Commerce et vente"), firstAndLast(dao));

		home();
		click(0);
		waitFor(LastSearchListFragment.class);
		List<String> shown = rows(R.id.last_search_param, R.id.last_search_search);
		assertEquals(10, shown.size());
		assertTrue(shown.toString(), shown.contains("Commerce et vente Île-de-France"));
		// Re-running it sends the same first-page query a second time. One request already came
		// from the search made above, so the count is 2.
		click(shown.indexOf("Commerce et vente Île-de-France"));
		waitFor(JobListFragment.class);
		waitText(R.id.search_count, "9");
		assertEquals(2, server.count("search.php?ns=2&page=1&metier[]=12&region[]=21&"));
	}

	@Test
	public void aRotationShowsTheHomeScreenWhereBackLeavesTheApp() {
		openModule(2, null);
		tap(R.id.action_alert);
		rotate();
		waitFor(SearchHomeFragment.class);
		assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("Abonnement"));
		rotate();
		waitFor(SearchHomeFragment.class);
		// After two re-creations, back still finishes the activity instead of returning to an
		// earlier screen.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aCarouselSlideIsShownAgainWhenItsActivityIsRecreated() {
		// A bare FragmentActivity hosts the slide alone, so only the fragment's own saved state
		// can bring its carousel back after recreate.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		CarouselFragment slide = new CarouselFragment();
		slide.setCarousel(new Gson().fromJson("{\"id\":2}", Carousel.class));
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, slide, "slide").commit();
		assertTrue(Host.waitUntil(() -> slide.getView() != null));
		host.recreate();
		CarouselFragment again = (CarouselFragment) host.get().getSupportFragmentManager().findFragmentByTag("slide");
		assertTrue(Host.waitUntil(() -> again.getView() != null));
		assertEquals(2, again.getCarousel().getId());
	}

	@Test
	public void aCriterionWithNoValuesStillShowsTheCount() {
		main = Host.launch();
		DaoSession db = ((SydavioApplication) main.getApplication()).getDaoSession();
		// Deleting every stored value of the contrat criterion leaves its value list empty, while
		// the count still comes from the server.
		db.getValueDao().deleteInTx(db.getValueDao().queryBuilder().where(ValueDao.Properties.Param.eq("contrat")).list());
		// Position 4 minus the one header row is the fourth module, listed at home with a count of
		// 1, which is the count expected below.
		click(4);
		waitFor(SearchParamListFragment.class);
		clickRow(R.id.param_title, "Type de contrat");
		waitFor(SearchValueListFragment.class);
		Host.waitUntil(() -> server.count("count_value.php?ns=2&param=contrat") > 0);
		Host.settle();
		assertEquals(0, list().getCount());
		waitText(R.id.search_count, "1");
	}

	@Test
	public void aSearchWithNoMatchShowsTheEmptyResultView() {
		openModule(4, "Type de contrat");
		clickRow(R.id.value_title, "CDD");
		waitText(R.id.search_count, "0");
		tap(R.id.execute_search);
		waitFor(JobListFragment.class);
		assertTrue(Host.waitUntil(() -> text(R.id.list_container).contains("Aucune offre")));
		assertEquals("0", text(R.id.search_count));
	}

	@Test
	public void serverFailuresShowZeroCountsAndTheErrorView() {
		// With the count request failing, the module screen shows 0. A failing search then shows
		// the error message and leaves the count at 0.
		server.fail("count_total.php");
		openModule(2, null);
		Host.settle();
		assertEquals("0", text(R.id.search_count));
		server.fail("search.php");
		tap(R.id.execute_search);
		waitFor(JobListFragment.class);
		assertTrue(Host.waitUntil(() -> text(R.id.list_container).contains("Impossible de charger")));
		assertEquals("0", text(R.id.search_count));
	}

	/** Launches the app, taps the module at home row position and then, when given, its criterion. */
	private void openModule(int position, String criterion) {
		main = Host.launch();
		click(position);
		waitFor(SearchParamListFragment.class);
		if (criterion != null) {
			clickRow(R.id.param_title, criterion);
			waitFor(SearchValueListFragment.class);
		}
	}

	/** Re-creates MainActivity from its saved state, as a rotation does. */
	private void rotate() {
		// Saving through Instrumentation and passing the bundle to a new MainActivity built with
		// the same intent replays a configuration change. main is then pointed at the new
		// activity.
		Bundle state = new Bundle();
		new Instrumentation().callActivityOnSaveInstanceState(main, state);
		main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
	}

	private void home() {
		ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.left_drawer_list);
		drawer.performItemClick(drawer.getChildAt(0), 0, 0); // "Offres d'emploi"
		waitFor(SearchHomeFragment.class);
	}

	/** The view of the slider's page showing the job at 1-based position. */
	private static View page(JobSliderFragment slider, int position) {
		// Null entries and pages without a view are skipped. For position 2 the label must start
		// with two spaces and "2 /", so a label for 20 does not match.
		for (Fragment page : slider.getChildFragmentManager().getFragments()) {
			View view = page == null ? null : page.getView();
			if (view != null && ((TextView) view.findViewById(R.id.flag_position)).getText().toString().startsWith("  " + position + " /")) {
				return view;
			}
		}
		throw new AssertionError("no page " + position);
	}

	private static List<String> firstAndLast(LastSearchDao dao) {
		List<LastSearch> all = dao.loadAll();
		assertEquals(10, all.size());
		return Arrays.asList(all.get(0).getModule(), all.get(9).getModule());
	}

	private Fragment current() {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private <T extends Fragment> T waitFor(final Class<T> type) {
		assertTrue(type.getSimpleName(), Host.waitUntil(() -> type.isInstance(current()) && current().getView() != null));
		return type.cast(current());
	}

	private ListView list() {
		return (ListView) current().getView().findViewById(android.R.id.list);
	}

	/** The text shown by the view, or by the text views inside it. */
	private String text(int id) {
		return texts(current().getView().findViewById(id));
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		// Non-text views that are not groups give an empty string. Groups join their children's
		// texts depth first, with no separator.
		StringBuilder text = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}

	private void waitText(final int id, final String expected) {
		Host.waitUntil(() -> expected.equals(text(id)));
		assertEquals(expected, text(id));
	}

	private void tap(int id) {
		current().getView().findViewById(id).performClick();
		Host.waitUntil(() -> true);
	}

	private List<Job> jobs() {
		List<Job> jobs = new ArrayList<Job>();
		ListView list = list();
		for (int position = 0; position < list.getCount() - list.getFooterViewsCount(); position++) {
			jobs.add((Job) list.getItemAtPosition(position));
		}
		return jobs;
	}

	private View row(int position, int id) {
		// The adapter builds a fresh row view for the position, so what is read is how the adapter
		// binds it now, not the view on screen.
		return list().getAdapter().getView(position, null, list()).findViewById(id);
	}

	private void clickRow(int id, String text) {
		List<String> rows = rows(id);
		assertTrue(text + " in " + rows, rows.contains(text));
		// rows drops the headers, so the header count is added back to get the list position.
		click(list().getHeaderViewsCount() + rows.indexOf(text));
	}

	/** Clicks the list row at position, as a tap would. */
	private void click(int position) {
		ListView list = list();
		// A null convertView makes the adapter build a new row, which is handed to
		// performItemClick along with the position and its item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		Host.waitUntil(() -> true);
	}

	/** The rows of the current list (headers and footers left out) as its adapter draws them, texts joined by a space. */
	private List<String> rows(int... ids) {
		ListView list = list();
		List<String> rows = new ArrayList<String>();
		for (int position = list.getHeaderViewsCount(); position < list.getCount() - list.getFooterViewsCount(); position++) {
			View row = list.getAdapter().getView(position, null, list);
			StringBuilder text = new StringBuilder();
			for (int id : ids) {
				// Texts are separated by one space, so a title and a count of 2 read as, for
				// example, "Informatique 2".
				text.append(text.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
			}
			rows.add(text.toString());
		}
		return rows;
	}
}
