/*
 * Runs the app in demo mode and checks that each screen shows figures the test recomputes from the
 * seed rows returned by TestUi.seedRows. Each test resets statics before and after itself. It
 * enters demo mode through WelcomeActivity's demo button or through startDemo, moves between
 * screens by drawer rows and tab labels, and pumps the looper until the target view exists. A seed
 * row is an array of raw SQL values, so text columns keep their leading quote and every comparison
 * uses a quote-prefixed string. The session tests also follow the intents into
 * SessionDetailActivity and SetStrideLengthActivity.
 */
package com.caldavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.caldavan.data.Caldavan_data;
import com.caldavan.data.Sessions;
import com.caldavan.fragment.SessionDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Demo mode: the screens show the rows of assets/database/caldavan_demo.sql (expected values computed here). */
@RunWith(AppRunner.class)
public class DemoTest {
	@Before
	public void setUp() throws Exception {
		// Clears static state such as the account, the demo flag and Caldavan_data.KEY_DATE_NOW,
		// so one test's values never reach another.
		WatchHarness.resetStatics();
	}

	@After
	public void tearDown() throws Exception {
		WatchHarness.resetStatics();
	}

	private static NavigationActivity startDemo() {
		// The demo account must be set before the activity is built, so NavigationActivity starts
		// in demo mode.
		WLG_Account.getInstance(RuntimeEnvironment.getApplication()).setDemoAccount();
		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		TestUi.pump(() -> nav.findViewById(R.id.navigation_bar_menu) != null, 20000);
		return nav;
	}

	private static String hm(int min) {
		// For example, 470 minutes gives "7h 50m". Neither part is zero-padded.
		return min / 60 + "h " + min % 60 + "m";
	}

	@Test
	public void demoButtonOpensNavigationOnTheDemoDayWithLastNightsSleep() throws Exception {
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		TestUi.pump(() -> w.findViewById(R.id.go_to_demo).getVisibility() == View.VISIBLE, 20000);
		w.findViewById(R.id.go_to_demo).performClick();
		Intent started = shadowOf(w).getNextStartedActivity();
		assertEquals(NavigationActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(WLG_Account.getInstance(w).isDemoAccount());

		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class, started).setup().get();
		TestUi.pump(() -> nav.findViewById(R.id.main_sleep_duration) != null, 20000);
		// Entering demo mode sets the shared today key to the seed's demo day, and every later
		// expectation is measured from that day.
		assertEquals("2014-11-22", Caldavan_data.KEY_DATE_NOW);
		assertNotNull(nav.findViewById(R.id.row_menudemo_back));
		assertEquals("0 Step", TestUi.text(nav, R.id.main_acticity_step)); // the demo's today summary is empty
		// last night = sessions starting 2014-11-21 12:00 .. 2014-11-22 11:59
		int min = 0;
		// Column 1 is the start time and column 3 the minutes. Comparing against the hour-12
		// prefixes keeps starts from noon of the previous day up to 11:59 of the demo day. This
		// works because the timestamps are zero-padded and compare as plain strings.
		for (String[] r : TestUi.seedRows("sleep_session"))
			if (r[1].compareTo("'2014-11-21 12") >= 0 && r[1].compareTo("'2014-11-22 12") < 0)
				min += Integer.parseInt(r[3]);
		assertEquals(hm(min), TestUi.text(nav, R.id.main_sleep_duration));
	}

	@Test
	public void activityDayTabShowsTheSeedStepsOfFivePm() throws Exception {
		NavigationActivity nav = startDemo();
		TestUi.openFromDrawer(nav, R.id.row_menudemo_activity);
		// The tab labels are matched by their text, so the test waits for "DAY" before clicking
		// it.
		TestUi.pump(() -> TestUi.withText(nav.getWindow().getDecorView(), "DAY") != null, 20000);
		TestUi.click(nav, "DAY");
		TestUi.pump(() -> nav.findViewById(R.id.activity_day_step) != null, 20000);
		int steps = 0;
		// Column 8 is the timestamp and column 5 the steps. Only the 5 PM hour of the demo day
		// counts, matching the "5 PM, Today" title.
		for (String[] r : TestUi.seedRows("activity"))
			if (r[8].startsWith("'2014-11-22 17:"))
				steps += Integer.parseInt(r[5]);
		assertEquals("5 PM, Today", TestUi.text(nav, R.id.activity_day_title));
		assertEquals("" + steps, TestUi.text(nav, R.id.activity_day_step));
	}

