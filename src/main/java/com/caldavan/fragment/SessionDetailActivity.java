/*
 * Shows one recorded workout session taken from the launching intent, together with a unit mode
 * where 2 means kilometres and any other value means miles. onCreate reads both extras and closes
 * the screen at once if no session arrived. It then binds the views and calls SetParameterWorkout,
 * which builds one graph row per sample from the session's activity-mode and speed arrays and
 * formats distance and pace for the chosen unit. In developer mode, with at least 100 steps, a
 * button opens stride-length setup and passes along the distance and unit.
 */
package com.caldavan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageButton;

import com.caldavan.R;
import com.caldavan.SetStrideLengthActivity;
import com.caldavan.WLG_Account;
import com.caldavan.data.SessionDataGraph;
import com.caldavan.data.Sessions;
import com.caldavan.uilib.CustomTypeFaceSpan;
import com.caldavan.uilib.DidotTextView;
import com.caldavan.uilib.OpenDIDOTitalicFontTypeface;
import com.caldavan.util.ConvertUnit;
import com.caldavan.util.DinLightTextView;
import com.caldavan.view.PercentBarColor;
import com.caldavan.view.SessionsGraph;

import java.util.ArrayList;

public class SessionDetailActivity extends Activity{

	/**
	 * Extra keys that onCreate reads; a caller must put the session under the first and the unit
	 * mode under the second.
	 */
	public static final String KEY_SESSION_SELECT = "session_select";
    public static final String KEY_UNIT			  = "unit";
    
	private Sessions 			session;
	
	// 2 = metric (km), otherwise imperial (miles)
	private int mode_unit;

	private SessionsGraph 		graph;
	
