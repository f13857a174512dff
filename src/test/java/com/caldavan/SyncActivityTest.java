/*
 * Drives SyncActivity against the StandInWatch installed in setUp, with the user signed in and the
 * network off unless a test turns it on. Each test seeds the watch's logs or flags and builds the
 * activity. It then pumps the main looper until the status text reads SYNC COMPLETE or an alert
 * appears. Results are read back from the app's database, the Upload files, the static today
 * summary in Caldavan_data, the watch's own fields and the static inserted lists of the Fit APIs.
 * App statics are reset both before and after each test.
 */
package com.caldavan;

import static com.caldavan.WatchHarness.app;
import static com.caldavan.WatchHarness.pumpUntil;
import static com.caldavan.watchstandin.StandInWatch.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.caldavan.bluetooth.data.WLG_Activity;
import com.caldavan.bluetooth.data.WLG_Daily_summary;
import com.caldavan.data.Caldavan_data;
import com.caldavan.data.database.DBAdapter;
import com.caldavan.fragment.Activity_fragment_now;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.watchstandin.RealSleepClock;
import com.caldavan.watchstandin.StandInWatch;
import com.google.android.gms.fitness.HistoryApi;
import com.google.android.gms.fitness.SessionsApi;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Syncing the watch through SyncActivity, and the branches a busy or outdated watch takes. */
@RunWith(AppRunner.class)
@Config(shadows = RealSleepClock.class)
public class SyncActivityTest {
	/**
	 * Installed fresh in each setUp and uninstalled in tearDown. Tests seed its logs and flags
	 * before building SyncActivity, then read its received commands and written settings
	 * afterwards.
	 */
	private StandInWatch watch;

	@Before
	public void setUp() throws Exception {
		WatchHarness.resetStatics(); // other tests may leave the app's Bluetooth singletons behind
		watch = StandInWatch.install();
		WatchHarness.signIn("2.0.2");
		// Every test starts offline; the Google Fit test is the one that switches the network on.
		WatchHarness.setOnline(false);
	}

	@After
	public void tearDown() throws Exception {
		// Uninstalled before the statics are reset again, the reverse of the order in setUp.
		watch.uninstall();
		WatchHarness.resetStatics();
	}

