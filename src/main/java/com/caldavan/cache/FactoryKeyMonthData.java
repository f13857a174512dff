/*
 * Holds the month keys of the daily summary table. They are queried once and kept in descending
 * string order, and Clear drops the array so the next lookUpKEYList queries again.
 */
package com.caldavan.cache;

import android.content.Context;

import com.caldavan.data.database.DBAdapter;

import java.util.Arrays;
import java.util.Collections;

public class FactoryKeyMonthData {
	
	private static String[] cache_list_key_month_data_daily;

	public FactoryKeyMonthData() {}

	public static String[] lookUpKEYList(final Context mCon){
		if(cache_list_key_month_data_daily == null){
			DBAdapter dbAdapter = new DBAdapter(mCon);
			dbAdapter.open();
			cache_list_key_month_data_daily = dbAdapter.getListMonthofDailySummary();
			// Sorts by reverse natural order of the key strings; callers receive the cached array
			// itself, so changing it changes the cache.
			Arrays.sort(cache_list_key_month_data_daily, Collections.reverseOrder());
			dbAdapter.close();
		}
		return cache_list_key_month_data_daily;
	};
	
	public static void Clear(){
		cache_list_key_month_data_daily = null;
	}

	
}
