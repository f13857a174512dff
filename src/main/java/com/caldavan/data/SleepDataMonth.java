package com.caldavan.data;

import java.util.HashMap;

public class SleepDataMonth {
	// average sleep minutes of each week of the month
	public int[] average_duration_week_5;
	// month (yyyy-MM) -> average sleep minutes per night
	public HashMap<String, Integer> avg_duration_sleep_month_last7 = new HashMap<String, Integer>();
}
