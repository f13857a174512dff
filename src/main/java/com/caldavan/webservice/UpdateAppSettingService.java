/*
 * Builds a JSON object from the stored sharing and automation preferences and sends it with the
 * account's username and token. Boolean preferences are encoded as the strings "1" or "0".
 * apple_health and auto_sync are always sent as "0", and the nested app_setting object holds
 * auto_live and firmware_message. A JSONException is only printed, and then nothing is sent.
 */
package com.caldavan.webservice;

import android.app.IntentService;
import android.content.Intent;

import com.caldavan.WLG_Account;
import com.caldavan.cache.SavePreference;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppSettingService extends IntentService{
	
	public UpdateAppSettingService() {
		super("UpdateAppSetting");
	}
	@Override
	protected void onHandleIntent(Intent intent) {

		 WLG_Account account = WLG_Account.getInstance(getApplicationContext());

		try {
			JSONObject jsonOb = new JSONObject();
			jsonOb.put("google_fit", SavePreference.GetSETTING_SHARE_GG_FIT(getApplicationContext())?"1":"0");
			jsonOb.put("apple_health", "0");
			JSONObject minor_app_set_jsonOb = new JSONObject();
			minor_app_set_jsonOb.put("auto_sync", "0");
			minor_app_set_jsonOb.put("auto_live", SavePreference.GetSETTING_AUTO_LIVE(getApplicationContext())?"1":"0");
			minor_app_set_jsonOb.put("firmware_message",  SavePreference.GetSETTING_AUTO_CHECK_FW(getApplicationContext())?"1":"0");
			jsonOb.put("app_setting",minor_app_set_jsonOb);
			WebserviceToAzure1.UpdateAppSetting(account.getUsername(),account.getToken(), jsonOb.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
