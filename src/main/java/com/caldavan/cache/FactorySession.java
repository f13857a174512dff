/*
 * Caches session records and their list-row display data, both keyed by session filename and read
 * through FileDataManager for the given user. The static maps are shared by all instances and live
 * only in memory, and ClearCacheConclusion empties both. A filename whose session cannot be read
 * is never cached, so each lookup retries the read and returns null. SetMarkFavouriteSession
 * changes the favourite flag on cached objects in both maps, so rows and sessions agree without a
 * reload. getSummmaryDuration is not cached and reads every session file of a month on each call.
 */
package com.caldavan.cache;

import android.content.Context;

import com.caldavan.data.ChildSessionRow;
import com.caldavan.data.Sessions;
import com.caldavan.data.file.FileDataManager;
import com.caldavan.util.ConvertDateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class FactorySession {

	private static HashMap<String, Sessions> cache_sessions = new HashMap<String, Sessions>(); 
	private static HashMap<String, ChildSessionRow> cache_childSessionRow = new HashMap<String, ChildSessionRow>();

	public FactorySession() {}
	public ChildSessionRow lookUpSessionRowDisplay(Context mCon,long user_id, final String filename){
		if (cache_childSessionRow.containsKey(filename)){}
		else{				
			FileDataManager fCache = new FileDataManager(mCon,user_id,0L);
			Sessions sess = fCache.getSession(filename, true);
			if(sess != null){
				ChildSessionRow childS = new ChildSessionRow();
				Calendar  full_local_time_start_date =  ConvertDateTime.getTimeZoneLocaleFromString(sess.start_datetime);
				childS.displayStartDateTime = ConvertDateTime.getDateFormatSessionRow(full_local_time_start_date.getTime());
				
				// Seconds are truncated to whole minutes: 125 s gives 2.
				int min = sess.duration/60;
				childS.minute_du = min;
				childS.duration = ConvertDateTime.ConvertTimeFromMinFull(min);

				// A row counts as favourite if a favourite file exists for it or the session's own
				// flag is set.
				childS.isFavourite = fCache.isFileSessionFavouriteExist(filename) || sess.isFavourite;
				cache_childSessionRow.put(filename, childS);
			}
		}
		return cache_childSessionRow.get(filename);
	}
	/**
	 * Only cached entries change; a filename not yet looked up is skipped, and nothing here writes
	 * to storage.
	 */
	public void SetMarkFavouriteSession(String filename, boolean isFav)
	{
		if(cache_childSessionRow != null && cache_childSessionRow.get(filename) != null)
			cache_childSessionRow.get(filename).isFavourite  = isFav;
		if(cache_sessions != null && cache_sessions.get(filename) != null)
			cache_sessions.get(filename).isFavourite = isFav;
	}
	public String getSummmaryDuration(Context mCon, long user_id, String key_month)
	{
		int secAll = 0;
		FileDataManager fCache = new FileDataManager(mCon,user_id,0L);
		ArrayList<String> tem = fCache.getListSessionFilename(key_month);
		// Sessions that fail to load add nothing; the total stays in seconds until formatting, so
		// 3600 + 1800 is formatted from 5400 seconds.
		for (String filename : tem) {
			Sessions session = fCache.getSession(filename, true);
			if(session != null) 
				secAll+=session.duration;
		}
		return ConvertDateTime.ConvertTimeFromSec_xx_HR_yy_MIN(secAll);
	}
	public static void ClearCacheConclusion(){
		cache_sessions.clear();
		cache_childSessionRow.clear();
	}

	public Sessions lookUpSession(Context mCon, final String filename, final long user_id){
		if (cache_sessions.containsKey(filename)){
		}else{
			FileDataManager fCache = new FileDataManager(mCon,user_id,0L);
			// On a miss the session is read, and a null result leaves the map without the key, so
			// the get below returns null.
			if(fCache.getSession(filename, true)!=null)
				cache_sessions.put(filename, fCache.getSession(filename, true));
		}
		return cache_sessions.get(filename);
	}
}