	@Test
	public void syncStoresTheWatchLogsAndWritesBackNewerSettings() throws Exception {
		LocalDate d = LocalDate.now();
		// Three activity records ten minutes apart. From the assertions below, the fourth argument
		// is the heart rate, the fifth the step count and the sixth the calories. Today's totals
		// therefore come to 1000 + 1500 + 1821 = 4321 steps and 40 + 60 + 75 = 175 calories, with
		// a maximum of 150 bpm.
		watch.seed(LOG_ACTIVITY, activity(d.atTime(9, 0), 0, 0, 80, 1000, 40, 7000, 1),
				activity(d.atTime(9, 10), 0, 0, 125, 1500, 60, 10500, 1),
				activity(d.atTime(9, 20), 0, 0, 150, 1821, 75, 12740, 1));
		// Yesterday's daily record must come back as exactly one summary row, with 9876 steps and
		// 7012.5 distance.
		watch.seed(LOG_DAILY, daily(d.minusDays(1).atTime(23, 59), 9876, 321.5f, 7012.5f, 58, 171, 2000));
		watch.seed(LOG_REPORT, report(d.atTime(8, 0), 12, 3));
		watch.seed(LOG_HRV, hrv(d.atTime(7, 0), 5f, 850, 42, 37));
		// the phone's settings and profile were changed after the watch's
		String now = ConvertDateTime.TimeStamp();
		// Both update stamps are set to this moment. The phone's goal 12345, max HR 180, height
		// 1.70, weight 68.5 and unit 0 must then be the values written to the watch.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString("last_updated_device_time_" + WatchHarness.USER, now).putInt("unit_device", 0)
				.putString("last_updated_profile_time", now).putInt("goal_user", 12345).putInt("max_hr_user", 180)
				.putFloat("height_user", 1.70f).putFloat("weight_user", 68.5f).commit();

		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
		TextView status = sync.findViewById(R.id.txt_status_sync);
		// Waits up to 30 s of wall time while pumping the looper; the status text is the signal
		// that every sync step has run.
		pumpUntil("SYNC COMPLETE", 30000, 0, () -> "SYNC COMPLETE".contentEquals(status.getText()));
		// Advances the looper two more seconds so any work posted after SYNC COMPLETE, such as
		// closing the screen, runs before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(sync.isFinishing());

		// the watch's logs, read and then deleted on the watch
		DBAdapter db = new DBAdapter(app()).open();
		// The seeded activity records must be in the database in seed order, each with its own
		// timestamp.
		List<WLG_Activity> rows = db.queryActivityAll();
		List<WLG_Daily_summary> days = db.queryDailySummaryAll();
		db.close();
		assertEquals("[1000, 1500, 1821]", rows.stream().map(a -> a.step).collect(Collectors.toList()).toString());
		assertEquals(d + " 09:20:00", rows.get(2).created_at);
		assertEquals(1, days.size());
		assertEquals(9876, days.get(0).daily_step);
		assertEquals(d.minusDays(1) + " 23:49:00", days.get(0).created_at); // the app moves a day's record back 10 min
		assertEquals(7012.5f, days.get(0).daily_distance, 0.01f);
		// The report and HRV logs are checked in the upload files rather than the database, each
		// by a JSON fragment with its key spelled exactly as matched here.
		assertTrue(uploadFile("Watchreport").contains("\"totol_sync_count\":12"));
		assertTrue(uploadFile("HRV").contains("\"sdnn\":42"));
		// Every log kind the sync read must be left empty on the watch.
		for (int k : new int[] { LOG_ACTIVITY, LOG_DAILY, LOG_REPORT, LOG_HRV })
			assertEquals(0, watch.logSize(k));

		// today's summary: the watch's total of today's records
		assertEquals(4321, Caldavan_data.daily_summary_today.daily_step);
		assertEquals(175f, Caldavan_data.daily_summary_today.daily_calories, 0.01f);
		assertEquals(150, Caldavan_data.daily_summary_today.heartrate_max);
		assertEquals("2m", Caldavan_data.daily_summary_today.cardio_time); // Home: the minutes at 125 and 150 bpm
		// A bare FragmentActivity hosts Activity_fragment_now, so the fragment's step count is
		// checked against the same static summary without the app's navigation. The transaction is
		// executed and the looper idled before the view is read.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Activity_fragment_now()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("4321", ((TextView) host.findViewById(R.id.activity_now_step)).getText().toString());

		// the newer phone copies, written to the watch
		assertEquals(12345, watch.goalSteps);
		assertEquals(180, watch.maxHr);
		assertEquals(1.70f, watch.height, 0.001f);
		assertEquals(68.5f, watch.weight, 0.001f);
		assertEquals(0, watch.settings[3]); // unit: US
	}

	@Test
	public void busyWatchIsReportedAndTheSyncEnds() throws Exception {
		// With busy set to 0, SyncActivity must show the busy alert before any log is read.
		watch.busy = 0;
		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
		pumpUntil("the busy alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Caldavan Busy", shadowOf(alert).getTitle().toString());
		assertEquals("Caldavan is busy. Please try again.", shadowOf(alert).getMessage().toString());

		// Dismissing the alert with its negative button must close SyncActivity.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sync.isFinishing());
		assertFalse(watch.received.contains("23/01")); // no log was read
	}

