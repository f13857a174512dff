// Stand-in for Google Analytics (com.google.android.gms.analytics), part of Google Play services, which no registry serves: only the members Caldavan calls.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private GoogleAnalytics() {}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (context == null) {
			throw new NullPointerException("context");
		}
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
