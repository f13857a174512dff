package com.caldavan.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Hand the message to GcmIntentService and keep the device awake while it works.
		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		// The wake lock stays held until GcmIntentService calls completeWakefulIntent with this
		// intent.
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}
}
