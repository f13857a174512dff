/*
 * Takes a one-time location fix when constructed, reading the last known location from the network
 * provider and then from GPS only if the network gave nothing, and keeps its latitude and
 * longitude. Both stay 0.0 when neither provider is enabled or neither has a last known location,
 * and nothing refreshes them after construction. A static check reports whether either provider is
 * enabled, using the same test as the lookup.
 */
package com.caldavan.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class WL_Location {
	// location value
	private Location location = null;
	private double longttude = 0.0;
	private double latitude = 0.0;

	public WL_Location(Context mContext) {
		// The lookup runs inside the constructor, so callers must create a new instance to get a
		// newer fix.
		getLatLongCaldavan(mContext);
		Util.DEBUG_LOG(this.toString());
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongtitude() {
		return longttude;
	}

	/**
	 * True when at least one of the GPS or network providers is enabled, regardless of whether
	 * either has a fix yet.
	 */
	public static boolean isLocationServiceEnable(Context mContext) {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (isGPSEnabled || isNetworkEnabled) {
			return true;
		} else {
			return false;
		}
	}

	private void getLatLongCaldavan(Context mContext) {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (isGPSEnabled || isNetworkEnabled) {

			// We can get location value from both Network provider and GPS
			// provider
			// First We get location from Network Provider
			if (isNetworkEnabled) {
				if (lm != null) {
					// Only the cached last fix is read; no new location update is requested, so
					// the result may be old or null.
					location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					Util.DEBUG_LOG("Location by network " + location);
					if (location != null) {
						latitude = location.getLatitude();
						longttude = location.getLongitude();
					}
				}
			}
			// if not success we get location from GPS provider
			if (isGPSEnabled) {
				// GPS is consulted only when the network gave no fix, so when both providers have
				// a fix the network one is kept.
				if (location == null) {
					if (lm != null) {
						location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						Util.DEBUG_LOG("Location by GPS " + location);
						if (location != null) {
							latitude = location.getLatitude();
							longttude = location.getLongitude();
						}
					}
				}
			}
		} else {
			// anyway neither Network nor GPS provider is enable
			longttude = 0.0;
			// With no provider enabled the coordinates are set to 0.0, the same values a failed
			// lookup leaves.
			latitude = 0.0;
		}
	}

	@Override
	public String toString() {
		return "Caldavan live at " + latitude + "," + longttude;
	}

}
