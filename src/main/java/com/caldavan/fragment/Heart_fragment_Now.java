/*
 * Shows today's heart summary from Caldavan_data.daily_summary_today: a cardio minutes score, a
 * readiness bar, two sentences and the split of light, moderate and vigorous activity.
 * onCreateView finds the views and sets the score and readiness bar once. onResume calls
 * RefreshUI, which rewrites the sentences, percentages and color bar each time the fragment
 * resumes.
 */
package com.caldavan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldavan.R;
import com.caldavan.data.SentenseFitnessCenter;
import com.caldavan.data.Caldavan_data;
import com.caldavan.uilib.DidotTextView;
import com.caldavan.util.DinLightTextView;
import com.caldavan.view.HeartrateProgressScore;
import com.caldavan.view.PercentBarColor;
import com.caldavan.view.PercentBarReadiness;

public class Heart_fragment_Now extends Fragment {

	public static boolean isStart;
	private View_Heart_Now_Holder holder;

	public static Heart_fragment_Now getInstance() {
		Heart_fragment_Now frag = new Heart_fragment_Now();
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ui_heart_now_layout, container,
				false);
		holder = new View_Heart_Now_Holder();
		holder.scoreProgress = (HeartrateProgressScore) view.findViewById(R.id.heartrateProgressScore1);
		// The score and readiness bar are set only here, so they keep their values until the view
		// is recreated, unlike the fields RefreshUI rewrites.
		holder.scoreProgress.SetParameter(Caldavan_data.daily_summary_today.cardio_time_MIN);
		holder.exercise_percent_bar = (PercentBarColor) view.findViewById(R.id.percentcolorgraph_heart);
		holder.readinessSentense=(DidotTextView)view.findViewById(R.id.heart_now_readiness_sentense);
		holder.cardioTimeSentense=(DidotTextView)view.findViewById(R.id.heart_now_sentense);
		holder.percentReadiness = (PercentBarReadiness) view.findViewById(R.id.percentBarReadiness1);
		holder.percentReadiness.setProgress(Caldavan_data.daily_summary_today.readiness_percent);
		holder.type_activity_light_percent=(DinLightTextView) view.findViewById(R.id.heart_now_resting_percent);
		holder.type_activity_moderate_percent=(DinLightTextView) view.findViewById(R.id.heart_now_moderate_percent);
		holder.type_activity_vigorous_percent=(DinLightTextView) view.findViewById(R.id.heart_now_vigorous_percent);
		return view;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		RefreshUI();
	}
	private void RefreshUI(){
		// Skips everything while the holder has not been built by onCreateView.
		if(holder!=null){
		holder.cardioTimeSentense.setText(SentenseFitnessCenter.
				getSentenseNowHeartCardio(Caldavan_data.daily_summary_today.cardio_time_MIN));
		
		holder.readinessSentense.setText(SentenseFitnessCenter.
				getSentenseNowHeartReadiness(Caldavan_data.daily_summary_today.readiness_percent));
	
		// Ratios above zero are truncated to whole percents, e.g. 33.7 shows "33%"; zero or less
		// shows "-".
		holder.type_activity_light_percent.setText(Caldavan_data.daily_summary_today.type_activity_light_ratio>0f?(int)Caldavan_data.daily_summary_today.type_activity_light_ratio+"%":"-");
		holder.type_activity_moderate_percent.setText(Caldavan_data.daily_summary_today.type_activity_moderate_ratio>0f?(int)Caldavan_data.daily_summary_today.type_activity_moderate_ratio+"%":"-");
		holder.type_activity_vigorous_percent.setText(Caldavan_data.daily_summary_today.type_activity_vigorous_ratio>0f?(int)Caldavan_data.daily_summary_today.type_activity_vigorous_ratio+"%":"-");
		// The bar gets a leading 0, then vigorous, moderate and light, the reverse of the text
		// order above.
		holder.exercise_percent_bar.setRatio(0, Caldavan_data.daily_summary_today.type_activity_vigorous_ratio,
				Caldavan_data.daily_summary_today.type_activity_moderate_ratio,
				Caldavan_data.daily_summary_today.type_activity_light_ratio);
		}
	}
	/**
	 * Keeps the views found in onCreateView so RefreshUI can reach them on every resume.
	 */
	private class View_Heart_Now_Holder {
		HeartrateProgressScore scoreProgress;
		PercentBarColor exercise_percent_bar;
		PercentBarReadiness percentReadiness;
		DidotTextView readinessSentense;
		DidotTextView cardioTimeSentense;
		DinLightTextView type_activity_light_percent;
		DinLightTextView type_activity_moderate_percent;
		DinLightTextView type_activity_vigorous_percent;

	}

}
