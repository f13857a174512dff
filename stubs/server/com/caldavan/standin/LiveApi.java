// Stand-in for the app's web servers, which can't be had here: the LIVE scoreboard and friends (WebserviceLIVE), served
// on live.example, api.tracker-service.example, live.fitband.example and live.fitness-service.example.
package com.caldavan.standin;

import static com.caldavan.standin.StandInServer.S;
import static com.caldavan.standin.StandInServer.auth;
import static com.caldavan.standin.StandInServer.fmt;
import static com.caldavan.standin.StandInServer.need;
import static com.caldavan.standin.StandInServer.ok;

import com.caldavan.standin.StandInServer.Fail;
import com.caldavan.standin.Store.Edge;
import com.caldavan.standin.Store.Rec;
import com.caldavan.standin.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

final class LiveApi {
	static final int NONE = 0, I_ASKED = 1, THEY_ASKED = 2, FRIENDS = 3;

	private LiveApi() {
	}

	static void register() {
		Map<String, StandInServer.Handler> m = StandInServer.LIVE;
		m.put("/start", LiveApi::start);
		m.put("/synctop", LiveApi::syncTop);
		m.put("/get/friends", f -> {
			User me = auth(f);
			List<String> mails = new ArrayList<>();
			for (String s : CoreApi.list(f.get("email_list")))
				mails.add(s.toLowerCase(Locale.ROOT));
			return users(me, u -> mails.contains(u.email.toLowerCase(Locale.ROOT)), "email");
		});
		m.put("/get/friendsrequest", f -> {
			User me = auth(f);
			return users(me, u -> relation(me, u) == THEY_ASKED);
		});
		m.put("/get/friendsoffriend", f -> {
			User me = auth(f), friend = other(f);
			return users(me, u -> u != me && relation(friend, u) == FRIENDS, "status", "steps");
		});
		m.put("/find/friend", f -> {
			User me = auth(f);
			String q = need(f, "name").toLowerCase(Locale.ROOT);
			return users(me, u -> u != me && (u.name().toLowerCase(Locale.ROOT).contains(q) || u.email.toLowerCase(Locale.ROOT).contains(q)),
					"country", "email", "status");
		});
		m.put("/list/lookaround", LiveApi::lookAround);
		m.put("/add/friend", LiveApi::add);
		m.put("/accept/friend", f -> {
			User me = auth(f), them = other(f);
			Edge e = edge(me, them);
			if (e == null || e.accepted || e.from != them.id)
				throw new Fail("0180", "No friend request from this user.");
			e.accepted = true;
			return changed(me, them);
		});
		m.put("/unfriend", f -> {
			User me = auth(f), them = other(f);
			if (!S.edges.remove(edge(me, them)))
				throw new Fail("0180", "Not a friend and no request.");
			return changed(me, them);
		});
		m.put("/invice", f -> {
			User me = auth(f);
			JsonObject o = new JsonObject();
			o.addProperty("email", need(f, "email"));
			S.invitations.add(new Rec(S.id(), me.id, 0, need(f, "email").toLowerCase(Locale.ROOT), o, StandInServer.now()));
			return ok(null);
		});
	}

	/** Me and my friends with weekly and today's steps; the refresh rates and the weekly message. */
	static JsonObject start(Map<String, String> f) {
		User me = auth(f);
		located(me, f);
		me.friendsChanged = false;
		JsonObject r = users(me, u -> u == me || relation(me, u) == FRIENDS, "weekly_steps", "steps", "heartrate");
		JsonObject res = r.getAsJsonObject("result"), set = new JsonObject();
		set.addProperty("mobile_refresh_rate", S.mobileRefreshMs);
		set.addProperty("watch_refresh_rate", S.watchRefreshMs);
		res.add("settings", set);
		res.addProperty("weekly_message", S.weeklyMessage);
		return r;
	}

	/** No envelope: stores my live values; friends' latest, refresh if the friend set changed, request if one waits. */
	static JsonObject syncTop(Map<String, String> f) {
		User me = S.user(Long.parseLong(need(f, "user_id")));
		JsonObject r = new JsonObject();
		if (me == null) {
			r.add("data", JsonNull.INSTANCE);
			r.addProperty("refresh", 0);
			r.addProperty("request", 0);
			return r;
		}
		me.liveSteps = Integer.parseInt(f.getOrDefault("steps", "0").trim());
		me.liveHr = Integer.parseInt(f.getOrDefault("heartrate", "0").trim());
		me.connected = "1".equals(f.get("connected"));
		me.lastSyncMs = System.currentTimeMillis();
		me.liveDate = today();
		JsonArray data = new JsonArray();
		int friends = 0, requests = 0;
		for (User u : S.users) {
			int rel = relation(me, u);
			requests += rel == THEY_ASKED ? 1 : 0;
			if (rel != FRIENDS)
				continue;
			friends++;
			JsonObject o = new JsonObject();
			o.addProperty("user_id", u.id);
			o.addProperty("steps", steps(u));
			o.addProperty("heartrate", u.liveHr);
			o.addProperty("online", u.connected && me.lastSyncMs - u.lastSyncMs <= S.onlineWindowMs ? 1 : 0);
			data.add(o);
		}
		r.add("data", data);
		r.addProperty("refresh", me.friendsChanged || friends != Integer.parseInt(f.getOrDefault("topnumber", "0").trim()) ? 1 : 0);
		r.addProperty("request", requests > 0 ? 1 : 0);
		return r;
	}

