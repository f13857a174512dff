/*
 * Checks rules that other flows rely on. The demo account's database must hold the seed workouts
 * while a signed-in user's starts empty, sync and live each need a minimum firmware version, the
 * profile counts as incomplete until fully filled in, and the rate prompt shows only under its
 * launch and time conditions. Each test starts and ends with WatchHarness.resetStatics, so
 * singletons such as WLG_Account do not carry over. ctx and prefs are the application and its
 * default preferences.
 */
package com.caldavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.caldavan.cache.SavePreference;
import com.caldavan.data.Sessions;
import com.caldavan.data.database.DBAdapter;
import com.caldavan.util.AppRater;
import com.caldavan.util.ConvertDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The rules the jobs above rest on: the demo database, firmware gates, the profile prompt and the rate prompt. */
@RunWith(AppRunner.class)
public class RulesTest {
	private Context ctx;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		WatchHarness.resetStatics();
		ctx = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	@After
	public void tearDown() throws Exception {
		WatchHarness.resetStatics();
	}

	@Test
	public void demoDatabaseHoldsTheSeedWorkoutsColumnForColumnAndAUsersDatabaseDoesNot() throws Exception {
		WLG_Account.getInstance(ctx).setDemoAccount();
		// After setDemoAccount, the adapter opened here must return exactly the seed workouts.
		DBAdapter demo = new DBAdapter(ctx).open();
		ArrayList<Sessions> got = demo.queryWorkoutAll(true);
		demo.close();
		List<String[]> seed = TestUi.seedRows("workout");
		assertEquals(seed.size(), got.size());
		for (Sessions s : got) {
			String[] r = null;
			// Finds the seed row by its start time in column 1. The seed values keep their SQL
			// quotes, hence the quotes added around the start time.
			for (String[] x : seed)
				if (x[1].equals("'" + s.start_datetime + "'"))
					r = x;
			assertEquals(r[2], "'" + s.stop_datetime + "'");
			assertEquals(Integer.parseInt(r[3]), s.duration);
			assertEquals(Integer.parseInt(r[8]), s.steps);
			assertEquals(Integer.parseInt(r[9]), s.duration_cardio);
			assertEquals(Integer.parseInt(r[10]) - 1, s.speed_array.length); // one speed a log after the first
			assertEquals(s.speed_array.length, s.activity_mode_array.length); // else the detail graph is skipped
			// The last seed column is the favourite flag, with "1" meaning favourite.
			assertEquals("1".equals(r[r.length - 1]), s.isFavourite);
		}

		// Resetting the statics drops the demo account before a real user signs in.
		WatchHarness.resetStatics();
		TestUi.signIn(ctx, 5, 7);
		DBAdapter user = new DBAdapter(ctx).open();
		// Both queries, with true and with false, must return nothing for a new user.
		assertEquals(0, user.queryWorkoutAll(true).size() + user.queryWorkoutAll(false).size());
		user.close();
	}

	@Test
	public void syncAndLiveNeedFirmware19And202() {
		WLG_Account acc = WLG_Account.getInstance(ctx);
		// Versions just below, at and above each threshold; sync[i] and live[i] give the expected
		// answer for versions[i].
		String[] versions = { "1.8.9", "1.9.0", "2.0.1", "2.0.2", "2.1.0", "3.0.0" };
		boolean[] sync = { false, true, true, true, true, true };
		boolean[] live = { false, false, false, true, true, true };
		for (int i = 0; i < versions.length; i++) {
			prefs.edit().putString("fwversion_device", versions[i]).commit();
			// The version is passed as the assert message, so a failure names the version that
			// broke.
			assertEquals(versions[i], sync[i], acc.isFirmwareSuuportSyncWithHR_V());
			assertEquals(versions[i], live[i], acc.isFirmwareSuuportLIVE_Protocal2());
		}
	}

	@Test
	public void profileMustBeCompletedUntilBothNamesAndARealBirthdayAreSet() {
		// Fresh preferences have no names, so the profile is incomplete.
		assertTrue(SavePreference.isFillProfile(ctx));
		prefs.edit().putString("name_user", "Ann").putString("last_name_user", "Lee")
				.putString("birthday_user", ConvertDateTime.TimeStampNoTime()).commit();
		assertTrue(SavePreference.isFillProfile(ctx)); // today's date is the "not set" birthday
		prefs.edit().putString("birthday_user", "1980-05-17").commit();
		assertFalse(SavePreference.isFillProfile(ctx));
		// Emptying only the last name makes it incomplete again, so each field is checked and not
		// only the birthday.
		prefs.edit().putString("last_name_user", "").commit();
		assertTrue(SavePreference.isFillProfile(ctx));
	}

	@Test
	public void ratePromptWaitsForThreeLaunchesAndSevenDaysAndAskMeLaterGivesUpAfterThree() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		// A count of 1 and a first launch at 1 ms after the epoch make this the second launch.
		// Seven days have long passed, but three launches have not been reached.
		prefs.edit().putLong("launch_count", 1).putLong("date_firstlaunch", 1L).commit();
		AppRater.app_launched(a); // 2nd launch
		assertSame(none, ShadowAlertDialog.getLatestAlertDialog());
		// A zero first-launch time counts as unset. app_launched records the current time, so
		// seven days have not passed and nothing shows.
		prefs.edit().putLong("date_firstlaunch", 0L).commit();
		AppRater.app_launched(a); // 3rd launch, but the first launch is only now
		assertSame(none, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(prefs.getLong("date_firstlaunch", 0) > 0);

		for (int later = 1; later <= 3; later++) {
			// Five launches and an old first launch meet both conditions, so each round must show
			// a new dialog.
			prefs.edit().putLong("launch_count", 5).putLong("date_firstlaunch", 1L).commit();
			AppRater.app_launched(a);
			AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
			// assertNotSame against the previous round's dialog shows that a new one was created.
			assertNotSame(none, rate);
			none = rate;
			TestUi.tap(rate.getButton(AlertDialog.BUTTON_POSITIVE)); // "Ask me later"
			// "Ask me later" sets the launch count back to 0 and adds one to count_ark_me_later.
			// Only the third time also sets dontshowagain.
			assertEquals(0, prefs.getLong("launch_count", -1));
			assertEquals(later, prefs.getInt("count_ark_me_later", 0));
			assertEquals(later == 3, prefs.getBoolean("dontshowagain", false));
		}
		prefs.edit().putLong("launch_count", 5).putLong("date_firstlaunch", 1L).commit();
		AppRater.app_launched(a);
		// Once dontshowagain is set, no new dialog appears even with both conditions met.
		assertSame(none, ShadowAlertDialog.getLatestAlertDialog());
	}
}
