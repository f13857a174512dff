// Stand-in for Google Fit (com.google.android.gms.fitness), part of Google Play services, which no registry serves: only the members Caldavan calls.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {
	private final DataSource dataSource;
	private final Value[] values;
	private long startNanos;
	private long endNanos;

	DataPoint(DataSource dataSource) {
		this.dataSource = dataSource;
		DataType type = dataSource.getDataType();
		values = new Value[type.getFields().size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = new Value(type.getFields().get(i).getFormat());
		}
	}

	public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
		startNanos = timeUnit.toNanos(startTime);
		endNanos = timeUnit.toNanos(endTime);
		return this;
	}

	public long getStartTime(TimeUnit timeUnit) {
		return timeUnit.convert(startNanos, TimeUnit.NANOSECONDS);
	}

	public long getEndTime(TimeUnit timeUnit) {
		return timeUnit.convert(endNanos, TimeUnit.NANOSECONDS);
	}

	public Value getValue(Field field) {
		return values[dataSource.getDataType().indexOf(field)];
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public DataType getDataType() {
		return dataSource.getDataType();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("DataPoint{");
		for (int i = 0; i < values.length; i++) {
			sb.append(getDataType().getFields().get(i).getName()).append('=').append(values[i]).append(' ');
		}
		return sb.append('@').append(getStartTime(TimeUnit.MILLISECONDS)).append('-').append(getEndTime(TimeUnit.MILLISECONDS)).append('}').toString();
	}
}
