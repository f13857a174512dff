/*
 * Shows the user's cardio fitness standing: a sentence comparing this month's and last month's
 * average heart rate, today's percentile as a gauge and an ordinal label, today's fitness age, and
 * a monthly trend graph. All values are read once in onCreateView from Heart_fragment's static
 * month data and Caldavan_data.daily_summary_today, so the screen keeps them until the view is
 * rebuilt. The info button opens InfoCardioScoreActivity, passing "fitness_age" under the key
 * "info".
 */
package com.caldavan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldavan.InfoCardioScoreActivity;
import com.caldavan.R;
import com.caldavan.data.SentenseFitnessCenter;
import com.caldavan.data.Caldavan_data;
import com.caldavan.uilib.CustomTypeFaceSpan;
import com.caldavan.uilib.DidotTextView;
import com.caldavan.uilib.OpenDIDOTitalicFontTypeface;
import com.caldavan.util.DinLightTextView;
import com.caldavan.view.HeartrateProgressPercentile;
import com.caldavan.view.TrendGraphMonth;

public class Heart_fragment_Fitness extends Fragment{
	
	public static boolean isStart;
	private View_heart_Fitness_holder holder;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * get the instance of this class
	 */
	public static Heart_fragment_Fitness getInstance(){
		Heart_fragment_Fitness fragment =new Heart_fragment_Fitness();
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.ui_heart_fitness_layout, container, false);
		holder=new View_heart_Fitness_holder();
		holder.graphProgressPercentile=(HeartrateProgressPercentile)
				view.findViewById(R.id.heartrateProgressPercentile1);
		holder.trendGraph=(TrendGraphMonth)view.findViewById(R.id.heartTrendmonth);
		holder.fitness_percentile=(DinLightTextView)view.findViewById(R.id.heart_fitness_percentile);
		holder.fitness_age=(DinLightTextView)view.findViewById(R.id.heart_fitness_fitness_age);
		holder.description=(DidotTextView)view.findViewById(R.id.heart_fitness_title);
		holder.info_fitnessage=(DidotTextView)view.findViewById(R.id.heart_fitness_age_btn_information);
		
		
		holder.description.setText(SentenseFitnessCenter.getSentenseFitnessHeart(
				Heart_fragment.dataMStatic.average_hr_month,
				Heart_fragment.dataMStatic.average_hr_month_lastmonth));
		
		int percentile=Caldavan_data.daily_summary_today.percentile;
		// The gauge always gets the raw percentile; only the label below treats zero or less as
		// missing and shows "-".
		holder.graphProgressPercentile.SetParameter(percentile);
		if(percentile>0){
			
		// Worked cases: for 22, 22%100/10 is 2, so the switch uses 22%10 = 2 and appends "nd". For
		// 112, 112%100/10 is 1, so case 0 falls to "th".
		String puffix;
		// Ordinal suffix; 11th-13th always take "th"
		switch (percentile % 100 / 10 == 1 ? 0 : percentile % 10) {
		case 1:
			puffix="st";
			break;
		case 2:
			puffix="nd";
			break;
		case 3:
			puffix="rd";
			break;
		default:
			puffix="th";
			break;
		}
		String show_percentile=percentile+puffix;
		SpannableString styledString = new SpannableString(show_percentile);
	
		// Every suffix is two characters, so the last two characters get the italic typeface and,
		// on the next line, half size; e.g. "42nd" styles only "nd".
		styledString.setSpan(new CustomTypeFaceSpan("", OpenDIDOTitalicFontTypeface.getInstance(getActivity()).getTypeFace()),
				show_percentile.length()-2, show_percentile.length(), 0);  
		styledString.setSpan(new RelativeSizeSpan(0.5f), show_percentile.length()-2, show_percentile.length(), 0);

		holder.fitness_percentile.setText(styledString);
		}else{
			holder.fitness_percentile.setText("-");
		}
		
		// A fitness age of zero or less shows "-".
		holder.fitness_age.setText(Caldavan_data.daily_summary_today.fitness_age>0?
				Caldavan_data.daily_summary_today.fitness_age+"":"-");
		
		
		
		
		holder.info_fitnessage.setClickable(true);
		holder.info_fitnessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i_info=new Intent(getActivity(), InfoCardioScoreActivity.class);
				i_info.putExtra("info", "fitness_age");
				getActivity().startActivity(i_info);
				
			}
		});
		
	
		// Trend data is looked up for today's date key and the shared user id through the parent's
		// factory.
		holder.trendGraph.Setparameter(1,
				Heart_fragment.factory_heart.lookUpHeartrateTrendMonth(getActivity().getApplicationContext(),
				Caldavan_data.KEY_DATE_NOW,Heart_fragment.user_id));
	
		
	
		
		
		return view;
}
	@Override
	public void onResume() {
		super.onResume();

		
	}

	/**
	 * Keeps references to the views found in onCreateView.
	 */
	private class View_heart_Fitness_holder{
		HeartrateProgressPercentile graphProgressPercentile;
		DidotTextView description;
		DinLightTextView fitness_percentile;
		DinLightTextView fitness_age;
		TrendGraphMonth trendGraph;
		DidotTextView info_fitnessage;

	
	}


	
}
