/*
 * Holds one day's heart rate data with its date key, title, cardio minutes and readiness.
 */
package com.caldavan.data;

public class HeartRate_Day {
	public String key_date,title_day;
	public int cardio_min,readiness;
	public HeartRate_data dataHeartrate;
}