	@Test
	public void heartMonthShowsTheSeedRestingAverageAndFitnessInfoOpens() throws Exception {
		NavigationActivity nav = startDemo();
		TestUi.openFromDrawer(nav, R.id.row_menudemo_heart);
		TestUi.pump(() -> nav.findViewById(R.id.heart_month_sentense) != null, 20000);
		TestUi.click(nav, "MONTH");
		// this month's days before the demo's today (today comes from the empty today summary)
		int sum = 0, n = 0;
		// Column 1 is averaged over this month's rows except the demo day. The integer division
		// truncates, as the screen does; for example, 1000 over 17 rows gives 58.
		for (String[] r : TestUi.seedRows("daily_summary"))
			if (r[18].startsWith("'2014-11-") && !r[18].startsWith("'2014-11-22")) {
				sum += Integer.parseInt(r[1]);
				n++;
			}
		assertEquals("\u201cYour average resting pulse is at " + sum / n + " BPM.\u201d",
				TestUi.text(nav, R.id.heart_month_sentense));

		TestUi.click(nav, "FITNESS");
		nav.findViewById(R.id.heart_fitness_age_btn_information).performClick();
		Intent info = shadowOf(nav).getNextStartedActivity();
		// The "info" extra chooses which text InfoCardioScoreActivity shows.
		assertEquals("fitness_age", info.getStringExtra("info"));
		InfoCardioScoreActivity page = Robolectric.buildActivity(InfoCardioScoreActivity.class, info).setup().get();
		assertEquals(page.getString(R.string.info_fitness_age), TestUi.text(page, R.id.info_detail));
	}

	@Test
	public void sleepNowShowsLastNightsSeedSessions() throws Exception {
		NavigationActivity nav = startDemo();
		TestUi.openFromDrawer(nav, R.id.row_menudemo_sleep);
		TestUi.pump(() -> nav.findViewById(R.id.sleep_now_duration) != null, 20000);
		TestUi.click(nav, "NOW");
		int min = 0, scored = 0;
		for (String[] r : TestUi.seedRows("sleep_session"))
			if (r[1].compareTo("'2014-11-21 12") >= 0 && r[1].compareTo("'2014-11-22 12") < 0) {
				min += Integer.parseInt(r[3]);
				// Quality adds columns 4 to 6 and scales the sum with integer division. For
				// example, 300 gives 30000 / 480 = 62, shown as "62%".
				scored += Integer.parseInt(r[4]) + Integer.parseInt(r[5]) + Integer.parseInt(r[6]);
			}
		assertEquals(hm(min), TestUi.text(nav, R.id.sleep_now_duration));
		assertEquals(scored * 100 / 480 + "%", TestUi.text(nav, R.id.sleep_now_quality));
		assertEquals("10:40pm", TestUi.text(nav, R.id.sleep_now_asleep));
		assertEquals("06:50am", TestUi.text(nav, R.id.sleep_now_wake_up));
	}

	private static ExpandableListView openSessions(NavigationActivity nav) {
		TestUi.openFromDrawer(nav, R.id.row_menudemo_session);
		// The list must exist and be visible, and then have laid-out children, before any row can
		// be looked up.
		TestUi.pump(() -> nav.findViewById(R.id.expandableListView_sessions) != null
				&& nav.findViewById(R.id.expandableListView_sessions).getVisibility() == View.VISIBLE, 20000);
		ExpandableListView lv = (ExpandableListView) nav.findViewById(R.id.expandableListView_sessions);
		TestUi.pump(() -> lv.getChildCount() > 0, 20000);
		return lv;
	}

	private static View row(ExpandableListView lv, String text) {
		View v = TestUi.withText(lv, text);
		// Climbs from the matched text view to the list's direct child, which is the row that
		// performItemClick and getPositionForView expect.
		while (v.getParent() != lv)
			v = (View) v.getParent();
		return v;
	}

