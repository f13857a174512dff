package com.caldavan.data;

/**
 * One sleep session; times are GMT yyyy-MM-dd HH:mm:ss.
 */
public class SleepSession {
	public long id;
	public long pair_id;
	public String start_time, end_time;
	public int duration_min;
	public int deep_duration_min, light_duration_min, rem_duration_min;
	public int quality; // 0-100
	public int woke_count, woke_duration_min;
	// one state per minute "0,1,2,3,..." (0 woke, 1 light, 2 deep, 3 REM); key "status_str"
	public String sleep_str = "";

	public SleepSession(long pair_id) {
		this.pair_id = pair_id;
	}
}
