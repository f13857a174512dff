package com.caldavan.data;

/**
 * Sleep of one night (key_date = the evening's date, local time).
 */
public class SleepDailySummary {
	public String key_date = "";
	public String title_day = "";
	public int duration_min, quality;
	public int deep_duration_min, light_duration_min, rem_duration_min;
	// percent of the night
	public int deep_duration_ratio, light_duration_ratio, rem_duration_ratio;
	// hh:mma in lower case, "-" when there is no sleep that night
	public String aSleep = "-";
	public String wokeUp = "-";
}
