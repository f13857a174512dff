/*
 * Shows one night's sleep summary. onCreateView inflates the layout, keeps its widgets in a holder
 * and fills them once from the static SleepFragment.sleepDaily record, so that record must be
 * populated before the view is created. onResume then starts the large progress graph's display.
 * Values that are zero or below, and time strings equal to "-", are shown as "-".
 */
package com.caldavan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldavan.R;
import com.caldavan.data.SentenseFitnessCenter;
import com.caldavan.uilib.DidotTextView;
import com.caldavan.util.DinLightTextView;
import com.caldavan.util.StringTimeBuilder;
import com.caldavan.view.PercentBarColor;
import com.caldavan.view.SleepProgressBig;

public class SleepFragmentNow extends Fragment{
	
	/**
	 * Created only in onCreateView; onResume reads it and relies on the fragment lifecycle having
	 * run onCreateView first.
	 */
	private ViewHolderSleepNow viewHolder; 
	
	
	/**
	 * Takes no arguments and uses no Bundle, because every shown value is read from
	 * SleepFragment's static fields.
	 */
	public static SleepFragmentNow getInstance()
	{
		SleepFragmentNow frag = new SleepFragmentNow();
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ui_sleep_now, container, false);
		viewHolder = new ViewHolderSleepNow();
		viewHolder.sleepGraphProgress = (SleepProgressBig)view.findViewById(R.id.sleepProgressBig1);
		viewHolder.sleepTitle = (DidotTextView)view.findViewById(R.id.sleep_now_sentense);
		viewHolder.sleepDuration = (DinLightTextView)view.findViewById(R.id.sleep_now_duration);
		viewHolder.sleepQuality = (DinLightTextView)view.findViewById(R.id.sleep_now_quality);
		viewHolder.sleepAsleep = (DinLightTextView)view.findViewById(R.id.sleep_now_asleep);
		viewHolder.sleepWakeUp = (DinLightTextView)view.findViewById(R.id.sleep_now_wake_up);
		viewHolder.sleepPercentDeep = (DinLightTextView)view.findViewById(R.id.sleep_now_deep_percent);
		viewHolder.sleepPercentLight = (DinLightTextView)view.findViewById(R.id.sleep_now_light_percent);
		viewHolder.sleepPercentREM = (DinLightTextView)view.findViewById(R.id.sleep_now_rem_percent);
		viewHolder.percentSleepAll = (PercentBarColor)view.findViewById(R.id.percentcolorgraph_sleep);

		// The ring graph is driven by total minutes only, while the colour bar gets the deep,
		// light and REM ratios in that order.
		viewHolder.sleepGraphProgress.SetParameter(SleepFragment.sleepDaily.duration_min);
		viewHolder.percentSleepAll.setRatio(3, SleepFragment.sleepDaily.deep_duration_ratio, SleepFragment.sleepDaily.light_duration_ratio,SleepFragment.sleepDaily.rem_duration_ratio);
		
		// A ratio of 0 or less shows "-"; otherwise the raw number gets "%" appended, so 25
		// becomes "25%".
		viewHolder.sleepPercentDeep.setText((SleepFragment.sleepDaily.deep_duration_ratio  > 0)?SleepFragment.sleepDaily.deep_duration_ratio+"%":"-");
		viewHolder.sleepPercentLight.setText((SleepFragment.sleepDaily.light_duration_ratio  > 0)?SleepFragment.sleepDaily.light_duration_ratio+"%":"-");
		viewHolder.sleepPercentREM.setText((SleepFragment.sleepDaily.rem_duration_ratio  > 0)?SleepFragment.sleepDaily.rem_duration_ratio+"%":"-");
	
		// The headline sentence is chosen by SentenseFitnessCenter from both duration and quality.
		viewHolder.sleepTitle.setText(SentenseFitnessCenter.getSentenseNowSleep(SleepFragment.sleepDaily.duration_min, SleepFragment.sleepDaily.quality));
		viewHolder.sleepDuration.setText((SleepFragment.sleepDaily.duration_min > 0)?StringTimeBuilder.getDurationFromMinutes(getActivity(),SleepFragment.sleepDaily.duration_min, true):"-");
		viewHolder.sleepQuality.setText((SleepFragment.sleepDaily.quality >0)?StringTimeBuilder.getPercent(getActivity(),SleepFragment.sleepDaily.quality):"-");
		// "-" is the no-data marker for aSleep and wokeUp, and only other values are formatted as
		// AM/PM times; both strings must be non-null, since equals is called on them.
		viewHolder.sleepAsleep.setText(!SleepFragment.sleepDaily.aSleep.equals("-")?StringTimeBuilder.getTimeFormatAMPM(getActivity(),SleepFragment.sleepDaily.aSleep):"-");
		viewHolder.sleepWakeUp.setText(!SleepFragment.sleepDaily.wokeUp.equals("-")?StringTimeBuilder.getTimeFormatAMPM(getActivity(),SleepFragment.sleepDaily.wokeUp):"-");
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Only the progress view is null-checked; the holder itself must already exist.
		if(viewHolder.sleepGraphProgress != null)
			viewHolder.sleepGraphProgress.StartShowStatic();
		
	}
	
	
	
	/**
	 * Caches the looked-up widgets so that onResume can reach the graph without searching the view
	 * again.
	 */
	private class ViewHolderSleepNow
	{
		public SleepProgressBig sleepGraphProgress;
		public DidotTextView sleepTitle;
		public DinLightTextView sleepQuality;
		public DinLightTextView sleepDuration;
		public DinLightTextView sleepAsleep;
		public DinLightTextView sleepWakeUp;
		public DinLightTextView sleepPercentDeep;
		public DinLightTextView sleepPercentLight;
		public DinLightTextView sleepPercentREM;
		public PercentBarColor percentSleepAll;
	}

}
