package com.caldavan.bluetooth.live_ble;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * The LIVE scoreboard cache: me and my friends with their live steps and heart rate.
 * Static (as FactorySession): LiveService, LiveFragment, NavigationActivity, SyncActivity and the
 * friend screens each make their own FactoryLiveFriend and must all see the same data.
 * The cache keeps the raw data; ranks and progress are computed on the copies lookUpLiveScoreboard returns.
 * Saved with SaveCacheLIVE.
 */
public class FactoryLiveFriend {

	public enum TYPE_INSERT_LIVEFRIEND {
		start_live,		// the friend list from StartLive: replaces the cache
		sync_live		// live scores from SyncLiveTopScore: steps, heart rate, online by user_id
	}

	public static int rankingMe = 0;			// my daily rank, 0 = not ranked yet
	public static boolean isRankingMeChange = false;

	private static final Object lock = new Object();
	private static ArrayList<LiveFriend> cache_live_friend = null;	// me and my friends
	private static long cache_user_id;

	public FactoryLiveFriend() {}

	/** Drops the in-memory copy; the next look-up reads the saved one. */
	static void ClearCache() {
		synchronized (lock) {
			cache_live_friend = null;
		}
	}

	/**
	 * Me (index 0) and my friends, ranked and with progress for today (isDaily) or this week.
	 * A new list of new objects on each call: the callers keep, sort and change what they get.
	 */
	public ArrayList<LiveFriend> lookUpLiveScoreboard(Context mCon, long user_id, boolean isDaily) {
		ArrayList<LiveFriend> list = new ArrayList<LiveFriend>();
		synchronized (lock) {
			ArrayList<LiveFriend> cache = Load(mCon, user_id);
			LookUpMe(cache, user_id);
			for (LiveFriend f : cache) {
				list.add(Copy(f));
			}
		}
		Rank(list, user_id, !isDaily);
		Rank(list, user_id, isDaily);
		return list;
	}

	/** The demo account's scoreboard (me first, user_id 0), a new list on each call. */
	public ArrayList<LiveFriend> lookUpDemoListFriend(boolean isDaily) {
		ArrayList<LiveFriend> list = new ArrayList<LiveFriend>();
		list.add(DemoFriend(0, "Me", "", 6420, 38210, 76, true));
		list.add(DemoFriend(1, "Anna", "Berg", 9120, 51230, 72, true));
		list.add(DemoFriend(2, "Ben", "Carter", 7840, 44100, 81, true));
		list.add(DemoFriend(3, "Chloe", "Dubois", 5310, 36950, 0, false));
		list.add(DemoFriend(4, "David", "Evans", 4275, 29800, 0, false));
		list.add(DemoFriend(5, "Emma", "Fischer", 3050, 41200, 68, true));
		list.add(DemoFriend(6, "Felix", "Garcia", 1220, 18760, 0, false));
		Rank(list, 0, !isDaily);
		Rank(list, 0, isDaily);
		return list;
	}

	private static LiveFriend DemoFriend(long user_id, String firstname, String lastname, int steps, int weekly_steps, int heartrate, boolean isOnline) {
		LiveFriend f = new LiveFriend();
		f.user_id = user_id;
		f.firstname = firstname;
		f.lastname = lastname;
		f.steps = steps;
		f.weekly_steps = weekly_steps;
		f.heartrate = heartrate;
		f.isOnline = isOnline;
		f.status = WebserviceLIVE.STATUS_LIVE_FRIEND_ALREADY;
		return f;
	}

