/*
 * Caches sleep summaries in static maps shared by every instance, filling them from the database
 * on a miss and writing each change to per-user preferences. Daily summaries are keyed by date,
 * weekly ones by week key, and a single monthly object is built once and reused until ClearCache
 * resets all three. The Read methods replace the caches with saved preference data, so they are
 * meant to run before the getters to avoid hitting the database again. Last-night sessions are
 * never cached; they are read and turned into plot points on each call.
 */
package com.caldavan.cache;

import android.content.Context;

import com.caldavan.WLG_Account;
import com.caldavan.data.SleepDailySummary;
import com.caldavan.data.SleepDataMonth;
import com.caldavan.data.SleepDataWeek;
import com.caldavan.data.SleepLastNight;
import com.caldavan.data.SleepSession;
import com.caldavan.data.WeekDay;
import com.caldavan.data.Caldavan_data;
import com.caldavan.data.database.DBAdapter;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class FactorySleep {

	private static HashMap<String, SleepDailySummary> cacheSleepsDaily = new HashMap<String, SleepDailySummary>();
	private static HashMap<String, SleepDataWeek> cacheSleepWeek = new HashMap<String, SleepDataWeek>();
	private static SleepDataMonth cacheSleepMonth;

	/**
	 * Two-digit day formatter, so day 5 yields "05" when building the month date keys.
	 */
	private DecimalFormat formatter2 = new DecimalFormat("00");

	public static void ClearCache() {
		cacheSleepsDaily.clear();
		cacheSleepWeek.clear();
		cacheSleepMonth = null;
	}

	private void queryAllInMonth(Context mContext, long user_id) {
		// The whole month is loaded only while the map is empty, so once anything is cached
		// (including data read back from preferences) this query is skipped.
		if (cacheSleepsDaily == null || cacheSleepsDaily.size() == 0) {
			DBAdapter db = new DBAdapter(mContext);
			db.open();
			// Replaces the map object itself rather than merging into it, so any earlier entries
			// are dropped.
			cacheSleepsDaily = db.queryMonthlySleepDaily();
			db.close();
			CacheSleepDailyToFile(mContext, user_id);
		}
	}

	public SleepDailySummary getDailySleep(Context mContext, String key_date, long user_id) {
		queryAllInMonth(mContext, user_id);
		// On a miss, only this one day is queried and added, and the whole map is written back to
		// preferences.
		if (cacheSleepsDaily.containsKey(key_date) == false) {
			DBAdapter db = new DBAdapter(mContext);
			db.open();
			SleepDailySummary sleepDaily = db.queryDailySleep(key_date);
			db.close();
			cacheSleepsDaily.put(key_date, sleepDaily);
			CacheSleepDailyToFile(mContext, user_id);
		}
		return cacheSleepsDaily.get(key_date);
	}

	public SleepLastNight getLastNightSleepSessions(Context mContext) {
		SleepLastNight sleepLastNight = new SleepLastNight();
		DBAdapter db = new DBAdapter(mContext);
		db.open();
		sleepLastNight.listSleepSessions = db.queryListSleepInDaily(Caldavan_data.KEY_DATE_YESTERDAY);
		
		// Sessions are reduced to one plot array plus, for each session, the index of its last
		// point in that array.
		ResultArrayForPlot resu = GroupSleepLogToGraph(sleepLastNight.listSleepSessions);
		sleepLastNight.array_plot_sleep_lastnight = resu.array_plot;
		sleepLastNight.array_index_count_session = resu.array_index_session_count;
		db.close();
		
		return sleepLastNight;
	}

	public SleepDataWeek getWeeklySleep(Context mContext, WeekDay weekDay, long user_id) {

		if (cacheSleepWeek.containsKey(weekDay.key_week) == false) {
			DBAdapter db = new DBAdapter(mContext);
			db.open();
			// The query starts at the first date of the week, weekDay.result[0].
			SleepDataWeek dataWeek = db.queryWeeklySleep(weekDay.result[0], 6);
			dataWeek.key_week = weekDay.key_week;
			// The display title depends on the account's chosen first day of the week.
			int start_day_week = WLG_Account.getInstance(mContext).getStartDayWeek();
			dataWeek.title_week = ConvertDateTime.getDisplayWeek(weekDay.key_week,start_day_week);
			cacheSleepWeek.put(weekDay.key_week, dataWeek);

			CacheSleepWeeklyToFile(mContext, user_id);
		}
		return cacheSleepWeek.get(weekDay.key_week);

	}
	/**
	 * Reads only the in-memory daily cache and never queries the database, so a day that is not
	 * loaded stays 0 in the result.
	 */
	public int[] getArrayDurationSleepWeek(Context mContext , WeekDay weekDay, long user_id){
		int[] result = new int[7];
		for (int i = 0; i < 7; i++) {
			if (cacheSleepsDaily.get(weekDay.result[i]) == null)
				continue;
			result[i] = cacheSleepsDaily.get(weekDay.result[i]).duration_min;
		}
		return result;
	}
	public int[] getArrayDurationMinMonth(){
		// Sizes the array to the current month's real day count, for example 28 for a non-leap
		// February.
		int count_date = Caldavan_data.CALENDAR_NOW.getActualMaximum(Calendar.DATE);
		int[] duration_min_month_30 = new int[count_date];
		for (int i = 0; i < count_date; i++) {
			// Builds keys such as KEY_MONTH_NOW + "-05" for day 5 to match the daily cache keys.
			String key = Caldavan_data.KEY_MONTH_NOW + "-"
					+ formatter2.format(i + 1);
			if (cacheSleepsDaily.get(key) == null)
				continue;
			duration_min_month_30[i] = cacheSleepsDaily.get(key).duration_min;
		}
		return duration_min_month_30;
	}
	public SleepDataMonth getMonthlySleep(Context mContext, long user_id,
			int start_week) {
		// Built once and then reused until ClearCache, even if the week start passed in later is
		// different.
		if (cacheSleepMonth == null) {
			cacheSleepMonth = new SleepDataMonth();
			DBAdapter db = new DBAdapter(mContext);
			db.open();
			int countWeek = Caldavan_data.countweekinmonth;
			cacheSleepMonth.average_duration_week_5 = new int[countWeek];
			String[] listFirstDateWeekMonth = ConvertDateTime
					.getListFirstDateWeekInMonth(Caldavan_data.CALENDAR_NOW
							.get(Calendar.YEAR),
							Caldavan_data.CALENDAR_NOW.get(Calendar.MONTH),
							start_week, countWeek);
			// If the list of week start dates has a different length than countWeek, every weekly
			// average stays 0.
			if (listFirstDateWeekMonth.length == countWeek) {
				for (int i = 0; i < countWeek; i++) {
					cacheSleepMonth.average_duration_week_5[i] = db
							.queryWeeklyDurationAvgSleep(listFirstDateWeekMonth[i]);
				}
			}
			cacheSleepMonth.avg_duration_sleep_month_last7 = db.getLast7SleepDurationAverageMonth(Caldavan_data.KEY_DATE_NOW);
			db.close();
			CacheSleepMonthlyToFile(mContext, user_id);
		}
		return cacheSleepMonth;
	}
	/**
	 * Holds the two arrays produced by GroupSleepLogToGraph.
	 */
	private class ResultArrayForPlot{
		int[] array_plot,array_index_session_count;
	}

	private ResultArrayForPlot GroupSleepLogToGraph(
			ArrayList<SleepSession> listSleepSessions) {

		// One list is shared by all sessions, so the points for each session are appended after
		// the points of the sessions before it.
		ArrayList<Integer> tempRawStatus = new ArrayList<Integer>();
		ArrayList<Integer> tempIndexSessionCount = new ArrayList<Integer>();
		for (SleepSession ss : listSleepSessions) {

			// Each status sample from 0 to 3 adds to its own counter, and any other value is
			// ignored.
			int[] status_sleep = Util.getArrayFromStringComma(ss.sleep_str);
			int[] count_status = new int[4];
			for (int i = 0; i < status_sleep.length; i++) {
				switch (status_sleep[i]) {
				case 0:
					count_status[0]++;
					break;
				case 1:
					count_status[1]++;
					break;
				case 2:
					count_status[2]++;
					break;
				case 3:
					count_status[3]++;
					break;

				}
				// every 15 samples (and at the end) collapse the counts into one plot point
				if ((i % 15 == 0 || i == status_sleep.length - 1)
						&& i != 0) {
					// Any 0 in the window wins. Otherwise status 2 or 1 wins only with a strict
					// majority over the other two, and ties fall through to 3; for counts
					// {0,5,5,5} the point is 3.
					if (count_status[0] > 0)
						tempRawStatus
								.add(0);
					else if (count_status[2] > count_status[1]
							&& count_status[2] > count_status[3])
						tempRawStatus
								.add(2);
					else if (count_status[1] > count_status[2]
							&& count_status[1] > count_status[3])
						tempRawStatus
								.add(1);
					else
						tempRawStatus
								.add(3);
					// The first window covers indices 0 to 15, which is 16 samples, and later
					// windows cover 15 each; for example 31 samples give points at i=15 and i=30.
					count_status = new int[4];

				}
				// Caps the combined plot at 49 points. Once it is full, later sessions add no
				// points, because the first sample at i=0 never produces one.
				if (tempRawStatus.size() == 49)
					break;
			}
			// Records the index of the last point so far in the combined list, or 0 when there are
			// none. A session whose string has a single sample adds no point.
			int size_sleep_ss = tempRawStatus.size();
			if (size_sleep_ss == 0) {
				tempIndexSessionCount.add(0);
			} else if (size_sleep_ss > 49) {
				tempIndexSessionCount.add(48);
			} else{
				tempIndexSessionCount.add(tempRawStatus.size() - 1);
			}
		}
		ResultArrayForPlot resu = new ResultArrayForPlot();
		resu.array_plot = Util.convertIntegers(tempRawStatus);
		resu.array_index_session_count = Util.convertIntegers(tempIndexSessionCount);
		return resu;
	}
	
	private void CacheSleepDailyToFile(Context context, long user_id) {
		// Saves the whole daily map under this user's preferences.
		SavePreference.SaveSleepDailyToPref(context, cacheSleepsDaily, user_id);
	}

	private void CacheSleepWeeklyToFile(Context context, long user_id) {
		SavePreference.SaveSleepWeeklyToPref(context, cacheSleepWeek, user_id);
	}

	private void CacheSleepMonthlyToFile(Context context, long user_id) {
		SavePreference.SaveSleepMonthlyToPref(context, cacheSleepMonth,
				user_id);
	}

	public void ReadCacheSleepDaily(Context context, long user_id) {
		HashMap<String, SleepDailySummary> cache = SavePreference
				.GetSleepDailyFromPref(context, user_id);
		// A null result from preferences keeps the current cache unchanged.
		if (cache != null) {
			cacheSleepsDaily = cache;
		}
	}

	public void ReadCacheSleepWeekly(Context context, long user_id) {
		HashMap<String, SleepDataWeek> cache = null;
		cache = SavePreference.GetSleepWeeklyFromPref(context, user_id);
		if (cache != null) {
			cacheSleepWeek = cache;
		}
	}

	public void ReadCacheSleepMonthly(Context context, long user_id) {
		SleepDataMonth cache = null;
		cache = SavePreference.GetSleepMonthlyFromPref(context, user_id);
		if (cache != null) {
			cacheSleepMonth = cache;
		}
	}

}
