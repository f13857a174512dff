// Stand-in for the app's web servers, which can't be had here: what the stand-in server holds, in memory.
package com.caldavan.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

/** Everything stored. Public members use JDK types only (the tests' Robolectric class loader has its own Gson). */
public final class Store {
	public final List<User> users = new ArrayList<>();
	/** token -> user id */
	public final Map<String, Long> tokens = new HashMap<>();
	public final List<Pairing> pairings = new ArrayList<>();
	/** Serial numbers of manufactured watches (operator data). */
	public final Set<String> watches = new LinkedHashSet<>();
	public final List<Firmware> firmwares = new ArrayList<>();
	/** avatar file name -> JPEG bytes, served on http://blob.example/avatar/NAME */
	public final Map<String, byte[]> avatars = new HashMap<>();
	/** key: reset e-mail; dailies: date; sessions/sleeps: start_time; activityFiles: date; activity24: watch_created_at|type */
	public final List<Rec> resetRequests = new ArrayList<>(), dailies = new ArrayList<>(), sessions = new ArrayList<>(),
			sleeps = new ArrayList<>(), hrvs = new ArrayList<>(), watchReports = new ArrayList<>(),
			activityFiles = new ArrayList<>(), activity24 = new ArrayList<>(), errorReports = new ArrayList<>(),
			shareRequests = new ArrayList<>(), invitations = new ArrayList<>();
	/** pair id -> latest mobile_info / device_info */
	public final Map<Long, Rec> mobileInfo = new HashMap<>(), deviceInfo = new HashMap<>();
	/** LIVE friendships: a asked b; accepted once b agreed. */
	public final List<Edge> edges = new ArrayList<>();
	public int mobileRefreshMs, watchRefreshMs, onlineWindowMs, lookaroundKm;
	public String weeklyMessage;
	long seq;

	Store() {
		clear();
	}

	void clear() {
		for (List<?> l : new List<?>[] { users, pairings, firmwares, resetRequests, dailies, sessions, sleeps, hrvs,
				watchReports, activityFiles, activity24, errorReports, shareRequests, invitations, edges })
			l.clear();
		tokens.clear();
		watches.clear();
		avatars.clear();
		mobileInfo.clear();
		deviceInfo.clear();
		mobileRefreshMs = 5000;
		watchRefreshMs = 3000;
		onlineWindowMs = 60000;
		lookaroundKm = 50;
		weeklyMessage = "This week's steps";
		seq = 0;
	}

	long id() {
		return ++seq;
	}

	public User user(String email) {
		for (User u : users)
			if (u.email.equalsIgnoreCase(email.trim()))
				return u;
		return null;
	}

	public User user(long id) {
		for (User u : users)
			if (u.id == id)
				return u;
		return null;
	}

	/** The user's pairings, the one used last first. */
	public List<Pairing> pairings(User u) {
		List<Pairing> l = new ArrayList<>();
		for (Pairing p : pairings)
			if (p.userId == u.id)
				l.add(p);
		l.sort((a, b) -> Long.compare(b.used, a.used));
		return l;
	}

	public List<Rec> of(List<Rec> list, User u) {
		List<Rec> l = new ArrayList<>();
		for (Rec r : list)
			if (r.userId == u.id)
				l.add(r);
		return l;
	}

	public static final class User {
		public final long id;
		public final String email, createdAt;
		/** lower-hex MD5 as the app sends it; "" for Facebook-only accounts */
		public String password, subscribe = "0", avatar = "";
		public boolean developer;
		public double lat, lng;
		public boolean located;
		JsonObject profile = new JsonObject(), fb, setting = new JsonObject();
		int liveSteps, liveHr;
		boolean connected, friendsChanged;
		long lastSyncMs;
		String liveDate = "";

		User(long id, String email, String password, String now) {
			this.id = id;
			this.email = email;
			this.password = password;
			this.createdAt = now;
			for (String k : new String[] { "firstname", "lastname", "birthday", "country", "nationality" })
				profile.addProperty(k, "");
			profile.addProperty("gender", "m");
			profile.addProperty("weight", "0");
			profile.addProperty("height", "0");
			profile.addProperty("updated_at", now);
		}

		/** A profile field as text ("" if never set). */
		public String profile(String key) {
			return text(profile.get(key));
		}

		/** A field of the Facebook user the app posted, null if none. */
		public String fb(String key) {
			return fb == null ? null : text(fb.get(key));
		}

		public String setting() {
			return setting.toString();
		}

		public String name() {
			return (profile("firstname") + " " + profile("lastname")).trim();
		}
	}

	public static final class Pairing {
		public final long id, userId;
		public final String serial, createdAt;
		public String updatedAt, status = "active";
		long used;

		Pairing(long id, long userId, String serial, String now) {
			this.id = id;
			this.userId = userId;
			this.serial = serial;
			this.createdAt = this.updatedAt = now;
		}

		JsonObject json() {
			JsonObject o = new JsonObject();
			o.addProperty("id", id);
			o.addProperty("created_at", createdAt);
			o.addProperty("updated_at", updatedAt);
			o.addProperty("status", status);
			o.addProperty("serial_number", serial);
			return o;
		}
	}

	public static final class Firmware {
		public final String version, file, comment, createdAt;
		final byte[] bytes;

		Firmware(String version, byte[] bytes, String comment, String now) {
			this.version = version;
			this.file = "caldavan_" + version + ".bin";
			this.bytes = bytes.clone();
			this.comment = comment;
			this.createdAt = now;
		}

		public int size() {
			return bytes.length;
		}

		public long crc32() {
			CRC32 c = new CRC32();
			c.update(bytes);
			return c.getValue();
		}
	}

	public static final class Edge {
		public final long from, to;
		public boolean accepted;

		Edge(long from, long to) {
			this.from = from;
			this.to = to;
		}
	}

	/** One stored record: the JSON object as posted plus what the server keeps beside it. */
	public static final class Rec {
		public final long id, userId;
		public long pairId;
		public final String key, createdAt;
		public boolean deleted;
		public int mergeCount;
		JsonObject o;

		Rec(long id, long userId, long pairId, String key, JsonObject o, String now) {
			this.id = id;
			this.userId = userId;
			this.pairId = pairId;
			this.key = key;
			this.o = o;
			this.createdAt = now;
		}

		/** A field as text: strings as they are, numbers as posted, JSON null as "null", "" if absent. */
		public String get(String k) {
			return text(o.get(k));
		}

		@Override
		public String toString() {
			return o.toString();
		}
	}

	static String text(JsonElement e) {
		return e == null ? "" : e instanceof JsonNull ? "null" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}
}
