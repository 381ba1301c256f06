/*
 * Checks the DAO layer through the same DaoSession the application builds, run under Robolectric
 * so the SQLite calls really execute. Each test fetches the session in @Before and then inserts
 * and queries through its DAOs. The counts asserted, such as exactly 2 jobs, assume that every
 * test starts from empty tables.
 */
package com.sydavio.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydavio.model.Job;
import com.sydavio.model.Param;
import com.sydavio.model.Reading;
import com.sydavio.model.Search;
import com.sydavio.model.SearchConf;
import com.sydavio.model.Value;
import com.sydavio.ralratia.SydavioApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The database layer as the app opens it: SydavioApplication's own DaoSession. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	private DaoSession session;

	@Before
	public void open() {
		session = ((SydavioApplication) RuntimeEnvironment.getApplication()).getDaoSession();
	}

	@Test
	public void everyTableIsCreated() {
		SQLiteDatabase db = session.getDatabase();
		List<String> tables = new ArrayList<String>();
		// sqlite_master lists every schema object and the type parameter keeps tables only.
		// containsAll lets extra tables such as android_metadata pass, and the assertion message
		// prints the tables that were found.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] { "table" });
		while (cursor.moveToNext()) {
			tables.add(cursor.getString(0));
		}
		cursor.close();
		assertTrue(tables.toString(), tables.containsAll(Arrays.asList("PARAM", "VALUE", "SEARCH_PARAM", "LAST_SEARCH",
				"READING", "JOB_READING", "JOB")));
	}

	@Test
	public void selectionCountsItsJobsOnce() {
		JobSelectionDao dao = session.getJobSelectionDao();
		Job job = new Job("7");
		// The second insertOrReplace of job 7 replaces its row, so the three calls leave 2 rows
		// and the id acts as the key; deleting job 7 then leaves only job 8.
		dao.insertOrReplace(job);
		dao.insertOrReplace(job);
		dao.insertOrReplace(new Job("8"));
		assertEquals(2, dao.getCount());
		dao.delete(job);
		assertEquals(1, dao.getCount());
	}

	@Test
	public void paramsOfSearchAreThoseConfiguredForTheModuleValue() {
		session.getParamDao().insert(new Param("metier", "Métier", true));
		session.getParamDao().insert(new Param("region", "Région", false));
		session.getParamDao().insert(new Param("contrat", "Contrat", false));
		session.getSearchParamDao().insert(new SearchConf("m1", "region"));
		session.getSearchParamDao().insert(new SearchConf("m1", "contrat"));
		session.getSearchParamDao().insert(new SearchConf("m2", "contrat"));

		List<String> ids = new ArrayList<String>();
		// Value("m1") carries only an id, which is enough for the lookup; metier is configured for
		// no module, so it must never show up.
		for (Param param : session.getParamDao().listParamOfSearch(new Value("m1"))) {
			ids.add(param.getId());
		}
		Collections.sort(ids);
		assertEquals(Arrays.asList("contrat", "region"), ids);
		assertEquals(1, session.getParamDao().listParamOfSearch(new Value("m2")).size());
		// An unconfigured module id gives an empty list, not null.
		assertTrue(session.getParamDao().listParamOfSearch(new Value("m3")).isEmpty());
	}

	@Test
	public void readKeysAreKeptPerService() {
		ReadingDao dao = session.getReadingDao();
		dao.insert(Reading.createReadingNews(9));
		dao.insert(Reading.createReadingNews(4));
		dao.insert(Reading.createReadingEvent(9));
		// 4 comes before 9 although 9 went in first, so keys are returned ascending; event 9
		// doesn't appear among the news keys, and a service with no rows yields an empty array.
		assertArrayEquals(new int[] { 4, 9 }, dao.listReadingKeyNews());
		assertArrayEquals(new int[] { 9 }, dao.listReadingKeyEvent());
		assertArrayEquals(new int[0], dao.listReadingKeyAdvise());
	}

	@Test
	public void searchUrlListsTheSelectedValuesModuleFirst() {
		Param module = new Param("metier");
		module.setListValue(Arrays.asList(new Value("m1"), new Value("m2")));
		module.getListValue().get(1).setSelected(true);
		Param region = new Param("région");
		region.setListValue(Arrays.asList(new Value("r 1"), new Value("r2"), new Value("r3")));
		region.getListValue().get(0).setSelected(true);
		region.getListValue().get(2).setSelected(true);
		Search search = new Search();
		search.setCurrentParamModule(module);
		search.addParam(region);

		// Traced: the module comes first with only its selected m2, then région's selected r 1 and
		// r3. Names and values are form-encoded, é as %C3%A9 and the space as +, and each pair
		// ends with &.
		assertEquals("metier[]=m2&r%C3%A9gion[]=r+1&r%C3%A9gion[]=r3&", search.toUrl());
		// Passing a param name leaves that param out, here région, so only the module part
		// remains.
		assertEquals("metier[]=m2&", search.toUrl("région"));
		search.clear();
		// After clear, the selections of the added params are gone but the module's m2 stays.
		assertEquals("metier[]=m2&", search.toUrl());
	}
}
