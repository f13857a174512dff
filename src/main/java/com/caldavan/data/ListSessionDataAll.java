/*
 * Holds lists of activity and sleep sessions together.
 */
package com.caldavan.data;

import java.util.ArrayList;

public class ListSessionDataAll {
/**
 * Both lists start empty rather than null, so callers can add to them right away.
 */
public ArrayList<Sessions> listSessions = new ArrayList<Sessions>();
public ArrayList<SleepSession> listSleeps = new ArrayList<SleepSession>();
}
