/*
 * Uploads the locally stored data for one user and pair, optionally pulls updates from the cloud,
 * then empties the in-memory caches. Token, username, pair id and user id arrive as intent extras;
 * missing ids default to 0, and a missing username or token skips both network steps. The
 * upload-done preference is set false first and set true only when UploadData reports success.
 * Cache clearing runs on every intent, whatever the outcome.
 */
package com.caldavan.webservice;

import android.app.IntentService;
import android.content.Intent;

import com.caldavan.cache.FactoryActivity_data;
import com.caldavan.cache.FactoryHeart_data;
import com.caldavan.cache.FactoryKeyMonthData;
import com.caldavan.cache.FactorySession;
import com.caldavan.cache.FactorySleep;
import com.caldavan.cache.SavePreference;
import com.caldavan.data.file.FileDataManager;
import com.caldavan.util.Util;

public class ServiceSyncLog extends IntentService{

	public static final int STATUS_UPLOAD_OK = 1;
	public static final int STATUS_UPLOAD_FAIL =0;
	
	public static final String KEY_TOKEN="token";
	public static final String KEY_USERNAME="username";
	public static final String KEY_PAIRID="pair_id";
	public static final String KEY_USERID="user_id";
	
	
	public static final String KEY_IS_CHECK_UPDATE="is_checkupdate";
	

	
	public ServiceSyncLog() {
		super("BackupLog");
		 
	    
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		Util.DEBUG_LOG("Start upload");
		SavePreference.SetUploadDone(false, getApplicationContext());
		
		// Defaults to false, so the cloud update check runs only when the caller asks for it.
		boolean is_checkupdate = intent.getBooleanExtra(KEY_IS_CHECK_UPDATE, false);
		
		long pairid =intent.getLongExtra(KEY_PAIRID, 0);
		long user_id =intent.getLongExtra(KEY_USERID, 0);
		String username = intent.getStringExtra(KEY_USERNAME);
		String token = intent.getStringExtra(KEY_TOKEN);

		FileDataManager manager= new FileDataManager(getApplicationContext(),user_id, pairid);
		
		boolean result_up =false;
		
		if(manager != null && username !=null && token !=null)
		{
			// Passing true makes UploadData include activity-day files.
			result_up = UploadDataManager.UploadData(username, token, manager,true);
		}
		
		if(result_up)
		{
			SavePreference.SetUploadDone(true, getApplicationContext());
		}

		if(is_checkupdate && manager != null && username !=null && token !=null)
		{
			// Runs after the upload attempt, whether or not that attempt succeeded.
			DownloadDataFromCloudManager.CheckUpdateData(getApplicationContext(), manager, username, token);
			Util.DEBUG_LOG("Include check update");
		}
		
		FinishUpAll();
		
		
		Util.DEBUG_LOG("Stop upload");

	}
	
	
	/**
	 * Empties the static caches of the activity, heart, session-conclusion, month-key and sleep
	 * factories.
	 */
	private void FinishUpAll()
	{
		//day 
		FactoryActivity_data.ClearCache();
		
		//heart
        FactoryHeart_data.ClearCache();
        
        //session
        FactorySession.ClearCacheConclusion();
        
        //month
        FactoryKeyMonthData.Clear();
        
        //sleep
        FactorySleep.ClearCache();
	}
	
	
	

	
}
