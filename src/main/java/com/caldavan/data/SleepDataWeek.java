package com.caldavan.data;

public class SleepDataWeek {
	public int duration_avg_min_week;
	public int quality_avg_week;
	// yyyy-ww
	public String key_week = "";
	// "Week of d MMM.-d MMM."
	public String title_week = "";
}
