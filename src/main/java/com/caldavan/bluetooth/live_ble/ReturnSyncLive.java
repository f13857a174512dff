/*
 * Holds one LIVE sync result: friend scores, two need-flags and a ping in seconds.
 */
package com.caldavan.bluetooth.live_ble;

import java.util.ArrayList;

public class ReturnSyncLive {
	public ArrayList<LiveFriend> listFriendScore;
	public boolean isNeedRefresh;
	public boolean isNeedRequestFriend;
	public float ping;		// seconds
}
