/*
 * Brings the user's daily summaries, session files and sleep sessions up to date from a web
 * service, in that order, using one DBAdapter opened at the start and closed at the end. For each
 * kind it sends a comma-separated list of the start dates already held locally and stores what
 * comes back. Daily summaries and sleep sessions go into the database, while sessions are written
 * as files and deleted through the FileDataManager. When the duplicate check says some daily rows
 * must be deleted, those rows are removed and the daily request runs a second time. Any exception
 * ends the whole run in the single catch.
 */
package com.caldavan.webservice;

import android.content.Context;

import com.caldavan.cache.SavePreference;
import com.caldavan.data.database.DBAdapter;
import com.caldavan.data.file.FileDataManager;
import com.caldavan.util.Util;
import com.caldavan.webservice.response.ReturnDownloadDailySummary;
import com.caldavan.webservice.response.ReturnDownloadSessions;
import com.caldavan.webservice.response.ReturnSleepCheckUpdate;

import java.io.File;
import java.util.ArrayList;

public class DownloadDataFromCloudManager {

	public static void CheckUpdateData(Context mContext,
			FileDataManager manager, String username, String token) {
		try {
			
			// Set only when the duplicate check found daily rows to delete, and it causes the
			// second daily request further down.
			boolean isCheckAgain=false;
			
			DBAdapter db = new DBAdapter(mContext);
			db.open();
			
			// Read before the first request, so it reflects the database as it was before any
			// insert in this run.
			String listDATE = db.getListCommaDateDailySummaryUser();
			
			ReturnDownloadDailySummary return_data_checkDaily = WebserviceToAzure1
					.CheckUpdateDailySummary(username, token, "1000", listDATE);
			if(return_data_checkDaily != null)
			{
				if(return_data_checkDaily.response.response_code.equals("0000")){
					
					Util.DEBUG_LOG("Store daily size ="+return_data_checkDaily.result_dailyList.size());
					db.insertMultiDailySummaryIncludePairID(return_data_checkDaily.result_dailyList);
					
					if(return_data_checkDaily.listDup != null)
					{
						// A nonempty result causes those daily rows to be deleted, so their dates
						// are left out of the list sent on the second request.
						ArrayList<String> listForNewDownload  = SavePreference.CheckDupListChangeDaily(mContext, return_data_checkDaily.listDup);
						if(listForNewDownload.size()>0)
						{
							int rowD = db.DeleteDaily(listForNewDownload);
							Util.DEBUG_LOG("Have change dup. Delete daily "+rowD+" ok");
							isCheckAgain =true;
						}
						else
						{
							Util.DEBUG_LOG("Count dup uptodate");
						}
					}
					
				}
				else if(return_data_checkDaily.response.response_code.equals("0007") )
				{
					if(return_data_checkDaily.listDup != null)
					{
						ArrayList<String> listForNewDownload  = SavePreference.CheckDupListChangeDaily(mContext, return_data_checkDaily.listDup);
						if(listForNewDownload.size()>0)
						{
							int rowD = db.DeleteDaily(listForNewDownload);
							Util.DEBUG_LOG("Have change dup. Delete daily "+rowD+" ok");
							isCheckAgain =true;
						}
						else
						{
							Util.DEBUG_LOG("Count dup uptodate");
						}
					}
					
				}
			}
			
			
			if(isCheckAgain)
			{
				Util.DEBUG_LOG("Check daily again");
				// The date list is read again here, after the deletions above.
				ReturnDownloadDailySummary checkDailyAgain  = WebserviceToAzure1.CheckUpdateDailySummary(username, token, "1000", db.getListCommaDateDailySummaryUser());
				if(checkDailyAgain!=null)
				{
					if(checkDailyAgain.response.response_code.equals("0000"))
					{
						Util.DEBUG_LOG("Store again daily size = "+checkDailyAgain.result_dailyList.size());
						db.insertMultiDailySummaryIncludePairID(checkDailyAgain.result_dailyList);
						// The duplicate count is saved from the first response's listDup, and only
						// once the second request returns 0000 or 0007; no save happens here when
						// no rows were deleted.
						if(return_data_checkDaily.listDup != null)
						{
							Util.DEBUG_LOG("Save count again.");
							SavePreference.SaveCountDupChangeDaily(mContext,return_data_checkDaily.listDup);
						}
					}
					else if(checkDailyAgain.response.response_code.equals("0007") )
					{
						if(return_data_checkDaily.listDup != null)
						{
							Util.DEBUG_LOG("Save count again.");
							SavePreference.SaveCountDupChangeDaily(mContext,return_data_checkDaily.listDup);
						}
					}
					
				}
				
			}
			
			//session
			File folderCacheSession = new File(manager.getLinkUISession());
			// For folder names "x_1", "favourite" and "y_2" with no upload file, the list becomes
			// "x:1,y:2": "favourite" is skipped, and no comma follows the last index.
			String listSessionStartTime ="";
			if (folderCacheSession.exists()) {
				String[] fileNameList = folderCacheSession.list();
					for (int i = 0; i < fileNameList.length; i++) {
						if (!fileNameList[i].equals("favourite")) {
							String startTimeDateSess = fileNameList[i].replace("_", ":");
							// Only sessions without an upload file for this start time are sent.
							if(!manager.isExistFileUPLOADSession(startTimeDateSess))
							{
								listSessionStartTime += startTimeDateSess;
								if (i !=fileNameList.length - 1) {
									listSessionStartTime += ",";
								}
							}
						}
					
				}
			}
			
			ReturnDownloadSessions return_data = WebserviceToAzure1.CheckUpdateSession(username, token, "100", listSessionStartTime);
			if(return_data != null)
			{
				if(return_data.response.response_code.equals("0000"))
				{
					if(return_data.listSessions != null)
					{
						Util.DEBUG_LOG("Insert session file Size all "+ return_data.listSessions.size());
						// Deletions are applied only when listSessions is present.
						manager.CreateJSONSession(return_data.listSessions,false);
						
						if(return_data.listSessionDeleted  != null)
						{
							manager.DeleteSessionFile(return_data.listSessionDeleted);
						}
					}
				}
				else if(return_data.response.response_code.equals("0008"))
				{
					if(return_data.listSessionDeleted  != null)
					{
						manager.DeleteSessionFile(return_data.listSessionDeleted);
					}
				}
			}
				
			
			//sleep
			String listSleepStartTime = db.getListCommaStartDateSleepSessionsUser();
			// Unlike the daily and session checks, only code 0000 is acted on here, and the result
			// is inserted directly.
			ReturnSleepCheckUpdate return_sleep = WebserviceToAzure1.CheckUpdateSleepSessions(username, token, "100", listSleepStartTime);
			if(return_sleep != null)
			{
				if(return_sleep.response.response_code.equals("0000"))
				{
					if(return_sleep.listSleeps != null)
					{
						Util.DEBUG_LOG("Insert sleep file Size all "+return_sleep.listSleeps.size());
						db.insertMultiSleepSession(return_sleep.listSleeps);
					}
				}
			}
			
			// Reached only if every step above completes without an exception.
			db.close();

		} catch (Exception e) {

		}

	}

}
