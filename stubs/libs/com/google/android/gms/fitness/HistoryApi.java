// Stand-in for Google Fit (com.google.android.gms.fitness), part of Google Play services, which no registry serves: only the members Caldavan calls.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Fitness.HistoryApi: keeps every inserted DataSet in {@link #inserted}, so a test can see what the app shared. */
public final class HistoryApi {
	public static final List<DataSet> inserted = Collections.synchronizedList(new ArrayList<DataSet>());

	HistoryApi() {}

	public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
		Fitness.checkClient(client);
		if (dataSet == null || dataSet.getDataPoints().isEmpty()) {
			return new PendingResult<>(new Status(Status.INTERNAL_ERROR, "Must specify a non-empty data set"));
		}
		inserted.add(dataSet);
		return new PendingResult<>(new Status(Status.SUCCESS));
	}
}
