/*
 * Keeps the LIVE friend list as Gson JSON in the default SharedPreferences, under one key per user
 * id, and my daily rank as a single int. GetListLiveFriend turns a missing, unparsable or
 * null-holding value into a usable list, so ClearStepsLiveDaily can read it, zero the daily steps,
 * write it back and then call FactoryLiveFriend.ClearCache().
 */
package com.caldavan.bluetooth.live_ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Saved copy of the LIVE scoreboard (FactoryLiveFriend) and of my ranking.
 */
public class SaveCacheLIVE {

	/**
	 * The user id is appended, so each account has its own list, e.g. "live_list_friend_42".
	 */
	private static final String KEY_LIVE_LIST_FRIEND = "live_list_friend_";
	/**
	 * One key for the device, not per user.
	 */
	private static final String KEY_LIVE_RANKING_ME = "live_ranking_me";

	public static void SaveListLiveFriend(Context mcon, long user_id, ArrayList<LiveFriend> list) {
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
		Gson gson = new Gson();
		// commit() writes before returning; Gson skips the transient UriphotoContact, so it is
		// lost on reload.
		appSharedPrefs.edit().putString(KEY_LIVE_LIST_FRIEND + user_id, gson.toJson(list)).commit();
	}

	/** The saved list (me and my friends), never null. */
	public static ArrayList<LiveFriend> GetListLiveFriend(Context mcon, long user_id) {
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
		String json = appSharedPrefs.getString(KEY_LIVE_LIST_FRIEND + user_id, "");
		ArrayList<LiveFriend> list = null;
		// An empty string means nothing has been saved yet.
		if (json.length() > 0) {
			try {
				Type type = new TypeToken<ArrayList<LiveFriend>>() {}.getType();
				list = new Gson().fromJson(json, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (list == null) list = new ArrayList<LiveFriend>();
		// Walking backwards keeps index removal from skipping the next entry; a stored array like
		// [null, {...}] yields such nulls.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i) == null) list.remove(i);
		}
		return list;
	}

	public static void SaveRankingLiveMe(Context mcon, int ranking) {
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
		appSharedPrefs.edit().putInt(KEY_LIVE_RANKING_ME, ranking).commit();
	}

	/** My last daily rank, 0 when never ranked. */
	public static int GetRankingLiveMe(Context mcon) {
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
		return appSharedPrefs.getInt(KEY_LIVE_RANKING_ME, 0);
	}

	/** New day: the daily steps of me and my friends start again from 0. */
	public static void ClearStepsLiveDaily(Context mcon, long user_id) {
		ArrayList<LiveFriend> list = GetListLiveFriend(mcon, user_id);
		for (LiveFriend f : list) {
			f.steps = 0;
			// Keeps sum_steps equal to steps + weekly_steps, e.g. 3000 + 20000 becomes 0 + 20000.
			f.sum_steps = f.weekly_steps;
		}
		SaveListLiveFriend(mcon, user_id, list);
		FactoryLiveFriend.ClearCache();
	}
}
