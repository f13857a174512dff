/*
 * Builds heart-rate month summaries from the database, derives day summaries from an already
 * cached month, and keeps a trend map of recent percentiles per month. All three caches are
 * static, so instances share them, and each new entry triggers a full save of its map through
 * SavePreference for the given user. A day only receives values when its month was first loaded by
 * lookUp_month_static; otherwise it is cached with default values. ClearCache empties everything,
 * and the ReadCache methods restore saved maps.
 */
package com.caldavan.cache;

import android.content.Context;

import com.caldavan.data.HeartRate_Day;
import com.caldavan.data.HeartRate_Exercise;
import com.caldavan.data.HeartRate_data;
import com.caldavan.data.HeartRate_month;
import com.caldavan.data.Caldavan_data;
import com.caldavan.data.database.DBAdapter;
import com.caldavan.util.ConvertDateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class FactoryHeart_data{

	private static HashMap<String,HeartRate_Day> cache_heartrate_data_day = new HashMap<String, HeartRate_Day>();
	private static HashMap<String,HeartRate_month> cache_heartrate_data_month = new HashMap<String, HeartRate_month>();
	private static HashMap<String,Integer> cache_heart_trend ;
	public FactoryHeart_data() {}
	
	public HeartRate_month lookUp_month_static(Context mCon, String key_month, long user_id, boolean isDemo){
		if (cache_heartrate_data_month.containsKey(key_month)){
		}else{
			DBAdapter db = new DBAdapter(mCon);
			db.open();
			
			HeartRate_month month = new HeartRate_month();
			// The month key is split on "-": the first part is the year, and the second part minus
			// one is Calendar's zero-based month.
			String[] spl = key_month.split("-");
			month.index_month = Integer.parseInt(spl[1])-1 ;
			month.year = Integer.parseInt(spl[0]) ;
			
			boolean isThisMonth = Caldavan_data.KEY_MONTH_NOW.equals(key_month); 
			
			month.hr_data_array_month = db.queryHeartrateData_Month(key_month, month.index_month, month.year, isThisMonth) ;
			
			HeartRate_Exercise ex = db.queryCardioMinReadiness_Month(key_month, month.index_month, month.year, isThisMonth) ;
			month.CardioMin_array = ex.cardioMinute30DAY;
			month.Readiness_percent_array = ex.readinessPercent30DAY;
			
			// Cardio minutes are averaged only over days with a positive value: [30, 0, 60] gives
			// sum 90, count 2, average 45. Integer division truncates, and a month with no active
			// day gives 0.
			int sum_cardio_m = 0;
			int count_cardio = 0;
			for(int cardio : month.CardioMin_array){
				if(cardio>0) count_cardio +=1;
				sum_cardio_m+=cardio;
			}
			month.avg_cardio_min = count_cardio>0 ? sum_cardio_m/count_cardio : 0;
			month.avg_readiness = db.queryAvgReadiness_Month(key_month, isThisMonth);

			// Resting heart rate is averaged the same way, over days with resting above 0, then
			// floored: 60 + 0 + 63 gives 123 / 2 = 61.5, floored to 61.
			float sum_resting = 0;
			int count_resting = 0;
			for(HeartRate_data hr : month.hr_data_array_month)
			{
				if(hr.resting > 0) count_resting+=1;
				sum_resting+=hr.resting;
			}
			month.average_hr_month = count_resting>0 ?  (int)Math.floor(sum_resting/count_resting):0 ;
			

			month.average_fitness_age =  db.queryAvgFitnessAge_Month(key_month);
			
			Date parseMonth = ConvertDateTime.ParseStringToMonth(key_month); 
			
			// Calendar.add rolls the year back when stepping back from January, so the previous
			// month's key is right across year boundaries.
			Calendar LastMonth = Calendar.getInstance();
			LastMonth.setTime(parseMonth);
	        LastMonth.add(Calendar.MONTH, -1);
			String key_last_month = ConvertDateTime.ConvertDateToStringMonth(LastMonth.getTime());
			month.average_hr_month_lastmonth = db.queryAverageHeartrate_Resting_Month(key_last_month, false);
			
			
			db.close();
			cache_heartrate_data_month.put(key_month, month);
			CacheHeartMonth_data_toFile( mCon,  user_id);
		}
		return cache_heartrate_data_month.get(key_month);	
	}
	
	/**
	 * The day index is the third "-" part of key_date minus one, so day 05 reads array slot 4;
	 * values come only from the cached month for key_month.
	 */
	public HeartRate_Day lookUp_Day(Context mCon, String key_date,String key_month, long user_id){
		if (cache_heartrate_data_day.containsKey(key_date)){
		}else{
			String[] spl = key_date.split("-");
			int index_day = Integer.parseInt(spl[2]) -1 ;
			
			HeartRate_Day dataDAy = new HeartRate_Day();
			dataDAy.dataHeartrate = new HeartRate_data();
			if(cache_heartrate_data_month.containsKey(key_month)){
				HeartRate_month dataM = cache_heartrate_data_month.get(key_month);
				
				if(dataM != null && dataM.hr_data_array_month != null && index_day < dataM.hr_data_array_month.length){
					// Non-positive readings are stored as 0.
					dataDAy.dataHeartrate.resting = dataM.hr_data_array_month[index_day].resting>0 ? dataM.hr_data_array_month[index_day].resting : 0;
					dataDAy.dataHeartrate.average = dataM.hr_data_array_month[index_day].average>0 ? dataM.hr_data_array_month[index_day].average : 0; 
					dataDAy.dataHeartrate.max = dataM.hr_data_array_month[index_day].max>0 ? dataM.hr_data_array_month[index_day].max : 0; 				
				}
				
				dataDAy.cardio_min = dataM.CardioMin_array[index_day];
				dataDAy.readiness = dataM.Readiness_percent_array[index_day];
			}

			dataDAy.key_date = key_date;
			dataDAy.title_day = ConvertDateTime.getTitleCardDay(key_date);
			
			// The day is cached even when its month was not, so it keeps default values until
			// ClearCache; a later month load does not refresh it.
			cache_heartrate_data_day.put(key_date, dataDAy);		
			
			
			CacheHeartDay_data_toFile( mCon,  user_id);
			
		}
		return cache_heartrate_data_day.get(key_date);
	}
	/**
	 * The trend map is loaded once per ClearCache, with null meaning "not loaded", and is then
	 * saved to preferences for user_id.
	 */
	public HashMap<String,Integer> lookUpHeartrateTrendMonth(Context mCon, String dateNow, long user_id){
		if (cache_heart_trend == null){
			DBAdapter db = new DBAdapter(mCon);
			db.open();
			cache_heart_trend = db.getLast7HeartratePercentileMonth(dateNow);
			db.close();
			CacheHeartTrend_data_toFile( mCon,  user_id);
		}
		return cache_heart_trend;
	}
	/**
	 * Returns the current month's entry in the trend map, or 0 when the trend is not loaded or has
	 * no entry for the current month; it never queries.
	 */
	public int loopUpAveragePercentileMonth(){
		return cache_heart_trend!=null && cache_heart_trend.containsKey(Caldavan_data.KEY_MONTH_NOW) ? cache_heart_trend.get(Caldavan_data.KEY_MONTH_NOW).intValue() : 0 ;
	}
	/**
	 * Setting the trend to null, rather than emptying it, is what makes lookUpHeartrateTrendMonth
	 * query again.
	 */
	public static void ClearCache(){
		cache_heartrate_data_day.clear();
		cache_heartrate_data_month.clear();
		cache_heart_trend = null;
	}
	private void CacheHeartMonth_data_toFile(Context mCon, long user_id){
		SavePreference.SaveHeartMonth_data_ToPreference(mCon, cache_heartrate_data_month, user_id);
	}
	private void CacheHeartDay_data_toFile(Context mCon, long user_id){
		SavePreference.SaveHeartDay_data_ToPreference(mCon, cache_heartrate_data_day, user_id);
	}
	private void CacheHeartTrend_data_toFile(Context mCon, long user_id){
		SavePreference.SaveHeartTrend_data_ToPreference(mCon, cache_heart_trend, user_id);
	}

	/**
	 * Each ReadCache method swaps in the saved map only when one is returned, and keeps the
	 * current cache otherwise.
	 */
	public void ReadCacheHeart_data_DayFromFile(Context mCon, long user_id){
		HashMap<String,HeartRate_Day> cache =  SavePreference.GetHeart_data_DayFromPreference(mCon, user_id);
		if(cache!=null)
			cache_heartrate_data_day = cache;
	}
	public void ReadCacheHeart_data_monthkFromFile(Context mCon, long user_id){
		HashMap<String,HeartRate_month> cache =  SavePreference.GetHeart_data_MonthFromPreference(mCon, user_id);
		if(cache!=null)
			cache_heartrate_data_month = cache;
	}
	public void ReadCacheHeart_data_TrendFromFile(Context mCon, long user_id){
		HashMap<String,Integer> cache =  SavePreference.GetHeart_data_TrendFromPreference(mCon, user_id);
		if(cache!=null)
			cache_heart_trend = cache;
	}
}
