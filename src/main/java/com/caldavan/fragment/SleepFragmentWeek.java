/*
 * Shows a week of sleep: a graph of daily durations plus detail fields for one selected day,
 * chosen with a slider. onCreateView wires the graph and the slider to one shared listener and
 * feeds the graph from SleepFragment's static weekly data. It also builds a sentence comparing
 * this week with the previous week's average and shows the first day's details. Selecting a day
 * then calls UpdateUI with an index into SleepFragment.weekDay.result. A delayed post moves the
 * slider thumb to the current day after the view is returned.
 */
package com.caldavan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldavan.R;
import com.caldavan.data.SentenseFitnessCenter;
import com.caldavan.data.SleepDailySummary;
import com.caldavan.data.SleepDataWeek;
import com.caldavan.data.WeekDay;
import com.caldavan.data.Caldavan_data;
import com.caldavan.uilib.DidotTextView;
import com.caldavan.uilib.GestureSelectDataInterface;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.DinLightTextView;
import com.caldavan.util.StringTimeBuilder;
import com.caldavan.view.SleepWeekGraph;
import com.caldavan.view.SlideThumbView;

import java.util.Calendar;

public class SleepFragmentWeek extends Fragment{
	
	private ViewHolderSleepWeek holder;
	/**
	 * Application context captured in onCreateView; UpdateUI and the data factory calls depend on
	 * it being set first.
	 */
	private Context con;
	private SlideThumbView slideData;
	
	public static SleepFragmentWeek getInstance()
	{
		SleepFragmentWeek frag = new SleepFragmentWeek();
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ui_sleep_week, container, false);
		
		holder = new ViewHolderSleepWeek();
		
		holder.graph = (SleepWeekGraph)view.findViewById(R.id.sleepWeekGraph);
		// slideLis is a field initialiser, so it already exists when it is registered here; the
		// slider below receives the same listener.
		holder.graph.setOnSlideSelectDataListener(slideLis);
	
		holder.sleepTitle = (DidotTextView)view.findViewById(R.id.sleep_week_title);
		holder.sleepSentense= (DidotTextView)view.findViewById(R.id.sleep_week_sentense);
		holder.sleepDuration = (DinLightTextView)view.findViewById(R.id.sleep_week_duration);
		holder.sleepQuality = (DinLightTextView)view.findViewById(R.id.sleep_week_quality);
		holder.sleepAsleep = (DinLightTextView)view.findViewById(R.id.sleep_week_asleep);
		holder.sleepWakeUp = (DinLightTextView)view.findViewById(R.id.sleep_week_wake_up);
		
		slideData = (SlideThumbView)view.findViewById(R.id.sleep_week_slide);
		slideData.setParentFragmentRef(getParentFragment());
		
		// Month and year come from Caldavan_data.CALENDAR_NOW, the same reference date used for
		// the rest of this page.
		slideData.setModeType(13, 2, 0, Caldavan_data.CALENDAR_NOW.get(Calendar.MONTH), Caldavan_data.CALENDAR_NOW.get(Calendar.YEAR), null);
		slideData.setOnSlideSelectDataListener(slideLis);
		
		// Must be assigned before setParameter and UpdateUI below, which pass it on.
		con = getActivity().getApplicationContext();
		
		holder.graph.setParameter(SleepFragment.sleepweekly, SleepFragment.start_day_of_week,SleepFragment.factory_sleep.getArrayDurationSleepWeek(con,SleepFragment.weekDay, SleepFragment.user_id));
		
		
		// Today's position in the week, counted from start_day_of_week; it feeds both the
		// comparison sentence and the slider position.
		int index_now_w = ConvertDateTime.IndexDayInWeek(SleepFragment.start_day_of_week, Caldavan_data.CALENDAR_NOW.get(Calendar.DAY_OF_WEEK));		
		// Copies today's date into a fresh calendar and steps back one week; getListDateInWeek
		// then yields that previous week's dates for the average used in the sentence.
		Calendar LastWeekCalendar =  Calendar.getInstance();
		LastWeekCalendar.set(Caldavan_data.CALENDAR_NOW.get(Calendar.YEAR), Caldavan_data.CALENDAR_NOW.get(Calendar.MONTH), Caldavan_data.CALENDAR_NOW.get(Calendar.DATE));
		LastWeekCalendar.add(Calendar.WEEK_OF_YEAR, -1);
		WeekDay weekLastWeek = ConvertDateTime.getListDateInWeek(LastWeekCalendar, SleepFragment.start_day_of_week,0, false);
		
