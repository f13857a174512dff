package com.caldavan.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.caldavan.NavigationActivity;
import com.caldavan.R;
import com.caldavan.bluetooth.live_ble.FactoryLiveFriend;
import com.caldavan.cache.SavePreference;
import com.caldavan.util.Util;

import java.io.IOException;

public class NoficationWLGManager {
	private String SENDER_ID = "YOUR_GCM_SENDER_ID";


	//GCM
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private GoogleCloudMessaging gcm;

	String regid;
	private Activity context;
	
	private static final int NOTIFICATION_ID_LIVE_SCANNING = 11;
	
	public NoficationWLGManager(Activity activity) {
		context = activity;
	}

	public void notifyRankChangeLIVEUser() {
		String show_local_noti = "Your ranking is now #"+FactoryLiveFriend.rankingMe;

		Intent liveFriendIntent = new Intent(context, NavigationActivity.class);
		liveFriendIntent.putExtra("isPendignLIVE", true);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(NavigationActivity.class);
		stackBuilder.addNextIntent(liveFriendIntent);
		PendingIntent livePendingIntent = stackBuilder.getPendingIntent(GcmIntentService.NOTIFICATION_ID,PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_menu_live_2)
				.setContentTitle("Caldavan LIVE")
				.setContentText(show_local_noti);
		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(livePendingIntent);
		
		
		Notification noti = mBuilder.build();
		noti.defaults |= Notification.DEFAULT_LIGHTS;
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFICATION_ID_LIVE_SCANNING, noti);


	}


	public void InitRegistrationNotification() {
		// Check device for Play Services APK. If check succeeds, proceed with
		//  GCM registration.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(context.getApplicationContext());
			regid = getRegistrationId(context.getApplicationContext());

			if (regid.isEmpty()) {
				registerInBackground();
			}
		}

	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	public boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context.getApplicationContext());
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, context,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				context.finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * preferences.
	 *
	 * @param context application's context.
	 * @param regId registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		int appVersion = getAppVersion(context);
		SavePreference.SetGCM_RegistrationID(regId, context);
		SavePreference.SetAppVersion(appVersion, context);


	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private String getRegistrationId(Context context) {
		String registrationId = SavePreference.GetGCM_RegistrationID(context);
		if (registrationId.isEmpty()) {
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = SavePreference.GetAppVersion(context);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			return "";
		}
		return registrationId;
	}

	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {


				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context.getApplicationContext());
					}
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;

					sendRegistrationIdToBackend();

					// Persist the regID - no need to register again.
					storeRegistrationId(context.getApplicationContext(), regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Util.DEBUG_LOG("register GCM "+msg + "\n");
			}
		}.execute(null, null, null);
	}


	private void sendRegistrationIdToBackend() {
	}

	public static void CancelPushNotification(Context mContext) {
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(GcmIntentService.NOTIFICATION_ID);
	}

	
	public static void CancelLiveNotification(Context mContext) {
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(NOTIFICATION_ID_LIVE_SCANNING);
	}

}
