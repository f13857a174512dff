/*
 * Monthly heart rate summary with per-day data, averages and cardio and readiness arrays.
 */
package com.caldavan.data;

import java.util.Arrays;

public class HeartRate_month{
public int year,avg_cardio_min,avg_readiness,index_month;
public HeartRate_data[] hr_data_array_month;
public int average_hr_month,average_hr_month_lastmonth,average_fitness_age;
public int[] CardioMin_array,Readiness_percent_array;

@Override
public String toString() {
	// Each entry of the array is printed through HeartRate_data.toString.
	return Arrays.toString(hr_data_array_month)+
			"\r\navg cardio "+avg_cardio_min+
			"\r\navg readiness "+avg_readiness;
}

}
