/*
 * Builds workout sessions and sleep sessions from a list of device activity records, taken in list
 * order. createSession walks the records once. It splits log-4 records into session groups at each
 * lap 0 or 12, and log-5 records into sleep groups opened by lap 0 and closed by lap 15,
 * optionally writing each record to a developer CSV log. It then passes the session groups to
 * LoopCreatorSession and the sleep groups to LoopCreatorSleeps, which compute durations, counts
 * and per-record strings, and returns both lists together in a ListSessionDataAll.
 */
package com.caldavan.data;

import android.content.Context;

import com.caldavan.bluetooth.data.WLG_Activity;
import com.caldavan.bluetooth.function.LogDebugToFile;
import com.caldavan.cache.SavePreference;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.Util;

import java.util.ArrayList;

// functions for create Session from ArrayList of WLG_Activity
public class SessionCreator {
	/**
	 * Stopwatch progress for a non-lap session; each state is named after the lap code that enters
	 * it (0 start, 13 pause, 14 resume, 15 stop), and Normal is the state before any start code.
	 */
	public enum SessionStopWatchState{
		Normal,StartStopwatch0,PauseStopwatch13,ResumeStopWatch14,StopStopWatch15;
	}
	
	
	/**
	 * pairId is passed to every Sessions and SleepSession built; isDeveloper only matters together
	 * with the stored developer raw-log setting. An empty list yields empty session and sleep
	 * lists, since nothing is ever grouped.
	 */
	public static ListSessionDataAll createSession(ArrayList<WLG_Activity> allActivity,long pairId,Context context,boolean isDeveloper){
		
		ArrayList<ArrayList<WLG_Activity>> groupActivityOfSession = new ArrayList<ArrayList<WLG_Activity>>();
		// Current session group; it starts empty, so log-4 records seen before any lap 0 or 12
		// still collect here and become a group of their own.
		ArrayList<WLG_Activity> listactivityInSession = new ArrayList<WLG_Activity>();
		
		ArrayList<ArrayList<WLG_Activity>> groupActivityOfSleep = new ArrayList<ArrayList<WLG_Activity>>();
		// Current sleep group; null means no sleep is open, so records other than lap 0 are
		// dropped until a new lap 0 arrives. It starts as an empty list, so sleep records before
		// the first lap 0 are still gathered.
		ArrayList<WLG_Activity> listactivityInSleep = new ArrayList<WLG_Activity>();
		
		LogDebugToFile debug_log_activity = null;
		boolean isLog = SavePreference.GetSETTING_DEVELOPER_LOG_RAW(context);
		if(isDeveloper && isLog){
			// Only created when both the caller flag and the stored setting are on; the header row
			// matches the five fields appended per record below.
			debug_log_activity = new LogDebugToFile(context.getExternalFilesDir(null)+"/Debug/", "debug_log_sleep"+ConvertDateTime.TimeStamp());
			debug_log_activity.appendLog("log,lap,created_at,pre_sleep,mode");
		}
		for(int i=0;i<allActivity.size();i++){
			
			switch (allActivity.get(i).log) {
			case 4:
				/** SESSION **/
				switch (allActivity.get(i).lap) {
				// Lap 0 (stopwatch) or lap 12 (lap mode) closes the current group, if non-empty,
				// and opens a new one holding this record.
				case 0:
				case 12:
					/** a new session starts (stopwatch or lap mode) **/
					if(listactivityInSession.size() > 0){
						groupActivityOfSession.add(listactivityInSession);
					}
					
					listactivityInSession = new ArrayList<WLG_Activity>();
					listactivityInSession.add(allActivity.get(i));
					break;
				default:
					listactivityInSession.add(allActivity.get(i));
					break;
				
				}
				break;
			case 5:
				/** SLEEP **/
				switch (allActivity.get(i).lap) {
				case 0:
					/** Start Sleep **/
					Util.DEBUG_LOG("0");
					// A new start replaces any unfinished sleep group, so its records are
					// discarded.
					listactivityInSleep = new ArrayList<WLG_Activity>();
					listactivityInSleep.add(allActivity.get(i));
					break;
				case 15:
					/** Finish Sleep **/
					if(listactivityInSleep != null){
						Util.DEBUG_LOG("15 FINISH");
						listactivityInSleep.add(allActivity.get(i));
						groupActivityOfSleep.add(listactivityInSleep);
						
						// Closing sets the group to null so later non-start sleep records are
						// ignored until another lap 0.
						listactivityInSleep = null;
					}
					break;
				default:
					Util.DEBUG_LOG("1 PENDING");
					if(listactivityInSleep != null){
						listactivityInSleep.add(allActivity.get(i));
					}
					break;
				}
				break;
			default:
				break;
			}
			//Finish loop
			if(i == allActivity.size()-1){
				/** process Session and Sleep in case that sleep is not finish log at last log of activity ***/
				if(allActivity.get(i).log == 5){
					/** process Session **/
					if(listactivityInSession.size() > 0){
						// The list ends on a sleep record, so the open session group and any
						// still-open sleep group are flushed so neither is lost.
						groupActivityOfSession.add(listactivityInSession);
					}
					/** process Sleep **/
						if(listactivityInSleep != null){
						Util.DEBUG_LOG("FINISH LAST");
						listactivityInSleep.add(allActivity.get(i));
						groupActivityOfSleep.add(listactivityInSleep);
						
						listactivityInSleep = null;
					}
				}else{
					/** process Session **/
					if(listactivityInSession.size() > 0){
						// Otherwise only the session group is flushed; a sleep group still open at
						// this point is left out of the result.
						groupActivityOfSession.add(listactivityInSession);
					}
				}	
			}
			/** DEBUG PRINT LOG **/
			if(debug_log_activity != null){
				debug_log_activity.appendLog(allActivity.get(i).log+","+
						allActivity.get(i).lap+","+allActivity.get(i).created_at+","+allActivity.get(i).pre_sleep_minute
						+","+allActivity.get(i).mode);
			}
		}
		ListSessionDataAll result = new ListSessionDataAll();
		result.listSessions = LoopCreatorSession(groupActivityOfSession, pairId);
		Util.DEBUG_LOG("ALL GROUP SLEEP "+groupActivityOfSleep.size());
		result.listSleeps = LoopCreatorSleeps(groupActivityOfSleep, pairId);
		return result;
	}
	/**
	 * Builds one Sessions per group and keeps only those whose computed duration is at least 15
	 * seconds.
	 */
	private static ArrayList<Sessions> LoopCreatorSession(ArrayList<ArrayList<WLG_Activity>> groupActivityOfSession,long pairId){
		ArrayList<Sessions> list_sessions = new ArrayList<Sessions>();
		/** LOOP SESSION **/
		for(ArrayList<WLG_Activity> listActSess:groupActivityOfSession){
			int size_log = listActSess.size();
			Sessions sessions = new Sessions(pairId);
			sessions.activity_count = size_log;
			sessions.start_datetime = listActSess.get(0).created_at;
			sessions.stop_datetime = listActSess.get(size_log - 1).created_at;
			// A group is in lap mode when its first record has lap 12; otherwise the lap codes
			// drive the stopwatch state machine below.
			sessions.isLap = (listActSess.get(0).lap == 12);
			int lap_count = 0;
			if(sessions.isLap){
				/** Count Lap **/
				if(size_log>=2)
					lap_count = listActSess.get(size_log-2).lap;
			}
			// lap_count is the lap number on the record before the last, giving one duration slot
			// per lap; with fewer than two records the array is empty.
			long[] durationLap = new long[lap_count];
			float sumCal = 0.0f;
			float top_speed = 0.0f;
			float timeLogSec = 0.0f;
			SessionStopWatchState stateSession = SessionStopWatchState.Normal;
			int duration_stopwatch = 0;
			int duration_cardio_sum = 0;
			String headdate = "",reardate = "";
			for(int index = 0;index<size_log;index++){
				/* STOP WATCH MODE: 0 start, 13 pause, 14 resume, 15 stop */
				if(!sessions.isLap){
					switch (listActSess.get(index).lap) {
					case 0:
						stateSession = SessionStopWatchState.StartStopwatch0;
						headdate = listActSess.get(index).created_at;
						break;
					case 13:
						// A pause only counts while running (after start or resume), so a repeated
						// pause adds nothing. Example: start 10:00:00, pause 10:00:30 adds 30,
						// resume 10:01:00, stop 10:01:20 adds 20, giving 50.
						switch (stateSession) {
						case StartStopwatch0:
							stateSession = SessionStopWatchState.PauseStopwatch13;
							reardate = listActSess.get(index).created_at;
							duration_stopwatch += ConvertDateTime.DiffSecTime(
									ConvertDateTime.ParseStringToDateFull(reardate), 
									ConvertDateTime.ParseStringToDateFull(headdate));
							break;
						case ResumeStopWatch14:
							stateSession = SessionStopWatchState.PauseStopwatch13;
							reardate = listActSess.get(index).created_at;
							duration_stopwatch += ConvertDateTime.DiffSecTime(
									ConvertDateTime.ParseStringToDateFull(reardate), 
									ConvertDateTime.ParseStringToDateFull(headdate));
							break;
						default:
							break;
						}
						break;
					case 14:
						stateSession = SessionStopWatchState.ResumeStopWatch14;
						headdate = listActSess.get(index).created_at;
						break;
					case 15:
						switch (stateSession) {
						case StartStopwatch0:
							stateSession = SessionStopWatchState.StopStopWatch15;
							reardate = listActSess.get(index).created_at;
							duration_stopwatch += ConvertDateTime.DiffSecTime(
									ConvertDateTime.ParseStringToDateFull(reardate), 
									ConvertDateTime.ParseStringToDateFull(headdate));
							break;
						case ResumeStopWatch14:
							stateSession = SessionStopWatchState.StopStopWatch15;
							reardate = listActSess.get(index).created_at;
							duration_stopwatch += ConvertDateTime.DiffSecTime(
									ConvertDateTime.ParseStringToDateFull(reardate), 
									ConvertDateTime.ParseStringToDateFull(headdate));
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
				}
				
				// The gap to the previous record; on index 0 timeLogSec keeps its 0 start value,
				// so the first record adds no counts, steps, distance or calories.
				if(index != 0){
					timeLogSec = ConvertDateTime.DiffSecTime(
							ConvertDateTime.ParseStringToDateFull(listActSess.get(index).created_at),
							ConvertDateTime.ParseStringToDateFull(listActSess.get(index-1).created_at));
				}
				// Records with no positive gap (same or earlier timestamp than the previous one)
				// are skipped entirely.
				if(timeLogSec>0){
					int mode = listActSess.get(index).mode;
					switch (mode) {
					case 1:
						sessions.activity_mode_light_count++;
						break;
					case 2:
						sessions.activity_mode_moderate_count++;
						break;
					case 3:
						sessions.activity_mode_vigorous_count++;
						break;
					default:
						break;
					}
					// Modes 2 and 3 add their gap to the cardio time.
					if(mode>1)
						duration_cardio_sum+=timeLogSec;
					sessions.activity_mode_str +=mode+(index==listActSess.size()-1?"":",");
					// Speed is this record's distance per second of gap, e.g. 12 units over a 4
					// second gap gives 3.0; the fastest one becomes top_speed.
					float speed = listActSess.get(index).distance / timeLogSec;
					sessions.speed_list_str += String.format(java.util.Locale.US, "%.4f", speed)+(index==size_log-1?"":",");
					if(speed > top_speed)
						top_speed = speed;
					sessions.steps+= listActSess.get(index).step;
					sessions.sum_distance += listActSess.get(index).distance;
					sumCal += listActSess.get(index).calorie;
					if(sessions.isLap){
						int lapNum = listActSess.get(index).lap;
						// Lap n adds its gap to slot n-1, only when n does not exceed lap_count.
						if(lapNum-1 <= durationLap.length-1)
							durationLap[lapNum-1] += timeLogSec;
					}
						
				}
			}
			// One second is taken off the cardio sum, as it is off each duration below.
			sessions.duration_cardio = (duration_cardio_sum>0)?(duration_cardio_sum-1):0;
			
			// Pace is seconds per distance unit, the inverse of top speed.
			sessions.top_pace_value = (top_speed > 0)?(1/top_speed):0;
			if(sessions.isLap){
				// Lap sessions take the span from first to last record, while stopwatch sessions
				// use only running intervals; e.g. the 50 seconds above becomes 49.
				sessions.duration = (int) ConvertDateTime.DiffSecTime(
						ConvertDateTime.ParseStringToDateFull(sessions.stop_datetime),
						ConvertDateTime.ParseStringToDateFull(sessions.start_datetime));
				sessions.duration--;
				for(int j=0;j<durationLap.length;j++)
				sessions.lap_duration_str +=durationLap[j]+(j == durationLap.length-1?"":",");
			}else{
				sessions.duration = duration_stopwatch;
				sessions.duration = (sessions.duration>0)?(sessions.duration-1):0;
			}
			// Average pace is duration over total distance, e.g. 49 seconds over 10 units gives
			// 4.9.
			sessions.avg_pace_value = sessions.sum_distance >0?((float)sessions.duration / sessions.sum_distance):0;
			// Cardio time can never exceed the session duration.
			if(sessions.duration_cardio > sessions.duration)
				sessions.duration_cardio = sessions.duration;
			sessions.sum_calories = sumCal;
			
			// Sessions shorter than 15 seconds are dropped.
			if(sessions.duration >= 15)
				list_sessions.add(sessions);
		}
		/** END LOOP SESSION **/
		
		return list_sessions;
	}
	/**
	 * Builds one SleepSession per non-empty group, and adds short gaps between consecutive groups
	 * to the earlier session.
	 */
	private static ArrayList<SleepSession> LoopCreatorSleeps(ArrayList<ArrayList<WLG_Activity>> groupActivityOfSleep,long pairId){
		ArrayList<SleepSession> result = new ArrayList<SleepSession>();
		String endTimeLastSleepSess = "";
		/** LOOP SLEEP **/
		for(int index_sleep = 0;index_sleep<groupActivityOfSleep.size();index_sleep++){
			ArrayList<WLG_Activity> listActSleep = groupActivityOfSleep.get(index_sleep);
			if(listActSleep.size() > 0){
				SleepSession sleep = new SleepSession(pairId);
				WLG_Activity activity_first_log_sleep = listActSleep.get(0);
				// Sleep start is moved back from the first record by its pre_sleep_minute using
				// BackWardTime.
				sleep.start_time = ConvertDateTime.BackWardTime(activity_first_log_sleep.created_at, activity_first_log_sleep.pre_sleep_minute);
				/** GET GAB DURATION BETWEEN SESSION **/
				if(index_sleep != 0){
					// Gap in seconds from the previous group's end to this start;
					// endTimeLastSleepSess is set after each group is processed.
					int gabDuration = ConvertDateTime.DiffSecTime(ConvertDateTime.ParseStringToDateFull(sleep.start_time), ConvertDateTime.ParseStringToDateFull(endTimeLastSleepSess));
					int minGAB = (int) Math.floor((float)gabDuration / (float)60);
					Util.DEBUG_LOG("Gab "+minGAB);
					/** FILLED UP GAP OF SESSION ***/
					if(minGAB <= 30 && (index_sleep-1) < result.size()){
						result.get(index_sleep-1).duration_min+= minGAB;
						result.get(index_sleep-1).woke_duration_min+= minGAB;
					}
				}
				sleep.end_time = listActSleep.get(listActSleep.size()-1).created_at;
				endTimeLastSleepSess = sleep.end_time;
				
				int duration_sec = ConvertDateTime.DiffSecTime(ConvertDateTime.ParseStringToDateFull(sleep.end_time), ConvertDateTime.ParseStringToDateFull(sleep.start_time));
				// Duration in minutes, rounded, plus one; e.g. 22:50 to 06:30 is 27600 s, 460 min,
				// stored as 461.
				sleep.duration_min = Math.round((float)duration_sec / 60f);
				sleep.duration_min ++;
				// Each record counts as one minute of its mode (0 woke, also counted as a wake-up;
				// 1 light; 2 deep; 3 rem) and adds its digit to sleep_str; other modes add only
				// the comma.
				for(int index = 0;index<listActSleep.size();index++){
						switch (listActSleep.get(index).mode) {
						case 0:
							sleep.woke_count ++;
							sleep.sleep_str+="0";
							sleep.woke_duration_min++;
							break;
						case 1:
							sleep.sleep_str+="1";
							sleep.light_duration_min++;
							break;
						case 2:
							sleep.sleep_str+="2";
							sleep.deep_duration_min++;
							break;
						case 3:
							sleep.sleep_str+="3";
							sleep.rem_duration_min++;
							break;
						default:
							break;
						}
						if(index != listActSleep.size()-1)
							sleep.sleep_str+=",";
				}
				// Quality is the non-woke share of duration, floored and capped at 100; e.g. 400
				// of 461 minutes gives 86.
				sleep.quality = (int) Math.floor(100.0f * ((float)(sleep.light_duration_min + sleep.deep_duration_min + sleep.rem_duration_min) / sleep.duration_min));
				
				if(sleep.quality > 100)
					sleep.quality = 100;
				
				result.add(sleep);
			}
			// Logs every session built so far, once per group processed.
			for(SleepSession s:result)
			Util.DEBUG_LOG("sleep s "+s.duration_min);
		}
		return result;
	}
}
