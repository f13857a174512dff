package com.caldavan;

import static com.caldavan.WatchHarness.app;
import static com.caldavan.WatchHarness.pumpUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.caldavan.bluetooth.live_ble.FactoryLiveFriend;
import com.caldavan.standin.StandInServer;
import com.caldavan.watchstandin.RealSleepClock;
import com.caldavan.watchstandin.StandInWatch;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/** Auto-start of LIVE and LiveService: NavigationActivity finds the watch by LE scan, links LIVE over GATT, and LiveService feeds it the scoreboard. */
@RunWith(AppRunner.class)
@Config(shadows = RealSleepClock.class)
public class LiveLinkTest {
	private StandInWatch watch;

	@Before
	public void setUp() throws Exception {
		WatchHarness.resetStatics(); // other tests may leave the app's Bluetooth singletons behind
	}

	@After
	public void tearDown() throws Exception {
		// The watch this test installed is removed before the statics are reset.
		watch.uninstall();
		WatchHarness.resetStatics();
	}

	@Test
	public void autoLiveLinksTheWatchAndPushesTheScoreboard() throws Exception {
		// on the server: Ann (this phone) and her friend Bob, who has walked 7000 steps today
		StandInServer.start();
		// The reset after start clears whatever earlier tests left on a server that is already
		// running.
		StandInServer.reset();
		// Both serials must be known to the server before the sign-ups that name them.
		StandInServer.addWatch(StandInWatch.SERIAL, "654321");
		JsonObject ann = signUp("ann@example.com", StandInWatch.SERIAL), bob = signUp("bob@example.com", "654321");
		long annId = id(ann, "profile"), bobId = id(bob, "profile");
		post("http://api.fitband.example/1.0/profile/update", "username", "bob@example.com", "token", token(bob),
				"profile", "{\"firstname\":\"Bob\"}");
		// Ann asks first; Bob's accept answers that pending request, so the order matters.
		post("http://live.example/add/friend", "username", "ann@example.com", "token", token(ann), "friend_id", "" + bobId);
		post("http://live.example/accept/friend", "username", "bob@example.com", "token", token(bob), "friend_id", "" + annId);
		// Bob's steps and heart rate here are the values later read back from his record on the
		// watch.
		post("http://live.example/synctop", "user_id", "" + bobId, "steps", "7000", "heartrate", "90", "connected", "1", "topnumber", "1");

		watch = StandInWatch.install();
		watch.seed(StandInWatch.LOG_ACTIVITY, StandInWatch.activity(LocalDateTime.now().withNano(0), 0, 0, 75, 5000, 200, 0, 1));
		long pairId = ann.getAsJsonArray("pairings").get(0).getAsJsonObject().get("id").getAsLong();
		WatchHarness.signIn("2.0.2");
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("username", "ann@example.com")
				.putString("token", token(ann)).putLong("pair_id", pairId).putLong("user_id", annId)
				.putString("list_pair_id", "[{\"id\":" + pairId + "}]").putBoolean("auto_check_fw", false).commit();
		// the platform would create LiveService on bindService; Robolectric needs its binder up front
		Intent bind = new Intent(app(), LiveService.class).putExtra(LiveService.KEY_IS_RUN_STARTLIVE, true);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app(), LiveService.class), Robolectric.setupService(LiveService.class).onBind(bind));

		Robolectric.buildActivity(NavigationActivity.class).setup();
		pumpUntil("the scoreboard on the watch", 30000, 20, () -> scoreboard() != null);

		assertTrue(watch.isNotifying()); // the app subscribed to the watch's notifications
		byte[] board = scoreboard();
		// Bob's record starts at offset 7 and holds his rank, one unchecked byte, a four-byte
		// little-endian step count and his heart rate. His name therefore starts at 7 + 1 + 1 + 4
		// + 1 = 14.
		ByteBuffer friend = ByteBuffer.wrap(board, 7, 17).order(ByteOrder.LITTLE_ENDIAN); // after F8 F8 F8 FA A7 and my 2 bytes
		assertEquals(1, friend.get()); // Bob leads
		friend.get();
		assertEquals(7000, friend.getInt());
		assertEquals(90, friend.get());
		assertEquals("BOB", new String(board, 14, 9, StandardCharsets.US_ASCII).trim());
		assertEquals(2, board[5]); // my rank: my 5000 steps, read from the watch, are fewer

		// the watch logs new steps and notifies its new total: it becomes mine in the LIVE scoreboard
		watch.seed(StandInWatch.LOG_ACTIVITY, StandInWatch.activity(LocalDateTime.now().withNano(0), 0, 0, 80, 3123, 120, 0, 1));
		// The watch's new total is 5000 + 3123 = 8123 steps, and the app must store that as mine.
		pumpUntil("my new steps", 10000, 20, () -> new FactoryLiveFriend().getStepMe(app(), annId) == 8123);
	}

	/** The newest complete scoreboard the app wrote (60 bytes in 20-byte writes), or null. */
	private byte[] scoreboard() {
		// This copy gives the scan a fixed list while the app may still be adding writes.
		List<byte[]> writes = new ArrayList<>(watch.liveWrites);
		// Starting at size - 3 keeps the two writes after a header in range, and scanning
		// backwards returns the newest board. With fewer than three writes the loop never runs and
		// the result is null.
		for (int i = writes.size() - 3; i >= 0; i--)
			if (writes.get(i).length == 20 && (writes.get(i)[4] & 0xFF) == 0xA7 && writes.get(i)[0] == (byte) 0xF8) {
				byte[] b = new byte[60];
				for (int k = 0; k < 3; k++)
					System.arraycopy(writes.get(i + k), 0, b, 20 * k, 20);
				return b;
			}
		return null;
	}

	private static JsonObject signUp(String email, String serial) throws Exception {
		return post("http://api.fitband.example/1.0/user/signup", "username", email, "password", "5eb65d433a752f20d1da4eb86c784c8a",
				"lat", "13.75", "lng", "100.5", "serial_number", serial, "subscribe", "0").getAsJsonObject("result");
	}

	private static String token(JsonObject account) {
		return account.get("token").getAsString();
	}

	private static long id(JsonObject account, String what) {
		return account.getAsJsonObject(what).get("id").getAsLong();
	}

	/** Another client of the web stand-in (Bob's phone, say): a form POST, the JSON answer. */
	private static JsonObject post(String url, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		// The form comes as name, value pairs, so its length must be even. Only the values are
		// URL-encoded.
		for (int i = 0; i < form.length; i += 2)
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		JsonObject answer = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		// Any answer that carries a response block must report code 0000. A failure message shows
		// the URL and the whole answer.
		if (answer.has("response"))
			assertEquals(url + " " + answer, "0000", answer.getAsJsonObject("response").get("code").getAsString());
		return answer;
	}
}
