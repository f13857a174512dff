// Stand-in for Google Fit (com.google.android.gms.fitness), part of Google Play services, which no registry serves: only the members Caldavan calls.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Checks a session insert as Google Fit does in build(), but addDataSet() takes a data set with no
 * points, which Google Fit refuses with IllegalArgumentException.
 */
public final class SessionInsertRequest {
	public static final class Builder {
		private Session session;
		private final List<DataSet> dataSets = new ArrayList<>();

		public Builder setSession(Session session) {
			this.session = session;
			return this;
		}

		public Builder addDataSet(DataSet dataSet) {
			if (dataSet == null) {
				throw new IllegalArgumentException("Must specify a valid data set.");
			}
			for (DataSet d : dataSets) {
				if (d.getDataSource().getStreamIdentifier().equals(dataSet.getDataSource().getStreamIdentifier())) {
					throw new IllegalArgumentException("Data set for this data source " + dataSet.getDataSource() + " is already added.");
				}
			}
			dataSets.add(dataSet);
			return this;
		}

		/** As the real one: a finished session, and every point inside its time. */
		public SessionInsertRequest build() {
			if (session == null) {
				throw new IllegalStateException("Must specify a valid session.");
			}
			if (session.isOngoing()) {
				throw new IllegalStateException("Must specify a valid end time, cannot insert a continuing session.");
			}
			long start = session.getStartTime(TimeUnit.MILLISECONDS);
			long end = session.getEndTime(TimeUnit.MILLISECONDS);
			for (DataSet d : dataSets) {
				for (DataPoint p : d.getDataPoints()) {
					if (p.getStartTime(TimeUnit.MILLISECONDS) < start || p.getEndTime(TimeUnit.MILLISECONDS) > end) {
						throw new IllegalStateException("Data point " + p + " does not fall within the session " + session);
					}
				}
			}
			return new SessionInsertRequest(session, dataSets);
		}
	}

	private final Session session;
	private final List<DataSet> dataSets;

	private SessionInsertRequest(Session session, List<DataSet> dataSets) {
		this.session = session;
		this.dataSets = Collections.unmodifiableList(new ArrayList<>(dataSets));
	}

	public Session getSession() {
		return session;
	}
}
