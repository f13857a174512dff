package com.caldavan.data;

import com.caldavan.bluetooth.data.WLG_Daily_summary;
import com.caldavan.util.ConvertDateTime;

import java.util.Calendar;

/**
 * Shared state of the running app. NavigationActivity fills it at start-up
 * (user: today; demo: 2014-11-22 23:59:59). The defaults below only make sure
 * that services and field initialisers that run before it never see null.
 * CALENDAR_NOW must stay declared before the fields that are computed from it.
 */
public class Caldavan_data {

	// "now" of the UI: the real time for a user, fixed for the demo
	public static Calendar CALENDAR_NOW = Calendar.getInstance();

	// summary of today, from the last sync (empty for the demo)
	public static WLG_Daily_summary daily_summary_today = new WLG_Daily_summary();

	// yyyy-MM-dd of CALENDAR_NOW and of the day before
	public static String KEY_DATE_NOW = ConvertDateTime.ConvertDateToString(CALENDAR_NOW.getTime());
	public static String KEY_DATE_YESTERDAY;
	static {
		Calendar yesterday = (Calendar) CALENDAR_NOW.clone();
		yesterday.add(Calendar.DATE, -1);
		KEY_DATE_YESTERDAY = ConvertDateTime.ConvertDateToString(yesterday.getTime());
	}
	// yyyy-MM of CALENDAR_NOW
	public static String KEY_MONTH_NOW = ConvertDateTime.ConvertDateToStringMonth(CALENDAR_NOW.getTime());

	// days of the month on which the weeks shown in the month graphs start
	public static int[] start_day_week = ConvertDateTime.getListStartDayWeekInMonthShowGraph(CALENDAR_NOW,
			CALENDAR_NOW.getFirstDayOfWeek());
	public static int countweekinmonth = CALENDAR_NOW.getActualMaximum(Calendar.WEEK_OF_MONTH);

	// start a sync as soon as the dashboard is shown
	public static boolean isAutoSync = false;

	// LIVE: delay between two server polls and between two watch updates (ms)
	public static int mobile_server_refresh_rate_ms = 1000;
	public static int watch_mobile_refresh_rate_ms = 2000;

	// battery of the LIVE watch (%)
	public static int BatteryLiveLevel = 0;
	// number of friends in the last LIVE list
	public static int currentCountFriendLive = 0;
}
