/*
 * Static conversions between metric and US/UK units for distance, weight, height, pace and speed,
 * returning numbers or display strings. Distances arrive in metres, and paces arrive as seconds
 * per metre or minutes per kilometre. The methods are independent of each other, and the two
 * shared DecimalFormat fields are used only by the min:sec pace formatter.
 */
package com.caldavan.util;

import java.text.DecimalFormat;

public class ConvertUnit {
	private final static float factor_weight_metric_to_usuk = 2.2046225f;

	private static final float factor_height_metre_to_inches = 39.3701f;
	private static final int factor_height_ft_inch = 12;

	private static final float factor_distance_metric_to_usuk = 0.621371f;

	/**
	 * 1000/60, so seconds per metre times this is minutes per kilometre; for example 0.3 gives
	 * 5.0.
	 */
	private static final float factor_secperm_to_minkm = 16.666666f;

	/**
	 * 1609.344/60, the per-mile counterpart.
	 */
	private static final float factor_secperm_to_minmile = 26.8224f;

	private static final float factor_pace_metric_to_usuk = 1.609344f;

	private static DecimalFormat formatter = new DecimalFormat("00");
	private static DecimalFormat formatter1 = new DecimalFormat("0");

	public static String ConvertDistance (float distance, int mode, boolean isFloor)
	{
		float distance_result;
		String s = "";

		// A non-positive distance yields "0", and a positive distance with a mode other than 0 or
		// 1 yields an empty string.
		if (distance > 0)
		{

			switch (mode)
			{
				case 1: // metric
					// Subtracting 0.00499 makes the %.2f rounding close to truncation: 1239 m
					// gives 1.23401, printed as 1.23. Math.abs stops tiny distances from printing
					// a minus sign.
					s = isFloor ? ((int)Math.floor((distance/1000))) + "" : String.format("%.2f", Math.abs((distance/1000-0.00499f)));
					break;
				case 0: // US/UK
					distance_result = (distance * factor_distance_metric_to_usuk);
					s = isFloor ? ((int)Math.floor((distance_result/1000))) + "" : String.format("%.2f", Math.abs(((distance_result/1000)-0.00499f)));
					break;
			}
		}
		else
		{
			s = "0";
		}

		return s;
	}
	/**
	 * Uses the same scaling and 0.00499 offset as ConvertDistance, and returns 0 for a
	 * non-positive distance or an unknown mode.
	 */
	public static float ConvertDistanceValue (float distance, int mode)
	{
		float distance_result = 0.0f;

		if (distance > 0)
		{

			switch (mode)
			{
				case 1: // metric
					distance_result = Math.abs(distance/1000-0.00499f);
					break;
				case 0: // US/UK
					distance_result = (distance * factor_distance_metric_to_usuk);
					distance_result = Math.abs((distance_result/1000)-0.00499f);
					break;
			}
		}

		return distance_result;
	}
	public static float ConvertWeightToMetric (float weight_us)
	{
		return weight_us / factor_weight_metric_to_usuk;
	}
	public static int ConvertWeightToUS (float weight_metric)
	{
		// Floors rather than rounds: 70 kg is 154.32 lb, returned as 154.
		return (int)Math.floor(weight_metric * factor_weight_metric_to_usuk);
	}
	public static String[] ConvertHeightToUS (float height_metre)
	{
		// 1.80 m gives 70.87, rounded to 71 inches, then 5 feet 11 inches by integer division and
		// remainder by 12.
		int h = Math.round(height_metre * factor_height_metre_to_inches); // in inches

		String feet = "" + (h/factor_height_ft_inch);
		String inches = "" + (h%factor_height_ft_inch);
		String[] result = {feet,inches, feet + " feet, " + inches + " inches"};
		
		return result;
	}
	public static float ConvertHeightToMetric(int feet, int inches)
	{
		int sum_inche = feet * factor_height_ft_inch + inches;
		return sum_inche / factor_height_metre_to_inches;
	}
	public static String ConvertPaceShort(float pace, int mode)
	{
		String s = "";

		// Mode 0 keeps the pace as it is, and mode 1 scales per km to per mile, so 5.5 becomes
		// 8.85 and prints as 8. Any other mode gives an empty string.
		switch (mode)
		{
			case 0:
				s =  (int)Math.floor(pace) + "";
				break;
			case 1:

				pace *= factor_pace_metric_to_usuk;
				s = (int)Math.floor(pace) + "";

				break;
		}

		return s;
	}
	// converts a pace in sec/m to min/km
	public static float ConvertSec_Meter_to_Min_Km_Pace (float s_m)
	{
		return s_m * factor_secperm_to_minkm;
	}
	public static int ConvertPaceMetricToUs (float paceMin_Km)
	{
		float value = paceMin_Km * factor_pace_metric_to_usuk;

		return (int)value;
	}

	public static String ConvertByPassSecM_to_MinMi_PaceWithFormat (float s_m, boolean isTop)
	{
		String s = "-";

		if (s_m > 0)
		{
			// Multiplying by 1000 gives s/km, then by 1.609344 gives s/mile: 0.3 s/m gives 482.8,
			// floored to 482 and printed as 8:02. The caps are 1320 s for top pace and 9600 s
			// otherwise, and non-positive input gives "-".
			s_m *= 1000;
			s_m *= factor_pace_metric_to_usuk;
			int value = (int)Math.floor(s_m);

			// convert to min:sec per mile from top speed or min speed
			// a top pace slower than 22 min/mile is not valid
			// a min pace slower than 160 min/mile is not valid

			if (isTop)
			{
				s = value > 0 ? (value > 22*60 ? "-" : formatter1.format(value/60) + ":" + formatter.format(value%60)): "-";
			}
			else
			{
				s = value > 0 ? (value > 160*60 ? "-" : formatter1.format(value/60) + ":" + formatter.format(value%60)): "-";
			}
		}

		return s;
	}

	/**
	 * Units 0 and 1 give minutes per mile and unit 2 gives minutes per km, so 3 m/s gives 9 and 6.
	 * A non-positive speed returns 56 for units 0 and 1 and 35 for unit 2, and any other unit
	 * always returns 35.
	 */
	public static int paceFromSpeedM_S (float speed, int unit)
	{
		int result = 35;

		switch (unit)
		{

			case 0:
			case 1:
				if (speed > 0f)	result = Math.round(1/speed * factor_secperm_to_minmile);
				else 			result = 56;
				break;

			case 2:
				if (speed > 0f)	result = Math.round(1/speed * factor_secperm_to_minkm);
				break;
		}

		return result;
	}
}
