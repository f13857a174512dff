package com.caldavan.data;

import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.ConvertUnit;
import com.caldavan.util.Util;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One workout (stopwatch or lap session) of the watch.
 * Stored fields are saved in the session JSON files, the server and the demo
 * table "workout"; the other fields are derived by PostProcess(),
 * CastToLocalTimeZone() and CalRatioHr_Zone() for display.
 */
public class Sessions implements Serializable {
	private static final long serialVersionUID = -2486342785226913020L;

	/* ***** stored ***** */
	public long id;
	public long pair_id;
	public String server_created_at;
	// GMT yyyy-MM-dd HH:mm:ss (keys start_time / end_time)
	public String start_datetime, stop_datetime;
	public int duration; // seconds
	public float sum_distance; // metres
	public float sum_calories;
	public float avg_pace_value, top_pace_value; // seconds per metre
	public int steps;
	public int duration_cardio; // seconds
	public int activity_count; // number of logs
	// speed (m/s) of each log "%.4f,..." (key speed_str)
	public String speed_list_str = "";
	public int activity_mode_light_count, activity_mode_moderate_count, activity_mode_vigorous_count;
	// activity mode of each log "1,2,3,..." (1 light, 2 moderate, 3 vigorous)
	public String activity_mode_str = "";
	public String sub_activity_mode_str = "";
	public boolean isLap;
	// seconds of each lap "a,b,c"
	public String lap_duration_str = "";
	public boolean isFavourite;

	/* ***** derived ***** */
	public int[] activity_mode_array = new int[0];
	public float[] speed_array = new float[0];
	// local time "h:mm a" (e.g. "5:05 PM") and "EEEE, d MMM"
	public String start_time = "", stop_time = "";
	public String start_date_title = "";
	public String duration_hhmmss = "00:00:00";
	public String duration_cardio_time = "00:00:00";
	// km
	public String sum_distance_str = "0";
	// min:sec per km, "-" when not valid
	public String top_pace = "-", avg_pace = "-";
	// percent of the logs in each heart-rate zone
	public int activity_mode_light_ratio, activity_mode_moderate_ratio, activity_mode_vigorous_ratio;

	private static final DecimalFormat formatter = new DecimalFormat("00");
	private static final DecimalFormat formatter1 = new DecimalFormat("0");

	public Sessions(long pair_id) {
		this.pair_id = pair_id;
	}

	/**
	 * Fill the display fields (arrays for the graph, texts, ratios) from the
	 * stored ones.
	 */
	public void PostProcess() {
		activity_mode_array = Util.getArrayFromStringComma(activity_mode_str);
		speed_array = ParseFloatComma(speed_list_str);

		duration_hhmmss = ConvertSecToHHMMSS(duration);
		duration_cardio_time = ConvertSecToHHMMSS(duration_cardio);

		sum_distance_str = ConvertUnit.ConvertDistance(sum_distance, 1, false);
		top_pace = ConvertSecM_to_MinKm_PaceWithFormat(top_pace_value, true);
		avg_pace = ConvertSecM_to_MinKm_PaceWithFormat(avg_pace_value, false);

		CalRatioHr_Zone();
	}

	/**
	 * Local-time texts of the start and stop. start_datetime and stop_datetime
	 * stay in GMT (file names and month keys use them).
	 */
	public void CastToLocalTimeZone() {
		SimpleDateFormat format_time = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
		if (start_datetime != null) {
			Calendar start_local = ConvertDateTime.getTimeZoneLocaleFromString(start_datetime);
			if (start_local != null) {
				start_time = format_time.format(start_local.getTime());
				start_date_title = ConvertDateTime.getDateFormatSessionTitle(start_local.getTime());
			}
		}
		if (stop_datetime != null) {
			Calendar stop_local = ConvertDateTime.getTimeZoneLocaleFromString(stop_datetime);
			if (stop_local != null) {
				stop_time = format_time.format(stop_local.getTime());
			}
		}
	}

	/**
	 * Share (percent, summing to 100) of the light / moderate / vigorous logs.
	 */
	public void CalRatioHr_Zone() {
		int[] count = { activity_mode_light_count, activity_mode_moderate_count, activity_mode_vigorous_count };
		int all = count[0] + count[1] + count[2];
		int[] ratio = new int[3];
		if (all > 0) {
			// largest remainder, so that the three add up to 100
			float[] rest = new float[3];
			int sum = 0;
			for (int i = 0; i < 3; i++) {
				float exact = count[i] * 100f / all;
				ratio[i] = (int) Math.floor(exact);
				rest[i] = exact - ratio[i];
				sum += ratio[i];
			}
			while (sum < 100) {
				int max = 0;
				for (int i = 1; i < 3; i++) {
					if (rest[i] > rest[max])
						max = i;
				}
				ratio[max]++;
				rest[max] = -1f;
				sum++;
			}
		}
		activity_mode_light_ratio = ratio[0];
		activity_mode_moderate_ratio = ratio[1];
		activity_mode_vigorous_ratio = ratio[2];
	}

	/*
	 * Metric twin of ConvertUnit.ConvertByPassSecM_to_MinMi_PaceWithFormat: a
	 * top pace slower than 22 min/km and an average pace slower than 160 min/km
	 * are not valid.
	 */
	private static String ConvertSecM_to_MinKm_PaceWithFormat(float s_m, boolean isTop) {
		String s = "-";
		if (s_m > 0) {
			int value = (int) Math.floor(s_m * 1000);
			int limit = (isTop ? 22 : 160) * 60;
			if (value > 0 && value <= limit) {
				s = formatter1.format(value / 60) + ":" + formatter.format(value % 60);
			}
		}
		return s;
	}

	private static String ConvertSecToHHMMSS(int sec) {
		if (sec < 0)
			sec = 0;
		return formatter.format(sec / 3600) + ":" + formatter.format((sec % 3600) / 60) + ":"
				+ formatter.format(sec % 60);
	}

	private static float[] ParseFloatComma(String str) {
		double[] numbers = Util.getNumbersFromStringComma(str);
		float[] result = new float[numbers.length];
		for (int i = 0; i < result.length; i++)
			result[i] = (float) numbers[i];
		return result;
	}
}