	/** Users with a known location within lookaroundKm, by haversine distance, nearest first. */
	static JsonObject lookAround(Map<String, String> f) {
		User me = auth(f);
		located(me, f);
		if (!me.located)
			throw new Fail("0100", "No location.");
		List<User> near = new ArrayList<>();
		for (User u : S.users)
			if (u != me && u.located && km(me, u) <= S.lookaroundKm)
				near.add(u);
		near.sort((a, b) -> Double.compare(km(me, a), km(me, b)));
		JsonArray a = new JsonArray();
		for (User u : near) {
			JsonObject o = user(me, u, "email");
			o.addProperty("distance", String.format(Locale.US, "%.2f", km(me, u)));
			a.add(o);
		}
		JsonObject res = new JsonObject();
		res.add("users", a);
		return ok(res);
	}

	/** A request me -> them, or friends at once if they had asked me. */
	static JsonObject add(Map<String, String> f) {
		User me = auth(f), them = other(f);
		if (them == me)
			throw new Fail("0100", "You can't add yourself.");
		Edge e = edge(me, them);
		if (e == null)
			S.edges.add(new Edge(me.id, them.id));
		else if (e.from == them.id)
			e.accepted = true;
		return changed(me, them);
	}

	private static JsonObject changed(User a, User b) {
		a.friendsChanged = b.friendsChanged = true;
		return ok(null);
	}

	private static User other(Map<String, String> f) {
		User u = S.user(Long.parseLong(need(f, "friend_id")));
		if (u == null)
			throw new Fail("0180", "No such user.");
		return u;
	}

	private static Edge edge(User a, User b) {
		for (Edge e : S.edges)
			if (e.from == a.id && e.to == b.id || e.from == b.id && e.to == a.id)
				return e;
		return null;
	}

	/** u as seen by me: 3 friends, 1 I asked, 2 they asked, 0 none. */
	static int relation(User me, User u) {
		Edge e = u == me ? null : edge(me, u);
		return e == null ? NONE : e.accepted ? FRIENDS : e.from == me.id ? I_ASKED : THEY_ASKED;
	}

	/** The envelope with result.users: the matching users, with user_id, names, avatar and the given extra fields. */
	private static JsonObject users(User me, Predicate<User> which, String... extra) {
		JsonArray a = new JsonArray();
		for (User u : S.users)
			if (which.test(u))
				a.add(user(me, u, extra));
		JsonObject res = new JsonObject();
		res.add("users", a);
		return ok(res);
	}

	private static JsonObject user(User me, User u, String... extra) {
		JsonObject o = new JsonObject();
		o.addProperty("user_id", u.id);
		o.addProperty("firstname", u.profile("firstname"));
		o.addProperty("lastname", u.profile("lastname"));
		o.addProperty("avatar", u.avatar.isEmpty() ? "" : "http://blob.example/avatar/" + u.avatar);
		for (String k : extra)
			switch (k) {
			case "email": o.addProperty(k, u.email); break;
			case "country": o.addProperty(k, u.profile("country")); break;
			case "status": o.addProperty(k, relation(me, u)); break;
			case "steps": o.addProperty(k, steps(u)); break;
			case "heartrate": o.addProperty(k, u.liveHr); break;
			case "weekly_steps": o.addProperty(k, weekly(u)); break;
			default: throw new IllegalArgumentException(k);
			}
		return o;
	}

	/** Today's live steps (0 once the day has changed since the last sync). */
	static int steps(User u) {
		return u.liveDate.equals(today()) ? u.liveSteps : 0;
	}

	/** Stored daily-summary steps of the last 6 days, today left out: the app adds today's steps (sum_steps). */
	static int weekly(User u) {
		long now = System.currentTimeMillis();
		String from = fmt("yyyy-MM-dd", now - 6 * 86_400_000L), today = today();
		int sum = 0;
		for (Rec r : S.of(S.dailies, u))
			if (r.key.compareTo(from) >= 0 && r.key.compareTo(today) < 0)
				sum += (int) Double.parseDouble(r.get("steps").isEmpty() ? "0" : r.get("steps"));
		return sum;
	}

	private static String today() {
		return fmt("yyyy-MM-dd", System.currentTimeMillis());
	}

	static void located(User u, Map<String, String> f) {
		double lat = Double.parseDouble(f.getOrDefault("lat", "0").trim()), lng = Double.parseDouble(f.getOrDefault("lng", "0").trim());
		if (lat != 0 || lng != 0) { // the app sends 0,0 when it has no location
			u.lat = lat;
			u.lng = lng;
			u.located = true;
		}
	}

	static double km(User a, User b) {
		double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(h));
	}
}
