package com.caldavan.bluetooth.data;

import com.caldavan.util.ConvertDateTime;

/**
 * Daily summary of the watch (72-byte record), also saved with Gson as
 * today's summary. The fields after readiness_percent are derived by
 * CalPost() (and by the caller for the *_togoal ones).
 */
public class WLG_Daily_summary {
	public long pair_id;
	// GMT yyyy-MM-dd HH:mm:ss
	public String created_at = ConvertDateTime.TimeStampGMT();
	public int heartrate_resting, heartrate_min, heartrate_avg, heartrate_max;
	public float active_time, idle_time;
	public float daily_calories;
	public float daily_distance; // metres
	public int daily_step;
	public int percentile; // key fitness_percentile
	public int fitness_age;
	public float exercise_score;
	// seconds in the heart-rate zones (keys light/moderate/vigorous_time_sec)
	public int duration_light_hr, duration_moderate_hr, duration_vigorous_hr;
	public int cardio_step;
	public int readiness_percent;

	/* ***** derived ***** */
	// minutes of moderate + vigorous heart rate, and as text ("1h 5m", "30m")
	public int cardio_time_MIN;
	public String cardio_time = "0m";
	// percent of active / idle time
	public int active_time_ratio, idle_time_ratio;
	// percent of time in each heart-rate zone
	public float type_activity_light_ratio, type_activity_moderate_ratio, type_activity_vigorous_ratio;
	// goal minus today's value
	public int step_togoal;
	public float distance_togoal;
	public int calories_togoal;

	/**
	 * Compute the derived display fields from the raw ones.
	 */
	public void CalPost() {
		cardio_time_MIN = (duration_moderate_hr + duration_vigorous_hr) / 60;
		cardio_time = ConvertDateTime.ConvertTimeFromMinStr(cardio_time_MIN);

		float all_time = active_time + idle_time;
		if (all_time > 0) {
			active_time_ratio = Math.round(active_time * 100f / all_time);
			idle_time_ratio = 100 - active_time_ratio;
		} else {
			active_time_ratio = 0;
			idle_time_ratio = 0;
		}

		float all_zone = duration_light_hr + duration_moderate_hr + duration_vigorous_hr;
		if (all_zone > 0) {
			type_activity_light_ratio = duration_light_hr * 100f / all_zone;
			type_activity_moderate_ratio = duration_moderate_hr * 100f / all_zone;
			type_activity_vigorous_ratio = duration_vigorous_hr * 100f / all_zone;
		} else {
			type_activity_light_ratio = 0f;
			type_activity_moderate_ratio = 0f;
			type_activity_vigorous_ratio = 0f;
		}
	}

	/**
	 * Reset to an empty day stamped now.
	 */
	public void ClearValue() {
		created_at = ConvertDateTime.TimeStampGMT();
		heartrate_resting = 0;
		heartrate_min = 0;
		heartrate_avg = 0;
		heartrate_max = 0;
		active_time = 0f;
		idle_time = 0f;
		daily_calories = 0f;
		daily_distance = 0f;
		daily_step = 0;
		percentile = 0;
		fitness_age = 0;
		exercise_score = 0f;
		duration_light_hr = 0;
		duration_moderate_hr = 0;
		duration_vigorous_hr = 0;
		cardio_step = 0;
		readiness_percent = 0;
		CalPost();
		step_togoal = 0;
		distance_togoal = 0f;
		calories_togoal = 0;
	}
}
