package com.caldavan.data;

public class WeekDay {
	// "Week of d MMM.-d MMM."
	public String title_week;
	// the 7 dates (yyyy-MM-dd) of the week
	public String[] result;
	// yyyy-ww
	public String key_week;

	public WeekDay(String title_week, String[] result, String key_week) {
		this.title_week = title_week;
		this.result = result;
		this.key_week = key_week;
	}
}
