/*
 * Plain holder for a LIVE start result: a response status, the user list, two refresh delays in
 * milliseconds and a weekly title.
 */
package com.caldavan.bluetooth.live_ble;

import com.caldavan.webservice.response.ResponseService;

import java.util.ArrayList;

public class ReturnStartLive {
	public ResponseService response;
	public ArrayList<LiveFriend> listUser;
	public int mobile_to_server_refresh_rate_ms;
	public int mobile_to_watch_refresh_rate_ms;
	public String weekly_live_title;
}
