/*
 * Shows a month of exercise heart data, with a per-day detail panel driven by a date slider.
 * onCreateView loads the month record through Heart_fragment's shared static factory, user id and
 * demo flag. It fills the bar graph and the two month averages, then shows today's values through
 * UpdateUI. Scrolling the graph moves the slider, and each date the slider reports calls UpdateUI
 * again, which looks up that day and rewrites the day fields.
 */
package com.caldavan.fragment;

import java.util.Calendar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldavan.R;
import com.caldavan.data.HeartRate_Day;
import com.caldavan.data.HeartRate_month;
import com.caldavan.data.SentenseFitnessCenter;
import com.caldavan.data.Caldavan_data;
import com.caldavan.uilib.DidotTextView;
import com.caldavan.uilib.GestureSelectDataInterface;
import com.caldavan.util.DinLightTextView;
import com.caldavan.util.StringTimeBuilder;
import com.caldavan.view.HeartrateBarGraphWithAvg;
import com.caldavan.view.SlideThumbView;
import com.caldavan.view.ViewHolderHeartMonth;

public class Heart_fragment_Exercise extends Fragment{
	
	private HeartrateBarGraphWithAvg graphExerciseMonth;
	/**
	 * This shared holder type's field names pair two meanings; here each field holds the view
	 * named by the second half, e.g. hr_resting_vs_readiness is the readiness text.
	 */
	private ViewHolderHeartMonth holder;
	private SlideThumbView slideData;
	public static boolean isStart;
	
	public static Heart_fragment_Exercise getInstance() {
		Heart_fragment_Exercise fragment = new Heart_fragment_Exercise();
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.ui_heart_exercise_layout, container, false);
		holder=new ViewHolderHeartMonth();
		graphExerciseMonth=(HeartrateBarGraphWithAvg)view.findViewById(R.id.heartrateBarGraphWithAvg1);
		// slideDate is a field initializer, so it already exists when the graph registers it here;
		// the same holds for slideLis below.
		graphExerciseMonth.setOnSlideSelectDataListener(slideDate);
		
		holder.hr_resting_vs_readiness=(DinLightTextView)view.findViewById(R.id.heart_exercise_readiness);
		holder.hr_avg_vs_cardio=(DinLightTextView)view.findViewById(R.id.heart_exercise_cardio_minute);
		holder.hr_range_vs_avg_car=(DinLightTextView)view.findViewById(R.id.heart_exercise_avg_cardio_minute);
		holder.hr_cardioMin_vs_avg_readiness=(DinLightTextView)view.findViewById(R.id.heart_exercise_avg_readiness);
		holder.hr_title=(DidotTextView)view.findViewById(R.id.heart_exercise_title);
		holder.hr_trend_sentense=(DidotTextView)view.findViewById(R.id.heart_exercise_sentense);
		holder.information=(DidotTextView) view.findViewById(R.id.heart_exercise_btn_information);
	


		slideData=(SlideThumbView)view.findViewById(R.id.heart_exercise_slide);
		
		slideData.setParentFragmentRef(getParentFragment());
		// The third argument is the number of days in the current month taken from CALENDAR_NOW,
		// e.g. 29 for a leap-year February.
		slideData.setModeType(12,
				3,
				Caldavan_data.CALENDAR_NOW.getActualMaximum(Calendar.DAY_OF_MONTH),
				Caldavan_data.CALENDAR_NOW.get(Calendar.MONTH),
				Caldavan_data.CALENDAR_NOW.get(Calendar.YEAR),
				null);
		
		slideData.setOnSlideSelectDateListener(slideLis);
		final Context context=getActivity().getApplicationContext();
		// The sentence, the graph and both averages below all read this one month record.
		HeartRate_month dataMStatic=Heart_fragment.factory_heart.lookUp_month_static(context, Caldavan_data.KEY_MONTH_NOW,
				Heart_fragment.user_id, Heart_fragment.is_demo);
		holder.hr_trend_sentense.setText(SentenseFitnessCenter.getSentenseExerciseHeart(dataMStatic.avg_readiness, dataMStatic.avg_cardio_min));
	
		graphExerciseMonth.setParameterGraph(dataMStatic.CardioMin_array, dataMStatic.Readiness_percent_array, 
				Heart_fragment.is_demo);
		// Averages of zero or less mean no data and show "-" instead of a number.
		holder.hr_range_vs_avg_car.setText(dataMStatic.avg_cardio_min>0?dataMStatic.avg_cardio_min+"":"-");
		holder.hr_cardioMin_vs_avg_readiness.setText(dataMStatic.avg_readiness >0?
				StringTimeBuilder.getPercent(getActivity(), dataMStatic.avg_readiness):"-");
		UpdateUI(Caldavan_data.KEY_DATE_NOW);
		// Moves the slider to today's day of month 100 ms later, on the thread that created this
		// Handler, after this method has returned the view.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				slideData.setProgressByIndex(Caldavan_data.CALENDAR_NOW.get(Calendar.DAY_OF_MONTH));
			}
		}, 100);
		return view;	
	}
	
	private void UpdateUI(String key_date){
		// Slider callbacks can arrive when the fragment has no activity, and then nothing is
		// updated; a null day record also leaves the previous values on screen.
		if(getActivity()!=null){

		HeartRate_Day data=Heart_fragment.factory_heart.lookUp_Day(getActivity().getApplicationContext(), key_date,
				Caldavan_data.KEY_MONTH_NOW,Heart_fragment.user_id);
		if(data!=null){
			holder.hr_title.setText(data.title_day);
			// Day values of zero or less show "-"; readiness is formatted as a percent by
			// StringTimeBuilder.
			holder.hr_avg_vs_cardio.setText(data.cardio_min>0?data.cardio_min+"":"-");
			holder.hr_resting_vs_readiness.setText(data.readiness>0?
					StringTimeBuilder.getPercent(getActivity(), data.readiness):"-");
		}
		}
	}
	/**
	 * Each date picked on the slider refreshes the day panel for that date key.
	 */
	private GestureSelectDataInterface.SlideSelectDateListener slideLis=
			new GestureSelectDataInterface.SlideSelectDateListener() {
		
		@Override
		public void OnSlidedDate(String key_date) {
		
			UpdateUI(key_date);
			
		}
	};
	/**
	 * Only the graph's horizontal scroll is forwarded, mirrored onto the slider; a selected bar
	 * index does nothing.
	 */
	private GestureSelectDataInterface.SlideSelectDataListener slideDate=
			new GestureSelectDataInterface.SlideSelectDataListener() {
		
		@Override
		public void OnSlidedSelect(int index) {
			
		}

		@Override
		public void OnScroll(float posiotion_x) {
			slideData.setProgressAuto(posiotion_x);
			
		}
	};
}
