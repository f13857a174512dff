/*
 * Builds sessions from made-up WLG_Activity logs through SessionCreator.createSession and checks
 * what Sessions.PostProcess derives: per-log mode and speed arrays, duration text, pace strings
 * and zone ratios. It also checks that SessionDetailActivity opens on a session and shows its
 * steps. stopwatchSession is public and static so FileDataManagerTest can reuse the same session.
 * One test switches the default Locale, and tearDown restores it.
 */
package com.caldavan.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.caldavan.AppRunner;
import com.caldavan.R;
import com.caldavan.bluetooth.data.WLG_Activity;
import com.caldavan.fragment.SessionDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Locale;

/** A watch session as SessionCreator builds it and SessionDetailActivity shows it. */
@RunWith(AppRunner.class)
public class SessionsTest {

	private final Locale locale = Locale.getDefault();

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	/**
	 * Every record is log type 4, and steps are metres × 1.3f truncated to int. For example, 60 m
	 * gives (int) 78.0 = 78 steps, the figure the detail screen test expects.
	 */
	private static WLG_Activity log(String at, int lap, int mode, float metres) {
		WLG_Activity a = new WLG_Activity();
		a.created_at = at;
		a.log = 4;
		a.lap = lap;
		a.mode = mode;
		a.step = (int) (metres * 1.3f);
		a.distance = metres;
		return a;
	}

	/** A 4-minute stopwatch session: start, three logs, stop; modes 1,2,3,2 and speeds 1, 1.5, 2.5, 2 m/s. */
	public static Sessions stopwatchSession(String day) {
		ArrayList<WLG_Activity> logs = new ArrayList<WLG_Activity>();
		// Distances are per minute, not running totals: 60, 90, 150 and 120 m over 60 s give
		// speeds of 1, 1.5, 2.5 and 2 m/s. The first record (lap 0) opens the session and the last
		// (lap 15) closes it.
		logs.add(log(day + ":00:00", 0, 1, 0));
		logs.add(log(day + ":01:00", 1, 1, 60));
		logs.add(log(day + ":02:00", 1, 2, 90));
		logs.add(log(day + ":03:00", 1, 3, 150));
		logs.add(log(day + ":04:00", 15, 2, 120));
		// The assert makes sure the five records form exactly one session before it is returned.
		ArrayList<Sessions> list = SessionCreator.createSession(logs, 7, RuntimeEnvironment.getApplication(), false).listSessions;
		assertEquals(1, list.size());
		return list.get(0);
	}

	@Test
	public void postProcessLinesUpModesAndSpeedsAndZoneRatiosSumTo100() {
		Sessions s = stopwatchSession("2015-03-10 07");
		s.PostProcess();
		assertArrayEquals(new int[] { 1, 2, 3, 2 }, s.activity_mode_array);
		assertArrayEquals(new float[] { 1f, 1.5f, 2.5f, 2f }, s.speed_array, 1e-4f);
		assertEquals("00:03:59", s.duration_hhmmss);
		// Modes 1, 2, 3, 2 give 1 light, 2 moderate and 1 vigorous out of 4, so 25, 50 and 25
		// percent.
		assertEquals(25, s.activity_mode_light_ratio);
		assertEquals(50, s.activity_mode_moderate_ratio);
		assertEquals(25, s.activity_mode_vigorous_ratio);
	}

