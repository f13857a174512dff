/*
 * Robolectric tests of WelcomeActivity's routing and of TourActivity. Each test starts the
 * activity through startWelcome and then checks three things: the stored preferences, the next
 * started activity and the visibility of the Bluetooth button. seedLogin writes a signed-in
 * account whose stored app version the activity accepts as current, so start-up goes on to route
 * instead of treating it as an upgrade. The WLG_Account singleton is cleared before and after each
 * test, so every test's account comes from the preferences it seeds.
 */
package com.caldavan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.caldavan.cache.SavePreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start-up router, the tour and push registration. */
@RunWith(AppRunner.class)
public class WelcomeTest {

	private Application app;
	private SharedPreferences pref;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		pref = PreferenceManager.getDefaultSharedPreferences(app);
		// Clearing the singleton makes getInstance rebuild the account from this test's
		// preferences.
		WLG_Account.setInstance(null);
	}

	@After
	public void tearDown() {
		WLG_Account.setInstance(null);
	}

	private WelcomeActivity startWelcome() throws InterruptedException {
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Either outcome ends the wait: a first run shows the button, while a signed-in start
		// launches another activity and leaves the button hidden.
		WatchHarness.pumpUntil(() -> a.findViewById(R.id.setting_bluetooth).getVisibility() == View.VISIBLE
				|| shadowOf(app).peekNextStartedActivity() != null);
		return a;
	}

	private void seedLogin(boolean loadingDone) {
		// app_version 1.0 is the value a first run stores, so this start is not taken as an
		// upgrade; the upgrade test overwrites it with 0.9.
		pref.edit().putBoolean("is_login", true).putString("app_version", "1.0")
				.putString("username", "ann@example.com").putLong("pair_id", 7).putLong("user_id", 3)
				.putString("token", "tok").putBoolean("isLoadingPage_done", loadingDone).commit();
	}

	@Test
	public void firstRunShowsBothButtonsAndTheTourOnlyOnce() throws Exception {
		WelcomeActivity first = startWelcome();
		assertEquals(View.VISIBLE, first.findViewById(R.id.go_to_demo).getVisibility());
		// getNextStartedActivity removes the intent it returns, so the assertNull after the second
		// start sees only what that start launched.
		assertEquals(TourActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1.0", pref.getString("app_version", ""));

		WelcomeActivity second = startWelcome();
		assertEquals(View.VISIBLE, second.findViewById(R.id.setting_bluetooth).getVisibility());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void loggedInStartSignsInAndOpensNavigation() throws Exception {
		seedLogin(true);
		WelcomeActivity a = startWelcome();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
		// A start that goes straight to Navigation finishes the welcome screen; the LoadingData
		// route below leaves it open.
		assertTrue(a.isFinishing());
		WLG_Account account = WLG_Account.getInstance(app);
		assertEquals("ann@example.com", account.getUsername());
		assertEquals(7, account.getPair_id());
		// Hidden as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.setting_bluetooth).getVisibility());
	}

	@Test
	public void loggedInStartWithoutLoadingDoneOpensLoadingData() throws Exception {
		seedLogin(false);
		WelcomeActivity a = startWelcome();
		assertEquals(LoadingDataActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(a.isFinishing());
	}

	@Test
	public void appUpgradeSignsOutOnceThenShowsTheButtons() throws Exception {
		seedLogin(true);
		pref.edit().putString("app_version", "0.9").putBoolean("isShowTour", true)
				.putBoolean("isClearShowTour", true).commit();
		WelcomeActivity a = startWelcome();
		// The upgrade clears the login and token and sets both sign-out flags, so the user lands
		// on the welcome buttons.
		assertFalse(pref.getBoolean("is_login", true));
		assertEquals("", pref.getString("token", "?"));
		assertTrue(pref.getBoolean("force_signout", false));
		assertTrue(pref.getBoolean("force_signout_20", false));
		assertEquals(View.VISIBLE, a.findViewById(R.id.setting_bluetooth).getVisibility());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void pushRegistrationStoresTheIdSentAsDeviceToken() throws Exception {
		seedLogin(true);
		startWelcome();
		// Registration completes on a background thread, so the looper is pumped with its clock
		// held until an id is stored.
		WatchHarness.pumpUntil(() -> SavePreference.GetGCM_RegistrationID(app).length() > 0);
		String id = pref.getString("gcm_notification", "");
		assertFalse(id.isEmpty());
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode,
				SavePreference.GetAppVersion(app));
		// the next start keeps the stored id (no new registration)
		pref.edit().putString("gcm_notification", "kept").commit();
		startWelcome();
		// There is no condition to wait for when checking that nothing happens, so a fixed 20
		// rounds of about 10 ms give a new registration time to appear.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("kept", SavePreference.GetGCM_RegistrationID(app));
	}

	@Test
	public void tourPagesThroughAndFinishes() {
		TourActivity t = Robolectric.buildActivity(TourActivity.class).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) t.findViewById(R.id.pager_tour);
		// The loop clicks pages minus one times; with 4 pages the pager moves to 1, 2 and 3, and
		// the fourth click finishes the tour.
		int pages = t.getResources().getStringArray(R.array.tour_pages).length;
		for (int i = 1; i < pages; i++) {
			t.findViewById(R.id.btn_tour_next).performClick();
			assertEquals(i, pager.getCurrentItem());
			assertFalse(t.isFinishing());
		}
		t.findViewById(R.id.btn_tour_next).performClick();
		assertTrue(t.isFinishing());
	}
}
