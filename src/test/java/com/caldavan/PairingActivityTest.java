/*
 * Runs the pairing screen against StandInWatch, a Bluetooth watch the test installs. It checks the
 * listed watch, what a tap on it stores in preferences and sends to the watch, and the page shown
 * when no watch is bonded. The class config adds the RealSleepClock shadow. Static Bluetooth state
 * is reset before and after each test, and tearDown uninstalls any installed watch, so the tests
 * can run in any order.
 */
package com.caldavan;

import static com.caldavan.WatchHarness.app;
import static com.caldavan.WatchHarness.pumpUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.caldavan.watchstandin.RealSleepClock;
import com.caldavan.watchstandin.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.time.LocalDateTime;

/** Pairing a watch: picking the bonded watch, which the app then reads before sign-in. */
@RunWith(AppRunner.class)
@Config(shadows = RealSleepClock.class)
public class PairingActivityTest {
	private StandInWatch watch;

	@Before
	public void setUp() throws Exception {
		WatchHarness.resetStatics(); // other tests may leave the app's Bluetooth singletons behind
	}

	@After
	public void tearDown() throws Exception {
		// Only the first test installs a watch, so the field can still be null here.
		if (watch != null) watch.uninstall();
		WatchHarness.resetStatics();
	}

	@Test
	public void tapOnBondedWatchReadsItAndOpensSignIn() throws Exception {
		watch = StandInWatch.install();
		PairingActivity activity = Robolectric.buildActivity(PairingActivity.class).setup().get();
		ViewGroup list = activity.findViewById(R.id.pairing_layout_listdevice);
		// The list fills from another thread, so pump until exactly one row shows.
		pumpUntil("the watch listed", () -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals(StandInWatch.NAME, ((android.widget.TextView) row.findViewById(R.id.pairing_name_wl)).getText().toString());

		row.performClick();
		// Peeking leaves the queued start in place, so the assert below can take it with
		// getNextStartedActivity.
		pumpUntil("LoginActivity", () -> shadowOf(activity).peekNextStartedActivity() != null);

		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app());
		assertEquals("123456", pref.getString("serial_number", null));
		assertEquals("2.0.2", pref.getString("fwversion_device", null));
		assertEquals(StandInWatch.NAME, pref.getString("last_name_caldavan", null));
		assertEquals(8000, pref.getInt("goal_user", 0)); // the watch's profile, read after its device info
		assertEquals(190, pref.getInt("max_hr_user", 0));
		// the handshake was accepted and the watch's clock set to the phone's
		assertTrue(watch.paired);
		// Allows a minute between the time set on the watch and now, to cover the time the test
		// itself takes.
		assertTrue(Duration.between(watch.clockSetTo(), LocalDateTime.now()).abs().getSeconds() < 60);
		// Compares the whole received list as a string, so an extra, missing or reordered message
		// fails the test.
		assertEquals("[10/00, 40/00, 21/00, 22/00]", watch.received.toString());
	}

	@Test
	public void noBondedWatchOffersBluetoothSettings() throws Exception {
		// The adapter is on but no watch is installed, so no device is bonded.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		PairingActivity activity = Robolectric.buildActivity(PairingActivity.class).setup().get();
		pumpUntil("the empty page", () -> activity.findViewById(R.id.setting_bluetooth) != null);
		// The empty page replaces the device list, so the list's view is absent.
		assertNull(activity.findViewById(R.id.pairing_layout_listdevice));

		activity.findViewById(R.id.setting_bluetooth).performClick();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, settings.getAction());
	}
}