	@Test
	public void pairingTheWatchInBluetoothSettingsCarriesTheSyncOn() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The bonded set is saved so it can be put back once the sync has sent the user to
		// Bluetooth settings.
		Set<BluetoothDevice> bonded = adapter.getBondedDevices();
		// With no bonded devices the sync finds no watch and shows the no-watch alert.
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>());
		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
		pumpUntil("the no-watch alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The positive button starts a screen for result; the test takes that intent from the
		// shadow instead of running it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(sync).getNextStartedActivityForResult().intent;
		shadowOf(adapter).setBondedDevices(bonded); // the user pairs the watch there and comes back
		// RESULT_CANCELED is delivered, as pressing back from the settings screen would. With the
		// bond restored, the sync must still run to completion.
		shadowOf(sync).receiveResult(settings, Activity.RESULT_CANCELED, null);
		TextView status = sync.findViewById(R.id.txt_status_sync);
		pumpUntil("SYNC COMPLETE", 30000, 0, () -> "SYNC COMPLETE".contentEquals(status.getText()));
	}

	@Test
	public void firmwareOlderThan19OffersTheUpdate() throws Exception {
		// Version 1.8.0 is below 1.9, so SyncActivity must stop at the update offer, with the
		// version it read already saved in the prefs.
		watch.firmware = new int[] { 1, 8, 0 };
		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
		pumpUntil("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Let's Update!", shadowOf(alert).getTitle().toString());
		assertEquals("1.8.0", PreferenceManager.getDefaultSharedPreferences(app()).getString("fwversion_device", null));

		// Accepting the offer must start UpdateFirmwareActivity, and no sync command may reach the
		// watch.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UpdateFirmwareActivity.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
		assertFalse(watch.received.contains("16/00")); // no sync was started
	}

	@Test
	public void syncSharesActivityAndSessionsWithGoogleFit() throws Exception {
		LocalDate d = LocalDate.now();
		// Five records: two plain ones, then a stopwatch session of start, lap and stop. The step
		// data points asserted below, 1000, 1500, 100 and 120, cover the first four records.
		watch.seed(LOG_ACTIVITY, activity(d.atTime(9, 0), 0, 0, 80, 1000, 40, 7000, 1),
				activity(d.atTime(9, 10), 0, 0, 95, 1500, 60, 10500, 1),
				activity(d.atTime(10, 0), 4, 0, 120, 100, 8, 9000, 2), // a stopwatch session: start, lap, stop
				activity(d.atTime(10, 1), 4, 1, 130, 120, 9, 10000, 2),
				activity(d.atTime(10, 2), 4, 15, 125, 130, 9, 11000, 2));
		// Sharing to Google Fit is switched on in the prefs before the activity is built.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("share_gg_fit", true).commit();
		WatchHarness.setOnline(true); // Fit is shared after the cloud step, which needs a network
		// The inserted lists of the Fit APIs are static and outlive a test, so they are cleared
		// before this sync fills them.
		HistoryApi.inserted.clear();
		SessionsApi.inserted.clear();

		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
		TextView status = sync.findViewById(R.id.txt_status_sync);
		pumpUntil("SYNC COMPLETE", 30000, 0, () -> "SYNC COMPLETE".contentEquals(status.getText()));

		// History: each record's steps over the time to the next record (the last record has no end)
		DataSet steps = HistoryApi.inserted.stream().filter(s -> s.getDataType() == DataType.TYPE_STEP_COUNT_DELTA)
				.findFirst().get();
		assertEquals("[1000, 1500, 100, 120]",
				steps.getDataPoints().stream().map(p -> p.getValue(Field.FIELD_STEPS).asInt()).collect(Collectors.toList()).toString());
		// Sessions: the stopwatch session, 10:00-10:02
		assertEquals(1, SessionsApi.inserted.size());
		// One session from 10:00 to 10:02: end minus start is 2 × 60000 = 120000 ms.
		Session session = SessionsApi.inserted.get(0).getSession();
		assertEquals(2 * 60000, session.getEndTime(TimeUnit.MILLISECONDS) - session.getStartTime(TimeUnit.MILLISECONDS));
	}

	/**
	 * Finds the single upload file for one log kind. It walks the Upload folder under the external
	 * files dir and keeps regular files whose path has kind as a whole folder name. It then
	 * asserts there is exactly one and returns its text decoded as UTF-8. Finding none or several
	 * fails, with kind as the message.
	 */
	private static String uploadFile(String kind) throws Exception {
		Path root = new File(app().getExternalFilesDir(null), "Upload").toPath();
		List<Path> files = new ArrayList<>();
		try (Stream<Path> s = Files.walk(root)) {
			s.filter(p -> Files.isRegularFile(p) && p.toString().contains(File.separator + kind + File.separator)).forEach(files::add);
		}
		assertEquals(kind, 1, files.size());
		return new String(Files.readAllBytes(files.get(0)), "UTF-8");
	}
}
