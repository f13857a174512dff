/*
 * Checks the ratios and cardio minutes CalPost derives from the zone and activity times, including
 * a summary with all of them at zero.
 */
package com.caldavan.bluetooth.data;

import static org.junit.Assert.*;

import com.caldavan.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** CalPost: the derived fields Home, Activity-now and Heart-now show. */
@RunWith(AppRunner.class)
public class WLG_Daily_summaryTest {

	@Test
	public void calPostGivesCardioMinutesAndRatios() {
		WLG_Daily_summary d = new WLG_Daily_summary();
		d.duration_light_hr = 1800;
		d.duration_moderate_hr = 2400;
		d.duration_vigorous_hr = 1530; // 3930 s of cardio = 65.5 min
		d.active_time = 30;
		d.idle_time = 90;
		d.CalPost();
		// 65.5 minutes is truncated to 65, shown as 1h 5m.
		assertEquals(65, d.cardio_time_MIN);
		assertEquals("1h 5m", d.cardio_time);
		// 30 of 30 + 90 active seconds is 25 percent; the remaining 75 is idle.
		assertEquals(25, d.active_time_ratio);
		assertEquals(75, d.idle_time_ratio);
		assertEquals(100f, d.type_activity_light_ratio + d.type_activity_moderate_ratio + d.type_activity_vigorous_ratio, 0.01f);
		// Each zone's share is taken of all three zones: 1800 of 5730 is about 31.41 percent.
		assertEquals(1800 * 100f / 5730, d.type_activity_light_ratio, 0.01f);
		WLG_Daily_summary empty = new WLG_Daily_summary();
		empty.CalPost();
		assertEquals(0f, empty.type_activity_moderate_ratio, 0f); // no zone time: no NaN
	}
}
