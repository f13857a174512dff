/*
 * Caches day, week and month activity summaries and the daily and weekly best step records,
 * building each from DBAdapter queries on a miss. Week and month results live in static maps keyed
 * by period key, so all instances share them. Each new entry causes the whole map to be written
 * out through SavePreference. The best records use -1 as "not loaded": a query runs only while a
 * field holds -1, and the result is saved to default shared preferences. ClearCache resets all of
 * this, and the ReadCache methods reload saved state so restored entries are hit instead of
 * re-queried. Day summaries are never cached.
 */
package com.caldavan.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.caldavan.WLG_Account;
import com.caldavan.data.Activity_day;
import com.caldavan.data.Activity_month;
import com.caldavan.data.Activity_week;
import com.caldavan.data.Caldavan_data;
import com.caldavan.data.database.DBAdapter;
import com.caldavan.util.ConvertDateTime;

import java.util.Calendar;
import java.util.HashMap;

public class FactoryActivity_data{
	/**
	 * Keyed by the week key passed to lookUp_week; an entry is never refreshed until ClearCache
	 * empties the map, so later step data for that week is not picked up.
	 */
	private static HashMap<String, Activity_week> cache_activity_data_week = new HashMap<String, Activity_week>();
	private static HashMap<String, Activity_month> cache_activity_data_month = new HashMap<String, Activity_month>();
	/**
	 * Starts at 0, not the -1 sentinel, so until ClearCache or
	 * ReadCacheBestRecordAndWeeklyBestRecord sets it, the getters return 0 without querying.
	 */
	private static int BestRecordSteps =0;
	private static int WeeklyBestRecordSteps =0;
	
