package com.caldavan.util;

import static org.junit.Assert.*;

import com.caldavan.AppRunner;
import com.caldavan.data.WeekDay;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** Week and month keys of the Activity / Sleep week and month tabs. */
@RunWith(AppRunner.class)
public class ConvertDateTimeTest {

	private static Calendar day(int y, int m, int d) {
		// 13:00 leaves a few hours either way before the date would change.
		return new GregorianCalendar(y, m - 1, d, 13, 0);
	}

	/** The week of the day: its 7 dates, one key for all its days, and a title that the key gives back. */
	private static void checkWeek(Calendar anyDay, int firstDay, String first, String last, String title) {
		WeekDay w = ConvertDateTime.getListDateInWeek(anyDay, firstDay, 0, false);
		assertEquals(first, w.result[0]);
		assertEquals(last, w.result[6]);
		// A copy, so walking the week leaves the caller's day alone.
		Calendar c = (Calendar) anyDay.clone();
		c.setTime(ConvertDateTime.ParseStringToDate(first));
		for (int i = 0; i < 7; i++, c.add(Calendar.DATE, 1))
			assertEquals(w.result[i], w.key_week, ConvertDateTime.getKeyWeek(c, firstDay));
		assertEquals(title, ConvertDateTime.getDisplayWeek(w.key_week, firstDay));
	}

	@Test
	public void weekOfADayForSundayAndMondayStarts() {
		// 1 March 2015 is a Sunday, so Wednesday 11 March lies in the Sunday week 8 to 14.
		checkWeek(day(2015, 3, 11), Calendar.SUNDAY, "2015-03-08", "2015-03-14", "Week of 8 Mar.-14 Mar.");
		// a Sunday in a Monday week belongs to the week that began the Monday before
		checkWeek(day(2015, 3, 8), Calendar.MONDAY, "2015-03-02", "2015-03-08", "Week of 2 Mar.-8 Mar.");
		// "yesterday" of a Sunday
		assertEquals("2015-03-01", ConvertDateTime.getListDateInWeek(day(2015, 3, 8), Calendar.SUNDAY, 0, true).result[0]);
	}

	@Test
	public void weekAcrossNewYearHasTheDatesOfThatWeek() {
		// its December days have the key of the week it is, week 1 of 2015
		checkWeek(day(2015, 1, 2), Calendar.SUNDAY, "2014-12-28", "2015-01-03", "Week of 28 Dec.-3 Jan.");
	}

	@Test
	public void gmtAndLocalTimesTakeSummerTime() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
		try {
			// London is on GMT+1 in July: 12:30 local is 11:30 GMT, and back.
			assertEquals("2015-07-01 11:30:00", ConvertDateTime.getTimeZoneGMTString("2015-07-01 12:30:00"));
			assertEquals(12, ConvertDateTime.getTimeZoneLocaleFromString("2015-07-01 11:30:00").get(Calendar.HOUR_OF_DAY));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void monthKeyAndTheWeeksStartingInIt() {
		assertEquals("2015-03", ConvertDateTime.ConvertDateToStringMonth(day(2015, 3, 31).getTime()));
		assertArrayEquals(new int[] { 1, 8, 15, 22, 29 },
				ConvertDateTime.getListStartDayWeekInMonthShowGraph(day(2015, 3, 17), Calendar.SUNDAY));
		assertArrayEquals(new int[] { 2, 9, 16, 23, 30 },
				ConvertDateTime.getListStartDayWeekInMonthShowGraph(day(2015, 3, 17), Calendar.MONDAY));
		// 1 December 2014 is a Monday, so that month's Sundays start on the 7th.
		assertArrayEquals(new int[] { 7, 14, 21, 28 },
				ConvertDateTime.getListStartDayWeekInMonthShowGraph(day(2014, 12, 31), Calendar.SUNDAY));
		// Five Monday weeks, 23 Feb to 29 Mar: 35 days.
		assertArrayEquals(new String[] { "2015-02-23", "2015-03-29" },
				ConvertDateTime.getFisrtDayFirstWeekAndLstDayLastWeekInMonth(2015, 2, Calendar.MONDAY, 5));
	}
}
