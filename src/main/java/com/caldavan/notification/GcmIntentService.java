/*
 * Turns incoming GCM intents into a notification. Send errors and deleted-message notices become
 * live-type notifications with the extras as text. "live" and "firmware" messages use their
 * "message" extra. sendNotification builds a notification whose tap opens NavigationActivity or
 * UpdateFirmwareActivity above a NavigationActivity back stack, and it posts nothing for demo
 * accounts. Every notification uses NOTIFICATION_ID, so a newer one replaces the one already
 * shown.
 */
package com.caldavan.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.caldavan.NavigationActivity;
import com.caldavan.R;
import com.caldavan.UpdateFirmwareActivity;
import com.caldavan.WLG_Account;
import com.caldavan.util.Util;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
	/**
	 * Used both as the notify id and as the PendingIntent request code; with FLAG_UPDATE_CURRENT,
	 * each post therefore reuses and refreshes the same PendingIntent and replaces the visible
	 * notification.
	 */
	public static final int NOTIFICATION_ID = 1;


	
	/**
	 * Values for sendNotification's type argument; any other value posts nothing.
	 */
	private static final int TYPE_NOTIFICATION_LIVE = 0;
	private static final int TYPE_NOTIFICATION_NEW_FIRMWARE = 1;
	NotificationCompat.Builder builder;


	public GcmIntentService() {
		super("GcmIntentService");
	}

	/**
	 * Looked up again on every sendNotification call.
	 */
	private NotificationManager mNotificationManager;

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		String messageType = gcm.getMessageType(intent);
		// An intent with empty extras skips all handling and goes straight to the wake lock
		// release.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				sendNotification("Send error: " + extras.toString(),TYPE_NOTIFICATION_LIVE);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("Deleted messages on server: "+ extras.toString(),TYPE_NOTIFICATION_LIVE);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				Util.DEBUG_LOG("Completed work @ " + SystemClock.elapsedRealtime());

				Util.DEBUG_LOG("Received: " + extras.toString());
				// A missing msg_type, or any value other than "live" or "firmware", posts nothing;
				// the "message" extra becomes the text even if it is absent.
				String type = extras.getString("msg_type");
				if (type != null) {
					if (type.equals("live")) {
						sendNotification(extras.getString("message"), TYPE_NOTIFICATION_LIVE);
					}
					else if (type.equals("firmware")) {
						sendNotification(extras.getString("message"), TYPE_NOTIFICATION_NEW_FIRMWARE);
					}
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}



	// Put the message into a notification and post it.
	private void sendNotification(String msg, int type) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Demo accounts never get a notification, whatever its type.
		if(!WLG_Account.getInstance(getApplicationContext()).isDemoAccount())
		{
			if (type == TYPE_NOTIFICATION_LIVE) {
				Intent liveFriendIntent = new Intent(this, NavigationActivity.class);
				// Marks this launch as coming from a live notification under the key
				// "isPendignLIVE".
				liveFriendIntent.putExtra("isPendignLIVE", true);

				// The target is placed on top of NavigationActivity's declared parent chain, so
				// Back from the opened screen walks up that stack.
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
				stackBuilder.addParentStack(NavigationActivity.class);
				stackBuilder.addNextIntent(liveFriendIntent);
				PendingIntent livePendingIntent = stackBuilder.getPendingIntent(NOTIFICATION_ID,PendingIntent.FLAG_UPDATE_CURRENT);


				NotificationCompat.Builder mBuilder =
						new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.ic_menu_live_2)
						.setContentTitle("Caldavan")
						.setContentText(msg);
				mBuilder.setAutoCancel(true);
				mBuilder.setContentIntent(livePendingIntent);

				Notification noti = mBuilder.build();
				// defaults is a bit mask, so OR-ing adds vibration and lights without clearing
				// flags the builder already set.
				noti.defaults |= Notification.DEFAULT_VIBRATE;
				noti.defaults |= Notification.DEFAULT_LIGHTS;

				mNotificationManager.notify(NOTIFICATION_ID, noti);
			}
			else if (type == TYPE_NOTIFICATION_NEW_FIRMWARE) {
				// The firmware branch opens UpdateFirmwareActivity, still with
				// NavigationActivity's parents behind it, and carries no extra.
				Intent liveFriendIntent = new Intent(this, UpdateFirmwareActivity.class);

				TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
				stackBuilder.addParentStack(NavigationActivity.class);
				stackBuilder.addNextIntent(liveFriendIntent);
				PendingIntent livePendingIntent = stackBuilder.getPendingIntent(NOTIFICATION_ID,PendingIntent.FLAG_UPDATE_CURRENT);


				NotificationCompat.Builder mBuilder =
						new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.ic_menu_live_2)
						.setContentTitle("Caldavan")
						.setContentText(msg);
				mBuilder.setAutoCancel(true);
				mBuilder.setContentIntent(livePendingIntent);

				Notification noti = mBuilder.build();
				noti.defaults |= Notification.DEFAULT_VIBRATE;
				noti.defaults |= Notification.DEFAULT_LIGHTS;

				mNotificationManager.notify(NOTIFICATION_ID, noti);
			}

		}
		
	}

}
