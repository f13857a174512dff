/*
 * Shows a sign-in loading screen while a background task syncs the user's data, then opens
 * NavigationActivity. onCreate binds the status label and profile image, then ShowLoading starts a
 * 700 ms timer that cycles dots in the label and launches TaskLoadingData. The task runs a
 * one-time file migration and syncs the avatar up or down. It then publishes the username so the
 * UI thread can show the saved avatar, and uploads stored data, mobile info and wearable info. It
 * marks the loading page done, and onPostExecute starts the next screen in a fresh task, while
 * onDestroy cancels the timer.
 */
package com.caldavan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pkmmte.view.CircularImageView;
import com.caldavan.bluetooth.data.WLG_Device;
import com.caldavan.cache.SavePreference;
import com.caldavan.data.MobileInfo;
import com.caldavan.data.Caldavan_data;
import com.caldavan.data.file.FileDataManager;
import com.caldavan.util.DinLightTextView;
import com.caldavan.util.Util;
import com.caldavan.util.UtilityFile;
import com.caldavan.util.UtilityMobile;
import com.caldavan.webservice.UploadDataManager;
import com.caldavan.webservice.WebserviceToAzure1;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingDataActivity extends Activity {
	private DinLightTextView status_signin_loading;
	private CircularImageView image_profile;
	/**
	 * Intent extra key; when present, its value builds the picture address fetched in the avatar
	 * upload branch.
	 */
	public static final String KEY_ID_FACEBOOK = "id_facebook";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_signin_loading);

		this.status_signin_loading = (DinLightTextView) findViewById(R.id.statussignin_loading);
		this.image_profile = (CircularImageView) findViewById(R.id.show_profile_img);
		// Loaded before the task starts because onProgressUpdate plays it on the profile image.
		this.animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_in);

		ShowLoading();

	}

	private Timer timerRepeatLabel;

	private void ShowLoading() {
		// Fixed-rate schedule with no initial delay: the label changes every 700 ms, so a full
		// ".", "..", "..." cycle takes 2.1 s.
		timerRepeatLabel = new Timer();
		timerRepeatLabel.scheduleAtFixedRate(this.taskRepeatConnectingLabel, 0,
				700);
		// Started after the timer so the dots animate for the whole sync.
		new TaskLoadingData().execute();
	}

	private class TaskLoadingData extends AsyncTask<Void, String, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Cleared first and set true only at the end of doInBackground, so the flag stays
			// false if the work stops partway.
			SavePreference.SetLoadingPageDone(false,
					getApplicationContext());
			WLG_Account account = WLG_Account
					.getInstance(getApplicationContext());
			String username = account.getUsername();
			String token = account.getToken();
			long user_id = account.getUserID();
			long current_pair = account.getPair_id();
			

			// check migrate
			FileDataManager mData = new FileDataManager(
					getApplicationContext(), user_id, current_pair);

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The flag lets the migration run at most once; it is committed only after
			// MigrateFile1023To110 returns, so a crash during migration leaves it false and the
			// migration runs again next time.
			boolean is_already = pref.getBoolean("is_migrate_v1023_to_v110", false);
			if(!(is_already)){
				mData.MigrateFile1023To110();
				pref.edit().putBoolean("is_migrate_v1023_to_v110", true).commit();
			}
			
			
			//Check Display
			String url_link = account.getlinkAvatar();
			
			// An empty avatar link means the server has none, so the local avatar is uploaded;
			// otherwise the linked image is downloaded and its saved path stored.
			if(url_link.length() == 0){
				//upload
				Util.DEBUG_LOG("Sync Avatar:Up");
				File folder_avatar = new File(mData.getAvatarFolder());
				//find avatar
				if(folder_avatar.exists()){
					String idfStr = getIntent().getStringExtra(KEY_ID_FACEBOOK);
					// When the extra is present, a 400x400 picture is fetched and saved into the
					// avatar folder first, so the loop below can find and upload it.
					if(idfStr != null){
						String urlAvatarFB = "https://graph.facebook.com/" + idfStr + "/picture/?height=400&type=normal&width=400";
						Util.DEBUG_LOG("Case signup facebook " + urlAvatarFB);

						Bitmap fb_avatar = UtilityFile.DownloadImageFileFromHTTP(urlAvatarFB);
						if(fb_avatar != null){
							mData.SaveDisplayToFile(getApplicationContext(), fb_avatar, username);
							Util.DEBUG_LOG("Save file avatar from fb to folder");
						}
						
					}
					
					for (String filenames : folder_avatar.list()) {
						String nameMD5 = Util.MD5(account.getUsername());
						Util.DEBUG_LOG("Sync Avatar:Up:fileold " + filenames);
						// Only the file named after the MD5 of the username plus ".jpg" counts;
						// for a hash h it matches "h.jpg". Its path is saved even if decoding
						// fails.
						if(filenames.equals(nameMD5+".jpg")){
							Util.DEBUG_LOG("Sync Avatar:Up:match");
							
							String path_dis =  mData.getAvatarFolder() + filenames;
							SavePreference.SavePathDisplay(
									getApplicationContext(),
									account.getUsername(), path_dis);
							
							//upload
							Bitmap bmp = BitmapFactory.decodeFile(path_dis);
							if (bmp != null) {
								ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
								// Re-encoded as JPEG at quality 100 and sent as Base64 text; the
								// DEFAULT flag inserts line breaks in the output.
								bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
								byte[] byteArray = byteArrayOutputStream .toByteArray();
								String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
								WebserviceToAzure1.UploadAvatar(username, token, encoded);
							}
						}
						
		
					}
				}
				
				
			}else{
				//download
				Util.DEBUG_LOG("Sync Avatar:Download");
				Bitmap downloaded = UtilityFile
						.DownloadImageFileFromHTTP(url_link);
				if (downloaded != null) {
					String path = mData.SaveDisplayToFile(
							getApplicationContext(), downloaded, username);
					if (path != null)
						SavePreference.SavePathDisplay(
								getApplicationContext(), username, path);
				}
			}
			// Runs onProgressUpdate on the UI thread after avatar sync, so the newest saved path
			// is shown.
			publishProgress(username);
			
			boolean result_up = false;
			// Skipped when the username or token is null, leaving result_up false.
			if (username != null && token != null && mData != null) {
				result_up = UploadDataManager.UploadData(username, token,
						mData, false);
			}
			Util.DEBUG_LOG("Uploaded " + result_up);

			// upload mobileinfo
			MobileInfo mobile = UtilityMobile
					.getMobileInfo(getApplicationContext());

			try {

				JSONObject json = new JSONObject();
				json.put("mobile_name", mobile.mobile_name);
				json.put("brand", mobile.mobile_brand);
				json.put("os", mobile.mobile_os);
				json.put("details", mobile.mobile_detail);
				json.put("mobile_os_version", mobile.mobile_os_version);
				json.put("current_app_version", mobile.mobile_app_version);
				json.put("device_token", SavePreference.GetGCM_RegistrationID(getApplicationContext()));
				WebserviceToAzure1.UpdateMobileInfo(username, token,
						current_pair, json.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// upload wearable info
			try {
				WLG_Device device = SavePreference
						.GetDeviceProfileFromSharePrefence(getApplicationContext());

				JSONObject json = new JSONObject();
				json.put("serial_number", device.serailNumber);
				json.put("device_name", device.deviceName);
				json.put("model", device.model);
				json.put("hardware_version", device.getHW_Version());
				json.put("firmware_version", device.getFW_Version());
				json.put("bootloader_version", device.getBL_Version());
				// Sent as 1 or 0 rather than as a JSON boolean.
				json.put("auto_mode", (device.AUTOMODE) ? 1 : 0);
				json.put("time_format", device.TIMEFORMAT);
				json.put("time_display", device.TIMEDISPLAY);
				json.put("startday_of_week", device.STARTDAYOFWEEK);
				json.put("session_indicator", device.SESSIONINDICATOR);
				// The pair id is passed here as a string, while UpdateMobileInfo takes it as a
				// long.
				WebserviceToAzure1.UpdateDeviceInfo(username, token,
						current_pair + "", json.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			SavePreference.SetLoadingPageDone(true, getApplicationContext());
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			if (LoadingDataActivity.this.image_profile != null) {
				// values[0] is the username; with an empty saved path the image keeps its current
				// content but is still shown and faded in.
				String path_dis = SavePreference.GetPathDisplay(
						getApplicationContext(), values[0]);
				if (path_dis.length() > 0) {
					Bitmap b = BitmapFactory.decodeFile(path_dis);
					if (b != null)
						LoadingDataActivity.this.image_profile.setImageBitmap(b);
					else
						LoadingDataActivity.this.image_profile
								.setImageResource(R.drawable.default_display);
				}
				LoadingDataActivity.this.image_profile
						.setVisibility(View.VISIBLE);
				LoadingDataActivity.this.image_profile
						.startAnimation(LoadingDataActivity.this.animFadeIn);

			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Intent i = new Intent(LoadingDataActivity.this,
					NavigationActivity.class);
			// NEW_TASK with CLEAR_TASK removes this activity and everything beneath it, so Back
			// cannot return to the loading screen.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Set before the next screen starts, so NavigationActivity sees it on launch.
			Caldavan_data.isAutoSync = true;
			startActivity(i);
			LoadingDataActivity.this.overridePendingTransition(
					R.anim.push_right_in, R.anim.slide_outleft);
		}

	}

	private Animation animFadeIn;
	private TimerTask taskRepeatConnectingLabel = new TimerTask() {
		// Shared across runs: it counts 1, 2, 3 and then resets, giving ".", "..", "...", "." and
		// so on.
		int dotCount = 0;

		@Override
		public void run() {
			// TimerTask runs on the timer's own thread, so the label is updated through
			// runOnUiThread.
			LoadingDataActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String point = "";
					switch (++dotCount) {
					case 1:
						point = ".";
						break;
					case 2:
						point = "..";
						break;
					case 3:
						point = "...";
						dotCount = 0;
						break;
					default:
						break;
					}
					status_signin_loading.setText(point);
				}
			});
		}
	};

	/**
	 * Empty body, so Back does nothing while loading.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		// Stops the repeating label updates, which would otherwise keep posting to this destroyed
		// activity's label.
		if (timerRepeatLabel != null)
			timerRepeatLabel.cancel();
		super.onDestroy();
	}
}
