package com.caldavan.fitness;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Fitness age for scores off the table's fair-to-good ranges. */
public class VO2MAX_calTest {

	@Test
	public void scoresOffTheTableTakeTheYoungestOrOldestAge() {
		assertEquals(13, VO2MAX_cal.VO2MaxGetFitnessAgeWithAge(25, 50, false)); // above the 13-19 group's range
		assertEquals(13, VO2MAX_cal.VO2MaxGetFitnessAgeWithAge(35, 40, true));
		assertEquals(120, VO2MAX_cal.VO2MaxGetFitnessAgeWithAge(65, 20, false)); // below the 60+ group's range
		assertEquals(120, VO2MAX_cal.VO2MaxGetFitnessAgeWithAge(65, 15, true));
		assertEquals(13, VO2MAX_cal.VO2MaxGetFitnessAgeWithAge(10, 50, false)); // a child above every group
	}
}
