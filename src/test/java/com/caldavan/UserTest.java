/*
 * Tests a signed-in user across NavigationActivity's screens. setUp resets the app statics and
 * signs in pair 5, user 7 through TestUi. Each test then starts the activity, waits for the home
 * step view, and drives the drawer, dialogs and pickers. Test data goes straight into shared
 * prefs, the today summary and session JSON files. Results are read back from views, prefs,
 * toasts, dialogs and started intents.
 */
package com.caldavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.caldavan.bluetooth.data.WLG_Daily_summary;
import com.caldavan.cache.SavePreference;
import com.caldavan.data.Caldavan_data;
import com.caldavan.data.Sessions;
import com.caldavan.data.file.FileDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** A signed-in user (pair 5, user 7): the today dashboard and the rate prompt, the profile dialog after auto-sync, profile editing,
 *  watch settings and deleting sessions. */
@RunWith(AppRunner.class)
public class UserTest {
	/**
	 * Pair and user ids given to signIn, and used again to key the last-sync pref, the today
	 * summary and the session files.
	 */
	private static final long PAIR = 5, USER = 7;
	private Context ctx;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		WatchHarness.resetStatics();
		ctx = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		TestUi.signIn(ctx, PAIR, USER);
	}

	@After
	public void tearDown() throws Exception {
		WatchHarness.resetStatics();
	}

	/**
	 * Sets the controller up, then waits up to 20 s until the home step view exists, since it may
	 * appear only after posted work runs.
	 */
	private static NavigationActivity start(ActivityController<NavigationActivity> c) {
		NavigationActivity nav = c.setup().get();
		TestUi.pump(() -> nav.findViewById(R.id.main_acticity_step) != null, 20000);
		return nav;
	}

	private static NavigationActivity start() {
		return start(Robolectric.buildActivity(NavigationActivity.class));
	}

	/**
	 * Depth-first search that returns root itself or its first descendant of that type, or null
	 * when there is none.
	 */
	private static <T extends View> T first(View root, Class<T> type) {
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = first(((ViewGroup) root).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}

	/**
	 * Sets the picker in the latest dialog to an index, not a displayed value, then confirms with
	 * the positive button.
	 */
	private static void pick(int value) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) d.findViewById(R.id.list_picker)).setValue(value);
		TestUi.tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void homeShowsTodaysSummaryAndLastSync() {
		WLG_Daily_summary today = new WLG_Daily_summary();
		today.daily_step = 8421;
		today.daily_distance = 6400f;
		today.duration_moderate_hr = 2700;
		today.duration_vigorous_hr = 1200;
		today.heartrate_avg = 92;
		SavePreference.SaveTodaySyncToPreference(ctx, today, PAIR);
		Calendar threeHoursAgo = Calendar.getInstance();
		// 185 minutes rather than 180 keeps the gap above three hours while the test runs, so the
		// label must read 3 hours.
		threeHoursAgo.add(Calendar.MINUTE, -185);
		prefs.edit().putString("last_sync_time_" + PAIR,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(threeHoursAgo.getTime())).commit();

		NavigationActivity nav = start();
		assertEquals("8421 Steps", TestUi.text(nav, R.id.main_acticity_step));
		// 6400 m is shown as 6.40 Km.
		assertEquals("6.40 Km", TestUi.text(nav, R.id.main_acticity_distance));
		// 3900 s is 65 minutes, so the label reads 1h 5m.
		assertEquals("1h 5m", TestUi.text(nav, R.id.main_hr_score_value)); // (2700 + 1200) s of cardio
		assertEquals("92 BPM Avg.", TestUi.text(nav, R.id.main_hr_avg_value));
		assertEquals("Last sync: 3 hours ago", TestUi.text(nav, R.id.main_sync_lasttime));

		TestUi.tap(nav.findViewById(R.id.main_live_menu)); // no firmware read yet: LIVE needs 2.0.2
		assertEquals("Let's Update!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void rateAppIsOfferedOnTheThirdLaunchAfterSevenDays() {
		// Two earlier launches and a first-launch time of 1 ms after the epoch make this start the
		// third, far past seven days, so the rate dialog must come up.
		prefs.edit().putLong("launch_count", 2).putLong("date_firstlaunch", 1L).commit();
		NavigationActivity nav = start();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate Caldavan", shadowOf(rate).getTitle().toString());
		TestUi.tap(rate.getButton(AlertDialog.BUTTON_NEGATIVE)); // "Rate now"
		Intent market = shadowOf(nav).getNextStartedActivity();
		// Choosing to rate opens the store page for the app's package and sets the flag that stops
		// further prompts.
		assertEquals("market://details?id=com.caldavan", market.getDataString());
		assertTrue(prefs.getBoolean("dontshowagain", false));
	}

	@Test
	public void profileDialogAfterAutoSyncRefusesAnInvalidBirthDateAndSavesAValidOne() {
		// With auto-sync on, NavigationActivity must start SyncActivity for result once it is up.
		Caldavan_data.isAutoSync = true;
		ActivityController<NavigationActivity> c = Robolectric.buildActivity(NavigationActivity.class);
		NavigationActivity nav = start(c);
		TestUi.pump(() -> shadowOf(nav).peekNextStartedActivityForResult() != null, 20000);
		ShadowActivity.IntentForResult sync = shadowOf(nav).getNextStartedActivityForResult();
		assertEquals(SyncActivity.class.getName(), sync.intent.getComponent().getClassName());
		// Pause, cancelled result, resume is the order Android uses when a screen returns; after
		// it, the profile dialog must be showing.
		c.pause(); // back from the sync screen
		shadowOf(nav).receiveResult(sync.intent, Activity.RESULT_CANCELED, null);
		c.resume();
		TestUi.idle();

		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Profile (Require*)", shadowOf(d).getTitle().toString());
		int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
		// Each row holds first name, last name, year, month and day, then the expected toast. A
		// missing last name, a future year, month 13 and day 32 must each be refused, leaving the
		// dialog open and no birthday saved.
		String[][] tries = { { "Ann", "", "1980", "5", "17", "Please enter your profile complete." },
				{ "Ann", "Lee", "" + nextYear, "5", "17", "Date of birth invalid." },
				{ "Ann", "Lee", "1980", "13", "17", "Date of birth invalid." },
				{ "Ann", "Lee", "1980", "5", "32", "Date of birth invalid." } };
		int[] ids = { R.id.fill_profile_firstname, R.id.fill_profile_lastname, R.id.fill_profile_birth_year,
				R.id.fill_profile_birth_month, R.id.fill_profile_birth_date };
		for (String[] t : tries) {
			for (int i = 0; i < ids.length; i++)
				((TextView) d.findViewById(ids[i])).setText(t[i]);
			TestUi.tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
			assertEquals(t[5], ShadowToast.getTextOfLatestToast());
			assertTrue(d.isShowing());
			assertEquals("", prefs.getString("birthday_user", ""));
		}
		((TextView) d.findViewById(R.id.fill_profile_birth_date)).setText("17");
		TestUi.tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(d.isShowing());
		TestUi.pump(() -> prefs.contains("last_updated_profile_time"), 20000); // the last one saved
		assertEquals("1980-05-17", prefs.getString("birthday_user", ""));
		assertEquals("Ann", prefs.getString("name_user", ""));
		assertEquals("Lee", prefs.getString("last_name_user", ""));
		Calendar now = Calendar.getInstance();
		// Subtracts one when 17 May has not yet come this year; checked on 10 May, the age is the
		// current year minus 1981. Calendar.MONTH counts from 0, so it is compared with
		// Calendar.MAY.
		int age = now.get(Calendar.YEAR) - 1980
				- (now.get(Calendar.MONTH) < Calendar.MAY || now.get(Calendar.MONTH) == Calendar.MAY && now.get(Calendar.DATE) < 17 ? 1 : 0);
		assertEquals(age, prefs.getInt("age_user", -1));
	}

	@Test
	public void profileEditsNamesGoalAndMaxHrAndSavesThemOnLeaving() {
		prefs.edit().putString("name_user", "Ann").putString("last_name_user", "Lee").commit();
		NavigationActivity nav = start();
		TestUi.openFromDrawer(nav, R.id.row_menu_profile);
		TestUi.pump(() -> nav.findViewById(R.id.edit_profile_name) != null, 20000);

		TestUi.tap(nav.findViewById(R.id.edit_profile_row_name));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		TestUi.tap(d.getButton(AlertDialog.BUTTON_POSITIVE)); // empty: refused
		assertTrue(d.isShowing());
		assertEquals("Ann", TestUi.text(nav, R.id.edit_profile_name));
		// 23 characters long: the whole name must be saved, while the label only needs to start
		// with its first 15.
		String full = "Bartholomew-Christopher";
		first(d.getWindow().getDecorView(), EditText.class).setText(full);
		TestUi.tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(d.isShowing());
		assertTrue(TestUi.text(nav, R.id.edit_profile_name).startsWith(full.substring(0, 15)));

		TestUi.tap(nav.findViewById(R.id.edit_profile_row_goalsteps));
		pick(11); // 12000
		TestUi.tap(nav.findViewById(R.id.edit_profile_row_maxhr));
		// Index 70 gives 190, so the max-HR list starts at 120.
		pick(190 - 120);
		assertEquals("12000", TestUi.text(nav, R.id.edit_profile_goal_steps));
		assertEquals(0, prefs.getInt("goal_user", 0)); // not saved before leaving the screen

		// Leaving the profile for Home saves the edits, and the account's step goal follows.
		TestUi.openFromDrawer(nav, R.id.row_menu_home);
		TestUi.pump(() -> prefs.getInt("goal_user", 0) == 12000, 20000);
		assertEquals(190, prefs.getInt("max_hr_user", 0));
		assertEquals(full, prefs.getString("name_user", ""));
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
		assertTrue(prefs.getString("last_updated_profile_time", "").startsWith(today));
		assertEquals(12000, WLG_Account.getInstance(ctx).getStepGoal());
	}

	@Test
	public void watchSettingsAreSavedWithTheirUpdateTime() {
		NavigationActivity nav = start();
		TestUi.openFromDrawer(nav, R.id.row_menu_device);
		TestUi.pump(() -> nav.findViewById(R.id.radio_button_unit_us) != null, 20000);
		// The device-settings stamp key ends with the username that TestUi.signIn stores.
		String stamp = "last_updated_device_time_ann@example.com";
		assertFalse(prefs.contains(stamp)); // only looking changes nothing to push to the watch

		TestUi.tap(nav.findViewById(R.id.radio_button_unit_us));
		assertEquals(0, prefs.getInt("unit_device", -1));
		assertTrue(prefs.contains(stamp));
		TestUi.tap(nav.findViewById(R.id.radio_button_time_for_24));
		TestUi.tap(nav.findViewById(R.id.radio_button_s_week_mon));
		TestUi.tap(nav.findViewById(R.id.radio_button_autoinfo_on));
		assertEquals(1, prefs.getInt("timeformat_device", -1));
		assertEquals(Calendar.MONDAY, prefs.getInt("startday_device", -1));
		// Choosing Monday also changes the first weekday of the shared CALENDAR_NOW.
		assertEquals(Calendar.MONDAY, Caldavan_data.CALENDAR_NOW.getFirstDayOfWeek());
		assertTrue(prefs.getBoolean("automode_device", false));

		TestUi.tap(nav.findViewById(R.id.setting_row_sessionind)); // the list now in US units
		NumberPicker p = (NumberPicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list_picker);
		assertEquals("Distance (mi)", p.getDisplayedValues()[1]);
		// The stamp is removed first, so the check after the pick proves the pick itself wrote it
		// again.
		prefs.edit().remove(stamp).commit();
		// Index 3 is Steps.
		pick(3);
		assertEquals(3, prefs.getInt("sessionindicator_device", -1));
		assertEquals("Steps", TestUi.text(nav, R.id.device_setting_sessions_indicator));
		assertTrue(prefs.contains(stamp));
	}

	/**
	 * Writes one session through FileDataManager, from 09:00 to 09:30 (1800 s) on the given day;
	 * substring(0, 11) keeps the date and its trailing space. neverUploaded marks whether the
	 * session still awaits upload.
	 */
	private void session(String start, boolean neverUploaded) {
		Sessions s = new Sessions(PAIR);
		s.start_datetime = start;
		s.stop_datetime = start.substring(0, 11) + "09:30:00";
		s.duration = 1800;
		s.steps = 3000;
		s.sum_distance = 2500f;
		ArrayList<Sessions> list = new ArrayList<>();
		list.add(s);
		new FileDataManager(ctx, USER, PAIR).CreateJSONSession(list, neverUploaded);
	}

	/** Long-press a session row, choose Delete, confirm. */
	private static void delete(ExpandableListView lv, String row) {
		// The row is found by its visible text; a long-press opens the menu whose second item must
		// be Delete.
		View v = TestUi.withText(lv, row);
		v.performLongClick();
		TestUi.idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete", menu.getListView().getAdapter().getItem(1).toString());
		shadowOf(menu.getListView()).performItemClick(1);
		TestUi.idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Confirm to Delete Session", shadowOf(confirm).getTitle().toString());
		TestUi.tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void deletingANeverUploadedSessionNeedsANetworkButNotTheServer() {
		// 3 November 2014 is a Monday and 5 November a Wednesday, which gives the row labels used
		// below.
		session("2014-11-03 09:00:00", true); // still waiting for upload
		session("2014-11-05 09:00:00", false); // came from the server
		// The pending session's file sits under the user's folder, with the colons of its start
		// time turned into underscores.
		File pending = new File(ctx.getExternalFilesDir(null),
				"UI/Session/user_" + USER + "/" + "2014-11-03 09:00:00".replace(":", "_"));
		NavigationActivity nav = start();
		TestUi.openFromDrawer(nav, R.id.row_menu_session);
		TestUi.pump(() -> nav.findViewById(R.id.expandableListView_sessions) != null
				&& ((ExpandableListView) nav.findViewById(R.id.expandableListView_sessions)).getChildCount() > 0, 20000);
		ExpandableListView lv = (ExpandableListView) nav.findViewById(R.id.expandableListView_sessions);
		assertNotNull(TestUi.withText(lv, "2 Sessions"));

		// Offline, the never-uploaded session is not deleted: the no-internet message shows and
		// its file stays.
		WatchHarness.setOnline(false);
		delete(lv, "3 November, Mon");
		assertEquals(nav.getString(R.string.wording_no_internet),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(pending.exists());

		// Online, the file is removed and the list drops to one session, the 5 November one.
		WatchHarness.setOnline(true);
		delete(lv, "3 November, Mon");
		TestUi.pump(() -> !pending.exists() && TestUi.withText(lv, "1 Session") != null, 20000);
		assertNotNull(TestUi.withText(lv, "5 November, Wed"));
	}
}
