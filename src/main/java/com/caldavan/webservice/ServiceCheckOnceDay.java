/*
 * Runs on the IntentService worker thread for each queued intent. It asks the web service for a
 * firmware download link and decides whether to report an update, marks the firmware check as
 * done, and uploads device details as JSON. It then clears the location-service check flag and
 * broadcasts the firmware decision. The broadcast is sent even when the firmware request returned
 * null; in that case the flag stays false and no firmware object is attached.
 */
package com.caldavan.webservice;

import android.app.IntentService;
import android.content.Intent;

import com.caldavan.WLG_Account;
import com.caldavan.cache.SavePreference;
import com.caldavan.data.MobileInfo;
import com.caldavan.util.AppErrorManager;
import com.caldavan.util.Util;
import com.caldavan.util.UtilityMobile;
import com.caldavan.webservice.response.ReturnCheckFirmware;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCheckOnceDay extends IntentService {

	public ServiceCheckOnceDay() {
		// The string passed to super only names the worker thread that IntentService creates.
		super("ServiceCheckServer");

	}
	/**
	 * Broadcast extra key holding the boolean update decision.
	 */
	public static final String KEY_IS_FIRMWARE_AVAILABLE="is_available_firmware";
	/**
	 * Broadcast extra key for the firmware object, attached only when the response carried one.
	 */
	public static final String KEY_FIRMWARE_OBJECT="firmware";
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Util.DEBUG_LOG("Start check server");

		WLG_Account account = WLG_Account.getInstance(getApplicationContext());
		String current_fw_version = account.getFirmwareVersion();
		String username = account.getUsername();
		String token = account.getToken();
		long pair_id = account.getPair_id();
		
		//check fw
		ReturnCheckFirmware ret = WebserviceToAzure1.DownloadLinkFirmware(username, account.getPassword(), account.getSerialNumber(), current_fw_version, account.getToken());
		boolean isFirmware_available =false;
		if(ret != null)
		{
			if(ret.response.response_code.equals("0000"))
			{
				// A current version of "0.0.0" or "N/A" never reports an update, whatever the
				// server returns.
				if(current_fw_version.equals("0.0.0") || current_fw_version.equals("N/A"))
				{
					isFirmware_available = false;
				}
				else
				{
					// Only developer accounts compare versions; for other accounts a "0000"
					// response alone reports an update. For example, with current and server both
					// "1.2.0", a normal account gets true but a developer gets false.
					if(account.isDeveloper())
					{
						if(ret.firmware.version.equals(current_fw_version))
						{
							isFirmware_available =false;
						}
						else
						{
							isFirmware_available = true;
						}
					}
					else
					{
						isFirmware_available = true;
					}
				}
			}
			else
			{
				isFirmware_available=false;
			}
			
		}
		
		
		//mark
		SavePreference.TrigIsCheckFirmware(getApplicationContext());
		
		//upload infomobile
		MobileInfo mobile = UtilityMobile.getMobileInfo(getApplicationContext());
		// A JSONException while building the payload is pushed to AppErrorManager with level 1
		// instead of stopping the run, so the flag reset and broadcast below still happen.
		try {
			JSONObject json = new JSONObject();
			json.put("mobile_name", mobile.mobile_name);
			json.put("brand", mobile.mobile_brand);

			json.put("os", mobile.mobile_os);
			json.put("details", mobile.mobile_detail);
			json.put("mobile_os_version", mobile.mobile_os_version);
			json.put("current_app_version", mobile.mobile_app_version);
			// The stored GCM registration id goes up as device_token alongside the device fields.
			json.put("device_token", SavePreference.GetGCM_RegistrationID(getApplicationContext()));
			String jsonstr = json.toString();
			WebserviceToAzure1.UpdateMobileInfo(username, token, pair_id,
					jsonstr);
		} catch (JSONException e) {
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null) {
				error.PushError(
						1,
						"Upload mobile once a day - "
								+ e.toString());
			}
		}

		SavePreference.SetIsCheckLocationService(getApplicationContext(), false);
		

		

		Util.DEBUG_LOG("Stop check server :fw result "+isFirmware_available);
		
		 Intent broadcastIntent = new Intent();
		 broadcastIntent.setAction("com.caldavan.intent.action.MESSAGE_CHECK_FIRMWARE");
		 broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		 broadcastIntent.putExtra(KEY_IS_FIRMWARE_AVAILABLE, isFirmware_available);
		 if(ret != null)
			{
			 if(ret.firmware != null)
			 {
				 broadcastIntent.putExtra(KEY_FIRMWARE_OBJECT, ret.firmware);
			 }
			}
		
		 
		 this.sendBroadcast(broadcastIntent);
	}
}