	@Test
	public void sessionsListTheSeedWorkoutsByMonthAndOpenTheDetail() throws Exception {
		List<String[]> seed = TestUi.seedRows("workout");
		String[] nov16 = null;
		int nov = 0;
		for (String[] r : seed) {
			// Counts the workouts in the demo month; every other seed workout falls into the
			// earlier month's group.
			nov += r[1].startsWith("'2014-11") ? 1 : 0;
			if (r[1].startsWith("'2014-11-16"))
				nov16 = r;
		}
		NavigationActivity nav = startDemo();
		ExpandableListView lv = openSessions(nav);
		assertNotNull(TestUi.withText(lv, nov + " Sessions"));
		assertNotNull(TestUi.withText(lv, (seed.size() - nov) + " Session"));
		// the seed marks the 16 November workout as favourite
		assertEquals("1".equals(nov16[nov16.length - 1]), TestUi.withText(lv, "16 November, Sun*") != null);

		// The "*" suffix marks a favourite, and the seed's last column holds the flag the
		// assertion above compares.
		View r = row(lv, "16 November, Sun*");
		lv.performItemClick(r, lv.getPositionForView(r), 0);
		Intent detail = shadowOf(nav).getNextStartedActivity();
		assertEquals(SessionDetailActivity.class.getName(), detail.getComponent().getClassName());
		SessionDetailActivity d = Robolectric.buildActivity(SessionDetailActivity.class, detail).setup().get();
		// Column 3 is the duration in seconds, shown as hh:mm:ss. For example, 3725 gives
		// 01:02:05.
		int sec = Integer.parseInt(nov16[3]);
		assertEquals(nov16[8], TestUi.text(d, R.id.session_detail_steps));
		assertEquals(String.format("%02d:%02d:%02d", sec / 3600, sec % 3600 / 60, sec % 60),
				TestUi.text(d, R.id.session_detail_duration));
		assertEquals(View.GONE, d.findViewById(R.id.btn_set_stride).getVisibility()); // not in developer mode
	}

	@Test
	public void favouriteFromTheContextMenuAddsTheSessionToTheFavoriteTab() throws Exception {
		NavigationActivity nav = startDemo();
		ExpandableListView lv = openSessions(nav);
		// A long click opens the row's context menu as an AlertDialog whose list holds the
		// actions.
		row(lv, "20 November, Thu").performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = menu.getListView();
		assertEquals("Add to favourite", items.getAdapter().getItem(0).toString()); // demo: no Delete
		assertEquals(1, items.getAdapter().getCount());
		shadowOf(items).performItemClick(0);
		// The condition is true at once, so this only lets posted work run briefly before the tabs
		// are read.
		TestUi.pump(() -> true, 200);

		TestUi.click(nav, "Favorite");
		TestUi.pump(() -> true, 200);
		assertNotNull(TestUi.withText(lv, "20 November, Thu*"));
		assertNotNull(TestUi.withText(lv, "16 November, Sun*"));
		assertNotNull(TestUi.withText(lv, "2 Sessions"));
		// The Favorite tab lists only favourite workouts, so a row without the "*" must be absent.
		assertFalse(TestUi.withText(lv, "25 October, Sat") != null);
	}

	@Test
	public void strideLengthOpensOnlyInDeveloperModeForAtLeast100Steps() throws Exception {
		NavigationActivity nav = startDemo();
		ExpandableListView lv = openSessions(nav);
		View r = row(lv, "25 October, Sat");
		lv.performItemClick(r, lv.getPositionForView(r), 0);
		Intent detail = shadowOf(nav).getNextStartedActivity();
		// The Sessions object is kept so that its step count can be changed and re-sent below.
		Sessions s = (Sessions) detail.getSerializableExtra("session_select");

		// Developer mode must be on before the detail activity is built, because the stride
		// button's visibility is decided at setup.
		WLG_Account.getInstance(nav).setDeveloperMode(true);
		SessionDetailActivity d = Robolectric.buildActivity(SessionDetailActivity.class, detail).setup().get();
		View stride = d.findViewById(R.id.btn_set_stride);
		assertEquals(View.VISIBLE, stride.getVisibility());
		stride.performClick();
		Intent set = shadowOf(d).getNextStartedActivity();
		assertEquals(SetStrideLengthActivity.class.getName(), set.getComponent().getClassName());
		float seedDistance = 0;
		for (String[] w : TestUi.seedRows("workout"))
			if (w[1].startsWith("'2014-10-25"))
				seedDistance = Float.parseFloat(w[4]);
		assertEquals(seedDistance, set.getFloatExtra("current_dis", -1f), 1f); // DBAdapter reads whole metres
		assertEquals(0, set.getIntExtra("unit", -1)); // demo shows miles

		// 99 is just under the 100-step threshold in the test name. Putting the edited session
		// back and rebuilding the activity must hide the button even in developer mode.
		s.steps = 99;
		detail.putExtra("session_select", s);
		d = Robolectric.buildActivity(SessionDetailActivity.class, detail).setup().get();
		assertEquals(View.GONE, d.findViewById(R.id.btn_set_stride).getVisibility());
	}
}
