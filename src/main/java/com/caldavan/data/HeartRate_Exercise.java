/*
 * Two parallel 30-entry-style arrays of cardio minutes and readiness percent.
 */
package com.caldavan.data;

public class HeartRate_Exercise {
	public int[] cardioMinute30DAY, readinessPercent30DAY;
}
