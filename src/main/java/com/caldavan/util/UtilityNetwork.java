/*
 * Reports whether the device has a connected mobile or Wi-Fi network, asking the connectivity
 * service about mobile first and about Wi-Fi only when mobile is not in the CONNECTED state.
 */
package com.caldavan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UtilityNetwork {

	/*
	 * ########################## DIAGNOSTIC METHOD
	 * #####################################
	 */
	public static boolean isNetworkOnline(Context mContext) {
		// Stays false unless one of the two checks sees CONNECTED; any exception thrown while
		// querying is printed and the method still returns false.
		boolean status = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			/*
			 * CHECK MOBILE NETWORK ------------------------------
			 */
			NetworkInfo netInfo_Mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo_Mobile != null && netInfo_Mobile.getState() == NetworkInfo.State.CONNECTED) {
				status = true;
			} else {
				/*
				 * CHECK WIFI ---------------------------------------
				 */
				NetworkInfo netInfo_Wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// A null NetworkInfo, as for a network type the device lacks, counts as not
				// connected.
				if (netInfo_Wifi != null && netInfo_Wifi.getState() == NetworkInfo.State.CONNECTED) {
					status = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

}