	@Test
	public void aOneMinuteSessionBeforeTheNightsSleepIsKeptAndItsDetailOpens() {
		ArrayList<WLG_Activity> logs = new ArrayList<WLG_Activity>();
		logs.add(log("2015-03-10 21:00:00", 0, 2, 0));
		logs.add(log("2015-03-10 21:01:00", 15, 2, 60));
		// A log-type-5 record two hours after the stop must not merge into the session or make a
		// second one.
		WLG_Activity sleep = log("2015-03-10 23:00:00", 0, 0, 0);
		sleep.log = 5;
		logs.add(sleep);
		ArrayList<Sessions> list = SessionCreator.createSession(logs, 7, RuntimeEnvironment.getApplication(), false).listSessions;
		assertEquals(1, list.size());
		Sessions s = list.get(0);
		s.PostProcess();
		// The session travels as an Intent extra, so Sessions has to be Parcelable or Serializable
		// for this putExtra overload to compile.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SessionDetailActivity.class)
				.putExtra(SessionDetailActivity.KEY_SESSION_SELECT, s);
		SessionDetailActivity d = Robolectric.buildActivity(SessionDetailActivity.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle(); // lays out the graph of its one speed
		// 78 comes from the stop record's 60 m; the start record carries 0 steps.
		assertEquals("78", ((TextView) d.findViewById(R.id.session_detail_steps)).getText().toString());
	}

	@Test
	public void speedsStayOnePerLogInACommaDecimalLocale() {
		// German formatting uses a decimal comma, while speeds are joined by commas. A comma
		// inside 2.5 would split one speed into two and make the arrays differ in length.
		Locale.setDefault(Locale.GERMANY);
		Sessions s = stopwatchSession("2015-03-10 07");
		s.PostProcess();
		assertEquals(s.activity_mode_array.length, s.speed_array.length);
		assertEquals(2.5f, s.speed_array[2], 1e-4f);
	}

	@Test
	public void pacesHaveLimitsAndABadSpeedCountsAsZero() {
		// Fields are set directly, without SessionCreator, so PostProcess works from these strings
		// and pace values alone.
		Sessions s = new Sessions(0);
		s.activity_mode_str = "1,2,3";
		// "x" is not a number. It becomes 0 instead of being dropped, which keeps three speeds for
		// three modes.
		s.speed_list_str = "2.5,1.0,x";
		// 0.353023 s/m × 1000 = 353 s per km, which is 5 min 53 s, so "5:53".
		s.avg_pace_value = 0.353023f; // s per metre
		// 1.5 s/m is 1500 s per km, and PostProcess shows "-" for it.
		s.top_pace_value = 1.5f; // 25 min/km: slower than a top pace can be
		s.PostProcess();
		assertEquals("5:53", s.avg_pace);
		assertEquals("-", s.top_pace);
		assertEquals(3, s.speed_array.length); // so the graph keeps its length
	}

	@Test
	public void zoneRatiosOfUnevenAndEmptyCounts() {
		// One each gives 33.33 % per zone, which rounds to 33 + 33 + 33 = 99. One ratio must be
		// raised so the sum is 100.
		Sessions s = new Sessions(7);
		s.activity_mode_light_count = 1;
		s.activity_mode_moderate_count = 1;
		s.activity_mode_vigorous_count = 1;
		s.CalRatioHr_Zone();
		assertEquals(100, s.activity_mode_light_ratio + s.activity_mode_moderate_ratio + s.activity_mode_vigorous_ratio);
		assertTrue(s.activity_mode_light_ratio >= 33 && s.activity_mode_vigorous_ratio >= 33);
		s.activity_mode_light_count = 2;
		s.activity_mode_vigorous_count = 4;
		// 2, 1 and 4 of 7 round to 29, 14 and 57, which already sum to 100, so no ratio is
		// adjusted.
		s.CalRatioHr_Zone(); // 28.57 / 14.29 / 57.14
		assertArrayEquals(new int[] { 29, 14, 57 }, new int[] { s.activity_mode_light_ratio,
				s.activity_mode_moderate_ratio, s.activity_mode_vigorous_ratio });
		s.activity_mode_light_count = s.activity_mode_moderate_count = s.activity_mode_vigorous_count = 0;
		// A zero total must not fail on division and must leave the ratios summing to 0.
		s.CalRatioHr_Zone();
		assertEquals(0, s.activity_mode_light_ratio + s.activity_mode_moderate_ratio + s.activity_mode_vigorous_ratio);
	}
}
