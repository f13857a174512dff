/*
 * Checks that SavePreference keeps one day's summary per pairing and gives it back only while its
 * GMT created_at falls on the local day of Caldavan_data.CALENDAR_NOW, and that a map of
 * Activity_week objects survives a save and read. The tests move CALENDAR_NOW and sometimes the
 * default time zone. Both are process-wide statics, so tearDown puts them back to keep later tests
 * independent.
 */
package com.caldavan.cache;

import static org.junit.Assert.*;

import android.content.Context;

import com.caldavan.AppRunner;
import com.caldavan.bluetooth.data.WLG_Daily_summary;
import com.caldavan.data.Activity_week;
import com.caldavan.data.Caldavan_data;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

/** Today's summary as NavigationActivity reads it back for the cached dashboard: kept on the same local day, cleared when stale. */
@RunWith(AppRunner.class)
public class SavePreferenceTest {

	private final Context con = RuntimeEnvironment.getApplication();
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		Caldavan_data.CALENDAR_NOW = Calendar.getInstance();
	}

	/**
	 * Sets the app's "now" to the given local hour in the default zone at the moment of the call.
	 * m is 1-based, so 3 means March and is passed to Calendar as 2.
	 */
	private static void now(int y, int m, int d, int h) {
		Calendar c = Calendar.getInstance();
		c.set(y, m - 1, d, h, 0, 0);
		Caldavan_data.CALENDAR_NOW = c;
	}

	/**
	 * Saves fixed values under pairing 7 and reads them straight back for pairing 7. createdAtGmt
	 * is the only input that changes, so each test controls whether the summary counts as today's.
	 */
	private WLG_Daily_summary saveAndRead(String createdAtGmt) {
		WLG_Daily_summary d = new WLG_Daily_summary();
		d.created_at = createdAtGmt;
		d.daily_step = 8421;
		d.daily_distance = 6120.5f;
		d.duration_vigorous_hr = 600;
		SavePreference.SaveTodaySyncToPreference(con, d, 7);
		return SavePreference.GetTodaySyncFromPreference(con, 7, 3);
	}

	@Test
	public void todaySummaryRoundTripsOnTheSameDay() {
		now(2015, 3, 10, 12);
		WLG_Daily_summary back = saveAndRead("2015-03-10 08:30:00");
		assertEquals(8421, back.daily_step);
		assertEquals(6120.5f, back.daily_distance, 0f);
		assertEquals(600, back.duration_vigorous_hr);
		// created_at comes back as the same GMT string. It is compared, not converted, on the way
		// out.
		assertEquals("2015-03-10 08:30:00", back.created_at);
		// another pairing has nothing saved: an empty day
		assertEquals(0, SavePreference.GetTodaySyncFromPreference(con, 8, 3).daily_step);
	}

	@Test
	public void staleSummaryIsClearedAndTheDayIsTakenInLocalTime() {
		now(2015, 3, 10, 12);
		// A summary stamped the day before now reads back emptied, not missing. Its counts are
		// zero and its created_at is replaced.
		WLG_Daily_summary stale = saveAndRead("2015-03-09 23:59:59");
		assertEquals(0, stale.daily_step);
		assertEquals(0, stale.duration_vigorous_hr);
		assertNotEquals("2015-03-09 23:59:59", stale.created_at);

		// 20:00 GMT on the 9th is already the 10th in Bangkok (GMT+7)
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Bangkok"));
		// now() is called again after the zone change because the earlier CALENDAR_NOW was built
		// in the old zone. Here 20:00 GMT + 7 h is 03:00 on 10 March, the same local day as noon
		// on the 10th, so the 8421 steps are kept.
		now(2015, 3, 10, 12);
		assertEquals(8421, saveAndRead("2015-03-09 20:00:00").daily_step);
	}

	@Test
	public void cachedActivityWeeksReadBackUnderTheirKeys() {
		Activity_week w = new Activity_week();
		w.steps_7day_week = new int[] { 1200, 0, 3400, 5600, 0, 0, 800 };
		// All three arrays share one zeroed int[7]. Only steps_7day_week and totalSteps are
		// compared after the round trip.
		w.steps_cardio_7day_week = w.calories_7day_week = w.distance_7day_week = new int[7];
		w.totalSteps = 11000;
		HashMap<String, Activity_week> weeks = new HashMap<String, Activity_week>();
		weeks.put("2015-11", w);
		SavePreference.SaveActivityWeek_data_ToPreference(con, weeks, 7);
		// Read with the same pairing it was saved under, then looked up by the same string key.
		Activity_week back = SavePreference.GetActivity_data_WeekFromPreference(con, 7).get("2015-11");
		assertEquals(11000, back.totalSteps);
		assertArrayEquals(w.steps_7day_week, back.steps_7day_week);
	}
}
