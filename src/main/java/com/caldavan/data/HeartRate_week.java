/*
 * Weekly heart rate averages with per-day data under a week key.
 */
package com.caldavan.data;

public class HeartRate_week{

public int average_day_resting,average_day_high,average_day_average;
public HeartRate_data[] hr_data_array_week;
public String KEY_WEEK = "";

}
