// Stand-in for Google Play services (com.google.android.gms.common), which no registry serves: only the members Caldavan calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {}

	/** The stand-in plays the part of installed, up-to-date Play services. */
	public static int isGooglePlayServicesAvailable(Context context) {
		if (context == null) {
			throw new NullPointerException("context");
		}
		return ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING
				|| errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == ConnectionResult.SERVICE_DISABLED
				|| errorCode == ConnectionResult.SERVICE_INVALID;
	}

	/** Null when the error is not one the user can fix, as the real one. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		if (!isUserRecoverableError(errorCode)) {
			return null;
		}
		return new AlertDialog.Builder(activity)
				.setTitle("Google Play services")
				.setMessage("Google Play services is not available (error " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
