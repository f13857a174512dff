/*
 * One display row for a session list: start time, duration text and minutes.
 */
package com.caldavan.data;

public class ChildSessionRow {
	public boolean isFavourite;
	public String displayStartDateTime, duration;
	public int minute_du;
}
