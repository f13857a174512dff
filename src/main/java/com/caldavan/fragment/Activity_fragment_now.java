/*
 * Shows today's activity summary from the shared Caldavan_data.daily_summary_today. onCreateView
 * inflates the layout, reads the step goal once, binds the views into a holder and seeds the
 * triangle graph with today's daily and cardio steps. onResume then refills the text fields, ratio
 * bar and goal sentence from that same summary. The static isStart flag makes
 * StartActivityAnimation play the show animation on its first call and the static display after
 * that. StartActivityStatic always shows the static display. Activity_fragment.mode_unit drives
 * both the unit label and the distance conversion, and a value of 2 selects kilometres.
 */
package com.caldavan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldavan.R;
import com.caldavan.WLG_Account;
import com.caldavan.data.SentenseFitnessCenter;
import com.caldavan.data.Caldavan_data;
import com.caldavan.uilib.DidotTextView;
import com.caldavan.util.ConvertUnit;
import com.caldavan.util.DinLightTextView;
import com.caldavan.view.ActivityTriAngleGraphNow;
import com.caldavan.view.PercentBarColor;

public class Activity_fragment_now extends Fragment {


	public Activity_fragment_now() {}
	
	private int goal_steps;
	private View_Activity_now_holder holder;
	/**
	 * index_call is ignored, so every call returns a new fragment with no arguments.
	 */
	public static Activity_fragment_now getInstance(int index_call){
		Activity_fragment_now frag = new Activity_fragment_now();
		return frag;
	}
	
	
	/**
	 * Static, so it is shared by every instance: once one instance has animated, no instance
	 * animates again until the flag is set back to false.
	 */
	public static boolean isStart = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_activity_now_layout, container,false);
		// The goal is read only when the view is created and is reused by RefreshUI for the
		// sentence, so a goal changed later shows up only after the view is rebuilt.
		goal_steps = WLG_Account.getInstance(getActivity().getApplicationContext()).getStepGoal();
		
		holder = new View_Activity_now_holder();
		holder.activityNow = (ActivityTriAngleGraphNow)v.findViewById(R.id.activityTriAngleGraphNow);
		holder.activityNow.SetParameter(goal_steps,Caldavan_data.daily_summary_today.daily_step,Caldavan_data.daily_summary_today.cardio_step);
		holder.activity_now_distance = (DinLightTextView)v.findViewById(R.id.activity_now_distance);
		holder.activity_now_steps = (DinLightTextView)v.findViewById(R.id.activity_now_step);
		holder.activity_now_calories_burned = (DinLightTextView)v.findViewById(R.id.activity_now_calories);
		holder.activity_now_cardio_steps = (DinLightTextView)v.findViewById(R.id.activity_now_cardio_steps);
		holder.GoalSentense = (DidotTextView)v.findViewById(R.id.activity_now_sentense);
		holder.activity_now_active_time = (DinLightTextView)v.findViewById(R.id.activity_now_active_time);
		holder.activity_now_idle_time = (DinLightTextView)v.findViewById(R.id.activity_now_idle_time);
		holder.activity_now_distance_unit = (DidotTextView)v.findViewById(R.id.activity_now_distance_unit);
		holder.activity_now_percent_time = (PercentBarColor)v.findViewById(R.id.percentcolorgraph_activity);
		
		// mode_unit 2 shows "Km" and any other value shows "Miles", in step with the 1/0 unit flag
		// that RefreshUI passes to ConvertDistance.
		holder.activity_now_distance_unit.setText(Activity_fragment.mode_unit==2 ? "Km" : "Miles");
		
		return v;
	}
	@Override
	public void onResume() {
		super.onResume();
		RefreshUI();
	}
	private void RefreshUI(){
		// Any NullPointerException inside this block, for example from a summary that is not
		// loaded yet, is swallowed: fields already set keep their new text and the remaining ones
		// are skipped.
		try{
		holder.activity_now_steps.setText(""+Caldavan_data.daily_summary_today.daily_step);
		holder.activity_now_cardio_steps.setText(""+Caldavan_data.daily_summary_today.cardio_step);
		holder.activity_now_distance.setText(ConvertUnit.ConvertDistance(Caldavan_data.daily_summary_today.daily_distance,Activity_fragment.mode_unit==2? 1 :0,false)+"");
		// Calories are floored before display, so 123.9 shows as 123.
		holder.activity_now_calories_burned.setText(""+(int)Math.floor(Caldavan_data.daily_summary_today.daily_calories));
		// A ratio of 0 or less shows "-" instead of a percentage, while 35 shows "35%"; the same
		// rule applies to the active ratio below.
		holder.activity_now_idle_time.setText(Caldavan_data.daily_summary_today.idle_time_ratio > 0 ? Caldavan_data.daily_summary_today.idle_time_ratio+"%" : "-");
		holder.activity_now_active_time.setText(Caldavan_data.daily_summary_today.active_time_ratio > 0 ? Caldavan_data.daily_summary_today.active_time_ratio+"%" : "-");
		// The bar always receives both raw ratios, including 0, even when the labels above show
		// "-".
		holder.activity_now_percent_time.setRatio(1, Caldavan_data.daily_summary_today.active_time_ratio, Caldavan_data.daily_summary_today.idle_time_ratio, 0f);
		holder.GoalSentense.setText(SentenseFitnessCenter.getSentenseNowSteps(goal_steps, Caldavan_data.daily_summary_today.daily_step, Activity_fragment.factory_activity.getBestRecordSteps(getActivity().getApplicationContext())));
		}catch(NullPointerException e){}
	}
	
	static class View_Activity_now_holder{
		DinLightTextView activity_now_steps;
		DinLightTextView activity_now_cardio_steps;
		DinLightTextView activity_now_distance;
		DinLightTextView activity_now_calories_burned;
		DinLightTextView activity_now_active_time;
		DinLightTextView activity_now_idle_time;
		DidotTextView activity_now_distance_unit;
		DidotTextView GoalSentense;
		ActivityTriAngleGraphNow activityNow;
		PercentBarColor activity_now_percent_time;
	}
	
	/**
	 * Depends on onCreateView having run, because holder is created there.
	 */
	public void StartActivityAnimation(){
		if(!isStart){
			holder.activityNow.StartShowAnimation();
			isStart = true;
		}else{
			holder.activityNow.StartShowStatic();
		}
	}
	
	public void StartActivityStatic(){
		holder.activityNow.StartShowStatic();
	}
}
