package com.caldavan.bluetooth.live_ble;

import android.net.Uri;

import java.io.Serializable;

/**
 * One LIVE user: a friend on the scoreboard (or me), a contact, a search or look-around result,
 * or the data the watch sends (steps, heart rate, battery, serial).
 * Serializable: passed to LiveActivityFriendProfile as the "friend" extra.
 */
public class LiveFriend implements Serializable {
	private static final long serialVersionUID = 1L;

	public long user_id;
	public String firstname = "";
	public String lastname = "";
	public String avatar = "";
	public String email = "";
	public String country = "";
	public String serialnumber;

	public int steps;
	public int weekly_steps;
	public int sum_steps;			// steps + weekly_steps
	public int heartrate;
	public int _Battery_level;

	public int rankDaily;
	public int rankWeekly;
	public int steps_progress_daily;	// 0-100
	public int steps_progress_weekly;	// 0-100

	public int status;				// WebserviceLIVE.STATUS_LIVE_FRIEND_*: -2 invited, -1 invite, 0 add, 1 waiting, 2 accept, 3 friended
	public boolean isOnline;
	public float distance_fromMe_km;
	public transient Uri UriphotoContact;	// not Serializable; skipped by Gson too
}
