/*
 * Records app errors and sync events for the current account. An error is sent to a webservice in
 * the background when the network is online, and is also appended to a per-day local file. Sync
 * log lines go only to their own local daily file. One shared instance keeps the context and the
 * account fields read at construction, so getinstance(Context) must run before the no-argument
 * getinstance returns anything but null.
 */
package com.caldavan.util;

import android.content.Context;
import android.os.AsyncTask;

import com.caldavan.WLG_Account;
import com.caldavan.data.Caldavan_data;
import com.caldavan.data.file.FileDataManager;
import com.caldavan.webservice.WebserviceToAzure1;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;

public class AppErrorManager {
	public final static int TYPE_ERROR_UNKNOWN = 0;
	public final static int TYPE_ERROR_WEBSERVICE = 1;
	public final static int TYPE_ERROR_WATCH = 2;
	private Context mContext;
	private long pairid;
	private String username;
	private long user_id;
	// singleton
	public static AppErrorManager instance;

	/**
	 * Builds the instance on the first call only; later calls ignore con, and the account fields
	 * keep the values read at that first call.
	 */
	public static AppErrorManager getinstance(Context con) {
		if (instance == null) {
			instance = new AppErrorManager(con);
		}
		return instance;

	}

	/**
	 * Returns null until getinstance(Context) has been called at least once.
	 */
	public static AppErrorManager getinstance() {
		return instance;
	}

	private AppErrorManager(Context CON) {
		mContext = CON;
		WLG_Account account = WLG_Account.getInstance(CON);
		pairid = account.getPair_id();
		username = account.getUsername();
		user_id = account.getUserID();
	}

	public void PushError(int type, String error_str) {
		if (UtilityNetwork.isNetworkOnline(mContext)) {
			// type and pairid are turned into strings so all four task params are Strings, in the
			// order doInBackground reads them.
			new SendErrorTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, username, "" + pairid, ""
							+ type, error_str);
		}
		AppendToErrorDailyFile(error_str);
	}

	public void PushSyncLog(String error_str) {
		WriteAppendSyncLog(error_str);
	}

	private void AppendToErrorDailyFile(String error) {
		try {
			FileDataManager managefile = new FileDataManager(mContext, user_id,
					pairid);
			String datetimegmt_now = ConvertDateTime
					.getTimeZoneGMTString(ConvertDateTime
							.ConvertDateToStringFull(
									Caldavan_data.CALENDAR_NOW.getTime()));
			// Only the text before the first space of the GMT date-time string goes into the hash,
			// so entries that share that text share one file.
			String file_error_name = Util.MD5("error_app_report_"
					+ datetimegmt_now.split(" ")[0]);

			File f = new File(managefile.getLinkAppErrorFolder()
					+ file_error_name);
			if (!f.exists()) {
				boolean res = f.createNewFile();
				Util.DEBUG_LOG("create file error " + file_error_name + " "
						+ res);
			}
			// Passing true to FileWriter appends to the file instead of overwriting it.
			BufferedWriter buf = new BufferedWriter(new FileWriter(f, true));
			//Time stamp 
			buf.append(ConvertDateTime.TimeStampGMT()+" - "+error);
			buf.newLine();
			buf.close();

		} catch (Exception e) {
			// Any failure, such as a missing folder, is only logged and never reaches the caller.
			Util.DEBUG_LOG(e.toString());
		}

	}

	private void WriteAppendSyncLog(String error) {
		try {
			FileDataManager managefile = new FileDataManager(mContext, user_id,
					pairid);
			// Takes the time from Calendar.getInstance, while the error file takes it from
			// Caldavan_data.CALENDAR_NOW.
			String datetimegmt_now = ConvertDateTime
					.getTimeZoneGMTString(ConvertDateTime
							.ConvertDateToStringFull(Calendar.getInstance()
									.getTime()));
			String file_error_name = Util.MD5("sync_log_"
					+ datetimegmt_now.split(" ")[0]);

			File f = new File(managefile.getLinkAppErrorFolder()
					+ file_error_name);
			if (!f.exists()) {
				boolean res = f.createNewFile();
				Util.DEBUG_LOG("create file error " + file_error_name + " "
						+ res);
			}
			BufferedWriter buf = new BufferedWriter(new FileWriter(f, true));
			//Time stamp 
			buf.append(ConvertDateTime.TimeStampGMT()+" - "+error+"//----//");
			buf.newLine();
			buf.close();
		} catch (Exception e) {
			Util.DEBUG_LOG(e.toString());
		}

	}

	private class SendErrorTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Passes username, pair id, type and message to ErrorUpload in the order PushError
			// supplied them.
			return WebserviceToAzure1.ErrorUpload(params[0], params[1],
					params[2], params[3]);
		}

	}
}
