/*
 * Turns step, cardio, heart readiness, resting pulse and sleep figures into short quoted feedback
 * sentences. Each public static method is a standalone threshold chain: it derives a percentage or
 * whole hours where needed, tests ranges in order and returns the first matching sentence, so
 * branch order settles overlaps. The daily step method also reads the shared calendar in
 * Caldavan_data for the hour of day. Two private helpers format numbers: one shows non-positive
 * values as a dash, the other clamps negatives to zero.
 */
package com.caldavan.data;

import com.caldavan.util.ConvertDateTime;

import java.util.Calendar;

public class SentenseFitnessCenter {
	public static String getSentenseNowSteps(int GoalSteps,int CurrentSteps , int BestRecord){
		String result = "";
		int percent  = 0;
		// A goal of zero or less leaves the percentage at 0, avoiding division by zero; integer
		// division truncates, so 7999 of 8000 steps gives 99.
		if(GoalSteps > 0)
		percent = (CurrentSteps*100) / GoalSteps;
		// Beating the best counts only once the goal is met or the shared calendar's hour is 20 or
		// later; e.g. 9000 steps against a best of 8500 with a 10000 goal at hour 15 gives 90,
		// which lands in the 2/3 band.
		if(CurrentSteps > BestRecord && ( percent >= 100 || Caldavan_data.CALENDAR_NOW.get(Calendar.HOUR_OF_DAY) >= 20))
		result =  "“A new daily best record!”";
		else if(percent >= 100)
		result =  "“You've reached your goal.”";
		else if(percent > 90 && percent <= 99)
		result =  "“Just a little more to reach your goal.”";
		else if(percent > 66 && percent <= 90)
		result =  "“2/3 of the way.”";
		else if(percent > 49 && percent <= 66)
		result =  "“Half of the way.”";
		else if(percent > 33 && percent <= 49)
		result =  "“1/3 of the way.”";
		else if(percent <= 33)
		result =  "“A good day to motivate yourself.”";
		return  result;
	}
	public static String getSentenseWeekSteps(int GoalSteps,int CurrentStepsWeekly,int WeeklyBestRecord,int avg_steps_day,int daypassed){
		String result = "";
		int percentOfBestRecord = 0;
		// A zero best keeps the ratio at 0 instead of dividing by zero.
		if(WeeklyBestRecord > 0)
			percentOfBestRecord = (CurrentStepsWeekly*100) / WeeklyBestRecord;
		if(CurrentStepsWeekly > WeeklyBestRecord)
			result = "“A new personal record of "+CurrentStepsWeekly+" weekly steps.”";
		else if (percentOfBestRecord >= 90){
			// e.g. a best of 50000 and 46000 so far gives 92 percent and 4000 steps away.
			int away = Min(WeeklyBestRecord - CurrentStepsWeekly);
			result = "“"+NonZero(away)+" steps away from all time weekly best.”";
		}
		else if(avg_steps_day >= GoalSteps)
			result = "“Very active week with "+NonZero(CurrentStepsWeekly)+" steps total.”";
		else if (avg_steps_day < 2000 && daypassed >= 4)
			result = "“Inactive week with only "+NonZero(CurrentStepsWeekly)+" steps total.”";
		else
			result = "“Daily average is "+NonZero(avg_steps_day)+" steps.”";
		return result;
	}
	public static String getSentenseNowHeartCardio(int cardio_min){
		String result = "";
		// 20 minutes falls in the 15 to 29 band and reports 10 minutes more; zero or negative
		// minutes reach the final else.
		if(cardio_min > 90)
			result = "“Very active day.”";
		else if(cardio_min >= 30 && cardio_min<=90)
			result = "“Great work for your heart.”";
		else if(cardio_min >= 15 && cardio_min <= 29)
			result = "“Only "+(30-cardio_min)+" minutes more.”";
		else if(cardio_min >= 1 && cardio_min <= 14)
			result = "“15 minute workout help to burn your fat.”";
		else
			result = "“Try to walk briskly for 30 minutes today.”";
		return result;
	}
	public static String getSentenseNowHeartReadiness(int percent){
		String result = "";
		if(percent  >60)
			result = "“Your body is ready for exercise.”";
		else if(percent >40 && percent <= 60)
			result = "“Moderate power capable of light exercise.”";
		else if(percent >20 && percent <= 40)
			result = "“More recovery time recommended.”";
		else
			result = "“Too fatique. Need rest.”";
		return result;
	}
	public static String getSentenseExerciseHeart(int percent_readiness,int cardio_min){
		String result = "";
		// Order decides overlaps: 80 to 99 with 30 or more minutes is caught first, and 100 with
		// 21 to 29 minutes reaches the balanced branch; the last test is always true when reached,
		// so a sentence is always set.
		if(percent_readiness >= 80 && percent_readiness <=99 && cardio_min >= 30)
			result = "“Accumulated fatigue. Perhaps less strenuous exercise load?”";
		else if(percent_readiness == 100 && cardio_min >= 30)
			result = "“Coping well with training.”";
		else if(percent_readiness > 60 && cardio_min < 21)
			result = "“You can take more exercise to increase your strength.”";
		else if(percent_readiness > 40)
			if(cardio_min >= 21)
				result = "“Exercises and rests are well balanced.”";
			else
				result ="“Get more exercise.”";
		else if(percent_readiness <= 40)
				if(cardio_min >= 21)
					result = "“More recovery time needed.”";
				else
					result ="“You didn't rest and exercise enough.”";
		return result;
	}
	public static String getSentenseFitnessHeart(int average_hr,int average_hr_lastmonth){
		String result = "";
	
		// A last-month average of zero or less, or an equal value, gives the sentence without
		// comparison.
		if(average_hr  < average_hr_lastmonth && average_hr_lastmonth > 0)
			result = "“Your average resting pulse is at "+NonZero(average_hr)+" BPM.\r\nFitter than previous month!”";
		else if(average_hr > average_hr_lastmonth && average_hr_lastmonth > 0)
			result = "“Your average resting pulse is at "+NonZero(average_hr)+" BPM.\r\nLess fit than previous month.”";
		else
			result = "“Your average resting pulse is at "+NonZero(average_hr)+" BPM.”";
		return result;
	}
	public static String getSentenseNowSleep(int duration_min,int quality){
		String result = "";
		// Whole hours by integer division, so 479 minutes counts as 7.
		int sleep_hours = duration_min / 60;
		if(sleep_hours >= 4 && quality >= 50){
			// Exactly 6 hours matches this first branch; 7 hours with quality 70 or below gets the
			// environment sentence, above 70 the more-sleep one.
			if(sleep_hours >= 4 && sleep_hours <= 6)
				result = "“You didn't have enough sleep.”";
			else if(sleep_hours >= 6 && quality <= 70)
				result = "“Try improve the sleep environment so that you can sleep better.”";
			else if(sleep_hours >= 6 && sleep_hours <= 7 && quality > 70)
				result = "“You could use a little more sleep.”";
			else if(sleep_hours >= 8 && quality < 80)
				result = "“Try improve the sleep environment so that you can sleep even better.”";
			else if(sleep_hours >= 8 && quality >= 80)
				result = "“Nice sleep, Fully charged!.”";
		}else
			result = "“You need more sleep.”";
		return result;
	}
	public static String getSentenseWeekSleep(int avg_duration_min,int avg_quality,int count_day_passed,int avg_duration_4dayPassesLastWeek){
		String result = "";
		// Decrementing first means the weekly comparison needs at least five passed days.
		count_day_passed -= 1;
		// Integer hours let anything under 540 minutes pass; the difference shows a dash when
		// either average is zero, otherwise e.g. 420 against 390 reports 30 minutes more.
		if(avg_duration_min/60 <= 8 && avg_quality <= 90){
			if(count_day_passed >= 4 && avg_duration_min > avg_duration_4dayPassesLastWeek)
				result = "“Average duration is "+ConvertDateTime.ConvertTimeFloatingFromMinStr(avg_duration_min)+",\r\n"+
				((avg_duration_min == 0 || avg_duration_4dayPassesLastWeek == 0)?"-":ConvertDateTime.ConvertTimeFloatingFromMinStr(avg_duration_min - avg_duration_4dayPassesLastWeek))+" more than previous week.”";
			else if(count_day_passed >= 4 && avg_duration_min < avg_duration_4dayPassesLastWeek)
				result = "“Average duration is "+ConvertDateTime.ConvertTimeFloatingFromMinStr(avg_duration_min)+",\r\n"+
				((avg_duration_min == 0 || avg_duration_4dayPassesLastWeek == 0)?"-":ConvertDateTime.ConvertTimeFloatingFromMinStr(avg_duration_4dayPassesLastWeek - avg_duration_min))+" less than previous week.”";
			else
				result = "“Average duration is "+ConvertDateTime.ConvertTimeFloatingFromMinStr(avg_duration_min)+".”";
		}else
			result = "“You have a good sleep habit.”";
		return result;
	}
	/**
	 * Shows zero or negative values as a dash.
	 */
	private static String NonZero(int val){
		return (val <= 0)?"-":(val+"");
	}
	/**
	 * Clamps negative values to zero.
	 */
	private static int Min(int val){
		return (val<0)?0:val;
	}
}
