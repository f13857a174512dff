// Stand-in for Google Play services (com.google.android.gms.common), which no registry serves: only the members Caldavan calls.
package com.google.android.gms.common;

public final class Scopes {
	public static final String FITNESS_ACTIVITY_READ = "https://www.googleapis.com/auth/fitness.activity.read";
	public static final String FITNESS_ACTIVITY_WRITE = "https://www.googleapis.com/auth/fitness.activity.write";
	public static final String FITNESS_BODY_READ = "https://www.googleapis.com/auth/fitness.body.read";
	public static final String FITNESS_BODY_WRITE = "https://www.googleapis.com/auth/fitness.body.write";
	public static final String FITNESS_LOCATION_READ = "https://www.googleapis.com/auth/fitness.location.read";
	public static final String FITNESS_LOCATION_WRITE = "https://www.googleapis.com/auth/fitness.location.write";

	private Scopes() {}
}
