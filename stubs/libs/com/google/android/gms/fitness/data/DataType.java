// Stand-in for Google Fit (com.google.android.gms.fitness), part of Google Play services, which no registry serves: only the members Caldavan calls.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DataType {
	public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", Field.FIELD_STEPS);
	public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta", Field.FIELD_DISTANCE);
	public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", Field.FIELD_CALORIES);
	public static final DataType TYPE_HEART_RATE_BPM = new DataType("com.google.heart_rate.bpm", Field.FIELD_BPM);

	private final String name;
	private final List<Field> fields;

	private DataType(String name, Field... fields) {
		this.name = name;
		this.fields = Collections.unmodifiableList(Arrays.asList(fields));
	}

	public String getName() {
		return name;
	}

	public List<Field> getFields() {
		return fields;
	}

	/** As the real one: a field the type does not have is an error. */
	public int indexOf(Field field) {
		int i = fields.indexOf(field);
		if (i < 0) {
			throw new IllegalArgumentException(field + " not a field of " + this);
		}
		return i;
	}

	@Override
	public String toString() {
		return "DataType{" + name + fields + "}";
	}
}