	public FactoryActivity_data() {}
	/**
	 * Setting both records to -1 forces the next getter call to re-query the database; the maps
	 * are emptied, but the saved preference copies are left as they were.
	 */
	public static void ClearCache(){
		BestRecordSteps = -1;
		WeeklyBestRecordSteps = -1;
		cache_activity_data_week.clear();
		cache_activity_data_month.clear();
	}
	/**
	 * On a miss the value is queried, then stored to preferences so
	 * ReadCacheBestRecordAndWeeklyBestRecord can restore it without a query.
	 */
	public int getBestRecordSteps(Context mCon) {
		if(BestRecordSteps == -1) {
			DBAdapter db = new DBAdapter(mCon);
			db.open();
			BestRecordSteps = db.queryMaxBestAllTimeActivity_Step_Daily();
			db.close();
			CacheBestRecord(mCon);
		}
		return BestRecordSteps;
	}
	public int getBestRecordWeeklySteps(Context mCon,int startDayWeek) {
		if(WeeklyBestRecordSteps == -1) {
			DBAdapter db = new DBAdapter(mCon);
			db.open();
			// Maps the Calendar start-of-week constant to the number the weekly query expects:
			// Sunday gives 6, Monday 0, Saturday 5, and any other day keeps the default 6.
			int weekday = 6;  
			if (startDayWeek == Calendar.SUNDAY)       // Sun
				weekday = 6;
			else if (startDayWeek == Calendar.MONDAY)  // Mon
				weekday = 0;
			else if (startDayWeek == Calendar.SATURDAY) // Sat
				weekday = 5;
			WeeklyBestRecordSteps = db.queryWeeklyBestRecordStep(weekday);
			db.close();
			CacheWeeklyBestRecord(mCon);
		}
		return WeeklyBestRecordSteps;
	}
	/**
	 * Always queried fresh, never cached; the key_date day is bounded from local midnight to
	 * 23:59:59, and both ends are converted to GMT strings before the hourly queries.
	 */
	public Activity_day lookUp_day(Context mCon, String key_date, boolean isDemo) {
		DBAdapter db = new DBAdapter(mCon);
		db.open();
		// Counts the hours elapsed today including the current one and passes that count to the
		// average query; at 14:30 index_hour is 14 and count_hour is 15. Demo mode fixes them at
		// 17 and 18, and the current clock is used even when key_date is another day.
		int count_hour = isDemo ? 18 : (Caldavan_data.CALENDAR_NOW.get(Calendar.HOUR_OF_DAY) + 1);
		
		Activity_day cache_activity_data_day = new Activity_day();
		cache_activity_data_day.KEY_DAY = key_date;
		cache_activity_data_day.index_hour= isDemo ? 17 : Caldavan_data.CALENDAR_NOW.get(Calendar.HOUR_OF_DAY);
		String startdatetime_gmt = ConvertDateTime.getTimeZoneGMTString(key_date + " 00:00:00");
		String stopdatetime_gmt = ConvertDateTime.getTimeZoneGMTString(key_date + " 23:59:59");
		cache_activity_data_day.steps_hour = db.getStepsHour(key_date,startdatetime_gmt, stopdatetime_gmt, false);
		cache_activity_data_day.steps_cardio_hour = db.getStepsHour(key_date,startdatetime_gmt, stopdatetime_gmt, true);
		cache_activity_data_day.calories_hour =  db.getCaloriesHour(key_date,startdatetime_gmt, stopdatetime_gmt);
		cache_activity_data_day.distance_hour = db.getDistanceHour(key_date,startdatetime_gmt, stopdatetime_gmt);
		cache_activity_data_day.avg_per_hour_steps = db.queryAveragePerHour_Step(startdatetime_gmt, stopdatetime_gmt,count_hour);
		db.close();
		return cache_activity_data_day;
	}
	/**
	 * Returns the cached week when key_week is present; otherwise builds it from the days in
	 * dayList_week, caches it, and persists the whole week map for user_id.
	 */
	public Activity_week lookUp_week(Context mCon, String[] dayList_week, String key_week, long user_id, boolean isDemo){
		if (cache_activity_data_week.containsKey(key_week)){
		}else{
			DBAdapter db = new DBAdapter(mCon);
			db.open();
			Activity_week activityW= new Activity_week(); 
			activityW.title_display = ConvertDateTime.getDisplayWeek(key_week, WLG_Account.getInstance(mCon).getStartDayWeek());
			activityW.steps_7day_week = db.queryStep7DayOfWeek(dayList_week, false);
			for (int steps : activityW.steps_7day_week)
		    {
		    	activityW.totalSteps += steps;
		    }
		    activityW.steps_cardio_7day_week = db.queryStep7DayOfWeek(dayList_week, true);
		    activityW.calories_7day_week = db.queryCalories7DayOfWeek(dayList_week);
		    activityW.distance_7day_week = db.queryDistance7DayOfWeek(dayList_week);
		    for (int distance : activityW.distance_7day_week)
		    {
		    	activityW.totalDistance += distance;
		    }
		    int day_now_in_week_1_7 = ConvertDateTime.IndexDayInWeek(WLG_Account.getInstance(mCon).getStartDayWeek(),Caldavan_data.CALENDAR_NOW.get(Calendar.DAY_OF_WEEK));
		    // Integer average over the days elapsed so far in the current week, counted from the
		    // account's start day; 21000 steps with today at position 3 gives 7000. The position
		    // comes from today's date, whichever week is being built.
		    activityW.avg_per_day_steps = activityW.totalSteps/day_now_in_week_1_7;
			db.close();
			cache_activity_data_week.put(key_week, activityW);
			CacheActivityWeek_data_toFile(mCon, user_id);
		}
		return cache_activity_data_week.get(key_week);
	}
	/**
	 * Follows the same cache-then-persist pattern as lookUp_week, keyed by key_month;
	 * startDayWeek, countWeekInMONTH and index_weekinmonth shape the weekly-average query, and
	 * dateNow anchors the last-7 step sums.
	 */
	public Activity_month lookUp_month(Context mCon, String key_month, long user_id,String dateNow,String[] listFirstDateWeekInMonth,int countWeekInMONTH, int startDayWeek , int index_weekinmonth){
		if (cache_activity_data_month.containsKey(key_month)){
		}else{
			DBAdapter db = new DBAdapter(mCon);
			db.open();

			Activity_month activity_month= new Activity_month(); 
			// key_month is a year and a month number separated by "-"; the month number minus one
			// gives Calendar's zero-based month, so "07" becomes 6.
			String[] spl = key_month.split("-");
			activity_month.index_month = Integer.parseInt(spl[1])-1 ;
			activity_month.year = Integer.parseInt(spl[0]) ;
			boolean isThisMonth = Caldavan_data.KEY_MONTH_NOW.equals(key_month); 
			activity_month.steps_30day_month = db.queryStep30DayOfMonth(key_month,activity_month.index_month, activity_month.year, isThisMonth, false);
			activity_month.steps_cardio_30day_month = db.queryStep30DayOfMonth(key_month, activity_month.index_month, activity_month.year, isThisMonth, true);
			Calendar tempCal = Calendar.getInstance();
			// setMinimalDaysInFirstWeek: 
			// If this parameter is 4, then the week is considered the first week of the year if it has four or more days in the new year.
			// (ISO8601 sets this value to 4, because ISO8601 ensures that a week has seven days) 
			tempCal.setMinimalDaysInFirstWeek(1);
			// With a minimum of one day, the week containing January 1 is always week 1, and weeks
			// start on startDayWeek; first_week_of_year_in_month is then the number of the week
			// holding the 1st of this month.
			tempCal.setFirstDayOfWeek(startDayWeek);
			tempCal.set(activity_month.year, activity_month.index_month, 1);
			int first_week_of_year_in_month = tempCal.get(tempCal.WEEK_OF_YEAR) ;

			// res[0] and res[1] are passed below as the date range of the weekly-average query.
			String[] res =  ConvertDateTime.getFisrtDayFirstWeekAndLstDayLastWeekInMonth(activity_month.year, activity_month.index_month, startDayWeek,countWeekInMONTH);
			
			// Uses the same start-day mapping as getBestRecordWeeklySteps.
			int weekday = 6;  
			if (startDayWeek == Calendar.SUNDAY)       // Sun
				weekday = 6;
			else if (startDayWeek == Calendar.MONDAY)  // Mon
				weekday = 0;
			else if (startDayWeek == Calendar.SATURDAY) // Sat
				weekday = 5;

			activity_month.avg_steps_week_5= db.queryAverageActivity_Steps_WeekInMonth(res[0], res[1], first_week_of_year_in_month,weekday,countWeekInMONTH,index_weekinmonth);
			
			activity_month.sum_steps_month_last7 = db.getLast7StepsMonth(dateNow);
			db.close();
			
			// Cached only after the database is closed; the whole month map is then rewritten to
			// preferences for user_id, so every new month costs a full save.
			cache_activity_data_month.put(key_month, activity_month);
			CacheActivityMonth_data_toFile(mCon, user_id);
		}
		return cache_activity_data_month.get(key_month);
	}

