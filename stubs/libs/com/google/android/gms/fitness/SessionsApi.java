// Stand-in for Google Fit (com.google.android.gms.fitness), part of Google Play services, which no registry serves: only the members Caldavan calls.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Fitness.SessionsApi: keeps every inserted request (its Session and DataSets) in {@link #inserted}. */
public final class SessionsApi {
	public static final List<SessionInsertRequest> inserted = Collections.synchronizedList(new ArrayList<SessionInsertRequest>());

	SessionsApi() {}

	public PendingResult<Status> insertSession(GoogleApiClient client, SessionInsertRequest request) {
		Fitness.checkClient(client);
		inserted.add(request);
		// Always succeeds at once; the real call can fail.
		return new PendingResult<>(new Status(Status.SUCCESS));
	}
}
