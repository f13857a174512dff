package com.caldavan.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

public class UtilityService {

	/**
	 * @param serviceClassName
	 *            full class name of the service
	 * @return true if that service of the app is running
	 */
	public static boolean isServiceBackupRunning(Context context, String serviceClassName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager == null)
			return false;
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (service.service != null && serviceClassName.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
