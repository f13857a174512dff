// Stand-in for Google Fit (com.google.android.gms.fitness), part of Google Play services, which no registry serves: only the members Caldavan calls.
package com.google.android.gms.fitness.data;

/**
 * Builds a data source whose stream identifier prints an unset package as null, where Google Fit
 * leaves that part out.
 */
public final class DataSource {
	public static final int TYPE_RAW = 0;

	public static final class Builder {
		private String appPackageName;
		private DataType dataType;
		private String name = "";
		private int type = -1;

		public Builder setAppPackageName(String packageName) {
			appPackageName = packageName;
			return this;
		}

		public Builder setDataType(DataType dataType) {
			this.dataType = dataType;
			return this;
		}

		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		public Builder setType(int type) {
			this.type = type;
			return this;
		}

		public DataSource build() {
			if (dataType == null) {
				throw new IllegalStateException("Must set data type");
			}
			if (type < 0) {
				throw new IllegalStateException("Must set data source type");
			}
			return new DataSource(this);
		}
	}

	private final String appPackageName;
	private final DataType dataType;
	private final String name;
	private final int type;

	private DataSource(Builder b) {
		appPackageName = b.appPackageName;
		dataType = b.dataType;
		name = b.name;
		type = b.type;
	}

	public DataType getDataType() {
		return dataType;
	}

	/** Built as the real one: type:dataType:package:name. */
	public String getStreamIdentifier() {
		return (type == TYPE_RAW ? "raw" : "derived") + ":" + dataType.getName() + ":" + appPackageName + ":" + name;
	}

	@Override
	public String toString() {
		return "DataSource{" + getStreamIdentifier() + "}";
	}
}
