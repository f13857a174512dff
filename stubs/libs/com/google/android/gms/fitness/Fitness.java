// Stand-in for Google Fit (com.google.android.gms.fitness), part of Google Play services, which no registry serves: only the members Caldavan calls.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Fitness {
	public static final Api API = new Api("Fitness.API");
	public static final HistoryApi HistoryApi = new HistoryApi();
	public static final SessionsApi SessionsApi = new SessionsApi();

	private Fitness() {}

	/** The real client refuses calls before it is connected or when built without the API. */
	static void checkClient(GoogleApiClient client) {
		if (!client.hasApi(API)) {
			throw new IllegalArgumentException("GoogleApiClient is not configured to use Fitness.API");
		}
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}
}
