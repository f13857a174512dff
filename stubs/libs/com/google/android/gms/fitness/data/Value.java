// Stand-in for Google Fit (com.google.android.gms.fitness), part of Google Play services, which no registry serves: only the members Caldavan calls.
package com.google.android.gms.fitness.data;

/** One field's value in a DataPoint; typed by the field's format, as the real one. */
public final class Value {
	private final int format;
	private boolean set;
	private int intValue;
	private float floatValue;

	Value(int format) {
		this.format = format;
	}

	public void setInt(int value) {
		if (format != Field.FORMAT_INT32) {
			throw new IllegalStateException("Attempting to set an int value to a field that is not in INT32 format");
		}
		intValue = value;
		set = true;
	}

	public void setFloat(float value) {
		if (format != Field.FORMAT_FLOAT) {
			throw new IllegalStateException("Attempting to set an float value to a field that is not in FLOAT format");
		}
		floatValue = value;
		set = true;
	}

	public int asInt() {
		if (format != Field.FORMAT_INT32) {
			throw new IllegalStateException("Value is not in int format");
		}
		return intValue;
	}

	@Override
	public String toString() {
		if (!set) {
			return "unset";
		}
		return format == Field.FORMAT_INT32 ? Integer.toString(intValue) : Float.toString(floatValue);
	}
}
