/*
 * Plain holder for a week's daily activity arrays, totals and display title.
 */
package com.caldavan.data;

public class Activity_week{
public String title_display = "";
public int[] steps_7day_week,steps_cardio_7day_week,distance_7day_week,calories_7day_week;
public int totalSteps,totalDistance,avg_per_day_steps;
}