	/**
	 * The friend manager's "Add Friends with Caldavan" group: the phone's contacts with an e-mail address.
	 * Those the server knows (/get/friends) can be added (status 0), the others invited (status -1).
	 * Runs in the caller's background thread. Never null; empty when the server cannot be reached.
	 */
	public ArrayList<LiveFriend> lookUpLiveFriend(Context mCon, long user_id, String username, String token) {
		ArrayList<LiveFriend> list = new ArrayList<LiveFriend>();
		ArrayList<LiveFriend> contacts = new ArrayList<LiveFriend>();
		String emailList = "";
		Cursor cur = mCon.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS,
						ContactsContract.Contacts.PHOTO_URI }, null, null, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				if (cur.getString(1) == null || cur.getString(1).equalsIgnoreCase(username)) continue;
				LiveFriend contact = new LiveFriend();
				contact.firstname = cur.getString(0) != null ? cur.getString(0) : "";
				contact.email = cur.getString(1);
				contact.UriphotoContact = cur.getString(2) != null ? Uri.parse(cur.getString(2)) : null;
				contact.status = WebserviceLIVE.STATUS_LIVE_FRIEND_WITHOUT_WLG;
				contacts.add(contact);
				emailList += (emailList.length() > 0 ? "," : "") + contact.email;
			}
			cur.close();
		}
		if (contacts.size() == 0)
			return list;
		ReturnStartLive ret = WebserviceLIVE.GetFriend(username, token, emailList, user_id);
		if (ret == null || ret.listUser == null)
			return list;
		for (LiveFriend contact : contacts) {
			LiveFriend user = null;
			for (LiveFriend u : ret.listUser) {
				if (u.email != null && u.email.equalsIgnoreCase(contact.email)) user = u;
			}
			if (user != null && !list.contains(user)) list.add(user);
			else if (user == null) list.add(contact);
		}
		return list;
	}

	/**
	 * start_live: the server's friend list replaces the cache (names, avatar, steps, weekly steps).
	 * sync_live: steps, heart rate and online state of the friends already known.
	 * My own values come from the watch (UpdateStepMe) while LIVE is connected, else from stepsMe/heartrateMe
	 * (the last sync with the watch). Then my rank is updated.
	 */
	public void UpdateDataFriend(Context mCon, ArrayList<LiveFriend> listFriend, TYPE_INSERT_LIVEFRIEND type, long user_id, int stepsMe, int heartrateMe) {
		boolean isLiveConnected = WLG_LIVE.getInstance(mCon.getApplicationContext()).isLIVEConnected();
		synchronized (lock) {
			ArrayList<LiveFriend> cache = Load(mCon, user_id);
			if (listFriend != null) {
				switch (type) {
				case start_live: {
					ArrayList<LiveFriend> fresh = new ArrayList<LiveFriend>();
					for (LiveFriend f : listFriend) {
						if (f == null || Find(fresh, f.user_id) != null) continue;
						LiveFriend friend = Copy(f);
						LiveFriend old = Find(cache, f.user_id);
						if (old != null) {
							friend.isOnline = old.isOnline;
							if (f.user_id == user_id) {
								friend.steps = Math.max(friend.steps, old.steps);
								friend.heartrate = old.heartrate;
							}
						}
						fresh.add(friend);
					}
					if (Find(fresh, user_id) == null) {
						LiveFriend me = Find(cache, user_id);
						if (me != null) fresh.add(0, me);
					}
					cache.clear();
					cache.addAll(fresh);
					break;
				}
				case sync_live: {
					for (LiveFriend f : listFriend) {
						if (f == null || f.user_id == user_id) continue;
						LiveFriend friend = Find(cache, f.user_id);
						if (friend != null) {		// a new friend comes with the next start_live (the server asks for a refresh)
							friend.steps = f.steps;
							friend.heartrate = f.heartrate;
							friend.isOnline = f.isOnline;
						}
					}
					break;
				}
				}
			}
			LiveFriend me = LookUpMe(cache, user_id);
			if (!isLiveConnected) {
				me.steps = Math.max(me.steps, stepsMe);
				me.heartrate = heartrateMe;
			}
			UpdateRankingMe(mCon, cache, user_id);
			if (type == TYPE_INSERT_LIVEFRIEND.start_live) {
				SaveCacheLIVE.SaveListLiveFriend(mCon, user_id, cache);
			}
		}
	}

	/** My live steps and heart rate (from the watch, or after a sync). */
	public void UpdateStepMe(Context mCon, long user_id, int steps, int heartrate) {
		synchronized (lock) {
			ArrayList<LiveFriend> cache = Load(mCon, user_id);
			LiveFriend me = LookUpMe(cache, user_id);
			me.steps = steps;
			me.heartrate = heartrate;
			UpdateRankingMe(mCon, cache, user_id);
		}
	}

	/** My steps this week before today (from the database after a sync). */
	public void UpdateWeeklyStepMe(Context mCon, long user_id, int weeklySteps) {
		synchronized (lock) {
			ArrayList<LiveFriend> cache = Load(mCon, user_id);
			LookUpMe(cache, user_id).weekly_steps = weeklySteps;
			SaveCacheLIVE.SaveListLiveFriend(mCon, user_id, cache);
		}
	}

	public void RemoveFriend(Context mCon, long user_id_me, long user_id_friend) {
		if (user_id_friend == user_id_me) return;
		synchronized (lock) {
			ArrayList<LiveFriend> cache = Load(mCon, user_id_me);
			for (int i = cache.size() - 1; i >= 0; i--) {
				if (cache.get(i).user_id == user_id_friend) {
					cache.remove(i);
				}
			}
			UpdateRankingMe(mCon, cache, user_id_me);
			SaveCacheLIVE.SaveListLiveFriend(mCon, user_id_me, cache);
		}
	}

	public void SaveCache(Context mCon, long user_id) {
		synchronized (lock) {
			if (cache_live_friend != null && cache_user_id == user_id) {
				SaveCacheLIVE.SaveListLiveFriend(mCon, user_id, cache_live_friend);
			}
			SaveCacheLIVE.SaveRankingLiveMe(mCon, rankingMe);
		}
	}

	public int getStepMe(Context mCon, long user_id) {
		synchronized (lock) {
			LiveFriend me = Find(Load(mCon, user_id), user_id);
			return me != null ? me.steps : 0;
		}
	}

	public int getHeartrateMe(Context mCon, long user_id) {
		synchronized (lock) {
			LiveFriend me = Find(Load(mCon, user_id), user_id);
			return me != null ? me.heartrate : 0;
		}
	}

	/** Number of my friends (me not counted). */
	public int getCountFriend(Context mCon, long user_id) {
		synchronized (lock) {
			int count = 0;
			for (LiveFriend f : Load(mCon, user_id)) {
				if (f.user_id != user_id) count++;
			}
			return count;
		}
	}

	/*
	 * Helpers; the callers hold the lock.
	 */
	private static ArrayList<LiveFriend> Load(Context mCon, long user_id) {
		if (cache_live_friend == null || cache_user_id != user_id) {
			cache_live_friend = SaveCacheLIVE.GetListLiveFriend(mCon, user_id);
			cache_user_id = user_id;
		}
		return cache_live_friend;
	}

	private static LiveFriend Find(ArrayList<LiveFriend> list, long user_id) {
		for (LiveFriend f : list) {
			if (f.user_id == user_id) return f;
		}
		return null;
	}

	/** My entry, added when missing. */
	private static LiveFriend LookUpMe(ArrayList<LiveFriend> cache, long user_id) {
		LiveFriend me = Find(cache, user_id);
		if (me == null) {
			me = new LiveFriend();
			me.user_id = user_id;
			me.firstname = "Me";
			me.status = WebserviceLIVE.STATUS_LIVE_FRIEND_ALREADY;
			cache.add(0, me);
		}
		me.isOnline = true;
		return me;
	}

	/** Sets rankingMe from the daily ranking; a change of an earlier rank raises isRankingMeChange. */
	private static void UpdateRankingMe(Context mCon, ArrayList<LiveFriend> cache, long user_id) {
		ArrayList<LiveFriend> list = new ArrayList<LiveFriend>();
		for (LiveFriend f : cache) {
			list.add(Copy(f));
		}
		Rank(list, user_id, true);
		LiveFriend me = Find(list, user_id);
		if (me != null && me.rankDaily != rankingMe) {
			if (rankingMe > 0) isRankingMeChange = true;
			rankingMe = me.rankDaily;
			SaveCacheLIVE.SaveRankingLiveMe(mCon, rankingMe);
		}
	}

	/** Ranks by today's steps or by this week's (weekly + today), puts me first, then computes the progress. */
	private static void Rank(ArrayList<LiveFriend> list, long user_id, boolean isDaily) {
		for (LiveFriend f : list) {
			f.sum_steps = f.steps + f.weekly_steps;
		}
		if (isDaily) {
			UtilityLive.SortLiveFriendByDailySteps(list);
		} else {
			UtilityLive.SortLiveFriendByWeeklySteps(list);
		}
		// CalLiveFriendByProgress* looks for the top score at index 0 or 1, i.e. after me moved to the top
		UtilityLive.SortOrderMeToTopScreen(user_id, list);
		if (isDaily) {
			UtilityLive.CalLiveFriendByProgressDaily(list);
		} else {
			UtilityLive.CalLiveFriendByProgressWeekly(list);
		}
	}

	/** The raw data of a friend; rank and progress are left to Rank. */
	private static LiveFriend Copy(LiveFriend f) {
		LiveFriend c = new LiveFriend();
		c.user_id = f.user_id;
		c.firstname = f.firstname != null ? f.firstname : "";
		c.lastname = f.lastname != null ? f.lastname : "";
		c.avatar = f.avatar != null ? f.avatar : "";
		c.email = f.email != null ? f.email : "";
		c.country = f.country != null ? f.country : "";
		c.serialnumber = f.serialnumber;
		c.steps = f.steps;
		c.weekly_steps = f.weekly_steps;
		c.sum_steps = f.steps + f.weekly_steps;
		c.heartrate = f.heartrate;
		c._Battery_level = f._Battery_level;
		c.status = f.status;
		c.isOnline = f.isOnline;
		c.distance_fromMe_km = f.distance_fromMe_km;
		c.UriphotoContact = f.UriphotoContact;
		return c;
	}
}
