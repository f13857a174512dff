/*
 * Serializable monthly step totals and averages with a fixed serialVersionUID so saved copies can
 * be read back.
 */
package com.caldavan.data;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

public class Activity_month implements Serializable {
	private static final long serialVersionUID = 1L;
public int year,index_month;
public int[] steps_30day_month,steps_cardio_30day_month,avg_steps_week_5;
public HashMap<String, Integer> sum_steps_month_last7;

@Override
public String toString() {
	// Prints index_month + 1, so a zero-based index 0 shows as month 1.
	return "Activity month " + (index_month + 1) + "-" + year + "\r\nStep30 "+ Arrays.toString(steps_30day_month);
}
}
