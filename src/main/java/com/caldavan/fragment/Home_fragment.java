/*
 * Builds the home dashboard: when its view is created it inflates the layout, binds the activity,
 * heart rate and sleep summary widgets and wires their taps to navigation, and on every resume it
 * refills them from the static daily summary, yesterday's stored sleep record and the LIVE
 * ranking. Navigation goes through the hosting NavigationActivity and its static index_menu: each
 * handler first removes the fragment at the current index, then stores the new index and passes it
 * to setHeader and SelectMenu. The fragment must be hosted by NavigationActivity, because every
 * handler casts getActivity() to it. An account with pair id 0 is treated as demo, which forces
 * the distance unit and blocks sync.
 */
package com.caldavan.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.caldavan.NavigationActivity;
import com.caldavan.R;
import com.caldavan.UpdateFirmwareActivity;
import com.caldavan.WLG_Account;
import com.caldavan.bluetooth.function.WLG_Bluetooth;
import com.caldavan.bluetooth.live_ble.FactoryLiveFriend;
import com.caldavan.cache.FactorySleep;
import com.caldavan.cache.SavePreference;
import com.caldavan.data.SleepDailySummary;
import com.caldavan.data.Caldavan_data;
import com.caldavan.uilib.DidotTextView;
import com.caldavan.util.AppRater;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.ConvertUnit;
import com.caldavan.util.DinBoldTextview;
import com.caldavan.util.Util;
import com.caldavan.view.ActivityGraphNow2;
import com.caldavan.view.HeartrateProgressScoreSmall;
import com.caldavan.view.SleepProgressSmall;

public class Home_fragment extends Fragment  {

