package com.caldavan.data;

import java.util.ArrayList;

public class SleepLastNight {
	public ArrayList<SleepSession> listSleepSessions = new ArrayList<SleepSession>();
	// one sleep state (0 woke, 1 light, 2 deep, 3 REM) per 15 samples
	public int[] array_plot_sleep_lastnight = new int[0];
	// last plot index of each session
	public int[] array_index_count_session = new int[0];
}
