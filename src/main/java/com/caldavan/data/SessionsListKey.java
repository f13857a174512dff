package com.caldavan.data;

public class SessionsListKey {
	// yyyy-MM, newest first
	public String[] head_month_key;
	// "MMMM, yyyy" of each key
	public String[] head_month_display;
}
