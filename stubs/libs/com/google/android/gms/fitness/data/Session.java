// Stand-in for Google Fit (com.google.android.gms.fitness), part of Google Play services, which no registry serves: only the members Caldavan calls.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class Session {
	public static final class Builder {
		private String name;
		private String description = "";
		private String activity = "unknown";
		private String identifier;
		private long startMillis;
		private long endMillis;

		public Builder setName(String name) {
			if (name != null && name.length() > 100) {
				throw new IllegalArgumentException("Session name cannot exceed 100 characters");
			}
			this.name = name;
			return this;
		}

		/**
		 * Any description is stored here without a length check, while the Google Fit builder
		 * rejects one longer than 1000 characters with an IllegalArgumentException.
		 */
		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setActivity(String activity) {
			this.activity = activity;
			return this;
		}

		public Builder setStartTime(long time, TimeUnit timeUnit) {
			if (time <= 0) {
				throw new IllegalStateException("Start time should be positive.");
			}
			startMillis = timeUnit.toMillis(time);
			return this;
		}

		public Builder setEndTime(long time, TimeUnit timeUnit) {
			if (time < 0) {
				throw new IllegalStateException("End time should be positive.");
			}
			endMillis = timeUnit.toMillis(time);
			return this;
		}

		/** Checks as the real one; the identifier is made from the name and the start. */
		public Session build() {
			if (startMillis <= 0) {
				throw new IllegalStateException("Start time should be specified.");
			}
			if (endMillis != 0 && endMillis <= startMillis) {
				throw new IllegalStateException("End time should be later than start time.");
			}
			identifier = (name == null ? "" : name) + startMillis;
			return new Session(this);
		}
	}

	private final String name;
	private final String description;
	private final String activity;
	private final String identifier;
	private final long startMillis;
	private final long endMillis;

	private Session(Builder b) {
		name = b.name;
		description = b.description;
		activity = b.activity;
		identifier = b.identifier;
		startMillis = b.startMillis;
		endMillis = b.endMillis;
	}

	public long getStartTime(TimeUnit timeUnit) {
		return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
	}

	public long getEndTime(TimeUnit timeUnit) {
		return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
	}

	public boolean isOngoing() {
		return endMillis == 0;
	}

	@Override
	public String toString() {
		return "Session{" + identifier + " " + activity + " " + startMillis + "-" + endMillis + "}";
	}
}
