/*
 * Shows one week of activity as a graph, plus a detail card for a single day. onCreateView builds
 * the dates of the current week from Caldavan_data.CALENDAR_NOW and
 * Activity_fragment.start_day_of_week. It loads the per-day arrays through
 * Activity_fragment.factory_activity.lookUp_week, feeds them to the graph and fills the card for
 * today. The graph and the SlideThumbView both report to one listener: selecting a day redraws the
 * card for that day, and scrolling the graph moves the slider thumb. A delayed post then places
 * the thumb on today.
 */
package com.caldavan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import com.caldavan.R;
import com.caldavan.WLG_Account;
import com.caldavan.data.Activity_week;
import com.caldavan.data.SentenseFitnessCenter;
import com.caldavan.data.WeekDay;
import com.caldavan.data.Caldavan_data;
import com.caldavan.uilib.DidotTextView;
import com.caldavan.uilib.GestureSelectDataInterface;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.ConvertUnit;
import com.caldavan.util.DinLightTextView;
import com.caldavan.view.ActivityWeekGraph2;
import com.caldavan.view.SlideThumbView;
import com.caldavan.view.View_Activity_day_week_holder;

public class Activity_fragment_week extends Fragment{
	
	public Activity_fragment_week() {}
	private ActivityWeekGraph2 activity_graph_week;
	private Activity_week data_week;
	private WeekDay weekday;
	private View_Activity_day_week_holder holder;
	private SlideThumbView slideData;
	
	public static Activity_fragment_week getInstance(){
		Activity_fragment_week fragment = new Activity_fragment_week();
		
		return fragment;
	}
	
	/**
	 * This listener is shared by the graph and the slider, so a selection from either control
	 * updates the same card fields.
	 */
	private GestureSelectDataInterface.SlideSelectDataListener slideLis = new GestureSelectDataInterface.SlideSelectDataListener() {
		
		@Override
		public void OnSlidedSelect(int key) {
			// Keys are 1-based, so key 3 reads index 2, the third day of the week; a key of 0 or
			// less falls back to index 0.
			int index = 0;
			if(key > 0) index = key-1;
			
			holder.steps_this.setText(""+data_week.steps_7day_week[index]);
			holder.distance_this.setText(ConvertUnit.ConvertDistance(data_week.distance_7day_week[index], Activity_fragment.mode_unit==2 ? 1 : 0,true));
			holder.calories_this.setText(""+(int)Math.floor(data_week.calories_7day_week[index]));
			holder.cardiosteps_this.setText(""+data_week.steps_cardio_7day_week[index]);
			// weekday.result is indexed in step with the data arrays, so the title names the same
			// date as the numbers shown.
			holder.title_day_week.setText(ConvertDateTime.getTitleCardDay(weekday.result[index]));
		}
		@Override
		public void OnScroll(float position){
			// Mirrors the graph's scroll position onto the slider thumb.
			slideData.setProgressAuto(position);
		}
	};
	public static boolean isStart = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_activity_week_layout, container,false);
		holder = new View_Activity_day_week_holder();
		activity_graph_week = (ActivityWeekGraph2)v.findViewById(R.id.activity_week);
		activity_graph_week.setOnSlideSelectDataListener(slideLis);
		
		holder.steps_this = (DinLightTextView)v.findViewById(R.id.activity_week_step);
		holder.distance_this = (DinLightTextView)v.findViewById(R.id.activity_week_distance);
		holder.calories_this = (DinLightTextView)v.findViewById(R.id.activity_week_calories);
		holder.cardiosteps_this = (DinLightTextView)v.findViewById(R.id.activity_week_cardio_steps);
		holder.title_day_week = (DidotTextView)v.findViewById(R.id.activity_week_title);
		holder.trendSentense = (DidotTextView)v.findViewById(R.id.activity_week_sentense);
		holder.distance_unit = (DidotTextView)v.findViewById(R.id.activity_week_distance_unit);
		
		slideData = (SlideThumbView)v.findViewById(R.id.activity_week_slide);
		// Only the month and year passed here come from CALENDAR_NOW; the other arguments are
		// fixed values.
		slideData.setModeType(11, 2, 0, Caldavan_data.CALENDAR_NOW.get(Calendar.MONTH), Caldavan_data.CALENDAR_NOW.get(Calendar.YEAR), null);
		
		// Hands the slider the enclosing parent fragment, not this one.
		slideData.setParentFragmentRef(getParentFragment());
		slideData.setOnSlideSelectDataListener(slideLis);
		
		final Context context = getActivity().getApplicationContext();
		// Collects the dates of the week that contains CALENDAR_NOW, ordered from
		// start_day_of_week; key_week is passed to the lookup alongside them.
		weekday = ConvertDateTime.getListDateInWeek(Caldavan_data.CALENDAR_NOW, Activity_fragment.start_day_of_week,0,false); 
		// IndexDayInWeek yields today's 1-based position in the week, and subtracting 1 gives the
		// array index. If today is the week's third day, the index is 2. The slider below gets
		// this index plus 1, and the sentence gets the unadjusted position.
		final int index_now_w = ConvertDateTime.IndexDayInWeek(Activity_fragment.start_day_of_week, Caldavan_data.CALENDAR_NOW.get(Calendar.DAY_OF_WEEK))-1;
	
				
		// The lookup runs on the main thread inside onCreateView, before the view is returned.
		data_week = Activity_fragment.factory_activity.lookUp_week(context, weekday.result, weekday.key_week, Activity_fragment.user_id, Activity_fragment.is_demo);
		// The graph also receives the daily average steps and Activity_fragment.GoalSteps, while
		// the sentence below reads the goal from the account instead.
		activity_graph_week.setParameter(data_week.steps_7day_week, data_week.steps_cardio_7day_week, Activity_fragment.start_day_of_week, Activity_fragment.is_demo,data_week.avg_per_day_steps,Activity_fragment.GoalSteps);
		holder.steps_this.setText(""+data_week.steps_7day_week[index_now_w]);
		holder.distance_this.setText(ConvertUnit.ConvertDistance(data_week.distance_7day_week[index_now_w], Activity_fragment.mode_unit==2 ? 1 : 0,true));
		holder.calories_this.setText(""+(int)Math.floor(data_week.calories_7day_week[index_now_w]));
		holder.cardiosteps_this.setText(""+data_week.steps_cardio_7day_week[index_now_w]);
		holder.title_day_week.setText(ConvertDateTime.getTitleCardDay(weekday.result[index_now_w]));
		holder.distance_unit.setText(Activity_fragment.mode_unit==2 ? "Km" : "Miles");
		// The sentence combines the account goal, the week total, the best weekly record for this
		// week layout, the daily average and today's 1-based day position.
		holder.trendSentense.setText(SentenseFitnessCenter.getSentenseWeekSteps(WLG_Account.getInstance(context).getStepGoal(), data_week.totalSteps, Activity_fragment.factory_activity.getBestRecordWeeklySteps(context,Activity_fragment.start_day_of_week), data_week.avg_per_day_steps, ConvertDateTime.IndexDayInWeek(Activity_fragment.start_day_of_week, Caldavan_data.CALENDAR_NOW.get(Calendar.DAY_OF_WEEK))));
		// The post runs 100 ms later on the main thread, after onCreateView has returned.
		// setProgressByIndex takes the 1-based position, the same convention as the keys of
		// OnSlidedSelect.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				slideData.setProgressByIndex(index_now_w+1);
			}
		},100);
		return v;
	}
}
