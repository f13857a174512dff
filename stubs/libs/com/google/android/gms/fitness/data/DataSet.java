// Stand-in for Google Fit (com.google.android.gms.fitness), part of Google Play services, which no registry serves: only the members Caldavan calls.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DataSet {
	private final DataSource dataSource;
	private final List<DataPoint> dataPoints = new ArrayList<>();

	private DataSet(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public static DataSet create(DataSource dataSource) {
		if (dataSource == null) {
			throw new NullPointerException("DataSource should be specified");
		}
		return new DataSet(dataSource);
	}

	public DataPoint createDataPoint() {
		return new DataPoint(dataSource);
	}

	/** As the real one: the point must come from this set's source and have a time. */
	public void add(DataPoint dataPoint) {
		if (!dataPoint.getDataSource().getStreamIdentifier().equals(dataSource.getStreamIdentifier())) {
			throw new IllegalArgumentException("Conflicting data sources found " + dataPoint.getDataSource() + " vs " + dataSource);
		}
		if (dataPoint.getEndTime(java.util.concurrent.TimeUnit.NANOSECONDS) <= 0) {
			throw new IllegalArgumentException("Data point does not have the timestamp set: " + dataPoint);
		}
		dataPoints.add(dataPoint);
	}

	public List<DataPoint> getDataPoints() {
		return Collections.unmodifiableList(dataPoints);
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public DataType getDataType() {
		return dataSource.getDataType();
	}

	@Override
	public String toString() {
		return "DataSet{" + dataSource.getStreamIdentifier() + " " + dataPoints + "}";
	}
}
