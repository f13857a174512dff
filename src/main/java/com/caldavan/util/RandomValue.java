/*
 * Supplies sample health data for charts: steps, cardio, readiness, sleep, heart rate and speed.
 * Some methods draw from a new java.util.Random on each call, so their results differ every time,
 * while others return fixed tables whatever the arguments. The three Trend7 maps key seven fixed
 * values by month strings from ConvertDateTime, counting back from Caldavan_data.CALENDAR_NOW.
 */
package com.caldavan.util;

import com.caldavan.data.HeartRate_data;
import com.caldavan.data.Caldavan_data;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class RandomValue {
	/**
	 * Seven values in 0..299999.
	 */
	public static int[] RandomStepSum7 ()
	{
		Random ran = new Random();
		int[] a = new int[7];
		for (int i = 0; i < 7; i++)
		{
			a[i] = ran.nextInt(300000);
		}

		return a;
	}
	/**
	 * Seven values in 25..99.
	 */
	public static int[] RandomStepTrend7 ()
	{
		Random ran = new Random();
		int[] a = new int[7];
		for (int i = 0; i < 7; i++)
		{
			a[i] = ran.nextInt(75) + 25;
		}

		return a;
	}
	/**
	 * 24 entries, zero at indices 0-6 and 20-23.
	 */
	public static int[] RandomStepsHour ()
	{
		return new int[] { 0,0,0,0,0,0,0, 500, 600, 620, 900, 1870, 1105, 1820, 750, 654, 800, 405, 500, 850, 0, 0, 0, 0};
	}
	public static int[] RandomStepsCardioHour ()
	{
		return new int[] { 0,0,0,0,0,0,0, 200, 250, 250, 200, 500, 500, 150, 0, 200, 400, 200, 150, 250, 0, 0, 0, 0};
	}
	/**
	 * isZero is ignored, and the same seven values come back on every call.
	 */
	public static int[] RandomStepsWeek (boolean isZero)
	{
		return new int[] {15000, 25000, 10000, 8000, 5000, 2578, 7546}; 
	}
	public static int[] RandomStepsCardioWeek ()
	{
		Random ran = new Random();
		int[] a = new int[7];
		for (int i = 0; i < a.length; i++)
		{

			a[i] = ran.nextInt(850);
		}

		return a;
	}
	/**
	 * isZero gives all zeros; otherwise each day is 1000..5999. A negative countday throws
	 * NegativeArraySizeException.
	 */
	public static int[] RandomStepsMonth (int countday, boolean isZero)
	{
		Random ran = new Random();
		int[] a = new int[countday];

		for (int i = 0; i < countday; i++)
		{
			a[i] = isZero ? 0 : ran.nextInt(5000) + 1000;
		}

		return a;
	}
	public static int[] RandomStepsCardioMonth (int countday)
	{
		Random ran = new Random();
		int[] a = new int[countday];
		for (int i = 0; i < countday; i++)
		{

			a[i] = ran.nextInt(950);
		}

		return a;
	}
	/**
	 * Each day is 0..59.
	 */
	public static int[] RandomCardioMinuteMonth (int countday)
	{
		Random ran = new Random();
		int[] a = new int[countday];
		for (int i = 0; i < countday; i++)
		{

			a[i] = ran.nextInt(60);
		}

		return a;
	}
	public static int[] RandomReadinessPercentMonth (int countday)
	{
		Random ran = new Random();
		int[] a = new int[countday];
		for (int i = 0; i < countday; i++)
		{

			a[i] = ran.nextInt(100);
		}

		return a;
	}
	public static int[] RandomStepsSumWeek (int countweek)
	{
		Random ran = new Random();
		int[] a = new int[countweek];

		for (int i = 0; i < countweek; i++)
		{
			a[i] = ran.nextInt(3500);
		}

		return a;
	}
	/**
	 * 30 comma-separated floats in [0, 30) with no trailing comma; Float's string form decides the
	 * digits, with no rounding.
	 */
	public static String RandomSpeedStr()
	{
		String str = "";
		Random ran = new Random();
		for( int i = 0; i < 30; i++ )
			str += (ran.nextFloat()*30) + (i == 29 ? "" : ",");
		return str;
	}
	/**
	 * Copies the first countDay entries of a 35-entry table, and a countDay above 35 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int[] RandomSleepDurationMonth (int countDay)
	{
		int[] table_d = new int[] {300,310,320,355,372,364,358,345,346,313,366,324,368,364,312,311,354,364,305,347,386,311,420,345,354,442,431,395,366,378,357,365,322,305,368};
		int[] a = new int[countDay];
		for (int i = 0; i < countDay; i++)
		{
			a[i] = table_d[i];
		}

		return a;
	}
	public static HashMap<String, Integer> RandomSleepDurationTrend7 ()
	{
		int[] arr = new int[] {310,352,320,330,345,360,330};
		HashMap<String, Integer> map = new HashMap<String,Integer>();
		String key;
		Calendar Cal = Calendar.getInstance();
		// Only the date is replaced, so the time of day stays that of getInstance(). Each pass
		// steps back one month, so arr[0] belongs to the current month and arr[6] to six months
		// earlier. A HashMap keeps no order, so callers must look values up by key.
		Cal.set(Caldavan_data.CALENDAR_NOW.get(Calendar.YEAR), Caldavan_data.CALENDAR_NOW.get(Calendar.MONTH), Caldavan_data.CALENDAR_NOW.get(Calendar.DATE));
		Date date_temp;
		for (int i = 0; i < 7; i++)
		{
			date_temp = Cal.getTime();
			key = ConvertDateTime.ConvertDateToStringMonth(date_temp);
			map.put(key, arr[i]);
			Cal.add(Calendar.MONTH, -1);
		}

		return map;
	}
	public static HashMap<String, Integer> RandomHeartPercentileTrend7 ()
	{
		int[] arr = new int[] {67,64,63,59,70,64,63};
		HashMap<String, Integer> map = new HashMap<String,Integer>();
		String key;
		Calendar Cal = Calendar.getInstance();
		// Same month stepping as RandomSleepDurationTrend7, with its own seven values.
		Cal.set(Caldavan_data.CALENDAR_NOW.get(Calendar.YEAR), Caldavan_data.CALENDAR_NOW.get(Calendar.MONTH), Caldavan_data.CALENDAR_NOW.get(Calendar.DATE));
		Date date_temp;
		for (int i = 0; i < 7; i++)
		{
			date_temp = Cal.getTime();
			key = ConvertDateTime.ConvertDateToStringMonth(date_temp);
			map.put(key, arr[i]);
			Cal.add(Calendar.MONTH, -1);
		}

		return map;
	}
	public static HashMap<String, Integer> RandomStepMonthTrend7()
	{
		int[] arr = new int[] {245000,241000,242000,221000,245000,234000,240000};
		HashMap<String, Integer> map = new HashMap<String,Integer>();
		String key;
		Calendar Cal = Calendar.getInstance();
		Cal.set(Caldavan_data.CALENDAR_NOW.get(Calendar.YEAR), Caldavan_data.CALENDAR_NOW.get(Calendar.MONTH), Caldavan_data.CALENDAR_NOW.get(Calendar.DATE));
		Date date_temp;
		for (int i = 0; i < 7; i++)
		{
			date_temp = Cal.getTime();
			key = ConvertDateTime.ConvertDateToStringMonth(date_temp);
			map.put(key, arr[i]);
			Cal.add(Calendar.MONTH, -1);
		}

		return map;
	}
	public static int[] RandomSleepDurationWeek ()
	{
		return new int[] {340,370,350,370,360,380,0};
	}
	/**
	 * countWeek may be at most 7, the size of the table.
	 */
	public static int[] RandomSleepAvgQualityMonth (int countWeek)
	{
		int[] arr = new int[] {304,308,325,286,310,300,299};
		int[] a = new int[countWeek];
		for (int i = 0; i < countWeek; i++)
		{
			a[i] = arr[i];
		}
		
		return a;
	}
	public static int[] RandomSleepType()
	{
		// 24 fixed values, each in 0..4.
		return new int[] {4,4,4,3,4,4,4,4,0,4,4,4,3,3,3,2,0,3,4,4,4,4,4,2};
	}
	
	/**
	 * Each day gets resting 15..24, max 55..64 and average 35..44, since 40 is subtracted from
	 * each base.
	 */
	public static HeartRate_data[] RandomHR_Month (int countDay)
	{
		HeartRate_data[] list_hr_data = new HeartRate_data[countDay];
		Random ran = new Random();
		for (int i = 0; i < countDay; i++)
		{
			list_hr_data[i] = new HeartRate_data();
			list_hr_data[i].resting = ran.nextInt(10) + 55 - 40;
			list_hr_data[i].max = ran.nextInt(10) + 95 - 40;
			list_hr_data[i].average = ran.nextInt(10) + 75 - 40;
		}

		return list_hr_data;
	}
}
