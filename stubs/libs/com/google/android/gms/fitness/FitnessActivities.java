// Stand-in for Google Fit (com.google.android.gms.fitness), part of Google Play services, which no registry serves: only the members Caldavan calls.
package com.google.android.gms.fitness;

public final class FitnessActivities {
	public static final String RUNNING = "running";

	private FitnessActivities() {}
}
