/*
 * Runs a factory reset through Setting_Device_fragment against a StandInWatch seeded with one
 * activity record and a 12345-step goal. The test hosts the fragment in a bare FragmentActivity,
 * confirms the warning dialog and pumps until the watch has received "14/00" and the app's reset
 * time-out has stopped. It then checks the toast, the erased log, the goal back at 8000, and that
 * the reset was the only command the watch received. The app keeps its Bluetooth objects in
 * statics, so they are reset before and after.
 */
package com.caldavan.fragment;

import static com.caldavan.WatchHarness.pumpUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.caldavan.AppRunner;
import com.caldavan.R;
import com.caldavan.WatchHarness;
import com.caldavan.bluetooth.function.WLG_Bluetooth;
import com.caldavan.watchstandin.RealSleepClock;
import com.caldavan.watchstandin.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;

/** Factory reset from the watch settings. */
@RunWith(AppRunner.class)
@Config(shadows = RealSleepClock.class)
public class Setting_Device_fragmentTest {
	private StandInWatch watch;

	@Before
	public void setUp() throws Exception {
		WatchHarness.resetStatics(); // other tests may leave the app's Bluetooth singletons behind
	}

	@After
	public void tearDown() throws Exception {
		watch.uninstall();
		WatchHarness.resetStatics();
	}

	@Test
	public void factoryResetConnectsAndErasesTheWatch() throws Exception {
		watch = StandInWatch.install();
		watch.seed(StandInWatch.LOG_ACTIVITY, StandInWatch.activity(LocalDateTime.now().withNano(0), 0, 0, 80, 500, 20, 3500, 1));
		watch.goalSteps = 12345;
		WatchHarness.signIn("2.0.2");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// executePendingTransactions attaches the fragment now, so its views exist before
		// findViewById.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Setting_Device_fragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();

		host.findViewById(R.id.setting_device_factory_reset).performClick();
		// The reset button only shows this confirmation, and nothing is sent to the watch until
		// its positive button is clicked.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.getString(R.string.wording_warning_factory_reset), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WLG_Bluetooth bt = WLG_Bluetooth.getInstance(host.getApplicationContext());
		// Both conditions are awaited, because the time-out is disarmed only after the ACK
		// arrives. Stopping at the first condition could let the 61 s idle below fire the
		// time-out.
		pumpUntil("the reset answered", () -> watch.received.contains("14/00") && !bt.isTimeoutRunning());
		// the app's 60 s reset time-out was disarmed by the watch's ACK: no failure toast follows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// The latest toast is still the progress message, so no failure toast replaced it.
		assertEquals("Factory resetting...", ShadowToast.getTextOfLatestToast());

		assertEquals(0, watch.logSize(StandInWatch.LOG_ACTIVITY));
		// The reset changed the goal from the seeded 12345 to 8000.
		assertEquals(8000, watch.goalSteps);
		assertEquals("[14/00]", watch.received.toString()); // connect, then the reset alone
	}
}
