/*
 * Builds a per-user, per-pair folder tree under the app's external files directory and writes
 * watch and workout data into it as JSON. There is a UI tree that screens read and an Upload tree
 * whose pair_<id> subfolders hold files waiting to be sent. The constructor computes every path
 * from user_id and pair_id and creates the folders, and every other method relies on those path
 * fields. Session, HRV and sleep files are named after a timestamp with colons turned into
 * underscores, and later lookups, deletes and favourite copies rebuild that name through
 * ReplaceCollon. A migration moves the older Avatar, Activity_log and Daily_log folders into this
 * layout, and favourite changes reach the web service on an AsyncTask.
 */
package com.caldavan.data.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.caldavan.WLG_Account;
import com.caldavan.bluetooth.data.WLG_Activity;
import com.caldavan.bluetooth.data.WLG_Daily_summary;
import com.caldavan.bluetooth.data.WLG_HRV;
import com.caldavan.bluetooth.data.WLG_WatchReport;
import com.caldavan.cache.SavePreference;
import com.caldavan.data.Sessions;
import com.caldavan.data.SleepSession;
import com.caldavan.data.database.DBAdapter;
import com.caldavan.util.AppErrorManager;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.Util;
import com.caldavan.util.UtilityFile;
import com.caldavan.util.UtilityNetwork;
import com.caldavan.webservice.JsonManager;
import com.caldavan.webservice.WLGActivityDayService;
import com.caldavan.webservice.WebserviceToAzure1;
import com.caldavan.webservice.XMLWriter;
import com.caldavan.webservice.response.Activity24;
import com.caldavan.webservice.response.GroupActivity24;
import com.caldavan.webservice.response.ReturnDownloadActivity24;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileDataManager {
	
	// ui
	private String UI_FOLDER_USER_AVATAR;
	/**
	 * UI folder for 24-hour activity files of this user and pair; each file is named after a day
	 * key (22:00 of that day, GMT string, colons replaced) built in CreateJSONActivity24.
	 */
	private String UI_FOLDER_ACTIVITY24_USER_PAIR;
	/**
	 * Holds one JSON file per workout session for the user; unlike the upload side, this path has
	 * no pair level.
	 */
	private String UI_FOLDER_SESSION_USER_ALL;
	/**
	 * Favourite copies of session files; CopySessionToFavourite and RemoveSessionFromFavourite
	 * keep it in step with the main session folder.
	 */
	private String UI_FOLDER_SESSION_USER_FAVOURITE;
	
	//upload
	private String UPLOAD_FOLDER_USER_DAILY;
	private String UPLOAD_FOLDER_USER_SESSION;
	private String UPLOAD_FOLDER_USER_SESSION_PAIR;
	/**
	 * Activity upload root and its pair subfolder; CreateJSONActivity lists the pair folder to
	 * reload days already written.
	 */
	private String UPLOAD_FOLDER_USER_ACTIVITY,UPLOAD_FOLDER_USER_ACTIVITY_PAIR;
	private String UPLOAD_FOLDER_USER_APP_REPORT;	
	private String UPLOAD_FOLDER_USER_ACTIVITY24_PAIR;	
	private String UPLOAD_FOLDER_USER_WATCH_REPORT_PAIR;
	private String UPLOAD_FOLDER_USER_HRV_PAIR;
	private String UPLOAD_FOLDER_USER_SLEEP_PAIR;
	private String UPLOAD_FOLDER_USER_DAILY_PAIR;
	
	//upload folders per data type
	private File folder_upload_user_activity;
	private File folder_upload_user_session;
	private File folder_upload_user_activity24;
	private File folder_upload_user_watchreport;
	private File folder_upload_user_hrv;
	private File folder_upload_user_sleep;
	private File folder_upload_user_daily;
	
	
	private Context mContext;
	/**
	 * user_id and pair_id are read only while building paths in PrepareFolder and in a few inline
	 * rebuilds of pair paths, so they fix the folders for the object's lifetime.
	 */
	private long user_id;
	private long pair_id;
	
	/**
	 * PrepareFolder runs at once, so the Context must already be able to answer
	 * getExternalFilesDir before any other method is called.
	 */
	public FileDataManager(Context mcon,long user_id,long pair_id){		
		mContext=mcon;		
		this.user_id=user_id;
		this.pair_id=pair_id;		
		PrepareFolder();
	}
	
	/**
	 * Computes every path string, then creates each folder only when it is absent, so constructing
	 * the object again is harmless; mkdirs results are not checked, so a folder that could not be
	 * made shows up only when a later write fails.
	 */
	private void PrepareFolder(){
		//ui
		String UI_FOLDER_ROOT=mContext.getExternalFilesDir(null)+File.separator+"UI"+File.separator;
		UI_FOLDER_USER_AVATAR=UI_FOLDER_ROOT+"Avatar"+File.separator;
		
		
		String UI_FOLDER_DAILY=UI_FOLDER_ROOT+"Daily"+File.separator;
		// The per-user daily UI folder is created below but not kept in a field.
		String UI_FOLDER_DAILY_USER=UI_FOLDER_DAILY+"user_"+user_id+File.separator;
		
		String UI_FOLDER_ACTIVITY24=UI_FOLDER_ROOT+"Activity24"+File.separator;
		String UI_FOLDER_ACTIVITY24_USER=UI_FOLDER_ACTIVITY24+"user_"+user_id+File.separator;
		UI_FOLDER_ACTIVITY24_USER_PAIR=UI_FOLDER_ACTIVITY24_USER+"pair_"+pair_id+File.separator;
		
		String UI_FOLDER_SESSION=UI_FOLDER_ROOT+"Session"+File.separator;
		UI_FOLDER_SESSION_USER_ALL=UI_FOLDER_SESSION+"user_"+user_id+File.separator;		
		UI_FOLDER_SESSION_USER_FAVOURITE=UI_FOLDER_SESSION_USER_ALL+File.separator+"favourite"+File.separator;
		
		//upload
		String UPLOAD_FOLDER_ROOT=mContext.getExternalFilesDir(null)+File.separator+"Upload"+File.separator;
		// Upload root per user, e.g. <external>/Upload/user_5/; each data type gets a subfolder
		// there with a pair_<id> child for the current pair.
		String UPLOAD_FOLDER_USER=UPLOAD_FOLDER_ROOT+"user_"+user_id+File.separator;
		UPLOAD_FOLDER_USER_DAILY=UPLOAD_FOLDER_USER+File.separator+"Daily"+File.separator;		
		UPLOAD_FOLDER_USER_ACTIVITY=UPLOAD_FOLDER_USER+File.separator+"Activity"+File.separator;
		UPLOAD_FOLDER_USER_SESSION=UPLOAD_FOLDER_USER+File.separator+"Session"+File.separator;		
		String UPLOAD_FOLDER_USER_WATCH_REPORT=UPLOAD_FOLDER_USER+File.separator+"Watchreport"+File.separator;	
		String UPLOAD_FOLDER_USER_ACTIVITY24=UPLOAD_FOLDER_USER+File.separator+"Activity24"+File.separator;	
		UPLOAD_FOLDER_USER_APP_REPORT=UPLOAD_FOLDER_USER+File.separator+"Appreport"+File.separator;	
		String UPLOAD_FOLDER_USER_HRV=UPLOAD_FOLDER_USER+File.separator+"HRV"+File.separator;
		String UPLOAD_FOLDER_USER_SLEEP=UPLOAD_FOLDER_USER+File.separator+"Sleep"+File.separator;
		
		File folder_ui=new File(UI_FOLDER_ROOT);
		if(!folder_ui.exists()){
			folder_ui.mkdirs();
		}
		File folder_upload=new File(UPLOAD_FOLDER_ROOT);
		if(!folder_upload.exists()){
			folder_upload.mkdirs();
		}
		File folder_upload_user=new File(UPLOAD_FOLDER_USER);
		if(!folder_upload_user.exists()){			
			folder_upload_user.mkdirs();
		}
		folder_upload_user_daily=new File(UPLOAD_FOLDER_USER_DAILY);
		if(!folder_upload_user_daily.exists()){
			folder_upload_user_daily.mkdirs();
		}
		// The same "pair_"+pair_id suffix is rebuilt inline in CreateJSONDailySummary and
		// getCountDailyUpload, so a change to this naming must be made there too.
		UPLOAD_FOLDER_USER_DAILY_PAIR=UPLOAD_FOLDER_USER_DAILY+"pair_"+pair_id+File.separator;
		File folder_upload_user_daily_pair=new File(UPLOAD_FOLDER_USER_DAILY_PAIR);
		if(!folder_upload_user_daily_pair.exists()){
			folder_upload_user_daily_pair.mkdirs();
		}
		folder_upload_user_session=new File(UPLOAD_FOLDER_USER_SESSION);
		if(!folder_upload_user_session.exists()){
			folder_upload_user_session.mkdirs();
		}
		UPLOAD_FOLDER_USER_SESSION_PAIR=UPLOAD_FOLDER_USER_SESSION+"pair_"+pair_id+File.separator;
		File folder_upload_user_session_pair=new File(UPLOAD_FOLDER_USER_SESSION_PAIR);
		if(!folder_upload_user_session_pair.exists()){
			folder_upload_user_session_pair.mkdirs();
		}
		folder_upload_user_activity=new File(UPLOAD_FOLDER_USER_ACTIVITY);
		if(!folder_upload_user_activity.exists()){
			folder_upload_user_activity.mkdirs();
		}
		UPLOAD_FOLDER_USER_ACTIVITY_PAIR=UPLOAD_FOLDER_USER_ACTIVITY+"pair_"+pair_id+File.separator;
		File folder_upload_user_activity_pair=new File(UPLOAD_FOLDER_USER_ACTIVITY_PAIR);
		if(!folder_upload_user_activity_pair.exists()){
			folder_upload_user_activity_pair.mkdirs();
		}
		
		folder_upload_user_activity24=new File(UPLOAD_FOLDER_USER_ACTIVITY24);
		if(!folder_upload_user_activity24.exists()){
			folder_upload_user_activity24.mkdirs();
		}
		UPLOAD_FOLDER_USER_ACTIVITY24_PAIR=UPLOAD_FOLDER_USER_ACTIVITY24+"pair_"+pair_id+File.separator;
		File folder_upload_user_activity24_pair=new File(UPLOAD_FOLDER_USER_ACTIVITY24_PAIR);
		if(!folder_upload_user_activity24_pair.exists()){
			folder_upload_user_activity24_pair.mkdirs();
		}
		folder_upload_user_watchreport=new File(UPLOAD_FOLDER_USER_WATCH_REPORT);
		if(!folder_upload_user_watchreport.exists()){
			folder_upload_user_watchreport.mkdirs();
		}
		UPLOAD_FOLDER_USER_WATCH_REPORT_PAIR=UPLOAD_FOLDER_USER_WATCH_REPORT+"pair_"+pair_id+File.separator;
		File folder_upload_user_watch_report_pair=new File(UPLOAD_FOLDER_USER_WATCH_REPORT_PAIR);
		if(!folder_upload_user_watch_report_pair.exists()){
			folder_upload_user_watch_report_pair.mkdirs();
		}
		folder_upload_user_hrv=new File(UPLOAD_FOLDER_USER_HRV);
		if(!folder_upload_user_hrv.exists()){
			folder_upload_user_hrv.mkdirs();
		}
		UPLOAD_FOLDER_USER_HRV_PAIR=UPLOAD_FOLDER_USER_HRV+"pair_"+pair_id+File.separator;
		File folder_upload_user_HRV_pair=new File(UPLOAD_FOLDER_USER_HRV_PAIR);
		if(!folder_upload_user_HRV_pair.exists()){
			folder_upload_user_HRV_pair.mkdirs();
		}
		folder_upload_user_sleep=new File(UPLOAD_FOLDER_USER_SLEEP);
		if(!folder_upload_user_sleep.exists()){
			folder_upload_user_sleep.mkdirs();
		}
		UPLOAD_FOLDER_USER_SLEEP_PAIR=UPLOAD_FOLDER_USER_SLEEP+"pair_"+pair_id+File.separator;
		File folder_upload_user_sleep_pair=new File(UPLOAD_FOLDER_USER_SLEEP_PAIR);
		if(!folder_upload_user_sleep_pair.exists()){
			folder_upload_user_sleep_pair.mkdirs();
		}
		File folder_upload_user_appreport=new File(UPLOAD_FOLDER_USER_APP_REPORT);
		if(!folder_upload_user_appreport.exists()){
			folder_upload_user_appreport.mkdirs();
		}
		//ui folders
		File folder_ui_avatar=new File(UI_FOLDER_USER_AVATAR);
		if(!folder_ui_avatar.exists()){
			folder_ui_avatar.mkdirs();
		}
		File folder_ui_daily=new File(UI_FOLDER_DAILY);
		if(!folder_ui_daily.exists()){
			folder_ui_daily.mkdirs();
		}
		File folder_ui_daily_user=new File(UI_FOLDER_DAILY_USER);
		if(!folder_ui_daily_user.exists()){
			folder_ui_daily_user.mkdirs();
		}
		File folder_ui_act24=new File(UI_FOLDER_ACTIVITY24);
		if(!folder_ui_act24.exists()){
			folder_ui_act24.mkdirs();
		}
		File folder_ui_act24_user=new File(UI_FOLDER_ACTIVITY24_USER);
		if(!folder_ui_act24_user.exists()){
			folder_ui_act24_user.mkdirs();
		}
		File folder_ui_act24_user_pair=new File(UI_FOLDER_ACTIVITY24_USER_PAIR);
		if(!folder_ui_act24_user_pair.exists()){
			folder_ui_act24_user_pair.mkdirs();
		}
		File folder_ui_session=new File(UI_FOLDER_SESSION);
		if(!folder_ui_session.exists()){
			folder_ui_session.mkdirs();
		}						
		File folder_ui_session_user=new File(UI_FOLDER_SESSION_USER_ALL);
		if(!folder_ui_session_user.exists()){
			folder_ui_session_user.mkdirs();
		}		
		
		File folder_ui_session_user_fav=new File(UI_FOLDER_SESSION_USER_FAVOURITE);
		if(!folder_ui_session_user_fav.exists()){
			folder_ui_session_user_fav.mkdirs();
		}
		
	}
	
	/**
	 * Copies the old layout into the new one, converts daily XML to JSON, dumps the user's
	 * sessions from the database, deletes daily rows, and only then removes the old folders.
	 * Because every step sits inside one try, an exception jumps straight to the catch and the old
	 * folders are left in place.
	 */
	public void MigrateFile1023To110(){
		Util.DEBUG_LOG("Start Migration");
		try{
			String foldernameavatar=mContext.getExternalFilesDir(null)+File.separator+"Avatar/";
			File oldavatarfolder=new File(foldernameavatar);
			if(oldavatarfolder.exists()){
				for(File dis:oldavatarfolder.listFiles()){
					// Avatar names are split on underscores and the second piece becomes the
					// username; e.g. "x_bob.jpg" gives "bob", copied to <Avatar>/MD5("bob").jpg
					// and stored in preferences under "bob". A name with no underscore throws here
					// and ends the whole migration in the catch.
					if(dis.getName().contains("jpg")){
						String[] listfilename=dis.getName().split("_");
						String username=listfilename[1].replace(".jpg", "");
						
						String newpathavatar=UI_FOLDER_USER_AVATAR+Util.MD5(username)+".jpg";
						UtilityFile.copy(dis, new File(newpathavatar));
						SavePreference.SavePathDisplay(mContext,username, newpathavatar);
					}					
				}
			}
			String oldfolderactivity=mContext.getExternalFilesDir(null)+File.separator +"Activity_log"+ File.separator;
			File oldFolderActivity=new File(oldfolderactivity);
			if(oldFolderActivity.exists()){
				for(File f_pair:oldFolderActivity.listFiles()){
					// Strips the first four characters of the old pair folder name, so a folder
					// named with four prefix characters followed by 12 yields "12". This local
					// shadows the field, so each old pair's files go into that pair's own new
					// folder.
					String pair_id=f_pair.getName().substring(4, f_pair.getName().length());					
					String path_up_ac_pair=UPLOAD_FOLDER_USER_ACTIVITY+"pair_"+pair_id+ File.separator;
					
					File newFolderpairActivityUp=new File(path_up_ac_pair);
					if(!newFolderpairActivityUp.exists()){
						newFolderpairActivityUp.mkdirs();
					}										
					// A plain file at this level still gets an empty target folder created above,
					// but nothing is copied for it.
					if(f_pair.isDirectory()){
						for(File f_act:f_pair.listFiles()){
							File moveto=new File(path_up_ac_pair+f_act.getName());
							UtilityFile.copy(f_act, moveto);
						}
					}
				}
				
			}
			String oldfolderdaily=mContext.getExternalFilesDir(null)+File.separator +"Daily_log"+ File.separator;
			File oldFolderDaily=new File(oldfolderdaily);
			if(oldFolderDaily.exists()){
				for(File f_pair:oldFolderDaily.listFiles()){
					String pair_id=f_pair.getName().substring(4, f_pair.getName().length());					
					String path_up_daily_pair=UPLOAD_FOLDER_USER_DAILY+"pair_"+pair_id+File.separator;
					
					File newFolderpairDAilyUp=new File(path_up_daily_pair);
					if(!newFolderpairDAilyUp.exists()){
						newFolderpairDAilyUp.mkdirs();
					}	
					if(f_pair.isDirectory()){
						for(File f_daily:f_pair.listFiles()){							
							// Each old daily XML file is parsed and rewritten as JSON under the
							// same name, with "xml" replaced by "json".
							String xml=UtilityFile.readFromFile(f_daily);
							if(xml!=null){
								ArrayList<WLG_Daily_summary> daily=XMLWriter.ConvertXMLToDaily(xml);
								if(daily!=null){									
									// Uses the private overload, which appends the whole converted
									// list to a single named file rather than splitting it into
									// 100-record chunks.
									CreateJSONDailySummary(path_up_daily_pair+f_daily.getName().replace("xml", "json"),daily);
								}
							}
							
						}
					}
				}
				
			}
			
			//create session from sql to file in session folder
			DumpSessionUserToFile();
			//delete daily from sql
			DBAdapter db=new DBAdapter(mContext);
			// Daily summaries now live in files, so the database rows are dropped and the count is
			// logged.
			db.open();
			int row_deleted=db.DeleteAllDaily();
			Util.DEBUG_LOG("Migration 6:Delete all daily "+row_deleted);			
			db.close();
			
			//delete old folders including Avatar,Activity_log,Daily_log
			if(oldavatarfolder.exists()){
				// Reached only if every copy above succeeded; see the try/catch note at the top of
				// the method.
				UtilityFile.DeleteAllDirectory(oldavatarfolder);
			}
			if(oldFolderActivity.exists()){
				UtilityFile.DeleteAllDirectory(oldFolderActivity);	
			}
			if(oldFolderDaily.exists()){
				UtilityFile.DeleteAllDirectory(oldFolderDaily);	
			}
			
		}catch(Exception e){
			AppErrorManager app = AppErrorManager.getinstance();
			if(app!=null) app.PushError(0,"Migration error - "+e.toString());
		}
		Util.DEBUG_LOG("Stop Migration");
	}
	
	

	
	/**
	 * Writes the whole list as one JSON array appended to pathsave. The keys match the public
	 * overload, including the *_hr fields stored under *_time_sec names, so the two field lists
	 * must change together.
	 */
	private void CreateJSONDailySummary(String pathsave,ArrayList<WLG_Daily_summary> list_daily){
		try{
			JSONArray allArr = new JSONArray();
			for(WLG_Daily_summary daily:list_daily){
				JSONObject json=new JSONObject();
				json.put("heartrate_resting", daily.heartrate_resting); 
				json.put("heartrate_max", daily.heartrate_max); 
				json.put("heartrate_min", daily.heartrate_min);
				json.put("heartrate_avg", daily.heartrate_avg);						
				json.put("active_time",daily.active_time);    
				json.put("idle_time", daily.idle_time);
				json.put("exercise_score",daily.exercise_score);
				json.put("steps",daily.daily_step);
				json.put("distance", daily.daily_distance);
				json.put("calories", daily.daily_calories);
				json.put("fitness_age", daily.fitness_age);	 
				json.put("fitness_percentile", daily.percentile);
				
				json.put("light_time_sec",daily.duration_light_hr);
				json.put("moderate_time_sec", daily.duration_moderate_hr);	 
				json.put("vigorous_time_sec", daily.duration_vigorous_hr);
				json.put("watch_created_at", daily.created_at);	 
				json.put("cardio_steps", daily.cardio_step);
				json.put("readiness", daily.readiness_percent);						
				allArr.put(json);
			}
			// An empty list writes nothing, so no empty JSON file is produced during migration.
			if(list_daily.size()>0) JsonManager.WriteJSONtoFileAppend(allArr.toString(),pathsave);
		}catch(JSONException e){
			AppErrorManager app = AppErrorManager.getinstance();
			if(app!=null) app.PushError(0,"Create Daily error - "+e.toString());
		}
	}
	
	
	/**
	 * Groups raw activity records into one WLGActivityDayService per day and rewrites each day's
	 * file. Days already on disk are loaded first, so new records are added to their existing data
	 * instead of replacing it. Every loaded day is written back, including days that received no
	 * new records.
	 */
	public void CreateJSONActivity(ArrayList<WLG_Activity> list_activity){
		HashMap<String, WLGActivityDayService> hash_activity_day=new HashMap<String, WLGActivityDayService>();
		File folder_activityLog=new File(UPLOAD_FOLDER_USER_ACTIVITY_PAIR);
		
		String key_date;
		// Relies on the pair folder created by the constructor; each entry name is taken to be a
		// day file.
		String[] ss=folder_activityLog.list();
		for(String s:ss)
		{
			// Characters 4 to 13 of each file name form the day key; they must equal the first ten
			// characters of created_at, or new records start a fresh day object instead of
			// merging.
			key_date=s.substring(4,14);
			WLGActivityDayService actDay=new WLGActivityDayService(mContext, key_date,pair_id);
			actDay.ReadJsonActivityDay(key_date);
			hash_activity_day.put(key_date, actDay);
		}
		for (WLG_Activity activity:list_activity)
		{
			// The day key is the first ten characters of the record's created_at, matched against
			// the keys read from the file names.
			key_date=activity.created_at.substring(0,10);
			if(!hash_activity_day.containsKey(key_date))
			{
				WLGActivityDayService actDay=new WLGActivityDayService(mContext, key_date,pair_id);
				hash_activity_day.put(key_date, actDay);
			}
			WLGActivityDayService actDay=hash_activity_day.get(key_date);
			// Each record's raw text is concatenated onto the day's data, and log_count counts how
			// many records the day holds.
			actDay.data=actDay.data+activity.toStringRawData();
			actDay.log_count++;
			hash_activity_day.put(key_date, actDay);			
		}
		for(WLGActivityDayService activityDay:hash_activity_day.values())
		{
			activityDay.WriterJsonActivityDay();
		}
			
	}
	
	/**
	 * Splits the list into files of at most 100 records named daily_<n>.json, with n taken from a
	 * per-pair counter in preferences. Example: counter 4 and 250 records give daily_5 (100),
	 * daily_6 (100) and daily_7 (50), and 7 is saved. An empty list writes nothing and saves the
	 * counter unchanged.
	 */
	public void CreateJSONDailySummary(ArrayList<WLG_Daily_summary> list_daily){
		try{
			int last_count_xml_daily =SavePreference.GetLastCountXML_DailySummaryFromPreference(mContext,pair_id);
			ArrayList<WLG_Daily_summary> temp_daily=new ArrayList<WLG_Daily_summary>();
			for(int i=0;i<list_daily.size();i++){
				temp_daily.add(list_daily.get(i));				
				// A chunk is flushed when it reaches 100 records or when the last element has been
				// added, so the final partial chunk is still written.
				if (temp_daily.size()==100||i==(list_daily.size()-1)){
					JSONArray jsonArr = new JSONArray();
					for(WLG_Daily_summary daily:temp_daily){
						JSONObject json=new JSONObject();
						json.put("heartrate_resting", daily.heartrate_resting); 
						json.put("heartrate_max", daily.heartrate_max); 
						json.put("heartrate_min", daily.heartrate_min);
						json.put("heartrate_avg", daily.heartrate_avg);						
						json.put("active_time",daily.active_time);    
						json.put("idle_time", daily.idle_time);
						json.put("exercise_score",daily.exercise_score);
						json.put("steps",daily.daily_step);
						json.put("distance", daily.daily_distance);
						json.put("calories", daily.daily_calories);
						json.put("fitness_age", daily.fitness_age);	 
						json.put("fitness_percentile", daily.percentile);												
						json.put("light_time_sec",daily.duration_light_hr);
						json.put("moderate_time_sec", daily.duration_moderate_hr);	 
						json.put("vigorous_time_sec", daily.duration_vigorous_hr);
						json.put("watch_created_at", daily.created_at);	 
						json.put("cardio_steps", daily.cardio_step);
						json.put("readiness", daily.readiness_percent);		
						jsonArr.put(json);
					}
					String path_up_daily_pair=UPLOAD_FOLDER_USER_DAILY+"pair_"+pair_id+ File.separator;
					
					// Pre-increment, so the first file written takes the number after the stored
					// counter.
					JsonManager.WriteJSONtoFileAppend(jsonArr.toString(),path_up_daily_pair+"daily_"+(++last_count_xml_daily)+".json");
					temp_daily.clear();
				}			
			}
			// The counter is saved only after the loop; a JSONException part way through skips
			// this save.
			SavePreference.SaveLastCountXML_DailySummaryToPreference(mContext,last_count_xml_daily,pair_id);
		}catch(JSONException e){
			AppErrorManager app = AppErrorManager.getinstance();
			if(app!=null) app.PushError(0,"Create Daily error - "+e.toString());
		}
	}
	
	/**
	 * Writes watch reports in chunks of at most 100, each chunk to a new file named by a UUID in
	 * the watch report pair folder. A record that fails JSON building is reported and left out,
	 * while the rest of its chunk is still written.
	 */
	public void CreateJSONWatchReport(ArrayList<WLG_WatchReport> list_watchreport){
		ArrayList<WLG_WatchReport> temp_watchReport=new ArrayList<WLG_WatchReport>();
		for(int i=0;i<list_watchreport.size();i++){
			temp_watchReport.add(list_watchreport.get(i));				
			if (temp_watchReport.size()==100||i==(list_watchreport.size()-1)){
				JSONArray jsonArr = new JSONArray();
				for(WLG_WatchReport report:temp_watchReport){
					JSONObject json;
					try{
						json=new JSONObject();
						json.put("normal_duration", report.normalDuration);//longueur normal
						json.put("bluetooth_duration", report.bluetoothDuration);//longueur de bluetooth
						json.put("normal_only_watch_duration", report.normalOnlyWatchDuration);
						json.put("auto_sleep_duration", report.autoSleepDuration); 
						json.put("watch_only_duration", report.watchOnlyDuration);
						json.put("charging_duration", report.chargingDuration);	
						
						json.put("normal_count", report.normalCount);//compte normal
						json.put("bluetooth_count", report.bluetoothCount);//count de bluetooth
						json.put("normal_only_watch_count", report.normalOnlyWatchCount);
						json.put("auto_sleep_count", report.autoSleepCount); 
						json.put("watch_only_count", report.watchOnlyCount);
						json.put("charging_count", report.chargingCount);	
						
						json.put("normal_batt_used", report.normalBattUsed);
						json.put("bluetooth_batt_used", report.bluetoothBattUsed);
						json.put("normal_only_watch_batt_used", report.normalOnlyWatchBattUsed);
						json.put("auto_sleep_batt_used", report.autoSleepBattUsed); 
						json.put("watch_only_batt_used", report.watchOnlyBattUsed);
						json.put("charging_batt_used", report.chargingBattUsed);
						json.put("normal_hour_duration", report.normalHourDuration);
						json.put("charging_hour_duration", report.chargingHourDuration);
						json.put("totol_sync_count", report.totolSyncCount); 
						json.put("sync_success_count", report.syncSuccessCount);						
						json.put("hr_success_count", report.hrSuccessCount); 
						json.put("button_press_count", report.buttonPressCount);
						json.put("charge_cycle", report.chargeCycle);
						json.put("reset_count", report.resetCount); 
						json.put("delete_log_count", report.deleteLogCount);							
						json.put("shutdown_count", report.shutdownCount); 
						json.put("shutdown_count", report.shutdownCount); 
						// Every record gets the account's current firmware version, not a value
						// stored on the report.
						json.put("firmware_version", WLG_Account.getInstance(mContext).getFirmwareVersion()); 

						jsonArr.put(json);
					}catch(JSONException e){
						AppErrorManager app = AppErrorManager.getinstance();
						if(app!=null) app.PushError(0,"Create watchreport error - "+e.toString());
					}
					
				}					
				JsonManager.WriteJSONtoFileAppend(jsonArr.toString(),UPLOAD_FOLDER_USER_WATCH_REPORT_PAIR+Util.getUUID());
				temp_watchReport.clear();
			}			
		}
	}
	
	/**
	 * Writes one file per session holding a one-element array, named from start_datetime with
	 * colons replaced, and always overwrites the UI copy. With isPrepareBackup it also writes the
	 * upload copy; otherwise favourite sessions are copied to the favourite folder without a
	 * server call. A JSONException stops the rest of the list.
	 */
	public void CreateJSONSession(ArrayList<Sessions> list_session,boolean isPrepareBackup){
		try{
			for(Sessions session:list_session){
				JSONArray jsonArr = new JSONArray();
				JSONObject json=new JSONObject();
				json.put("id", session.id); 
				json.put("pair_id", session.pair_id);
				// A null server_created_at is written as an empty string, so the key is always
				// present.
				json.put("server_created_at", session.server_created_at!=null?session.server_created_at:"");
				json.put("start_time", session.start_datetime); 
				json.put("end_time", session.stop_datetime);
				json.put("duration", session.duration);
				json.put("distance", session.sum_distance);
				
				json.put("calories", session.sum_calories);
				json.put("avg_pace", session.avg_pace_value);
				json.put("top_pace", session.top_pace_value);
				json.put("steps",session.steps);
				json.put("cardio_time", session.duration_cardio);	 
				json.put("activity_count", session.activity_count);
				// Spaces are stripped from the list-style strings before they are stored.
				json.put("speed_str", session.speed_list_str.replace(" ", ""));
				json.put("light_count", session.activity_mode_light_count);
				json.put("moderate_count", session.activity_mode_moderate_count);	 
				json.put("vigorous_count", session.activity_mode_vigorous_count);		
				json.put("activity_mode_str", session.activity_mode_str.replace(" ", ""));	 
				json.put("sub_activity_mode_str", session.sub_activity_mode_str.replace(" ", ""));					
				
				json.put("is_lap", session.isLap?"1":"0");	 
				json.put("lap_duration_str", session.lap_duration_str.replace(" ", ""));	
				json.put("is_favorite", session.isFavourite?"1":"0");
				jsonArr.put(json);
				// Example: a start time ending in 12:30:00 gives a file name ending in 12_30_00.
				// getListSessionFilename turns it back with ReplaceUnderScoll.
				String save_file=ReplaceCollon(session.start_datetime);
				JsonManager.WriteJSONtoFileNotAppend(jsonArr.toString(),UI_FOLDER_SESSION_USER_ALL+save_file);
				if(isPrepareBackup){
					JsonManager.WriteJSONtoFileNotAppend(jsonArr.toString(),UPLOAD_FOLDER_USER_SESSION_PAIR+save_file);
				}else{
					if(session.isFavourite){//copy to folder favourite
						// Passing setServer false copies the file locally only; no favourite
						// request is sent.
						CopySessionToFavourite(save_file,false,"","");
					}
				}
				
			}
		}catch(JSONException e){
			AppErrorManager app = AppErrorManager.getinstance();
			if(app!=null) app.PushError(0,"Create Session error - "+e.toString());
		}
		
		
	}
	
	/**
	 * Writes the same fields as CreateJSONSession, but only to the upload pair folder; the UI and
	 * favourite folders are not touched.
	 */
	public void CreateJSONSessionBackUp(Sessions session){
		try{
			
				JSONArray jsonArr = new JSONArray();
				JSONObject json=new JSONObject();
				json.put("id", session.id); 
				json.put("pair_id", session.pair_id);
				json.put("server_created_at", session.server_created_at!=null?session.server_created_at:"");
				json.put("start_time", session.start_datetime); 
				json.put("end_time", session.stop_datetime);
				json.put("duration", session.duration);
				json.put("distance", session.sum_distance);
				
				json.put("calories", session.sum_calories);
				json.put("avg_pace", session.avg_pace_value);
				json.put("top_pace", session.top_pace_value);
				json.put("steps",session.steps);
				json.put("cardio_time", session.duration_cardio);	 
				json.put("activity_count", session.activity_count);
				json.put("speed_str", session.speed_list_str.replace(" ", ""));
				json.put("light_count", session.activity_mode_light_count);
				json.put("moderate_count", session.activity_mode_moderate_count);	 
				json.put("vigorous_count", session.activity_mode_vigorous_count);		
				json.put("activity_mode_str", session.activity_mode_str.replace(" ", ""));	 
				json.put("sub_activity_mode_str", session.sub_activity_mode_str.replace(" ", ""));					
				json.put("is_lap", session.isLap?"1":"0");	 
				json.put("lap_duration_str", session.lap_duration_str.replace(" ", ""));	
				
				json.put("is_favorite", session.isFavourite?"1":"0");

				jsonArr.put(json);
				String save_file=ReplaceCollon(session.start_datetime);				
				JsonManager.WriteJSONtoFileNotAppend(jsonArr.toString(),UPLOAD_FOLDER_USER_SESSION_PAIR+save_file);				
			
		}catch(JSONException e){
			AppErrorManager app = AppErrorManager.getinstance();
			if(app!=null) app.PushError(0,"Create Session upload error - "+e.toString());
		}		
		
	}
	
	/**
	 * Keeps per-day, per-hour totals of steps, distance and calories. If online, it first fetches
	 * today's server copy into the UI folder, unless today's key already exists among the upload
	 * files. It then loads every UI file, adds each activity into the hour slot of its day, and
	 * writes every day to both the UI and upload folders.
	 */
	public void CreateJSONActivity24(ArrayList<WLG_Activity> list_activity){
		HashMap<String, GroupActivity24> mapping_activity24 = new HashMap<String, GroupActivity24>();
		WLG_Account account=WLG_Account.getInstance(mContext);
		//download activity to compute and write file
		if(UtilityNetwork.isNetworkOnline(mContext)){
			Calendar NOW=Calendar.getInstance();
			// The day key is that day's 22:00:00 moment converted to a GMT string; the merge loop
			// builds keys the same way, so downloaded files and local activities land on the same
			// name.
			NOW.set(Calendar.HOUR_OF_DAY, 22);
			NOW.set(Calendar.MINUTE, 0);
			NOW.set(Calendar.SECOND, 0);
			String datetimeNotGMT=ConvertDateTime.getTimeZoneGMTString(ConvertDateTime.ConvertDateToStringFull(NOW.getTime()));
			
			//not exist in upload folder
			if(!isExistFileUPLOADActivity24(ReplaceCollon(datetimeNotGMT))){
				Util.DEBUG_LOG("No file upload exist");
				ReturnDownloadActivity24 return_24=WebserviceToAzure1.DownloadActivity24(account.getUsername(),pair_id,account.getToken(),datetimeNotGMT);				
				if(return_24!=null){
					// Only response code "0000" with a non-null payload is saved; any other reply
					// leaves the folder as it was.
					if(return_24.response.response_code.equals("0000")&&return_24.jsonStringActivity24!=null){
						Util.DEBUG_LOG("DOWNLOAD ACTIVITY24 ");
						JsonManager.WriteJSONtoFileNotAppend(return_24.jsonStringActivity24,UI_FOLDER_ACTIVITY24_USER_PAIR+ReplaceCollon(datetimeNotGMT));						
					}
				}
			}else{
				Util.DEBUG_LOG("file upload exist");
			}
		}
		//read file
		for(File file:new File(UI_FOLDER_ACTIVITY24_USER_PAIR).listFiles()){
			String data=UtilityFile.readFromFile(file);
			GroupActivity24 g=getGroup24FromJSON(data);
			Util.DEBUG_LOG(g.toString());
			mapping_activity24.put(file.getName(), g);
		}
		Util.DEBUG_LOG(Arrays.toString(mapping_activity24.keySet().toArray()));
		
		//logic merge
		for(WLG_Activity activity:list_activity){
			// The hour slot comes from created_at converted to local time, while the day key below
			// comes from a direct parse of the same string set to 22:00.
			Calendar calLocal=ConvertDateTime.getTimeZoneLocaleFromString(activity.created_at);			
			
			Date dateNow=ConvertDateTime.ParseStringToDateFull(activity.created_at);
			Calendar NOW=Calendar.getInstance();
			NOW.setTime(dateNow);
			NOW.set(Calendar.HOUR_OF_DAY, 22);
			NOW.set(Calendar.MINUTE, 0);
			NOW.set(Calendar.SECOND, 0);
			// Uses the same 22:00 and GMT construction as the download key above.
			String key_date_collon=ConvertDateTime.getTimeZoneGMTString(ConvertDateTime.ConvertDateToStringFull(NOW.getTime()));
			String key_date_underscroll=ReplaceCollon(key_date_collon);
			if(!mapping_activity24.containsKey(key_date_underscroll)){
				Util.DEBUG_LOG("No key exist "+key_date_underscroll);
				mapping_activity24.put(key_date_underscroll, new GroupActivity24());
			}
		
			GroupActivity24 group_activity24=mapping_activity24.get(key_date_underscroll);
			// Example: a local time of 14:35 adds that record's step, distance and calorie values
			// into slot 14 of the three arrays.
			int hr_index=calLocal.get(Calendar.HOUR_OF_DAY);
			if(hr_index<24){
				group_activity24.steps24.activity24_value[hr_index]+=activity.step;						
				group_activity24.distances24.activity24_value[hr_index]+=activity.distance;						
				group_activity24.calories24.activity24_value[hr_index]+=activity.calorie;						
			}
			// watch_created_at and pair_id are set on every pass, so groups loaded from downloaded
			// files end up carrying the current pair id.
			group_activity24.steps24.watch_created_at=key_date_collon;
			group_activity24.distances24.watch_created_at=key_date_collon;
			group_activity24.calories24.watch_created_at=key_date_collon;
			
			group_activity24.steps24.pair_id=pair_id;
			group_activity24.distances24.pair_id=pair_id;
			group_activity24.calories24.pair_id=pair_id;
			mapping_activity24.put(key_date_underscroll, group_activity24);
		}
		
		// Every group in the map is serialized as steps, calories and distances, with arrays
		// turned into comma strings. Each overwrites its UI file and upload file, including days
		// that received no new activity.
		for(Map.Entry<String, GroupActivity24> entry:mapping_activity24.entrySet()){			
			String key=entry.getKey();
			GroupActivity24 value=entry.getValue();
			try{
				JSONArray ARRAY=new JSONArray();
				JSONObject objStep24=new JSONObject();
				objStep24.put("id",value.steps24.id);
				objStep24.put("pair_id",value.steps24.pair_id);						
				objStep24.put("type",value.steps24.type);						
				value.steps24.activity24_str=Util.getStringCommaFromIntArray(value.steps24.activity24_value);	
				objStep24.put("activity24", value.steps24.activity24_str);
				objStep24.put("watch_created_at", value.steps24.watch_created_at);
				
				JSONObject objCal24=new JSONObject();
				objCal24.put("id",value.calories24.id);
				objCal24.put("pair_id",value.calories24.pair_id);						
				objCal24.put("type",value.calories24.type);						
				value.calories24.activity24_str=Util.getStringCommaFromIntArray(value.calories24.activity24_value);	
				objCal24.put("activity24", value.calories24.activity24_str);
				objCal24.put("watch_created_at", value.calories24.watch_created_at);
				
				JSONObject objDis24=new JSONObject();
				objDis24.put("id",value.distances24.id);
				objDis24.put("pair_id",value.distances24.pair_id);						
				objDis24.put("type",value.distances24.type);						
				value.distances24.activity24_str=Util.getStringCommaFromIntArray(value.distances24.activity24_value);	
				objDis24.put("activity24", value.distances24.activity24_str);
				objDis24.put("watch_created_at", value.distances24.watch_created_at);
				
				ARRAY.put(objStep24);
				ARRAY.put(objCal24);
				ARRAY.put(objDis24);
				Util.DEBUG_LOG(ARRAY.toString(2));
				JsonManager.WriteJSONtoFileNotAppend(ARRAY.toString(2),UI_FOLDER_ACTIVITY24_USER_PAIR+key);
				JsonManager.WriteJSONtoFileNotAppend(ARRAY.toString(2),UPLOAD_FOLDER_USER_ACTIVITY24_PAIR+key);
			}catch(JSONException e){
				AppErrorManager app = AppErrorManager.getinstance();
				if(app!=null) app.PushError(0,"Create activity24 error - "+e.toString());
			}
		}
		Util.DEBUG_LOG("Stop Create file activity 24");
		
	}
	
	/**
	 * Writes one HRV file per record to the upload pair folder, named from created_at with colons
	 * replaced; two records with the same created_at overwrite one another.
	 */
	public void CreateJSONHrv(ArrayList<WLG_HRV> list_hrv_session){
		try{
			for(WLG_HRV hrv:list_hrv_session){
				JSONArray jsonArr = new JSONArray();
				JSONObject json=new JSONObject();
				json.put("watch_created_at",hrv.created_at);				
				json.put("hrv_duration",hrv.HRVDuration);						
				json.put("avgrr",hrv.AVGRR);						
				json.put("max_rr",hrv.MaxRR);				
				json.put("min_rr",hrv.MinRR);	
				json.put("sdnn",hrv.SDNN);	
				json.put("rmssd",hrv.RMSSD);
				json.put("nn",hrv.NN);	
				json.put("error_nn",hrv.ERRORNN);
				json.put("nn_50",hrv.NN50);
				json.put("nn_20",hrv.NN20);
				json.put("cpm",hrv.CPM);
				json.put("vlf",hrv.VLF);	
				json.put("vlfp",hrv.VLFP);
				json.put("lf",hrv.LF);	
				json.put("lfp",hrv.LFP);						
				
				json.put("hf",hrv.HF);	
				json.put("hfp",hrv.HFP);
				
				json.put("tp",hrv.TP);	

				jsonArr.put(json);
				String save_file=ReplaceCollon(hrv.created_at);				
				JsonManager.WriteJSONtoFileNotAppend(jsonArr.toString(),UPLOAD_FOLDER_USER_HRV_PAIR+save_file);								
			}
		}catch(JSONException e){
			AppErrorManager app = AppErrorManager.getinstance();
			if(app!=null) app.PushError(0,"Create hrv error - "+e.toString());
		}		
		
	}
	
	/**
	 * Writes one sleep file per session to the upload pair folder, named from start_time with
	 * colons replaced and overwritten on repeat.
	 */
	public void CreateJSONSleepSession(ArrayList<SleepSession> list_sleep){
		try{
			for(SleepSession sleep:list_sleep){
				JSONArray jsonArr = new JSONArray();
				JSONObject json=new JSONObject();				
				json.put("start_time", sleep.start_time);
				json.put("end_time", sleep.end_time);
				json.put("duration_min", sleep.duration_min);
				json.put("deep_duration_min", sleep.deep_duration_min);
				json.put("light_duration_min", sleep.light_duration_min);
				json.put("rem_duration_min", sleep.rem_duration_min);
				json.put("quality", sleep.quality);
				json.put("woke_count", sleep.woke_count);
				json.put("woke_duration_min", sleep.woke_duration_min);
				json.put("status_str", sleep.sleep_str);		
				jsonArr.put(json);
				String save_file=ReplaceCollon(sleep.start_time);
				JsonManager.WriteJSONtoFileNotAppend(jsonArr.toString(),UPLOAD_FOLDER_USER_SLEEP_PAIR+save_file);
			}
		}catch(JSONException e){
			AppErrorManager app = AppErrorManager.getinstance();
			if(app!=null) app.PushError(0,"Create Sleep session error - "+e.toString());
		}		
		
	}
	
	/**
	 * Writes the demo sessions from the DBAdapter opened with 0L to the UI folder only, with
	 * favourites copied, so nothing from them is placed in the upload tree.
	 */
	public void DumpSessionDemoToFile(){
		DBAdapter db=new DBAdapter(mContext,0L);
		db.open();		
		ArrayList<Sessions> listSess=db.queryWorkoutAll(true);
		CreateJSONSession(listSess,false);
		db.close();		
	}
	
	/**
	 * Sends the user's stored sessions to both the UI and upload folders, for use during
	 * migration.
	 */
	private void DumpSessionUserToFile(){
			
		DBAdapter db_user=new DBAdapter(mContext);
		db_user.open();
		ArrayList<Sessions> listSessUser=db_user.queryWorkoutAll(false);
		CreateJSONSession(listSessUser,true);
		db_user.close();			
		
	}
	
	/**
	 * Removes a session from the UI, upload-pair and favourite folders. Either the colon or the
	 * underscore form of the name works, because ReplaceCollon leaves an already-converted name
	 * unchanged. Missing files are skipped, and delete results are not checked.
	 */
	public void DeleteSessionFile(String filename){
		//in ui folder
		File fS=new File(UI_FOLDER_SESSION_USER_ALL+ReplaceCollon(filename));
		if(fS.exists()){
			fS.delete();
		}
		//in upload folder for backup
		File fSB=new File(UPLOAD_FOLDER_USER_SESSION_PAIR+ReplaceCollon(filename));
		if(fSB.exists()){
			fSB.delete();
		}
		//in favourite
		File fSF=new File(UI_FOLDER_SESSION_USER_FAVOURITE+ReplaceCollon(filename));
		if(fSF.exists()){
			fSF.delete();
		}
		
		
	}
	/**
	 * Applies the single-name delete to each entry in turn.
	 */
	public void DeleteSessionFile(String[] listfilename){
		for(String filename:listfilename){
			DeleteSessionFile(filename);
		}
	}
	
	/**
	 * Checks only the current pair's upload folder; isExistFileUPLOADSession checks every pair.
	 */
	public boolean isFileSessionUploadExist(String filename){
		File fS=new File(UPLOAD_FOLDER_USER_SESSION_PAIR+ReplaceCollon(filename));
		return fS.exists();
	}
	
	public boolean isFileSessionFavouriteExist(String filename){
		File fS=new File(UI_FOLDER_SESSION_USER_FAVOURITE+ReplaceCollon(filename));
		return fS.exists();
	}
	
	public String getAvatarFolder(){
		return UI_FOLDER_USER_AVATAR;
	}
	
	public String getLinkUISession(){		
		return UI_FOLDER_SESSION_USER_ALL;
	}	
	public String getLinkUISessionFavourite(){		
		return UI_FOLDER_SESSION_USER_FAVOURITE;
	}
	//Rename session files in the UI folder to the part of the name before the first underscore
	public static boolean RenameSessionUIFolder(Context m){
		try{
			String folderSessionUIpath=m.getExternalFilesDir(null)+File.separator+"UI"+ File.separator+"Session"+ File.separator;
			File folderUI=new File(folderSessionUIpath);
			if(folderUI.exists()){
				for(File folderUsr:folderUI.listFiles()){
					if(folderUsr.isDirectory()){
						for(File fileS:folderUsr.listFiles()){
							File renameTo=new File(fileS.getParent(),fileS.getName().split("_")[0]);
							fileS.renameTo(renameTo);
						}
					}
				}
			}
			return true;
		}catch(Exception e){
			AppErrorManager app = AppErrorManager.getinstance();
			if(app!=null) app.PushError(0,"Rename session error - "+e.toString());
		}
		return false;
	}
	
	/**
	 * Compares exact names across every pair folder, so the caller must pass the underscore form
	 * of the name.
	 */
	public boolean isExistFileUPLOADSession(String filename){
		File folderSessionUp=new File(UPLOAD_FOLDER_USER_SESSION);
		for(File FolderPair:folderSessionUp.listFiles()){
			if(FolderPair.isDirectory()){
				for(File fileS:FolderPair.listFiles()){
					if(fileS.getName().equals(filename))
						return true;
				}
			}
		}
		
		return false;
		
	}
	
	/**
	 * Same search as isExistFileUPLOADSession, over the activity24 upload root;
	 * CreateJSONActivity24 uses it to decide whether to download.
	 */
	public boolean isExistFileUPLOADActivity24(String filename){
		File folderACT24Up=folder_upload_user_activity24;
		for(File FolderPair:folderACT24Up.listFiles()){
			if(FolderPair.isDirectory()){
				for(File fileS:FolderPair.listFiles()){
					if(fileS.getName().equals(filename))
						return true;
				}
			}
		}
		
		return false;
	}
	
	
	/**
	 * Saves the avatar as a JPEG at quality 80, named with the MD5 of the username as in the
	 * migration. It returns the absolute path, or an empty string after an IOException.
	 */
	public String SaveDisplayToFile(Context mContext,Bitmap bmpp,String username){
		String pathimage="";
		try
    	{
			File file = new File(UI_FOLDER_USER_AVATAR+Util.MD5(username)+".jpg");	
	        FileOutputStream fos = new FileOutputStream(file);	        
	        bmpp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
	        fos.flush();
	        fos.close();
	        pathimage=file.getAbsolutePath();
    	}
    	catch (IOException e)
    	{
    		AppErrorManager app = AppErrorManager.getinstance();
    		if(app!=null) app.PushError(0,"Save display error - "+e.toString());
    	}
		
		return pathimage;
	}
	
	public String getLinkAppErrorFolder(){		
		return UPLOAD_FOLDER_USER_APP_REPORT;
	}
	public String getLinkActivityPair(){
		return UPLOAD_FOLDER_USER_ACTIVITY_PAIR;
	}
	
	/**
	 * These list every entry under a per-type upload root, normally one pair_<id> folder per pair,
	 * so an uploader can cover pairs other than the current one.
	 */
	public File[] getListFolderPairDaily(){
		return folder_upload_user_daily.listFiles();
	}
	public File[] getListFolderPairActivity(){
		return folder_upload_user_activity.listFiles();		
	}
	public File[] getListFolderPairSession(){
		return folder_upload_user_session.listFiles();
	}
	public File[] getListFolderPairWatchReport(){
		return folder_upload_user_watchreport.listFiles();
	}
	public File[] getListFolderPairHRV(){
		return folder_upload_user_hrv.listFiles();
	}
	public File[] getListFolderPairSleep(){
		return folder_upload_user_sleep.listFiles();
	}
	
	public File[] getListFolderPairActivity24(){
		return folder_upload_user_activity24.listFiles();
	}
	/**
	 * Daily and sleep counts come from the database, not from files.
	 */
	public long getCountDailyUI(){
		DBAdapter db=new DBAdapter(mContext);
		db.open();
		long count=db.getListDailySummaryUser();
		db.close();
		return count;
	}
	public long getCountSleepUI(){
		DBAdapter db=new DBAdapter(mContext);
		db.open();
		long count=db.getCountSleepUser();
		db.close();
		return count;
	}
	
	public File getFileSessionUI(){
		File f=new File(UI_FOLDER_SESSION_USER_ALL);
		return f;
	}
	/**
	 * Returns 0 whatever the folder holds; getCountActivity24Upload does the same.
	 */
	public int getCountActivity24UI(){
		return 0;
	}
	public int getCountAvatarUI(){
		File f=new File(UI_FOLDER_USER_AVATAR);
		if(f.exists()){
			return f.listFiles().length;
		}
		return 0;
	}
	/**
	 * Counts the entries in the current pair's daily upload folder, or 0 when the folder is
	 * absent; the other upload counts follow the same pattern.
	 */
	public int getCountDailyUpload(){
		File f=new File(UPLOAD_FOLDER_USER_DAILY+"pair_"+pair_id+File.separator);
		if(f.exists()){
			return f.listFiles().length;
		}
		return 0;
	}
	public int getCountActivityUpload(){
		File f=new File(UPLOAD_FOLDER_USER_ACTIVITY_PAIR);
		if(f.exists()){
			return f.listFiles().length;
		}
		return 0;
	}
	public int getCountSessionUpload(){
		File f=new File(UPLOAD_FOLDER_USER_SESSION_PAIR);
		if(f.exists()){
			return f.listFiles().length;
		}
		return 0;
	}
	public int getCountActivity24Upload(){
		return 0;
	}
	public int getCountWatchReportUpload(){
		File f=new File(UPLOAD_FOLDER_USER_WATCH_REPORT_PAIR);
		if(f.exists()){
			return f.listFiles().length;
		}
		return 0;
	}
	
	public File getFileErrorUpload(){
		File f=new File(UPLOAD_FOLDER_USER_APP_REPORT);
		return f;
	}
	
	/**
	 * Copies the UI session file into the favourite folder when it exists and, if asked and
	 * online, sends flag "1" on a background task. It returns true even when there was no source
	 * file; only an exception gives false.
	 */
	public boolean CopySessionToFavourite(String sessionFilename,boolean setServer,String username,String token){
		try{
			File file_session=new File(UI_FOLDER_SESSION_USER_ALL+sessionFilename);
			File file_session_dst=new File(UI_FOLDER_SESSION_USER_FAVOURITE+sessionFilename);
			if(file_session.exists()){
				UtilityFile.copy(file_session, file_session_dst);
			}
			if(setServer&&UtilityNetwork.isNetworkOnline(mContext)){
				// The four parameters must stay in this order: filename, username, token, flag.
				// SetFavouriteTask passes them by position to setFavouriteSession.
				new SetFavouriteTask().execute(sessionFilename,username,token,"1");
			}
			return true;
		}catch(IOException ioe){
			
		}catch(Exception e){			
			
		}
		return false;
	}
	
	/**
	 * Runs on the AsyncTask's background thread. It strips the brackets so the one-element array
	 * in the file parses as a single object, then calls the service only when the session id is
	 * above 0; a session with id 0 is skipped.
	 */
	private void setFavouriteSession(String sessionFilename,String username,String token,String isSet){
		try{
			File file_session=new File(UI_FOLDER_SESSION_USER_ALL+sessionFilename);			
			if(file_session.exists()){
				String jsonSess=UtilityFile.readFromFile(file_session).replace("[", "").replace("]", "");				
				JSONObject obj=new JSONObject(jsonSess);
				long id=Long.parseLong(obj.getString("id"));
				if(id>0){
					WebserviceToAzure1.SetFavouriteSession(username, token, id, isSet.equals("1")?1:0);
				}
			}							
		}catch(JSONException e){
		}
	}
	
	/**
	 * Acts only when the favourite copy exists: it starts the "0" request if online, then returns
	 * the delete result. The task reads the UI copy, not the favourite copy, so deleting the
	 * favourite file right away does not affect it.
	 */
	public boolean RemoveSessionFromFavourite(String sessionFilename,String username,String token){
		try{
			File file_session_fav=new File(UI_FOLDER_SESSION_USER_FAVOURITE+sessionFilename);
			if(file_session_fav.exists()){
				if(UtilityNetwork.isNetworkOnline(mContext)){
					new SetFavouriteTask().execute(sessionFilename,username,token,"0");
				}
				return file_session_fav.delete();
			}
		}catch(Exception e){
			
		}
		return false;
	}
	
	/**
	 * Turns each UI session file name back into a date-time, converts it to local time and keeps
	 * names whose month string equals key_month. The names are then sorted in reverse, which puts
	 * the newest first as long as they share one fixed-width format.
	 */
	public ArrayList<String> getListSessionFilename(String key_month){
		ArrayList<String> listFilename=new ArrayList<String>();		
		File folder_session_pair=new File(UI_FOLDER_SESSION_USER_ALL);
		if(folder_session_pair.exists()){
			File[] listFileSess=folder_session_pair.listFiles();
			for(File file:listFileSess){
				if(file.isFile()){
					String startDateTime=ReplaceUnderScoll(file.getName());
					Calendar full_local_time_start_date=ConvertDateTime.getTimeZoneLocaleFromString(startDateTime);
					String month_format=ConvertDateTime.ConvertDateToStringMonth(full_local_time_start_date.getTime());
					if(month_format.equals(key_month)){
						listFilename.add(file.getName());
					}
				}
				
			}		
			Collections.sort(listFilename,Collections.reverseOrder());
		}
		return listFilename;
	}
	/**
	 * Same month filter and reverse sort as getListSessionFilename, applied to the favourite
	 * folder.
	 */
	public ArrayList<String> getListSessionFavouriteFilename(String key_month){
		ArrayList<String> listFilename=new ArrayList<String>();		
		File folder_session_pair=new File(UI_FOLDER_SESSION_USER_FAVOURITE);
		if(folder_session_pair.exists()){
			File[] listFileSess=folder_session_pair.listFiles();
			for(File file:listFileSess){
				if(file.isFile()){
					String startDateTime=ReplaceUnderScoll(file.getName());
					Calendar full_local_time_start_date=ConvertDateTime.getTimeZoneLocaleFromString(startDateTime);
					String month_format=ConvertDateTime.ConvertDateToStringMonth(full_local_time_start_date.getTime());
					if(month_format.equals(key_month)){
						listFilename.add(file.getName());
					}
				}
				
			}		
			Collections.sort(listFilename,Collections.reverseOrder());
		}
		return listFilename;
	}
	
	/**
	 * Reads one session file from the UI folder or the upload pair folder, chosen by isUI. It
	 * returns null when the file is missing or the JSON fails to parse. Numeric fields are read
	 * with getString and then parsed, so values stored as JSON numbers are accepted too;
	 * sub_activity_mode_str is written by the writers but not read back here.
	 */
	public Sessions getSession(String filename,boolean isUI){
		Sessions session=null;		
		try{
			File file_session=new File(isUI?UI_FOLDER_SESSION_USER_ALL+filename:UPLOAD_FOLDER_USER_SESSION_PAIR+filename);
			if(file_session.exists()){
				String jsonSess=UtilityFile.readFromFile(file_session).replace("[", "").replace("]", "");				
				JSONObject obj=new JSONObject(jsonSess);
				session=new Sessions(obj.getLong("pair_id"));
				session.id=obj.getLong("id");
				session.start_datetime=obj.getString("start_time");
				session.stop_datetime=obj.getString("end_time");
				session.duration=Integer.parseInt(obj.getString("duration"));				
				session.sum_distance=Float.parseFloat(obj.getString("distance"));
				session.sum_calories=Float.parseFloat(obj.getString("calories"));
				session.avg_pace_value=Float.parseFloat(obj.getString("avg_pace"));
				session.top_pace_value=Float.parseFloat(obj.getString("top_pace"));
				session.steps=Integer.parseInt(obj.getString("steps"));
				session.duration_cardio=Integer.parseInt(obj.getString("cardio_time"));
				session.activity_count=Integer.parseInt(obj.getString("activity_count"));
				session.speed_list_str=obj.getString("speed_str");				
				session.activity_mode_light_count=Integer.parseInt(obj.getString("light_count"));
				session.activity_mode_moderate_count=Integer.parseInt(obj.getString("moderate_count"));
				session.activity_mode_vigorous_count=Integer.parseInt(obj.getString("vigorous_count"));
				session.activity_mode_str=obj.getString("activity_mode_str");
					
				session.isLap=obj.getString("is_lap").equals("1")?true:false;				
				session.lap_duration_str=obj.getString("lap_duration_str");
				// A file without is_favorite still loads, and the Sessions default is kept.
				try{session.isFavourite=obj.getInt("is_favorite")==1?true:false;}catch(JSONException e){}
				// Runs only after every field above has been filled from the file.
				session.PostProcess();
				session.CastToLocalTimeZone();
			}			
		}catch(JSONException e){
			session=null;
			AppErrorManager app = AppErrorManager.getinstance();
			if(app!=null) app.PushError(0,"Get session error - "+e.toString());
		}
		return session;
	}
	
	/**
	 * Runs the favourite request off the main thread; as an inner class it uses the enclosing
	 * instance's session folder.
	 */
	private class SetFavouriteTask extends AsyncTask<String, Void, Void>{
		@Override
		protected Void doInBackground(String... params) {			
			setFavouriteSession(params[0],params[1],params[2],params[3]);
			return null;
		}
	}
	/**
	 * Rebuilds a group from the stored array by each entry's type: 1 steps, 2 calories, 3
	 * distances; other types are ignored. If an entry fails to parse, the entries already read are
	 * kept and the rest are dropped, and the group is still returned.
	 */
	private GroupActivity24 getGroup24FromJSON(String jsonArr){
		GroupActivity24 group24=new GroupActivity24();
		try {
			JSONArray JSONArr = new JSONArray(jsonArr);
			for(int i=0;i<JSONArr.length();i++){
				JSONObject Ob = JSONArr.getJSONObject(i);
				Activity24 act24=new Activity24();				
				act24.id=Ob.getLong("id");
				act24.pair_id=Ob.getLong("pair_id");
				act24.type=Ob.getInt("type");
				act24.activity24_str=Ob.getString("activity24");				
				act24.activity24_value=Util.getArrayFromStringComma(act24.activity24_str);
				act24.watch_created_at=Ob.getString("watch_created_at");
				
				switch (act24.type){
				case 1://steps
					group24.steps24=act24;
					break;
				case 2://calories
					group24.calories24=act24;
					break;
				case 3://distances
					group24.distances24=act24;
					break;
				}				
			}
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		
		return group24;
	}
	/**
	 * Turns colons into underscores for file names, e.g. "10:05:00" becomes "10_05_00".
	 * ReplaceUnderScoll reverses this, and the round trip holds only for names that had no
	 * underscores to begin with.
	 */
	private String ReplaceCollon(String filename){
		return filename.replace(":", "_");
	}
	private String ReplaceUnderScoll(String filename){
		return filename.replace("_", ":");
	}
	

}
