/*
 * Walks the pair folders that FileDataManager returns for each data kind, uploads each stored JSON
 * file or batch, and deletes a file only after the server answers "0000"; anything else keeps it
 * for a later run. Kinds go in a fixed order: daily summaries, sessions, sleep, watch reports,
 * HRV, optionally activity days. After that it reads the app setting and triggers sharing to
 * Runkeeper and MapMyFitness. Any exception aborts the remaining steps and returns false.
 * Otherwise it returns true, even if some uploads failed.
 */
package com.caldavan.webservice;

import com.caldavan.data.AppSetting;
import com.caldavan.data.file.FileDataManager;
import com.caldavan.util.AppErrorManager;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.Util;
import com.caldavan.util.UtilityFile;
import com.caldavan.webservice.response.ResponseService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class UploadDataManager {
	public static boolean UploadData(String username, String token,
			FileDataManager manager,boolean isUpActivity) {
		boolean success = false;

		try {

			File[] listFolderPairDaily = manager.getListFolderPairDaily();

			for (File folder_pair : listFolderPairDaily) {
				File[] listFileDaily = folder_pair.listFiles();
				// The pair id is the text after the first underscore, e.g. "pair_42" gives "42". A
				// name with no underscore throws ArrayIndexOutOfBoundsException, which the outer
				// catch turns into a false result.
				String pair_id = folder_pair.getName().split("_")[1];
				for (File filedaily : listFileDaily) {
					String path = filedaily.getAbsolutePath();
					String json = UtilityFile.readFromFile(path);

					ResponseService res = WebserviceToAzure1.UploadDailySummary(
							username, token, pair_id, json);
					if ( res!= null) {
						// A "0154" answer stops only the remaining files of this pair folder,
						// because break leaves the inner loop. A null response or any other code
						// keeps the file.
						if(res.response_code.equals("0154"))
						{
							break;
						}
						else if (res.response_code.equals("0000")) {
							
						boolean del =	UtilityFile.DeleteJsonFile(path);
						Util.DEBUG_LOG("Up Daily"+path + " OK, Delete " + del);
						}
					}
					
				}
			}

			File[] listFolderPairSession = manager.getListFolderPairSession();
			for (File folder_pair : listFolderPairSession) {
				File[] listFileSession = folder_pair.listFiles();
				String pair_id = folder_pair.getName().split("_")[1];

				ArrayList<File> temp_file = new ArrayList<File>();
				for (int index = 0; index < listFileSession.length; index++) {
					temp_file.add(listFileSession[index]);
					// Files are sent in batches of up to 100. A batch is flushed when it reaches
					// 100 or at the last index, so 250 files make uploads of 100, 100 and 50. An
					// empty folder sends nothing.
					if (temp_file.size() == 100
							|| index == listFileSession.length-1) {
						if(temp_file.size()>0)
						{
							String new_json_str = "";
							for (int i = 0; i < temp_file.size(); i++) {
								String path = temp_file.get(i).getAbsolutePath();
								// Every square bracket is removed from each file, the contents are
								// joined with commas, and the result is wrapped in one pair of
								// brackets. For example, "[{a}]" and "[{b}]" become "[{a},{b}]".
								String strdata = UtilityFile.readFromFile(path).replace("[", "")
										.replace("]", "");
								new_json_str += strdata;
								if (i != temp_file.size() - 1) {
									new_json_str += ",";
								}
	
							}
	
							Util.DEBUG_LOG("Up ss total "+temp_file.size()+"");
							ResponseService res = WebserviceToAzure1.UploadSession(username,
									token,pair_id+"","[" + new_json_str + "]");
	
							if (res != null) {
								if (res.response_code.equals("0000")) {
									Util.DEBUG_LOG("Up SS OK");
									for(File fileSession:temp_file)
									{
										// The whole batch is deleted together, and only on "0000";
										// otherwise every file in it stays.
										fileSession.delete();
									}
									
								}
							}
	
						}
						
						temp_file.clear();
						
					}
				}

			}

			// Sleep files use the same 100-file batching and merge as sessions.
			File[] listFolderPairSleep = manager.getListFolderPairSleep();
			for (File folder_pair : listFolderPairSleep) {
				File[] listFileSleep = folder_pair.listFiles();
				String pair_id = folder_pair.getName().split("_")[1];

				ArrayList<File> temp_file = new ArrayList<File>();
				for (int index = 0; index < listFileSleep.length; index++) {
					temp_file.add(listFileSleep[index]);
					if (temp_file.size() == 100
							|| index == listFileSleep.length-1) {
						if(temp_file.size()>0)
						{
							String new_json_str = "";
							for (int i = 0; i < temp_file.size(); i++) {
								String path = temp_file.get(i).getAbsolutePath();
								String strdata = UtilityFile.readFromFile(path).replace("[", "")
										.replace("]", "");
								new_json_str += strdata;
								if (i != temp_file.size() - 1) {
									new_json_str += ",";
								}
	
							}
	
							Util.DEBUG_LOG("Up Sleep total "+temp_file.size()+"");
							ResponseService res = WebserviceToAzure1.UploadSleep(username,
									token,pair_id+"","[" + new_json_str + "]");
	
							if (res != null) {
								if (res.response_code.equals("0000")) {
									Util.DEBUG_LOG("Up Sleep OK");
									for(File fileSession:temp_file)
									{
										fileSession.delete();
									}
									
								}
							}
	
						}
						
						temp_file.clear();
						
					}
				}

			}

			File[] listFolderPairWatchReport = manager
					.getListFolderPairWatchReport();
			for (File folder_pair : listFolderPairWatchReport) {
				File[] listFileWatchReport = folder_pair.listFiles();
				String pair_id = folder_pair.getName().split("_")[1];

				for (File fileWatchReport : listFileWatchReport) {
					String path = fileWatchReport.getAbsolutePath();
					String strdata = UtilityFile.readFromFile(path);

					// This call returns a boolean rather than a ResponseService; true deletes the
					// file.
					boolean res = WebserviceToAzure1.UpdateDailywatchreport(username,
							token,pair_id+"", strdata);

					if (res) {
						Util.DEBUG_LOG("Up WR "+path + " OK");
						UtilityFile.DeleteJsonFile(path);
					}
				}

			}

			File[] listFolderPairHRV = manager.getListFolderPairHRV();
			for (File folder_pair : listFolderPairHRV) {
				File[] listFileHRV = folder_pair.listFiles();
				String pair_id = folder_pair.getName().split("_")[1];

				for (File fileHRV : listFileHRV) {
					String path = fileHRV.getAbsolutePath();
					String strdata = UtilityFile.readFromFile(path);

					ResponseService res = WebserviceToAzure1.UploadHRV(username, token,
							pair_id+"", strdata);

					if (res != null) {
						if (res.response_code.equals("0000")) {
							Util.DEBUG_LOG("Up HRV OK");
							UtilityFile.DeleteJsonFile(path);
							
						}
					}
				}

			}
			if (isUpActivity) {
				
				File[] listFolderPairActivity = manager
						.getListFolderPairActivity();
				for (File folder_pair : listFolderPairActivity) {
					// Today's activity file, named by GMT date, is left out and not uploaded.
					String[] listFileNameActivity = RemoveDateNowString(folder_pair
							.list());

					for (String fileNameActivity : listFileNameActivity) {
						String path = folder_pair.getAbsolutePath()
								+ File.separator + fileNameActivity;
						String strdata_no_sum = UtilityFile
								.readFromFile(path);
						WLGActivityDayService service = new WLGActivityDayService();
						// Each day is parsed and its checksum recomputed before being serialized
						// again for upload.
						service.JsontoDay(strdata_no_sum);
						service.CalCheckSumNew();

						ResponseService res = WebserviceToAzure1.UploadActivity(username,
								token, service.toJsonString());

						if (res != null) {
							if(res.response_code.equals("0154"))
							{
								// As with daily summaries, "0154" skips only the rest of this pair
								// folder.
								break;
							}
							else if (res.response_code.equals("0000")) {
							boolean del = UtilityFile.DeleteJsonFile(path);
							Util.DEBUG_LOG("Up Act "+path + " OK, Delete " + del);
							}
						}

					}

				}

			}

			// read app setting
			AppSetting appSetting = WebserviceToAzure1.ReadAppSetting(username,
					token);

			// A null app setting would throw here after all uploads, so the method returns false.
			if (appSetting.sync_runkeeper) {
				boolean result_rkp = WebserviceToAzure1
						.ShareFitnessToRunkeeper(username, token);
				Util.DEBUG_LOG("Sycn Runkeeper " + result_rkp);
			}
			if (appSetting.sync_mapmyfitness) {
				boolean result_mmf = WebserviceToAzure1
						.ShareFitnessToMapMyFitness(username, token);
				Util.DEBUG_LOG("Sycn MapMyFitness " + result_mmf);
			}

			success = true;

		} catch (Exception e) {
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null) {
				error.PushError(1,
						"Upload data failed - " + e.toString());
			}
		}

		return success;
	}
	
	/**
	 * Formats the current time as "yyyy-MM-dd HH:mm:ss" and converts it with
	 * ConvertDateTime.getTimeZoneGMTString. It keeps the part before the space and removes the
	 * matching "act_<date>.json" name, if present, from a copy of the list.
	 */
	private static String[] RemoveDateNowString(String[] old) {

		SimpleDateFormat format_full = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

		List<String> list = new ArrayList<String>(Arrays.asList(old));

		String dateGMT = ConvertDateTime.getTimeZoneGMTString(
				format_full.format(Calendar.getInstance().getTime())).split(
				" ")[0];
		
		list.remove("act_" + dateGMT + ".json");
		return list.toArray(new String[list.size()]);
	}
	

	
}
