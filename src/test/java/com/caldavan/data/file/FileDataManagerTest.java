/*
 * Writes sessions made by SessionsTest.stopwatchSession to files through one FileDataManager, then
 * reads them back. It covers listing by month key, loading one by its file name, and copying to
 * and removing from favourites. A file name is the session start with colons turned to
 * underscores: a start of 2015-03-31 23:00:00 gives "2015-03-31 23_00_00".
 */
package com.caldavan.data.file;

import static org.junit.Assert.*;

import com.caldavan.AppRunner;
import com.caldavan.data.Sessions;
import com.caldavan.data.SessionsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Session files: browsed by month, read back, marked favourite. */
@RunWith(AppRunner.class)
public class FileDataManagerTest {

	/**
	 * JUnit makes a new test instance for each test method, so each test gets a fresh manager.
	 */
	private final FileDataManager files = new FileDataManager(RuntimeEnvironment.getApplication(), 3, 7);

	@Test
	public void savedSessionsAreListedByMonthAndReadBack() {
		Sessions march = SessionsTest.stopwatchSession("2015-03-31 23");
		Sessions april = SessionsTest.stopwatchSession("2015-04-01 06");
		Sessions early = SessionsTest.stopwatchSession("2015-03-02 18");
		// The April session sits between the two March ones, so the month listing has to filter
		// rather than take a range.
		files.CreateJSONSession(new ArrayList<Sessions>(Arrays.asList(march, april, early)), false);

		// Only the two March files appear, and the 31st is listed before the 2nd.
		assertEquals(Arrays.asList("2015-03-31 23_00_00", "2015-03-02 18_00_00"), files.getListSessionFilename("2015-03"));
		Sessions back = files.getSession("2015-03-31 23_00_00", true);
		assertEquals(march.start_datetime, back.start_datetime);
		assertEquals(march.stop_datetime, back.stop_datetime);
		assertEquals(march.duration, back.duration);
		assertEquals(march.steps, back.steps);
		assertEquals(march.sum_distance, back.sum_distance, 1e-3f);
		assertEquals(march.duration_cardio, back.duration_cardio);
		// The read-back session already has the mode array and ratios filled, although march was
		// never post-processed in this test.
		assertArrayEquals(new int[] { 1, 2, 3, 2 }, back.activity_mode_array);
		assertEquals(back.activity_mode_array.length, back.speed_array.length);
		assertEquals(50, back.activity_mode_moderate_ratio);
		// start_time is 12-hour text built from the 23:00 start.
		assertEquals("11:00 PM", back.start_time);
		assertFalse(back.isFavourite);
		// A name with no file gives null rather than an exception.
		assertNull(files.getSession("2015-05-01 00_00_00", true));
	}

	@Test
	public void favouriteIsACopyThatCanBeRemoved() {
		Sessions fav = SessionsTest.stopwatchSession("2015-03-10 07");
		// Saving with isFavourite set also writes a favourite copy under the same name.
		fav.isFavourite = true;
		files.CreateJSONSession(new ArrayList<Sessions>(Arrays.asList(fav)), false);
		String name = "2015-03-10 07_00_00";
		assertEquals(Arrays.asList(name), files.getListSessionFavouriteFilename("2015-03"));
		assertTrue(files.getSession(name, true).isFavourite);

		assertTrue(files.RemoveSessionFromFavourite(name, "ann@example.com", "tok"));
		// isFileSessionFavouriteExist takes the session's start datetime, not the file name.
		assertFalse(files.isFileSessionFavouriteExist(fav.start_datetime));
		// Removing the favourite leaves the plain session file in place, so it can be copied back
		// from it.
		assertEquals(Arrays.asList(name), files.getListSessionFilename("2015-03"));
		assertTrue(files.CopySessionToFavourite(name, false, "", ""));
		assertTrue(files.isFileSessionFavouriteExist(fav.start_datetime));
	}
}