	private DidotTextView sync_last_time;
	/**
	 * Tap handler shared by the summary widgets and the sessions button. RemoveFragment must run
	 * before index_menu is reassigned, because it takes the index of the screen being left. A view
	 * id not in the switch keeps the old index, so the same menu is selected again.
	 */
	private View.OnClickListener click_tomenu = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(getActivity()!=null)
			{
				NavigationActivity ac = ((NavigationActivity)getActivity());
				
				ac.RemoveFragment(NavigationActivity.index_menu);
				
				// map the tapped view to its navigation menu index
				switch (v.getId()) {
				case R.id.main_activity_now:
					NavigationActivity.index_menu=2;
					break;
				case R.id.heartrateProgressScoreSmall1:
					NavigationActivity.index_menu=3;
					break;
				case R.id.sleepProgressSmall1:
					NavigationActivity.index_menu=4;
					break;
				case R.id.main_live_menu:
					NavigationActivity.index_menu=6;
				break;
				case R.id.main_sessions_menu:
					NavigationActivity.index_menu=5;
				break;
				case R.id.main_sync_menu:
					NavigationActivity.index_menu=0;
			    break;
				default:
					break;
				}
				
				ac.setHeader(NavigationActivity.index_menu);
				ac.SelectMenu(NavigationActivity.index_menu);
			}
		}
	};
	private HeartrateProgressScoreSmall score_now;
	private ActivityGraphNow2 step_now;
	private SleepProgressSmall sleep_now;
	private DidotTextView steps_value_now;
	private DidotTextView distance_value_now;
	private DidotTextView cardio_time_now;
	private DidotTextView heartrate_avg_now;
	private DinBoldTextview live_ranking;
	private DidotTextView live_ranking_small;
	private DidotTextView sleep_quality_percent;
	private DidotTextView sleep_duration_now;
	private int mode_unit;
	
	/**
	 * Returns a new instance with no arguments; all shown data is read later in onCreateView and
	 * onResume.
	 */
	public static Home_fragment getInstance()
	{
		Home_fragment fragment = new Home_fragment();
		
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ui_home_layout, container,false);
		
		// Each summary widget is made clickable and given click_tomenu, whose switch picks the
		// target screen from the view id.
		step_now = (ActivityGraphNow2)view.findViewById(R.id.main_activity_now);
		{
			step_now.setClickable(true);
			step_now.setOnClickListener(click_tomenu);
		}
		steps_value_now  = (DidotTextView)view.findViewById(R.id.main_acticity_step);
		distance_value_now = (DidotTextView)view.findViewById(R.id.main_acticity_distance);

        score_now = (HeartrateProgressScoreSmall)view.findViewById(R.id.heartrateProgressScoreSmall1);
        {
        	score_now.setClickable(true);
        	score_now.setOnClickListener(click_tomenu);
        }
        cardio_time_now = (DidotTextView)view.findViewById(R.id.main_hr_score_value);
        heartrate_avg_now = (DidotTextView)view.findViewById(R.id.main_hr_avg_value);
        
        sleep_now = (SleepProgressSmall)view.findViewById(R.id.sleepProgressSmall1);
        {
        	sleep_now.setClickable(true);
            sleep_now.setOnClickListener(click_tomenu);
        }
        sleep_duration_now = (DidotTextView)view.findViewById(R.id.main_sleep_duration);
        sleep_quality_percent = (DidotTextView)view.findViewById(R.id.main_sleep_quality);
        
        boolean isDemo = false ;
  

        	// A pair id of 0 marks a demo session. This is decided once per view creation, and the
        	// sync button reads it through the final copy z.
        	if(WLG_Account.getInstance(getActivity().getApplicationContext()).getPair_id()==0){
        		isDemo = true;
        	}
       
        	SharedPreferences pref =PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        	// Demo forces unit 0; otherwise the stored unit_device is used, and 2 when it is
        	// unset. UpdateUI shows Km only for 2, so 2 gives Km and 0 gives Miles.
        	mode_unit = isDemo?0:pref.getInt("unit_device", 2);
        
        ImageButton live_now = (ImageButton)view.findViewById(R.id.main_live_menu);
        
        live_now.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getActivity()!=null){
					WLG_Account acc = WLG_Account.getInstance(getActivity().getApplicationContext());
                    
					// LIVE opens only for firmware that supports protocol 2 or for a demo account;
					// any other account gets the firmware update offer instead of navigating.
					if(acc.isFirmwareSuuportLIVE_Protocal2()|| acc.isDemoAccount()){
						
						NavigationActivity ac = ((NavigationActivity)getActivity());
						ac.RemoveFragment(NavigationActivity.index_menu);
						NavigationActivity.index_menu = 6;
						ac.setHeader(NavigationActivity.index_menu);
						ac.SelectMenu(NavigationActivity.index_menu);
					}
					else{
						AlertNotSupportLIVE();
					}
					
				}
			}
		});

        live_ranking = (DinBoldTextview)view.findViewById(R.id.main_live_ranking_major);
        live_ranking_small = (DidotTextView)view.findViewById(R.id.main_live_ranking_minor);
        
        ImageButton session_now = (ImageButton)view.findViewById(R.id.main_sessions_menu);
        session_now.setOnClickListener(click_tomenu);
       
        ImageButton sync_now = (ImageButton)view.findViewById(R.id.main_sync_menu);
        
        final boolean z = isDemo;
        sync_now.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			   if(getActivity()!=null)
			   {
				   
				   // Demo users get a sign-in alert instead of the sync screen at index 0.
				   if(z){
					   Util.ShowAlertDialog(getActivity(), "Need to Sign In.");
				   }
				   else{
					   NavigationActivity ac = ((NavigationActivity)getActivity());
						ac.RemoveFragment(NavigationActivity.index_menu);
						NavigationActivity.index_menu = 0;
						ac.setHeader(NavigationActivity.index_menu);
						ac.SelectMenu(NavigationActivity.index_menu);
				   }
				 
			   }
			}
		});
        
         sync_last_time= (DidotTextView)view.findViewById(R.id.main_sync_lasttime);
         
         // Called on each view creation, not once per app start.
         AppRater.app_launched(getActivity());
		return view;
	}
	

	
	
	private void AlertNotSupportLIVE(){
		
		// Non-cancelable dialog: Update starts UpdateFirmwareActivity, and Cancel only closes it,
		// leaving the current screen.
		new AlertDialog.Builder(getActivity())
		.setCancelable(false)
		.setTitle("Let's Update!")
		.setMessage("App 2.0 requires newest Caldavan firmware (version 2.0.2 up).\r\nTo take full advantage of new features, would you like to update your Caldavan to the latest firmware now?")
		.setNegativeButton(android.R.string.cancel, null)
		.setPositiveButton("Update", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i  = new Intent(getActivity(),UpdateFirmwareActivity.class);
				startActivity(i);
				
			}
		})
		.show();
		
		
	}
	
	@Override
	public void onResume() {
	super.onResume();
	
	// Refreshing here rather than in onCreateView picks up data that changed while the fragment
	// was off screen.
	UpdateUI();
	
	// A LIVE scan is started only when no sync connection is open and Caldavan_data.isAutoSync is
	// false.
	boolean isConnectBLE = WLG_Bluetooth.getInstance(getActivity().getApplicationContext()).isSyncConnected();
	if(!isConnectBLE){
		NavigationActivity actParent = (NavigationActivity)getActivity();
        if(actParent!=null){
        	
        	if(!Caldavan_data.isAutoSync){
        		actParent.StartScanLIVE(false);
        	}
			
		}
	}
	
	}
	
	private void UpdateUI(){
		// All of today's values come from the static Caldavan_data.daily_summary_today, so the
		// screen shows whatever was last written there.
		score_now.SetParameter(Caldavan_data.daily_summary_today.cardio_time_MIN);
		step_now.setStep(Caldavan_data.daily_summary_today.daily_step);
		// A count of 0 or less reads "0 Step"; for example, 1200 reads "1200 Steps".
		steps_value_now.setText(Caldavan_data.daily_summary_today.daily_step>0?Caldavan_data.daily_summary_today.daily_step+" Steps":"0 Step");
		// ConvertDistance gets 1 for unit 2 and 0 otherwise, and the suffix uses the same test, so
		// the number and its label always agree.
		distance_value_now.setText(ConvertUnit.ConvertDistance(Caldavan_data.daily_summary_today.daily_distance, mode_unit!=2?0:1, false)+(mode_unit==2?" Km":" Miles"));
		cardio_time_now.setText(Caldavan_data.daily_summary_today.cardio_time);
		heartrate_avg_now.setText(Caldavan_data.daily_summary_today.heartrate_avg+" BPM Avg.");
		
		FactorySleep factorySLeep = new FactorySleep();
		Context com = this.getActivity().getApplicationContext();
		// The home screen shows yesterday's sleep, looked up by user id through FactorySleep.
		SleepDailySummary daily = factorySLeep.getDailySleep(com, Caldavan_data.KEY_DATE_YESTERDAY, WLG_Account.getInstance(com).getUserID());
		
		sleep_now.SetDuration(daily.duration_min);
		sleep_duration_now.setText(ConvertDateTime.ConvertTimeFromMinStr(daily.duration_min));
		sleep_quality_percent.setText(daily.quality + "% Quality");
		
		live_ranking.setText(""+FactoryLiveFriend.rankingMe);
		// The suffix defaults to th. For example, ranking 2 shows "2nd Place" and ranking 4 shows
		// "4th Place".
		String puffix = "th";
		
		switch (FactoryLiveFriend.rankingMe) {
		case 1:
		 puffix = "st";
			break;
       case 2:
       puffix = "nd";
			break;
case 3:
puffix = "rd";
	break;
		default:
			break;
		}
		
		live_ranking_small.setText(FactoryLiveFriend.rankingMe + puffix +" Place");
		// The last sync time is keyed by the paired device id, not the user id.
		sync_last_time.setText(SavePreference.GetLastTimeSync(com, WLG_Account.getInstance(com).getPair_id()));
		
		// Each widget's static display is started only after its values are set above.
		if(score_now!=null)
		score_now.StartShowStatic();
		
		if(step_now!=null)
	    step_now.StartStepStatic(Caldavan_data.daily_summary_today.daily_step);
		
		if(sleep_now!=null)
		sleep_now.StartShowStatic();
	}
	
	/**
	 * Refreshes only the ranking text, for callers holding a new FactoryLiveFriend.rankingMe while
	 * this fragment is shown. It builds the same suffix as UpdateUI, with th as the default.
	 */
	public void UpdateRankingME(){
		
		if(live_ranking!=null){
		live_ranking.setText(""+FactoryLiveFriend.rankingMe);
		}
		
		String puffix = "";
		switch (FactoryLiveFriend.rankingMe) {
		case 1:
		 puffix = "st";
			break;
       case 2:
       puffix = "nd";
			break;
       case 3:
        puffix = "rd";
				break;
		default:
			puffix = "th";
			break;
		}
		live_ranking_small.setText(FactoryLiveFriend.rankingMe + puffix +" Place");
	}

}
