/*
 * Gathers what one device log read produced: lists of activities, daily summaries, watch reports
 * and HRV sessions, plus a summary for the current day. All of them are created empty.
 */
package com.caldavan.bluetooth.data;

import java.util.ArrayList;

public class WLG_ReadLogData {
	
	public ArrayList<WLG_Activity> activities = new ArrayList<>();
	public ArrayList<WLG_Daily_summary> dailysummaries = new ArrayList<>();
	public ArrayList<WLG_WatchReport> watchreports = new ArrayList<>();
	public ArrayList<WLG_HRV> HrvSessions = new ArrayList<>();
	public WLG_Daily_summary today_sync = new WLG_Daily_summary();
	
	public WLG_ReadLogData(){	
	}

}
