/*
 * Helpers for the Bluetooth tests. pumpUntil drives the Robolectric main looper until a condition
 * holds, and fails the test once a real-time deadline passes. signIn and setOnline seed what the
 * app reads at start-up: the default shared preferences and the shadow connectivity state.
 * resetStatics puts the app's static fields back to empty values, reaching private ones by name
 * through set. None of the helpers keeps state of its own; each acts only on the Robolectric
 * application and the app's statics.
 */
package com.caldavan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.caldavan.bluetooth.function.WLG_Bluetooth;
import com.caldavan.bluetooth.live_ble.FactoryLiveFriend;
import com.caldavan.bluetooth.live_ble.WLG_LIVE;
import com.caldavan.cache.FactoryActivity_data;
import com.caldavan.cache.FactoryHeart_data;
import com.caldavan.cache.FactoryKeyMonthData;
import com.caldavan.cache.FactorySession;
import com.caldavan.cache.FactorySleep;
import com.caldavan.data.Caldavan_data;
import com.caldavan.watchstandin.StandInWatch;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the Bluetooth tests share: a main-looper pump, a signed-in account, and the reset of the app's statics. */
public final class WatchHarness {
	/**
	 * The account that signIn writes, exposed so tests can compare the app's state against the
	 * same values.
	 */
	public static final String USER = "ann@example.com";
	public static final long PAIR_ID = 7, USER_ID = 3;

	private WatchHarness() {}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	public static android.content.SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Runs the main looper (moving its clock by advanceMs a round) until the condition holds. */
	public static void pumpUntil(String what, long timeoutMs, long advanceMs, BooleanSupplier cond) {
		// The deadline is wall-clock time, because idleFor only moves the looper's simulated
		// clock; a large advanceMs therefore cannot stretch the real time limit.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			// A positive advanceMs moves the simulated clock forward each round so delayed posts
			// fire; zero runs only what is due now and keeps the clock still.
			if (advanceMs > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(advanceMs));
			else shadowOf(Looper.getMainLooper()).idle();
			try {
				// The short real sleep gives background threads time to post their results before
				// the next check.
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Once the condition holds, this drains messages already queued alongside the change, so
		// their callbacks have run before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void pumpUntil(String what, BooleanSupplier cond) {
		// Defaults to a 20 s real-time limit with the looper clock held.
		pumpUntil(what, 20000, 0, cond);
	}

	/** Runs the main looper (clock held) while the app's AsyncTasks work on their own threads, until cond holds. */
	public static void pumpUntil(BooleanSupplier cond) {
		pumpUntil("the condition", cond);
	}

	/** The prefs of a signed-in user whose watch is the stand-in. */
	public static void signIn(String firmware) {
		// commit writes synchronously, so the values are readable as soon as signIn returns;
		// list_pair_id holds a JSON array with a single entry for PAIR_ID.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString("username", USER).putString("token", "tok").putLong("pair_id", PAIR_ID).putLong("user_id", USER_ID)
				.putBoolean("is_login", true).putString("list_pair_id", "[{\"id\":" + PAIR_ID + "}]")
				.putString("last_name_caldavan", StandInWatch.NAME).putString("serial_number", StandInWatch.SERIAL)
				.putString("fwversion_device", firmware).commit();
	}

	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile and Wi-Fi get the same state, so the app sees the same answer whichever network
		// type it checks. The arguments are the detailed state, the type, subtype 0, available,
		// and connected equal to online.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, online));
	}

	/** The app keeps its account, caches, Bluetooth and LIVE objects in statics that outlive a test's Application. */
	public static void resetStatics() throws Exception {
		// These fields are looked up by name, so renaming one in WLG_Bluetooth makes
		// getDeclaredField throw here.
		for (String name : new String[] { "instance", "currentdevice", "mBluetoothConnectionListener", "mBluetoothOperateListener",
				"mBluetoothFactoryResetListener", "mBluetoothfirmListener", "mBluetoothSyncListener", "mBluetoothError" })
			set(WLG_Bluetooth.class, name, null);
		WLG_Bluetooth.status_connetion = 0;
		WLG_Bluetooth.isBusy = false;
		for (String name : new String[] { "instance", "mLEListener", "LEDeviceAddress" })
			set(WLG_LIVE.class, name, null);
		WLG_Account.setInstance(null);
		NavigationActivity.mLiveService = null;
		NavigationActivity.mScanning = false;
		LiveFragment.isFriendRequest = false;
		LiveFragment.title_weekly = "2 Days to go";
		FactoryActivity_data.ClearCache();
		FactoryHeart_data.ClearCache();
		FactorySession.ClearCacheConclusion();
		FactoryKeyMonthData.Clear();
		FactorySleep.ClearCache();
		// ClearCache is invoked reflectively with a null receiver, so it must stay a static method
		// with no parameters.
		Method clear = FactoryLiveFriend.class.getDeclaredMethod("ClearCache");
		clear.setAccessible(true);
		clear.invoke(null);
		FactoryLiveFriend.rankingMe = 0;
		FactoryLiveFriend.isRankingMeChange = false;
		// A fresh empty summary ensures no totals from an earlier test show through.
		Caldavan_data.daily_summary_today = new com.caldavan.bluetooth.data.WLG_Daily_summary();
		Caldavan_data.isAutoSync = false;
		// The reference time is taken again from the current clock instead of being kept from an
		// earlier test.
		Caldavan_data.CALENDAR_NOW = java.util.Calendar.getInstance();
		Caldavan_data.mobile_server_refresh_rate_ms = 1000;
		ShadowBluetoothDevice.reset();
	}

	/**
	 * Works only on static fields, because the target object is null; a missing name throws
	 * NoSuchFieldException.
	 */
	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
