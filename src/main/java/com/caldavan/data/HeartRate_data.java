/*
 * Holds max, resting and average heart rate values, along with static builders of fixed sample
 * data.
 */
package com.caldavan.data;

public class HeartRate_data {
public int max,resting,average;

@Override
public String toString() {
	return "HR MAX : " + max + "\r\nHR RESTING : " + resting
			+ "\r\nHR AVG : " + average + "\r\n";
}

/**
 * Builds fixed sample heart rate data.
 * @param isWeek, true if load data for week, false to load data for month
 */
public static HeartRate_data[] RandomWfeek(boolean isWeek){
	int count;
	// Any value other than true gives 30 entries, each set to resting 55, max 100 and average 75.
	if(isWeek)count=7;
	else count=30;
	
	HeartRate_data[] list_hr_data = new HeartRate_data[count];
	for (int i = 0; i < count; i++) {
		list_hr_data[i] = new HeartRate_data();
		list_hr_data[i].resting=55;
		list_hr_data[i].max=100;
		list_hr_data[i].average=75;
	}
	return list_hr_data;
}
/**
 * Gives the same fixed values as the month case of RandomWfeek.
 */
public static HeartRate_data[] RandomMonth30(){
	HeartRate_data[] list_hr_data = new HeartRate_data[30];
	for (int i = 0; i < 30; i++) {
		list_hr_data[i] = new HeartRate_data();
		list_hr_data[i].resting=55;
		list_hr_data[i].max=100;
		list_hr_data[i].average=75;
	}
	return list_hr_data;
}
public static int[] RandomStepHOUR(){
	int[] data = new int[24];
	// Fills 24 hourly step counts in blocks that go up by 500: hours 0 to 4 get 500 and so on up
	// to 2500 for hours 20 to 23, which is a four-hour block.
	for (int i = 0; i < 5; i++)data[i] = 500;
	for (int i = 5; i < 10; i++)data[i] = 1000;
	for (int i = 10; i < 15; i++)data[i] = 1500;
	for (int i = 15; i < 20; i++)data[i] = 2000;
	for (int i = 20; i < 24; i++)data[i] = 2500;
	return data;
}
}
