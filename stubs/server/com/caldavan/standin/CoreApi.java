// Stand-in for the app's web servers, which can't be had here: http://api.fitband.example/1.0/... (WebserviceToAzure1).
package com.caldavan.standin;

import static com.caldavan.standin.StandInServer.S;
import static com.caldavan.standin.StandInServer.auth;
import static com.caldavan.standin.StandInServer.env;
import static com.caldavan.standin.StandInServer.json;
import static com.caldavan.standin.StandInServer.need;
import static com.caldavan.standin.StandInServer.now;
import static com.caldavan.standin.StandInServer.ok;
import static com.caldavan.standin.StandInServer.pair;

import com.caldavan.standin.StandInServer.Fail;
import com.caldavan.standin.StandInServer.Handler;
import com.caldavan.standin.Store.Firmware;
import com.caldavan.standin.Store.Pairing;
import com.caldavan.standin.Store.Rec;
import com.caldavan.standin.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class CoreApi {
	/** Util.MD5("<ERROR_REPORT_TOKEN>"), the fixed token of app_error_report/upload. */
	static final String ERROR_TOKEN = "92b691df8a86bbec738cf1bff46473bf";
	private static final SecureRandom RANDOM = new SecureRandom();

	private CoreApi() {
	}

	static void register() {
		Map<String, Handler> m = StandInServer.CORE;
		String p = "/1.0/";
		m.put(p + "user/signup", CoreApi::signUp);
		m.put(p + "user/signin", CoreApi::signIn);
		m.put(p + "facebook/signin", CoreApi::facebook);
		m.put(p + "user/signout", CoreApi::signOut);
		m.put(p + "password/reset", CoreApi::resetPassword);
		m.put(p + "profile/check", CoreApi::profileCheck);
		m.put(p + "profile/update", CoreApi::profileUpdate);
		m.put(p + "profile/avatar/upload", CoreApi::avatarUpload);
		m.put(p + "profile/avatar/download", CoreApi::avatarDownload);
		m.put(p + "firmware/download", CoreApi::firmware);
		m.put(p + "mobile/update", f -> info(f, S.mobileInfo, "mobile_info"));
		m.put(p + "deviceinfo/update", f -> info(f, S.deviceInfo, "device_info"));
		m.put(p + "daily_watch_report/upload", f -> append(f, S.watchReports, "daily_watch_report"));
		m.put(p + "hrv/upload", f -> append(f, S.hrvs, "hrvs"));
		m.put(p + "daily_summary/upload", CoreApi::dailyUpload);
		m.put(p + "daily_summary/check", CoreApi::dailyCheck);
		m.put(p + "activity_file/upload", CoreApi::activityFile);
		m.put(p + "session/upload", f -> upsert(f, S.sessions, "sessions"));
		m.put(p + "sleep_session/upload", f -> upsert(f, S.sleeps, "sleep_sessions"));
		m.put(p + "session/check", CoreApi::sessionCheck);
		m.put(p + "sleep_session/check", CoreApi::sleepCheck);
		m.put(p + "session/delete", CoreApi::sessionDelete);
		m.put(p + "session/set_favorite", CoreApi::favourite);
		m.put(p + "activity/24/upload", CoreApi::activity24Upload);
		m.put(p + "activity/24/download", CoreApi::activity24Download);
		m.put(p + "app_error_report/upload", CoreApi::errorReport);
		m.put(p + "app_setting/update", CoreApi::settingUpdate);
		m.put(p + "app_setting/read", f -> ok(setting(auth(f))));
		m.put(p + "providedata/runkeeper/sync", f -> share(f, "runkeeper", "RunKeeper"));
		m.put(p + "providedata/mapmyfitness/sync", f -> share(f, "mapmyfitness", "MapMyFitness"));
	}

	// ---- accounts

	static JsonObject signUp(Map<String, String> f) {
		String email = need(f, "username"), md5 = need(f, "password"), serial = watch(f);
		if (S.user(email) != null)
			throw new Fail("0101", "This e-mail is already registered.");
		User u = new User(S.id(), email, md5.toLowerCase(Locale.ROOT), now());
		S.users.add(u);
		u.subscribe = f.getOrDefault("subscribe", "0");
		return signedIn(u, f, serial);
	}

	static JsonObject signIn(Map<String, String> f) {
		User u = S.user(need(f, "username"));
		if (u == null)
			throw new Fail("0103", "This e-mail is not registered.");
		if (u.password.isEmpty() || !u.password.equalsIgnoreCase(f.getOrDefault("password", "")))
			throw new Fail("0102", "The e-mail or password is incorrect.");
		return signedIn(u, f, watch(f));
	}

	static JsonObject facebook(Map<String, String> f) {
		String email = need(f, "primary_email"), serial = watch(f);
		JsonElement posted = json(f, "fb_user");
		JsonObject fb = (posted.isJsonArray() ? posted.getAsJsonArray().get(0) : posted).getAsJsonObject().deepCopy();
		String fbId = Store.text(fb.get("id"));
		User u = null;
		for (User x : S.users)
			if (x.fb != null && !fbId.isEmpty() && fbId.equals(x.fb("id")))
				u = x;
		if (u == null)
			u = S.user(email);
		if (u == null) {
			S.users.add(u = new User(S.id(), email, "", now()));
			u.profile.addProperty("firstname", Store.text(fb.get("first_name")));
			u.profile.addProperty("lastname", Store.text(fb.get("last_name")));
			u.profile.addProperty("gender", Store.text(fb.get("gender")).startsWith("f") ? "f" : "m");
		}
		fb.addProperty("email", email);
		u.fb = fb;
		return signedIn(u, f, serial);
	}

	/** The posted serial_number, which must be a registered watch (0161 otherwise, also when empty). */
	private static String watch(Map<String, String> f) {
		String serial = f.getOrDefault("serial_number", "").trim();
		if (!S.watches.contains(serial))
			throw new Fail("0161", "Device not found.");
		return serial;
	}

	/** Location, pairing for the serial (put first), new token; the sign-in/up result. */
	private static JsonObject signedIn(User u, Map<String, String> f, String serial) {
		LiveApi.located(u, f);
		Pairing pr = null;
		for (Pairing x : S.pairings(u))
			if (x.serial.equals(serial))
				pr = x;
		if (pr == null)
			S.pairings.add(pr = new Pairing(S.id(), u.id, serial, now()));
		pr.used = S.id();
		pr.updatedAt = now();
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		StringBuilder token = new StringBuilder();
		for (byte x : b)
			token.append(String.format("%02x", x));
		S.tokens.put(token.toString(), u.id);
		JsonObject r = new JsonObject();
		r.addProperty("token", token.toString());
		JsonArray ps = new JsonArray();
		for (Pairing x : S.pairings(u))
			ps.add(x.json());
		r.add("pairings", ps);
		r.add("profile", profile(u));
		r.add("fb_profile", u.fb == null ? JsonNull.INSTANCE : u.fb.deepCopy());
		return ok(r);
	}

	static JsonObject signOut(Map<String, String> f) {
		User u = auth(f);
		S.tokens.remove(f.get("token"));
		for (Pairing p : S.pairings(u))
			if (String.valueOf(p.id).equals(f.get("pair_id")) && S.mobileInfo.containsKey(p.id))
				S.mobileInfo.get(p.id).o.addProperty("device_token", "");
		return ok(null);
	}

	static JsonObject resetPassword(Map<String, String> f) {
		User u = S.user(need(f, "username"));
		if (u == null)
			throw new Fail("0103", "This e-mail is not registered.");
		S.resetRequests.add(new Rec(S.id(), u.id, 0, u.email, new JsonObject(), now()));
		return ok(null);
	}

	// ---- profile, avatar, firmware

	static JsonObject profile(User u) {
		JsonObject p = u.profile.deepCopy();
		p.addProperty("id", u.id);
		p.addProperty("avatar", u.avatar);
		p.addProperty("created_at", u.createdAt);
		p.addProperty("is_developer", u.developer ? "1" : "0");
		return p;
	}

	static JsonObject profileCheck(Map<String, String> f) {
		User u = auth(f);
		if (u.profile("updated_at").compareTo(f.getOrDefault("last_updated_at", "")) <= 0)
			return ok(null);
		JsonObject r = new JsonObject();
		r.add("profile", profile(u));
		return env("0001", "The profile on the server is newer.", r);
	}

	static JsonObject profileUpdate(Map<String, String> f) {
		User u = auth(f);
		JsonObject p = json(f, "profile").getAsJsonObject();
		for (String k : new String[] { "firstname", "lastname", "gender", "birthday", "unit", "height", "weight", "country",
				"nationality", "subscribe", "timezone" })
			if (p.has(k))
				u.profile.add(k, p.get(k));
		if (p.has("subscribe"))
			u.subscribe = Store.text(p.get("subscribe"));
		u.profile.addProperty("updated_at", now());
		return ok(null);
	}

	static JsonObject avatarUpload(Map<String, String> f) {
		User u = auth(f);
		byte[] jpeg = Base64.getMimeDecoder().decode(need(f, "file"));
		if (jpeg.length < 4 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8)
			throw new Fail("0190", "The avatar is not a JPEG picture.");
		u.avatar = u.id + ".jpg";
		S.avatars.put(u.avatar, jpeg);
		return ok(null);
	}

	static JsonObject avatarDownload(Map<String, String> f) {
		User u = auth(f);
		if (u.avatar.isEmpty())
			throw new Fail("0180", "No avatar.");
		JsonObject r = new JsonObject();
		r.addProperty("avatar_url", "http://blob.example/avatar/" + u.avatar);
		return ok(r);
	}

	/** Builds newer than the watch's firmware_version, newest first; developers get every build. */
	static JsonObject firmware(Map<String, String> f) {
		User u;
		if (f.containsKey("password")) {
			u = S.user(need(f, "username"));
			if (u == null || u.password.isEmpty() || !u.password.equalsIgnoreCase(f.get("password")))
				throw new Fail("0102", "The e-mail or password is incorrect.");
		} else
			u = auth(f);
		String current = f.getOrDefault("firmware_version", "0.0.0");
		List<Firmware> l = new ArrayList<>();
		for (Firmware fw : S.firmwares)
			if (u.developer || compare(fw.version, current) > 0)
				l.add(fw);
		if (l.isEmpty())
			throw new Fail("0170", "No firmware update.");
		l.sort((a, b) -> compare(b.version, a.version));
		JsonArray a = new JsonArray();
		for (Firmware fw : l) {
			JsonObject o = new JsonObject();
			o.addProperty("version", fw.version);
			o.addProperty("url", "http://files.example/firmware/" + fw.file);
			o.addProperty("size", fw.size());
			o.addProperty("crc32", fw.crc32());
			o.addProperty("comment", fw.comment);
			o.addProperty("created_at", fw.createdAt);
			a.add(o);
		}
		JsonObject r = new JsonObject();
		r.add("firmwares", a);
		return ok(r);
	}

	/** Dotted numeric versions; anything unparsable ("N/A") counts as 0. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(num(x, i), num(y, i));
			if (c != 0)
				return c;
		}
		return 0;
	}

	private static int num(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---- uploads

	static JsonObject info(Map<String, String> f, Map<Long, Rec> latest, String field) {
		User u = auth(f);
		Pairing p = pair(u, f.get("pair_id"));
		latest.put(p.id, new Rec(S.id(), u.id, p.id, String.valueOf(p.id), json(f, field).getAsJsonObject(), now()));
		return ok(null);
	}

	static JsonObject append(Map<String, String> f, List<Rec> list, String field) {
		User u = auth(f);
		Pairing p = pair(u, f.get("pair_id"));
		for (JsonElement e : json(f, field).getAsJsonArray())
			list.add(new Rec(S.id(), u.id, p.id, "", e.getAsJsonObject(), now()));
		return ok(null);
	}

	/** Keyed by (user, date of watch_created_at): a later upload for the date merges into it, merge_count + 1. */
	static JsonObject dailyUpload(Map<String, String> f) {
		User u = auth(f);
		Pairing p = pair(u, f.get("pair_id"));
		for (JsonElement e : json(f, "daily_summaries").getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			String date = Store.text(o.get("watch_created_at"));
			date = date.substring(0, Math.min(10, date.length()));
			Rec old = find(S.of(S.dailies, u), date);
			if (old == null)
				S.dailies.add(new Rec(S.id(), u.id, p.id, date, o, now()));
			else {
				for (Map.Entry<String, JsonElement> x : o.entrySet())
					old.o.add(x.getKey(), x.getValue());
				old.pairId = p.id;
				old.mergeCount++;
			}
		}
		return ok(null);
	}

	/** Upsert by (user, start_time); a new one gets an id and created_at, and loses any tombstone. */
	static JsonObject upsert(Map<String, String> f, List<Rec> list, String field) {
		User u = auth(f);
		Pairing p = pair(u, f.get("pair_id"));
		for (JsonElement e : json(f, field).getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			String start = Store.text(o.get("start_time"));
			if (start.isEmpty())
				throw new Fail("0100", "Missing start_time");
			Rec r = find(S.of(list, u), start);
			if (r == null)
				list.add(r = new Rec(S.id(), u.id, p.id, start, o, now()));
			r.o = o;
			r.pairId = p.id;
			r.deleted = false;
		}
		return ok(null);
	}

	/** Raw activity log: sum must be the byte sum of data, 14 bytes (28 hex) per record; replaces the (pair, date). */
	static JsonObject activityFile(Map<String, String> f) {
		User u = auth(f);
		JsonObject o = json(f, "activity_file").getAsJsonObject();
		Pairing p = pair(u, Store.text(o.get("pair_id")));
		String data = Store.text(o.get("data")), date = Store.text(o.get("date"));
		long sum = 0;
		for (int i = 0; i + 1 < data.length(); i += 2)
			sum += Integer.parseInt(data.substring(i, i + 2), 16);
		if (data.length() != 28 * o.get("log_count").getAsInt() || sum != o.get("sum").getAsLong())
			throw new Fail("0190", "The activity data does not match its checksum.");
		S.activityFiles.removeIf(r -> r.pairId == p.id && r.key.equals(date));
		S.activityFiles.add(new Rec(S.id(), u.id, p.id, date, o, now()));
		return ok(null);
	}

	static JsonObject activity24Upload(Map<String, String> f) {
		User u = auth(f);
		Pairing p = pair(u, f.get("pair_id"));
		for (JsonElement e : json(f, "activity24hrs").getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			String key = Store.text(o.get("watch_created_at")) + "|" + Store.text(o.get("type"));
			S.activity24.removeIf(r -> r.pairId == p.id && r.key.equals(key));
			S.activity24.add(new Rec(S.id(), u.id, p.id, key, o, now()));
		}
		return ok(null);
	}

	static JsonObject errorReport(Map<String, String> f) {
		if (!ERROR_TOKEN.equals(f.get("token")))
			throw new Fail("0150", "Invalid token.");
		User u = S.user(f.getOrDefault("username", ""));
		JsonObject o = new JsonObject();
		for (String k : new String[] { "username", "pair_id", "type", "parameter", "description" })
			o.addProperty(k, f.getOrDefault(k, ""));
		S.errorReports.add(new Rec(S.id(), u == null ? 0 : u.id, 0, f.getOrDefault("type", ""), o, now()));
		return ok(null);
	}

	// ---- downloads and checks

	/** The user's summaries for dates the phone lacks (0007 if none) and the merged dates. */
	static JsonObject dailyCheck(Map<String, String> f) {
		User u = auth(f);
		Set<String> have = list(f.get("watch_created_at"));
		JsonArray days = new JsonArray(), dups = new JsonArray();
		List<Rec> mine = S.of(S.dailies, u);
		mine.sort((a, b) -> a.key.compareTo(b.key));
		for (Rec r : mine) {
			if (!have.contains(r.key) && days.size() < limit(f)) {
				JsonObject o = r.o.deepCopy();
				o.addProperty("pair_id", r.pairId);
				days.add(o);
			}
			if (r.mergeCount > 0) {
				JsonObject d = new JsonObject();
				d.addProperty("last_id", r.id);
				d.addProperty("merge_count", r.mergeCount);
				d.addProperty("watch_created_at", r.key);
				dups.add(d);
			}
		}
		JsonObject res = new JsonObject();
		res.add("daily_summaries", days.size() == 0 ? JsonNull.INSTANCE : days);
		res.add("duplicates", dups.size() == 0 ? JsonNull.INSTANCE : dups);
		return days.size() == 0 ? env("0007", "No new daily summary.", res) : ok(res);
	}

	/** Sessions the phone lacks (0008 if none) and, as one comma string, those of its start_times deleted here. */
	static JsonObject sessionCheck(Map<String, String> f) {
		User u = auth(f);
		Set<String> have = list(f.get("start_times"));
		JsonArray a = new JsonArray();
		List<String> deleted = new ArrayList<>();
		for (Rec r : S.of(S.sessions, u)) {
			if (r.deleted && have.contains(r.key))
				deleted.add(r.key);
			if (!r.deleted && !have.contains(r.key) && a.size() < limit(f)) {
				JsonObject o = r.o.deepCopy();
				o.addProperty("id", r.id);
				o.addProperty("pair_id", r.pairId);
				o.addProperty("created_at", r.createdAt);
				o.addProperty("is_favorite", "1".equals(Store.text(o.get("is_favorite"))) ? 1 : 0);
				a.add(o);
			}
		}
		JsonObject res = new JsonObject();
		res.add("sessions", a.size() == 0 ? JsonNull.INSTANCE : a);
		res.addProperty("sessions_deleted", String.join(",", deleted));
		return a.size() == 0 ? env("0008", "No new session.", res) : ok(res);
	}

	static JsonObject sleepCheck(Map<String, String> f) {
		User u = auth(f);
		Set<String> have = list(f.get("start_times"));
		JsonArray a = new JsonArray();
		for (Rec r : S.of(S.sleeps, u))
			if (!have.contains(r.key) && a.size() < limit(f)) {
				JsonObject o = r.o.deepCopy();
				o.addProperty("id", r.id);
				o.addProperty("pair_id", r.pairId);
				a.add(o);
			}
		JsonObject res = new JsonObject();
		res.add("sleep_sessions", a);
		return ok(res);
	}

	static JsonObject sessionDelete(Map<String, String> f) {
		User u = auth(f);
		String start = need(f, "start_time");
		Rec r = find(S.of(S.sessions, u), start);
		if (r == null)
			S.sessions.add(r = new Rec(S.id(), u.id, 0, start, new JsonObject(), now()));
		r.deleted = true;
		return ok(null);
	}

	static JsonObject favourite(Map<String, String> f) {
		User u = auth(f);
		for (Rec r : S.of(S.sessions, u))
			if (String.valueOf(r.id).equals(f.get("session_id")) && !r.deleted) {
				r.o.addProperty("is_favorite", "1".equals(f.get("is_favorite")) ? "1" : "0");
				return ok(null);
			}
		throw new Fail("0180", "No such session.");
	}

	static JsonObject activity24Download(Map<String, String> f) {
		User u = auth(f);
		Pairing p = pair(u, f.get("pair_id"));
		String at = need(f, "watch_created_at");
		JsonArray a = new JsonArray();
		for (Rec r : S.activity24)
			if (r.pairId == p.id && r.key.startsWith(at + "|"))
				a.add(r.o.deepCopy());
		if (a.size() == 0)
			throw new Fail("0180", "No hourly data for " + at);
		JsonObject res = new JsonObject();
		res.add("activity24hrs", a);
		return ok(res);
	}

	// ---- settings and sharing

	static JsonObject settingUpdate(Map<String, String> f) {
		User u = auth(f);
		merge(u.setting, json(f, "app_setting").getAsJsonObject());
		return ok(null);
	}

	/** The stored setting over the defaults (every flag 0, no linked RunKeeper/MapMyFitness account). */
	static JsonObject setting(User u) {
		JsonObject d = new JsonObject(), app = new JsonObject(), rk = new JsonObject(), mmf = new JsonObject();
		for (String k : new String[] { "auto_live", "auto_sync", "firmware_message" })
			app.addProperty(k, 0);
		rk.addProperty("is_enable", 0);
		rk.addProperty("rkp_user_id", "");
		mmf.addProperty("is_enable", 0);
		mmf.addProperty("mmf_user_id", "");
		d.add("app_setting", app);
		d.add("runkeeper", rk);
		d.add("mapmyfitness", mmf);
		d.addProperty("apple_health", 0);
		d.addProperty("google_fit", 0);
		merge(d, u.setting);
		return d;
	}

	private static void merge(JsonObject into, JsonObject from) {
		for (Map.Entry<String, JsonElement> e : from.entrySet())
			if (e.getValue().isJsonObject() && into.has(e.getKey()) && into.get(e.getKey()).isJsonObject())
				merge(into.getAsJsonObject(e.getKey()), e.getValue().getAsJsonObject());
			else
				into.add(e.getKey(), e.getValue().deepCopy());
	}

	/** RunKeeper/MapMyFitness can't be reached: records the request if the account is linked (is_enable 1). */
	static JsonObject share(Map<String, String> f, String service, String name) {
		User u = auth(f);
		JsonObject s = setting(u).getAsJsonObject(service);
		if (!"1".equals(Store.text(s.get("is_enable"))))
			throw new Fail("0171", name + " is not linked to this account.");
		S.shareRequests.add(new Rec(S.id(), u.id, 0, service, s, now()));
		return ok(null);
	}

	// ---- helpers

	static Rec find(List<Rec> l, String key) {
		for (Rec r : l)
			if (r.key.equals(key))
				return r;
		return null;
	}

	/** A comma list without empty items. */
	static Set<String> list(String s) {
		Set<String> set = new HashSet<>();
		for (String x : Arrays.asList(s == null ? new String[0] : s.split(",")))
			if (!x.trim().isEmpty())
				set.add(x.trim());
		return set;
	}

	private static int limit(Map<String, String> f) {
		return Integer.parseInt(f.getOrDefault("limit", "100").trim());
	}
}