	private DinLightTextView    duration;
	private DinLightTextView	distance;
	private DidotTextView 		distance_unit;
	private DinLightTextView	calories_burn;
	private DinLightTextView    top_pace;
	private DinLightTextView	avg_pace;
	private DinLightTextView	cardio_time;
	private DinLightTextView	steps;
	private DinLightTextView	hr_rest;
	private DinLightTextView	hr_light;
	private DinLightTextView	hr_hard;
	private PercentBarColor		ratio_hr_graph;
	private ImageButton			setStrideLength;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_session_detail_layout);

		session 		= (Sessions)getIntent().getSerializableExtra(KEY_SESSION_SELECT);
		// A missing unit extra defaults to 0, so the screen falls back to miles.
		mode_unit 		= getIntent().getIntExtra(KEY_UNIT, 0);
		
		// Returning after finish() matters, because every step below dereferences session without
		// a check.
		if(session == null)
		{
			finish();
			return;
		}
		
		graph 			= (SessionsGraph)findViewById(R.id.workoutGraph);
		duration		= (DinLightTextView)findViewById(R.id.session_detail_duration);
		distance 		= (DinLightTextView)findViewById(R.id.session_detail_distances);
		distance_unit	= (DidotTextView)findViewById(R.id.session_detail_distance_unit);
		calories_burn	= (DinLightTextView)findViewById(R.id.session_detail_cal_burn);
		top_pace 		= (DinLightTextView)findViewById(R.id.session_detail_top_pace);
		avg_pace 		= (DinLightTextView)findViewById(R.id.session_detail_avg_pace);
		cardio_time 	= (DinLightTextView)findViewById(R.id.session_detail_cardio_time);
		steps 			= (DinLightTextView)findViewById(R.id.session_detail_steps);
		hr_rest 		= (DinLightTextView)findViewById(R.id.session_detail_hr_rest);
		hr_light 		= (DinLightTextView)findViewById(R.id.session_detail_hr_light);
		hr_hard 		= (DinLightTextView)findViewById(R.id.session_detail_hr_hard);
		ratio_hr_graph	= (PercentBarColor)findViewById(R.id.percent_hr_graph);
		setStrideLength	= (ImageButton)findViewById(R.id.btn_set_stride);

		SetParameterWorkout();
	}
	
	public void Back(View view)
	{
		onBackPressed();
	}
	
	
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// Applied after super.onBackPressed() so the custom slide replaces the default exit
		// animation.
		overridePendingTransition(R.anim.push_left_in, R.anim.slide_outright);
	}
	
	private void SetParameterWorkout()
	{
		/**
		 * Set graph
		 */
		if(graph != null)
		{
			ArrayList<SessionDataGraph> workout_data_table = new ArrayList<SessionDataGraph>();
			
			
			int[] color_hr_zone = { getResources().getColor(R.color.hr_high_color), getResources().getColor(R.color.hr_medium_color),
									getResources().getColor(R.color.hr_low_color)};
			
			int[] mode_activity  = session.activity_mode_array;
			float[] speed		 = session.speed_array;
			
			// Bounding by the shorter array keeps index i valid in both; samples beyond it in the
			// longer array are dropped.
			int count = Math.min(mode_activity.length, speed.length);
			
			for(int i=0; i<count; i++)
			{
				SessionDataGraph row_workout = new SessionDataGraph();
				
				// The x value is the sample index, not a timestamp.
				row_workout.time  = i;
				int min_pace; 
				if(mode_unit == 2)
					min_pace = 20;
				else
					min_pace = ConvertUnit.ConvertPaceMetricToUs(20f);
				// A speed of zero or below would give an unbounded pace, so such samples get the
				// fixed value 20 instead, converted with ConvertPaceMetricToUs when not metric.
				row_workout.pace  = speed[i] > 0? (float)ConvertUnit.paceFromSpeedM_S(speed[i],mode_unit) : min_pace;
				
				// 1 = light, 2 = moderate, 3 = vigorous
				switch(mode_activity[i]){
				case 1:
					row_workout.color = color_hr_zone[2];
					break;
				case 2:
					row_workout.color = color_hr_zone[1];
					break;
				case 3:
					row_workout.color = color_hr_zone[0];
					break;
				default :
					row_workout.color = color_hr_zone[2];
					break;
				}

				workout_data_table.add(row_workout);
			}

			// The zone ratios shown further down are only recalculated here, inside the
			// graph-present branch.
			session.CalRatioHr_Zone();

			graph.setParameter(session.start_time, session.stop_time, session.start_date_title, count, 
					workout_data_table, mode_unit, true);
		}
		
		// A duration of zero or less shows zeros rather than the stored string.
		duration.setText(session.duration > 0 ? session.duration_hhmmss : "00:00:00");
		
		
		// Metric uses the precomputed string, while miles are converted from the raw sum_distance.
		distance.setText(mode_unit == 2 ? session.sum_distance_str : ConvertUnit.ConvertDistance(session.sum_distance,0,false));
		distance_unit.setText(mode_unit == 2 ? "Km" : "Miles");

		calories_burn.setText(""+(int)session.sum_calories);
		
		String tempPT = "";
		if(mode_unit == 2)
			tempPT = session.top_pace;
		else
			tempPT = ConvertUnit.ConvertByPassSecM_to_MinMi_PaceWithFormat(session.top_pace_value, true);
		
		// "-" marks a missing pace and is shown as is. Otherwise both suffixes are six characters,
		// so length()-6 covers exactly the unit. For example, "5:30" becomes "5:30min/km", length
		// 10, and the italic, half-size spans cover characters 4 to 10.
		if(!tempPT.equals("-"))
		{
			String show_paceT = tempPT + (mode_unit == 2 ? "min/km" : "min/mi");
			SpannableString styledString = new SpannableString(show_paceT);
			styledString.setSpan(new CustomTypeFaceSpan("", OpenDIDOTitalicFontTypeface.getInstance(getApplicationContext()).getTypeFace()), 
					show_paceT.length()-6,show_paceT.length(), 0);
			styledString.setSpan(new RelativeSizeSpan(0.5f), show_paceT.length()-6, show_paceT.length(), 0);
			top_pace.setText(styledString);
		}else
			top_pace.setText(tempPT);
		
		String tempPA = "";
		if(mode_unit == 2)
			tempPA = session.avg_pace;
		else
			tempPA = ConvertUnit.ConvertByPassSecM_to_MinMi_PaceWithFormat(session.avg_pace_value, false);
		
		// Same styling as the top pace; the imperial conversion is called with false here instead
		// of true.
		if(!tempPA.equals("-"))
		{
			String show_paceA = tempPA + (mode_unit == 2 ? "min/km" : "min/mi");
			SpannableString styledString = new SpannableString(show_paceA);
			styledString.setSpan(new CustomTypeFaceSpan("", OpenDIDOTitalicFontTypeface.getInstance(getApplicationContext()).getTypeFace()), 
					show_paceA.length()-6,show_paceA.length(), 0);
			styledString.setSpan(new RelativeSizeSpan(0.5f), show_paceA.length()-6, show_paceA.length(), 0);
			avg_pace.setText(styledString);
		}else
			avg_pace.setText(tempPA);
		
		cardio_time.setText(session.duration_cardio > 0 ? session.duration_cardio_time : "00:00:00");
		steps.setText(""+session.steps);
		hr_rest.setText(session.activity_mode_light_ratio+"%");
		hr_light.setText(session.activity_mode_moderate_ratio+"%");
		hr_hard.setText(session.activity_mode_vigorous_ratio+"%");
		
		// The ratios are passed in the order vigorous, moderate, light, which is the reverse of
		// the text fields above.
		ratio_hr_graph.setRatio(2, session.activity_mode_vigorous_ratio, session.activity_mode_moderate_ratio, 
				session.activity_mode_light_ratio);

		// Visibility is set on both branches, so the button's layout default never shows. The
		// listener is attached only when the button is shown.
		if(WLG_Account.getInstance(getApplicationContext()).getIsDeveloperMode() && session.steps >= 100){
			
			setStrideLength.setVisibility(View.VISIBLE);
			setStrideLength.setOnClickListener(tabChageStride);
		}
		else
			setStrideLength.setVisibility(View.GONE);
	}

	/**
	 * Action and Event
	 * 
	 */
	
	private View.OnClickListener tabChageStride = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i = new Intent(SessionDetailActivity.this, SetStrideLengthActivity.class);
			// The raw, unconverted sum_distance is sent along with the unit mode.
			i.putExtra("current_dis", session.sum_distance);
			i.putExtra("unit", mode_unit);
			startActivity(i);
		}
	};
}
