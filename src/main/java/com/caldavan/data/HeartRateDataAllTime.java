/*
 * Takes its all-time heart rate values from today's daily summary when the object is created.
 */
package com.caldavan.data;

public class HeartRateDataAllTime {
	/**
	 * These are copied once when the object is constructed, so later updates to
	 * daily_summary_today are not reflected.
	 */
	public int heartrate_alltime_resting = Caldavan_data.daily_summary_today.heartrate_resting;
	public int heartrate_alltime_average = Caldavan_data.daily_summary_today.heartrate_avg;
	public int heartrate_alltime_max = Caldavan_data.daily_summary_today.heartrate_max;
}
