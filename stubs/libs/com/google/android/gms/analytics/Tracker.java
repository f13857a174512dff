// Stand-in for Google Analytics (com.google.android.gms.analytics), part of Google Play services, which no registry serves: only the members Caldavan calls.
package com.google.android.gms.analytics;

/** Holds the tracking id it was made for; sends nothing. */
public final class Tracker {
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}
}