	private void CacheBestRecord(Context mCon){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCon);
		prefs.edit().putInt("best_record_steps", BestRecordSteps).commit();
	}
	private void CacheWeeklyBestRecord(Context mCon){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCon);
		prefs.edit().putInt("best_record_weekly_steps", WeeklyBestRecordSteps).commit();
	}
	/**
	 * A missing preference yields -1, which makes the next getter query the database.
	 */
	public void ReadCacheBestRecordAndWeeklyBestRecord(Context mCon){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCon);
		BestRecordSteps = prefs.getInt("best_record_steps", -1);
		WeeklyBestRecordSteps = prefs.getInt("best_record_weekly_steps", -1);
	}
	
	
	private void CacheActivityWeek_data_toFile(Context mCon, long user_id){
		SavePreference.SaveActivityWeek_data_ToPreference(mCon, cache_activity_data_week, user_id);
	}
	private void CacheActivityMonth_data_toFile(Context mCon, long user_id){
		SavePreference.SaveActivityMonth_data_ToPreference(mCon, cache_activity_data_month, user_id);
	}

	/**
	 * Replaces the shared map only when SavePreference returns a map; on null the current
	 * in-memory entries are kept.
	 */
	public void ReadCacheActivity_data_weekFromFile(Context mCon, long user_id){
		HashMap<String, Activity_week> cache =  SavePreference.GetActivity_data_WeekFromPreference(mCon, user_id);
		if(cache!=null)
			cache_activity_data_week =cache;
	}
	public void ReadCacheActivity_data_MonthFromFile(Context mCon, long user_id){
		HashMap<String, Activity_month> cache =  SavePreference.GetActivity_data_MonthFromPreference(mCon, user_id);
		if(cache!=null)
			cache_activity_data_month =cache;
	}

}
