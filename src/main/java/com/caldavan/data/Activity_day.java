/*
 * Plain holder for one day's hourly activity arrays and its date key.
 */
package com.caldavan.data;

public class Activity_day {
	public String KEY_DAY = "";
	public int avg_per_hour_steps,index_hour;
	public int[] steps_hour,distance_hour,calories_hour,steps_cardio_hour;
}
