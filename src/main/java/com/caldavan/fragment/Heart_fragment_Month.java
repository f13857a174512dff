/*
 * Shows a month of heart rate data, with a per-day panel picked by a date slider. onCreateView
 * gives the month's heart rate array from Heart_fragment.dataMStatic to the bar graph, writes a
 * sentence with the month's average, and shows today's values. After that, each slider date calls
 * UpdateUI to show the chosen day, and graph scrolling moves the slider. The wiring matches the
 * exercise screen, but the panel reads the heart rate fields of the day record.
 */
package com.caldavan.fragment;

import java.util.Calendar;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldavan.R;
import com.caldavan.data.HeartRate_Day;
import com.caldavan.data.Caldavan_data;
import com.caldavan.uilib.DidotTextView;
import com.caldavan.uilib.GestureSelectDataInterface;
import com.caldavan.util.DinLightTextView;
import com.caldavan.view.HeartBarGraphMonth;
import com.caldavan.view.SlideThumbView;
import com.caldavan.view.ViewHolderHeartMonth;

public class Heart_fragment_Month extends Fragment{
	

	private HeartBarGraphMonth graphMonth;
	/**
	 * The holder's field names pair two meanings; here the first half applies, e.g.
	 * hr_resting_vs_readiness holds the resting heart rate text.
	 */
	private ViewHolderHeartMonth holder;
	private SlideThumbView slideData;
	public static boolean isStart;
	
	public static Heart_fragment_Month getInstance() {
		Heart_fragment_Month fragment = new Heart_fragment_Month();
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.ui_heart_month_layout, container, false);
		holder=new ViewHolderHeartMonth();
		graphMonth=(HeartBarGraphMonth)view.findViewById(R.id.heart_graph_month);
		graphMonth.setOnSlideSelectDataListener(slideDate);
		
		holder.hr_resting_vs_readiness=(DinLightTextView)view.findViewById(R.id.heart_month_resting);
		holder.hr_avg_vs_cardio=(DinLightTextView)view.findViewById(R.id.heart_month_average);
		holder.hr_range_vs_avg_car=(DinLightTextView)view.findViewById(R.id.heart_month_range);
		holder.hr_cardioMin_vs_avg_readiness=(DinLightTextView)view.findViewById(R.id.heart_month_cardio_minute);
		holder.hr_title=(DidotTextView)view.findViewById(R.id.heart_month_title);
		holder.hr_trend_sentense=(DidotTextView)view.findViewById(R.id.heart_month_sentense);
		holder.hr_trend_sentense.setClickable(true);

		// Days in the current month, e.g. 31 for March, passed to the slider.
		int count=Caldavan_data.CALENDAR_NOW.getActualMaximum(Calendar.DAY_OF_MONTH);
		slideData=(SlideThumbView)view.findViewById(R.id.heart_month_slide);
		slideData.setParentFragmentRef(getParentFragment());
		
		slideData.setModeType(12,
				3,
				count,
				Caldavan_data.CALENDAR_NOW.get(Calendar.MONTH),
				Caldavan_data.CALENDAR_NOW.get(Calendar.YEAR),
				null);
		
		slideData.setOnSlideSelectDateListener(slideLis);
		graphMonth.setParameter(Heart_fragment.dataMStatic.hr_data_array_month,Heart_fragment.is_demo);
		// Built from the month average alone and wrapped in curly quotes, e.g. “Your average
		// resting pulse is at 62 BPM.”
		holder.hr_trend_sentense.setText("\u201cYour average resting pulse is at "+Heart_fragment.dataMStatic.average_hr_month +" BPM.\u201d");
		UpdateUI(Caldavan_data.KEY_DATE_NOW);
		
		// Positions the slider on today's day of month 100 ms later, once this method has returned
		// the view.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				slideData.setProgressByIndex(Caldavan_data.CALENDAR_NOW.get(Calendar.DAY_OF_MONTH));
			}
		}, 100);
		return view;	
	}
	
	private void UpdateUI(String key_date){
		// Nothing changes when the fragment has no activity or the day lookup returns null.
		if(getActivity()!=null){
		HeartRate_Day data=Heart_fragment.factory_heart.lookUp_Day(getActivity().getApplicationContext(), key_date,
				Caldavan_data.KEY_MONTH_NOW,Heart_fragment.user_id);
		if(data!=null){
			holder.hr_avg_vs_cardio.setText(data.dataHeartrate.average>0?data.dataHeartrate.average+"":"-");
			holder.hr_resting_vs_readiness.setText(data.dataHeartrate.resting>0?data.dataHeartrate.resting+"":"-");
			// The range reads "resting-max", e.g. resting 58 and max 141 give "58-141"; only
			// resting is checked, so a day without a resting value shows "-".
			holder.hr_range_vs_avg_car.setText(data.dataHeartrate.resting>0?
					data.dataHeartrate.resting+"-"+data.dataHeartrate.max:"-");
			holder.hr_cardioMin_vs_avg_readiness.setText(data.cardio_min>0?data.cardio_min+"":"-");
			holder.hr_title.setText(data.title_day);
		}
		}
	}
	/**
	 * Each date chosen on the slider refreshes the day panel.
	 */
	private GestureSelectDataInterface.SlideSelectDateListener slideLis=
			new GestureSelectDataInterface.SlideSelectDateListener() {
		
		@Override
		public void OnSlidedDate(String key_date) {
		
			UpdateUI(key_date);
			
		}
	};
	/**
	 * Only the graph's horizontal scroll is forwarded, moving the slider to match; bar selection
	 * does nothing.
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