		SleepDataWeek lastWeek = SleepFragment.factory_sleep.getWeeklySleep(con,weekLastWeek, SleepFragment.user_id);
			
		holder.sleepSentense.setText(SentenseFitnessCenter.getSentenseWeekSleep(SleepFragment.sleepweekly.duration_avg_min_week, SleepFragment.sleepweekly.quality_avg_week,index_now_w,lastWeek.duration_avg_min_week));
			
		// When today is the configured first day of the week, today's details are shown; otherwise
		// yesterday's are.
		UpdateUI((SleepFragment.start_day_of_week ==Caldavan_data.CALENDAR_NOW.get(Calendar.DAY_OF_WEEK) )?Caldavan_data.KEY_DATE_NOW:Caldavan_data.KEY_DATE_YESTERDAY);

        // Delayed 100 ms on the creating thread's Handler so the slider is positioned after the
        // view is returned. Indices above 1 are reduced by one (4 becomes 3), while 1 stays 1.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slideData.setProgressByIndex((index_now_w > 1)?index_now_w-1:index_now_w);
            }
        }, 100);

		return view;
	}
	
	/**
	 * Selecting an index refreshes the detail fields, and scrolling makes the slider thumb follow
	 * the x position.
	 */
	private GestureSelectDataInterface.SlideSelectDataListener slideLis = new GestureSelectDataInterface.SlideSelectDataListener() {

		@Override
		public void OnSlidedSelect(int index) {
			
			UpdateUI(index);
		
		}

		@Override
		public void OnScroll(float posiotion_x) {
			slideData.setProgressAuto(posiotion_x);
		}
	};
	
	
	/**
	 * dayIndex is 1-based: 1 reads weekDay.result[0], and 0 or a value past the array length
	 * throws ArrayIndexOutOfBoundsException. Nothing happens while holder is null, that is, before
	 * onCreateView.
	 */
	private void UpdateUI(int dayIndex)
	{
		if(holder != null){
			SleepDailySummary daily = SleepFragment.factory_sleep.getDailySleep(con,SleepFragment.weekDay.result[dayIndex-1], SleepFragment.user_id);
			
			holder.sleepTitle.setText(daily.title_day);
			holder.sleepDuration.setText((daily.duration_min > 0)?StringTimeBuilder.getDurationFromMinutes(con,daily.duration_min, true):"-");
			holder.sleepQuality.setText((daily.quality >0)?StringTimeBuilder.getPercent(con,daily.quality):"-");
			// The "-" marker is passed through unchanged; only real times are formatted as AM/PM.
			holder.sleepAsleep.setText(daily.aSleep.equals("-")?daily.aSleep:StringTimeBuilder.getTimeFormatAMPM(con,daily.aSleep));
			holder.sleepWakeUp.setText(daily.wokeUp.equals("-")?daily.wokeUp:StringTimeBuilder.getTimeFormatAMPM(con,daily.wokeUp));
		}
	}
	
	/**
	 * Fills the same fields as the index overload, but looks the summary up by a date key such as
	 * KEY_DATE_NOW.
	 */
	private void UpdateUI(String key_date)
	{
		if(holder != null){
			SleepDailySummary daily = SleepFragment.factory_sleep.getDailySleep(con,key_date,SleepFragment.user_id);	
			
			holder.sleepTitle.setText(daily.title_day);
			holder.sleepDuration.setText((daily.duration_min > 0)?StringTimeBuilder.getDurationFromMinutes(con,daily.duration_min, true):"-");
			holder.sleepQuality.setText((daily.quality >0)?StringTimeBuilder.getPercent(con,daily.quality):"-");
			holder.sleepAsleep.setText(daily.aSleep.equals("-")?daily.aSleep:StringTimeBuilder.getTimeFormatAMPM(con,daily.aSleep));
			holder.sleepWakeUp.setText(daily.wokeUp.equals("-")?daily.wokeUp:StringTimeBuilder.getTimeFormatAMPM(con,daily.wokeUp));
		}
	}
	
	private class ViewHolderSleepWeek
	{
		public SleepWeekGraph graph;
		public DidotTextView sleepTitle;
		public DidotTextView sleepSentense;
		public DinLightTextView sleepQuality;
		public DinLightTextView sleepDuration;
		public DinLightTextView sleepAsleep;
		public DinLightTextView sleepWakeUp;
	}

}
