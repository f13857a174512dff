/*
 * Static date and time helpers. They parse and format dates in fixed English patterns, move times
 * between device-local time and GMT using the default time zone's offset, turn minute or second
 * counts into readable durations, and build week lists, ranges and keys for a chosen first day of
 * the week. The class-level formatters are shared by many methods. getKeyWeek and getDisplayWeek
 * replace format_week's calendar, so its behaviour depends on the last caller. getListDateInWeek
 * aligns a day to its week start and then asks getKeyWeek for the matching key.
 */
package com.caldavan.util;

import com.caldavan.data.WeekDay;
import com.caldavan.data.Caldavan_data;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class ConvertDateTime {
	// Format Date
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
			Locale.ENGLISH);
	private static SimpleDateFormat formatDayMonthShort = new SimpleDateFormat(
			"d MMM.", Locale.ENGLISH);

	// Format Date Time
	private static SimpleDateFormat format_full = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	private static SimpleDateFormat format_month = new SimpleDateFormat(
			"yyyy-MM", Locale.ENGLISH);
	/**
	 * "ww" depends on the calendar's first day of week and minimal days in the first week, so each
	 * week method installs its own calendar here before formatting or parsing.
	 */
	private static SimpleDateFormat format_week = new SimpleDateFormat(
			"yyyy-ww", Locale.ENGLISH);
	private static SimpleDateFormat format_time_ampm = new SimpleDateFormat(
			"hh:mma", Locale.ENGLISH);

	/**
	 * The string is parsed as local time and the zone offset is added, so the result equals
	 * reading the string as UTC: in UTC+2, "10:00:00" parses to 08:00 UTC, and adding 2 h gives
	 * 10:00 UTC. A parse failure returns 0.
	 */
	public static long getMillisecFromDateTime(String date_time_local) {
		try {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			Date date1;

			date1 = dateFormat.parse(date_time_local);
			cal.setTime(date1);
			long mill = cal.getTimeInMillis();

			TimeZone tz = TimeZone.getDefault();
			cal.setTimeInMillis(mill + tz.getOffset(mill));
			return cal.getTimeInMillis();

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 
	 * @param CAL
	 *            --> Calendar
	 * @return String EEEE, d MMM. (Example. Sunday, 17 Jan.)
	 */
	public static String getTitleCardDay(Calendar CAL) {
		SimpleDateFormat format = new SimpleDateFormat("EEEE, d MMM.",
				Locale.ENGLISH);
		return format.format(CAL.getTime());
	}

	public static String getTitleCardDay(String strDay) {
		SimpleDateFormat format = new SimpleDateFormat("EEEE, d MMM.",
				Locale.ENGLISH);
		Date date = ParseStringToDate(strDay);

		Calendar CAL = Calendar.getInstance();
		CAL.setTime(date);
		return format.format(CAL.getTime());
	}

	/**
	 * The GMT string is first shifted to local fields by getTimeZoneLocaleFromString, so the
	 * weekday and day shown are the local ones.
	 */
	public static String getTitleCardDateTimeLocal(String datetime_gmt) {
		Calendar c = getTimeZoneLocaleFromString(datetime_gmt);

		SimpleDateFormat format = new SimpleDateFormat("EEEE, d MMM.",
				Locale.ENGLISH);
		return format.format(c.getTime());
	}

	/**
	 * 
	 * @param CAL
	 *            --> Calendar
	 * @return: 12am//1pm//3pm
	 */
	public static String getAMPMHour(Calendar CAL) {
		SimpleDateFormat format = new SimpleDateFormat("ha",
				Locale.getDefault());
		return format.format(CAL.getTime());
	}

	/**
	 * Only the hour field is replaced, and the rest comes from the current time, which "ha"
	 * ignores; for example 15 gives "3PM" under an English default locale.
	 */
	public static String getAMPMHour(int Hour0_23) {
		// Set calendar
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, Hour0_23);

		SimpleDateFormat format = new SimpleDateFormat("ha",
				Locale.getDefault());
		return format.format(cal.getTime());
	}

	/**
	 * 3725 s gives hh = 1, a remainder of 125 s and mm = 2, so the result is "1hour 2minutes";
	 * under an hour only whole minutes remain, so 59 s gives "0minutes".
	 */
	public static String ConvertTimeFromSec_xx_HR_yy_MIN(float sec) {
		String s;
		int hh = (int) (sec / 3600);
		if (hh > 0) {
			int sec_remain = ((int) (sec % 3600));
			int mm = (sec_remain / 60);
			s = hh + "hour " + mm + "minutes";

		} else {
			int min = (int) (sec / 60);
			s = min + "minutes";
		}

		return s;
	}

	/**
	 * Returns {hours, minutes}; (min * 60) % 3600 / 60 is the same as min % 60, so 135 gives {2,
	 * 15}. Negative input has hh <= 0 and comes back unchanged as {0, min}.
	 */
	public static int[] ConvertTimeFromMin(int min) {
		int[] result;
		int hh = (min / 60);
		if (hh > 0) {
			int sec_remain = ((min * 60) % 3600);
			int mm = (sec_remain / 60);
			result = new int[] { hh, mm };

		} else {
			result = new int[] { 0, min };
		}

		return result;
	}

	/**
	 * Format 00.00 to 00.59
	 * 
	 * @param min
	 * @return
	 */
	public static String ConvertTimeFromMinFormatHH_MM(int min) {
		DecimalFormat formatter = new DecimalFormat("00");

		String s;
		int hh = (min / 60);
		if (hh > 0) {
			int sec_remain = ((min * 60) % 3600);
			int mm = (sec_remain / 60);

			s = hh + "." + formatter.format(mm);

		} else {
			s = "0." + formatter.format(min);
		}

		return s;
	}

	/**
	 * Singular forms are chosen per count: 61 gives "1 hour 1 minute" and 120 gives "2 hours 0
	 * minutes".
	 */
	public static String ConvertTimeFromMinFull(int min) {
		String s;
		int hh = (min / 60);
		if (hh > 0) {
			int sec_remain = ((min * 60) % 3600);
			int mm = (sec_remain / 60);

			s = hh + " hour" + (hh > 1 ? "s " : " ") + mm + " minute"
					+ (mm != 1 ? "s" : "");

		} else {
			s = min + " minute" + (min > 1 ? "s" : "");
		}
		return s;
	}

	public static String ConvertTimeFromMinStr(int min) {
		String s;
		int hh = (min / 60);
		if (hh > 0) {
			int sec_remain = ((min * 60) % 3600);
			int mm = (sec_remain / 60);

			s = hh + "h " + mm + "m";

		} else {
			s = min + "m";
		}
		return s;
	}

	/**
	 * Zero or negative gives "-"; 90 gives "1.30 hours" (hours.minutes, not a decimal), and 45
	 * gives "45 minutes".
	 */
	public static String ConvertTimeFloatingFromMinStr(int min) {
		String s;
		if (min <= 0) {
			s = "-";
		} else {
			int hh = (min / 60);
			if (hh > 0) {
				int sec_remain = ((min * 60) % 3600);
				int mm = (sec_remain / 60);

				s = hh + "." + new DecimalFormat("00").format(mm) + " hours";

			} else {
				s = min + " minutes";
			}
		}
		return s;
	}

	/**
	 * Strictly later; equal instants return false.
	 */
	public static boolean isUptodateTime(Date now, Date last) {
		return (now.getTime() > last.getTime());
	}

	/**
	 * Whole seconds, truncated toward zero; the result is negative when last is before first.
	 */
	public static int DiffSecTime(Date last, Date first) {
		return (int) ((last.getTime() - first.getTime()) / 1000);
	}

	/**
	 * Calendar arithmetic handles rollover: "00:10:00" minus 20 minutes gives "23:50:00" on the
	 * previous day.
	 */
	public static String BackWardTime(String created_at, int minutes_back) {
		Date datetime = ParseStringToDateFull(created_at);
		Calendar cal = Calendar.getInstance();
		cal.setTime(datetime);

		cal.add(Calendar.MINUTE, -minutes_back);

		return ConvertDateToStringFull(cal.getTime());
	}

	/**
	 * Returns null instead of throwing on a malformed string, so callers must check for null.
	 */
	public static Date ParseStringToDateFull(String date) {
		Date date1;
		try {
			date1 = format_full.parse(date);

		} catch (ParseException e) {
			e.printStackTrace();
			date1 = null;
		}
		return date1;
	}

	public static Date ParseStringToDate(String date) {
		Date date1;
		try {
			date1 = format.parse(date);

		} catch (ParseException e) {
			e.printStackTrace();
			date1 = null;
		}
		return date1;
	}

	public static Date ParseStringToMonth(String date) {
		Date date1;
		try {
			date1 = format_month.parse(date);

		} catch (ParseException e) {
			e.printStackTrace();
			date1 = null;
		}
		return date1;
	}

	public static String ConvertDateToStringMonth(Date date) {
		return format_month.format(date);
	}

	/**
	 * 
	 * @param date
	 * @return 05:10pm,06:00am, 10:05am
	 */
	public static String ConvertDateToStringTimeAmPm(Date date) {
		return format_time_ampm.format(date);
	}

	public static String ConvertDateToString(Date date) {
		return format.format(date);
	}

	public static String ConvertDateToStringFull(Date date) {
		return format_full.format(date);
	}

	/**
	 * format is a DateFormat style constant such as DateFormat.LONG.
	 */
	public static String ConvertDateFullFormat(Date date, int format) {
		return DateFormat.getDateInstance(format, Locale.ENGLISH).format(date);
	}

	public static String getDateFormatSessionTitle(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE, d MMM",
				Locale.ENGLISH);
		return sdf.format(date);
	}

	public static String getDateFormatSessionRow(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("d MMMM, EEE",
				Locale.ENGLISH);
		return sdf.format(date);
	}

	/**
	 * The year is given as an offset from 2000 with no padding: March 2015 gives "March '15", and
	 * 2005 gives "'5".
	 */
	public static String getMonthFullFormat(Calendar cal_month) {
		String head_month = cal_month.getDisplayName(Calendar.MONTH,
				Calendar.LONG, Locale.ENGLISH)
				+ " '"
				+ (cal_month.get(Calendar.YEAR) - 2000);

		return head_month;
	}

	public static String TimeStampNoTime() {
		Calendar c = Calendar.getInstance();

		return format.format(c.getTime());
	}

	public static String TimeStamp() {
		Calendar c = Calendar.getInstance();
		return (format_full.format(c.getTime()));
	}

	/**
	 * Takes the current local time as text, then getTimeZoneGMTString subtracts the zone offset
	 * from it.
	 */
	public static String TimeStampGMT() {
		Calendar c = Calendar.getInstance();
		return (getTimeZoneGMTString(ConvertDateToStringFull(c.getTime())));
	}

	/**
	 * 
	 * @return yyyy-MM-dd HH:mm
	 */
	public static String TimeStampWithNoSec() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.ENGLISH);
		Calendar c = Calendar.getInstance();
		return format.format(c.getTime());
	}

	/**
	 * Whole days since the epoch for the calendar's instant, counted in UTC milliseconds; used to
	 * compare how far apart two days are.
	 */
	public static int DayCountFromCal(Calendar cal) {
		return (int) (cal.getTimeInMillis() / 1000 / 60 / 60 / 24);
	}

	/**
	 * _month is 0-based like Calendar.MONTH. One is subtracted when this year's birthday is still
	 * ahead, and future birth dates clamp to 0.
	 */
	public static int getAge(int _year, int _month, int _day) {

		GregorianCalendar cal = new GregorianCalendar();
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH);
		int d = cal.get(Calendar.DAY_OF_MONTH);
		cal.set(_year, _month, _day);
		int a = y - cal.get(Calendar.YEAR);
		if ((m < cal.get(Calendar.MONTH))
				|| ((m == cal.get(Calendar.MONTH)) && (d < cal
						.get(Calendar.DAY_OF_MONTH)))) {
			--a; // birthday not reached yet this year
		}
		if (a < 0) {
			a = 0;
		}
		return a;
	}

	/**
	 * Key (yyyy-ww) of the week containing the given day.
	 * 
	 * @param day
	 *            of that week
	 * @return
	 */
	public static String getKeyWeek(Calendar day, int firstday_week) {
		Calendar cal = Calendar.getInstance();

		cal.setFirstDayOfWeek(firstday_week);
		cal.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		// move to the day of the week that lies in the year its week number belongs to
		cal.add(Calendar.DATE, 7 - cal.getMinimalDaysInFirstWeek()
				- (cal.get(Calendar.DAY_OF_WEEK) - firstday_week + 7) % 7);

		format_week.setCalendar(cal);

		return format_week.format(cal.getTime());
	}

	/**
	 * Builds "Week of <start>-<start + 6 days>" from a "yyyy-ww" key under the given first day of
	 * week; a malformed key returns "".
	 */
	public static String getDisplayWeek(String key_Week, int Firstday) {

		String display = "Week of ";
		try {
			Calendar cal = Calendar.getInstance();

			cal.setFirstDayOfWeek(Firstday);

			format_week.setCalendar(cal);

			Date dateW = format_week.parse(key_Week);

			cal.setTime(dateW);

			if (cal.get(Calendar.DAY_OF_WEEK) != Firstday) {
				cal.set(Calendar.DAY_OF_WEEK, Firstday);
			}

			display += formatDayMonthShort.format(cal.getTime());

			display += "-";

			for (int i = 1; i < 7; i++) {
				cal.add(Calendar.DATE, 1);
			}
			display += formatDayMonthShort.format(cal.getTime());

		} catch (ParseException e) {
			e.printStackTrace();
			display = "";
		}

		return display;

	}

	/**
	 * day_spec, when non-zero, replaces the day of month, and isYesterday steps back one day. The
	 * result holds the display range, seven "yyyy-MM-dd" strings starting at the week's first day,
	 * and the week key.
	 */
	public static WeekDay getListDateInWeek(Calendar NowCalendar,
			int Firstday, int day_spec, boolean isYesterday) {

		String display = "Week of ";
		String[] result = new String[7];

		GregorianCalendar now = new GregorianCalendar(
				NowCalendar.get(Calendar.YEAR),
				NowCalendar.get(Calendar.MONTH),
				(day_spec == 0 ? NowCalendar.get(Calendar.DAY_OF_MONTH)
						: day_spec));

		if (isYesterday) {
			now.add(GregorianCalendar.DATE, -1);
		}

		int previous_day_week_of_y = DayCountFromCal(now);

		now.setFirstDayOfWeek(Firstday);

		int now_day_week = now.get(Calendar.DAY_OF_WEEK);

		if (now_day_week != Firstday) {
			now.set(Calendar.DAY_OF_WEEK, Firstday);
		}

		int now_day_week_of_y = DayCountFromCal(now);

		// Move back to the week containing the original day if set()
		// jumped to another week
		if (now_day_week_of_y > previous_day_week_of_y) {
			now.add(Calendar.WEEK_OF_YEAR, -1);
		} else if (now_day_week_of_y < previous_day_week_of_y) {
			if (Math.abs(previous_day_week_of_y - now_day_week_of_y) > 7) {
				now.add(Calendar.WEEK_OF_YEAR, 1);
			}
		}

		String key = getKeyWeek(now, Firstday);
		result[0] = format.format(now.getTime());
		display += formatDayMonthShort.format(now.getTime());

		display += "-";

		for (int i = 1; i < 7; i++) {
			now.add(Calendar.DATE, 1);
			result[i] = format.format(now.getTime());
		}
		display += formatDayMonthShort.format(now.getTime());
		return new WeekDay(display, result, key);
	}

	/**
	 * First date of the first week and last date of the last week shown for a
	 * month.
	 * 
	 * @param year
	 * @param index_month
	 *            : 0 to 11
	 * @param Firstday
	 * @param countweek
	 * @return
	 */
	public static String[] getFisrtDayFirstWeekAndLstDayLastWeekInMonth(
			int year, int index_month, int Firstday, int countweek) {
		String[] result = new String[2];
		// index month is 0 - 11
		GregorianCalendar now = new GregorianCalendar(year, index_month, 1);
		// Set first day of week
		now.setFirstDayOfWeek(Firstday);

		if (now.get(Calendar.DAY_OF_WEEK) != Firstday) {
			now.set(Calendar.DAY_OF_WEEK, Firstday);
		}
		result[0] = format.format(now.getTime());
		now.add(Calendar.WEEK_OF_YEAR, countweek - 1);
		// now is last week of result
		now.add(Calendar.DATE, 6);
		// now is last day of week
		result[1] = format.format(now.getTime());
		return result;

	}

	/**
	 * Display week is start 0.
	 * 
	 * @param year
	 * @param index_month
	 *            : 0 to 11
	 * @param Firstday
	 * @param count_week
	 * @return list of first day of week in that month
	 */
	public static String[] getListFirstDateWeekInMonth(int year,
			int index_month, int Firstday, int count_week) {
		// index month is 0 - 11
		GregorianCalendar now = new GregorianCalendar(year, index_month, 1);
		// Set first day of week
		now.setFirstDayOfWeek(Firstday);

		String[] result = new String[count_week];

		if (now.get(Calendar.DAY_OF_WEEK) != Firstday) {
			now.set(Calendar.DAY_OF_WEEK, Firstday);
		}
		result[0] = format.format(now.getTime());
		for (int i = 1; i < count_week; i++) {
			now.add(Calendar.WEEK_OF_YEAR, 1);
			result[i] = format.format(now.getTime());
		}
		return result;

	}

	/**
	 * Index 1 to 7, convert week of day to day of week index
	 * 
	 * @param firstDayWeek
	 * @param now_day_week
	 * @return
	 */
	public static int IndexDayInWeek(int firstDayWeek, int now_day_week) {

		Calendar cal = GregorianCalendar.getInstance();
		cal.setFirstDayOfWeek(firstDayWeek);
		cal.set(Calendar.DAY_OF_WEEK, firstDayWeek);
		for (int i = 1; i <= 7; i++) {
			if (cal.get(Calendar.DAY_OF_WEEK) == now_day_week)
				return i;
			cal.add(Calendar.DAY_OF_WEEK, 1);
		}
		return 7;

	}

	/**
	 * Index week of current
	 * 
	 * @param firstday
	 *            index: 1 - 7 (not used)
	 * @return
	 */
	public static int IndexWeekInMONTH(int firstday) {
		// Week of month of the current calendar; do not use when month change
		return Caldavan_data.CALENDAR_NOW.get(Calendar.WEEK_OF_MONTH);
	}

	/* Get Time GMT */
	public static String getTimeZoneGMTString(String date) {
		try {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			Date date1;

			date1 = dateFormat.parse(date);
			cal.setTime(date1);
			long mill = cal.getTimeInMillis();

			TimeZone tz = TimeZone.getDefault();
			cal.setTimeInMillis(mill - tz.getOffset(mill));
			return dateFormat.format(cal.getTime());

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return null;

	}

	/* Get Time LocaL */
	public static Calendar getTimeZoneLocaleFromString(String date_str) {
		try {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			Date date1;

			date1 = dateFormat.parse(date_str);
			cal.setTime(date1);
			long mill = cal.getTimeInMillis();

			TimeZone tz = TimeZone.getDefault();
			cal.setTimeInMillis(mill + tz.getOffset(mill));

			return cal;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return null;
	}

	/* Get Time LocaL */
	public static Calendar getTimeZoneLocaleFromString(Date dateGMT) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateGMT);
		long mill = cal.getTimeInMillis();

		TimeZone tz = TimeZone.getDefault();
		cal.setTimeInMillis(mill + tz.getOffset(mill));

		return cal;
	}

	/**
	 * The raw offset leaves out daylight saving, unlike the getOffset calls above.
	 */
	public static long getTimezoneSec() {
		TimeZone timezone = TimeZone.getDefault();
		long offset_sec = timezone.getRawOffset() / 1000;
		return offset_sec;
	}

	/**
	 * Collects the day-of-month numbers on which a week starts inside this month. The 1st counts
	 * only if it falls on startDayOFweek; each later step moves ahead a week and snaps back to its
	 * start day. With a Sunday start and a Wednesday 1st over 5 weeks, the result is [5, 12, 19,
	 * 26], returned as int[].
	 */
	public static int[] getListStartDayWeekInMonthShowGraph(
			Calendar CALENDAR_NOW, int startDayOFweek) {

		Calendar calNow = Calendar.getInstance();
		calNow.set(CALENDAR_NOW.get(Calendar.YEAR),
				CALENDAR_NOW.get(Calendar.MONTH),
				CALENDAR_NOW.get(Calendar.DAY_OF_MONTH));

		calNow.setFirstDayOfWeek(startDayOFweek);

		int count_week = calNow.getActualMaximum(Calendar.WEEK_OF_MONTH);

		ArrayList<Integer> listFirstDayWeek = new ArrayList<Integer>();
		calNow.set(Calendar.DATE, 1);
		for (int i = 0; i < count_week; i++)
		{
			// Week starts from index start
			if (calNow.get(Calendar.DAY_OF_WEEK) == startDayOFweek)
				listFirstDayWeek.add((calNow.get(Calendar.DAY_OF_MONTH)));
			// set next week day of year and include all day of week
			calNow.add(Calendar.WEEK_OF_YEAR, 1);
			calNow.set(Calendar.DAY_OF_WEEK, startDayOFweek);

		}
		return Util.convertIntegers(listFirstDayWeek);
	}

}
