/*
 * Runs the main screen. It shows a loading layout while PrepareUI reads cached data in the
 * background, then swaps in the navigation layout with a left drawer and one content fragment
 * chosen by a menu index. A drawer click records the target index and a flag, and the fragment
 * swap happens once the drawer has finished closing. The class also scans for the paired Caldavan
 * LIVE device over Bluetooth LE, hands the connection to WLG_LIVE, binds LiveService once services
 * are discovered, and reacts to broadcasts about live scores, rankings, disconnects, firmware
 * updates and Bluetooth state. Static fields expose the menu index, scan state and bound service
 * to other classes.
 */
package com.caldavan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.pkmmte.view.CircularImageView;
import com.caldavan.bluetooth.data.WLG_Daily_summary;
import com.caldavan.bluetooth.data.WLG_Profile;
import com.caldavan.bluetooth.function.WLG_Bluetooth;
import com.caldavan.bluetooth.live_ble.FactoryLiveFriend;
import com.caldavan.bluetooth.live_ble.SaveCacheLIVE;
import com.caldavan.bluetooth.live_ble.WLG_LIVE;
import com.caldavan.cache.FactoryActivity_data;
import com.caldavan.cache.FactoryHeart_data;
import com.caldavan.cache.FactoryKeyMonthData;
import com.caldavan.cache.FactorySession;
import com.caldavan.cache.FactorySleep;
import com.caldavan.cache.SavePreference;
import com.caldavan.data.WLG_Firmware;
import com.caldavan.data.Caldavan_data;
import com.caldavan.data.database.DBAdapter;
import com.caldavan.fragment.Activity_fragment;
import com.caldavan.fragment.Heart_fragment;
import com.caldavan.fragment.Home_fragment;
import com.caldavan.fragment.Sessions_main_fragment;
import com.caldavan.fragment.Setting_Device_fragment;
import com.caldavan.fragment.Setting_User_Profile_fragment;
import com.caldavan.fragment.SleepFragment;
import com.caldavan.notification.NoficationWLGManager;
import com.caldavan.util.AppErrorManager;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.DinEditText;
import com.caldavan.util.DinLightTextView;
import com.caldavan.util.Util;
import com.caldavan.util.UtilityNetwork;
import com.caldavan.util.UtilityService;
import com.caldavan.webservice.ServiceCheckOnceDay;
import com.caldavan.webservice.WebserviceToAzure1;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class NavigationActivity extends FragmentActivity{
	/**
	 * Intent extra key. When it is true in the starting intent and no auto sync is pending,
	 * PrepareUI opens the LIVE screen (index 6) instead of starting the firmware check chain.
	 */
	public static final String KEY_IS_PENDING_LIVE ="isPendignLIVE";
	/**
	 * Set in onCreate and used by RemoveFragment and SelectMenu to find fragments by their
	 * "fragment"+index tags.
	 */
	private static FragmentManager frgManager;
	/**
	 * Static so that the static setActiveLive can reach it. It stays null until initView runs, and
	 * setActiveLive checks for that.
	 */
	private static ImageView bluetooth_status;
	/**
	 * Scan timeout in milliseconds (30 s). scanLeDevice posts stopLERunnable with this delay when
	 * a scan starts.
	 */
	private static final int SCAN_PERIOD = 30000;
	/**
	 * Current menu index, shared statically. SelectMenu maps it as 0 sync, 1 home, 2 activity, 3
	 * heart, 4 sleep, 5 sessions, 6 LIVE, 7 device, 8 profile and 10 sign out. It also indexes
	 * name_card and forms the fragment tag.
	 */
	public static int index_menu;
	/**
	 * Holds the index of the last committed fragment. It is set to 99 when SelectMenu runs after
	 * the state is saved, so that onResumeFragments reopens home.
	 */
	private int current_fragment=1;
	private static final int REQ_CHOOSE_GALLERY =2;
	private static final int REQ_IMAGE_CAPTURE =1;
	private static final int REQ_CROP =3;
	private static final int REQ_SYNC = 8;
	private final static String NameApp = "Caldavan App v";
	/**
	 * True between onResume and onPause.
	 */
	public static boolean isForeGround = false;
	private DrawerLayout mDrawerLayout;
	/**
	 * 0 means demo (pair id 0) and 1 means a paired user. It picks the drawer layout and gates
	 * caching, sync and LIVE features.
	 */
	private static int mode_user = 1;
	private DinLightTextView head_card;
	private FrameLayout content_fram;
	private LinearLayout frame;
	private FrameLayout action_bar;
	private ScrollView left_drawer;
	private ImageButton navigate_menu;
	/**
	 * Stays true until PrepareUI finishes. While it is set, DispatchMenu ignores the back key,
	 * because the navigation views do not exist yet.
	 */
	private boolean isLoading = true;
	/**
	 * Set in onSaveInstanceState and cleared in onResumeFragments. While it is set, RemoveFragment
	 * and SelectMenu commit nothing, because committing a fragment transaction after the state is
	 * saved throws IllegalStateException.
	 */
	private boolean isSaveStateCall=false;
	/**
	 * Marks a PrepareUI run that onSaveInstanceState cancelled. onResumeFragments starts a fresh
	 * run when it sees this flag.
	 */
	private boolean isStillLoadUI = false;
	//User Info
	private WLG_Account account_wl ;
	/**
	 * Screen titles from R.array.name_card, indexed by menu index. PrepareUI loads them, and they
	 * stay null until then.
	 */
	private String[] name_card;
	/**
	 * Set by the demo "back" row. onDrawerClosed then finishes the activity.
	 */
	private boolean flag_backtomain;
	/**
	 * Set when a drawer row changes index_menu. onDrawerClosed then calls SelectMenu with the new
	 * index.
	 */
	private boolean flag_selectmenu;
	private DinLightTextView name_user;
	private DinLightTextView last_sync_time;
	private CircularImageView dis;
	/**
	 * Kept so that onSaveInstanceState can check the task's status and cancel it.
	 */
	private PrepareUI taskPrepareUI; 
	//LIVE***
	private Handler mHandler;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * True from startLeScan until the scan is stopped by a match, a timeout or
	 * scanLeDevice(false). StartScanLIVE refuses to start a second scan while it is set.
	 */
	public static boolean mScanning =false;
	private WLG_LIVE live_instance;
	/**
	 * Set when the bind completes and reset to null in UnbindLiveService.
	 */
	public static LiveService mLiveService;
	/**
	 * Updates the user's own entry in the LIVE ranking cache whenever the device notifies new
	 * steps.
	 */
	private final FactoryLiveFriend factoryLiveFriend = new FactoryLiveFriend();
	//Live
	private Runnable stopLERunnable = new Runnable() {
		@Override
		public void run() {
			if(mBluetoothAdapter!=null)
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mScanning=false;
			Util.DEBUG_TOAST(NavigationActivity.this, "No Caldavan LIVE found.");
			Util.DEBUG_LIVE("Stop Scan By handler call back");
		}
	};
	/**
	 * Handles each advertisement seen during a scan. The work is posted to the UI thread because
	 * it touches fragments and the scan state.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback =
			new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			NavigationActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Util.DEBUG_LOG("scan "+device.getName());
					try{
						// Matches a device whose name contains "Caldavan" and whose suffix after
						// the first hyphen appears in the account serial number; for example,
						// "Caldavan-23456" gives "23456". A device with a null name throws a
						// NullPointerException, which the catch below swallows, so that device is
						// ignored.
						if(device.getName().contains("Caldavan")&&account_wl.getSerialNumber().contains(device.getName().split("-")[1])){//ex. Caldavan-23456
							// Stops the scan before connecting. This also cancels the pending
							// timeout, so the "not found" message is not shown.
							scanLeDevice(false);
							OperationWithLIVEFragment(0, "Connecting...");
							if(live_instance!=null)
								live_instance.ConnectGatt(device.getAddress());
						}
					}catch(NullPointerException e){
					}
				}
			});

		}
	};

	/**
	 * Stores the LiveService instance once the bind made in BindLiveService succeeds.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			mLiveService = ((LiveService.LocalBinder) service).getService();
			Util.DEBUG_LIVE("Bind service Live result "+mLiveService);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {}

	};
	/**
	 * Callbacks from WLG_LIVE. They are registered in onCreate before any connection attempt.
	 */
	private WLG_LIVE.LEListener LIVE_Listener = new WLG_LIVE.LEListener() {

		@Override
		public void onRecieveNotiFy(int steps,int hr,int batt) {
			// Keeps the latest battery level in shared static data for other screens.
			Caldavan_data.BatteryLiveLevel = batt;
			//Update cache rank
			factoryLiveFriend.UpdateStepMe(getApplicationContext(), account_wl.getUserID(), steps, hr);
			//Update UI
			//Check is in livefragment
			LiveFragment live = (LiveFragment)getSupportFragmentManager().findFragmentByTag("fragment"+6);
			// Scores are redrawn only when the LIVE fragment (tag "fragment6") is currently
			// attached.
			if(live!=null){
				live.UpdateLiveScores();
			}
		}
		@Override
		public void onInterruptDisconnect() {
			// An unexpected disconnect tears down the connection, notification and service first.
			// Mode 3 then disconnects GATT again and shows the fragment's alert.
			StopLIVE();
			OperationWithLIVEFragment(3, "");
		}
		@Override
		public void onServiceDiscovered(boolean isHaveChar,
				BluetoothGattCharacteristic GattCharacteristic) {
			Util.DEBUG_LIVE("Discoverable service");
			// Reading starts and the service is bound with the start flag set only while the link
			// is still up. Otherwise the connection is retried.
			if(live_instance.isLIVEConnected()){
				live_instance.StartLiveReadValue();
				//Bind Service
				BindLiveService(true);
			}else{
				live_instance.ConnectGattRepeat();
			}
		}
		@Override
		public void onDisconnect() {
			try{

				// Keeps the LIVE icon but hides it. Below API 21 the service is unbound and a new
				// scan starts to reconnect. From API 21 the scan is only stopped. Any exception
				// here is swallowed.
				setActiveLive(false,true);
				Util.DEBUG_LIVE("DisConnected LE");
				if(Build.VERSION.SDK_INT<21)
					UnbindLiveService();

				scanLeDevice(Build.VERSION.SDK_INT>=21?false:true);
			}catch(Exception e){}
		}

		@Override
		public void onConnecdted() {
			// Updates the fragment header, shows the LIVE icon, and removes any pending LIVE
			// notification.
			OperationWithLIVEFragment(0, "Connected");
			setActiveLive(true,true);
			NoficationWLGManager.CancelLiveNotification(getApplicationContext());
		}

	};
	/**
	 * Toggles the left drawer. It is wired to the navigation bar menu button.
	 */
	public void SelectDrawer(){
		if(mDrawerLayout.isDrawerOpen(Gravity.LEFT)){
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		}else{
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}

	} 
	/**
	 * isOnline controls whether the icon is visible, and isLive chooses between the LIVE signal
	 * icon and the watch icon.
	 */
	public static void setActiveLive(boolean isOnline,boolean isLive){
		if(bluetooth_status!=null){
			bluetooth_status.setImageResource(isLive?R.drawable.icon_live_signal:R.drawable.icon_watch_2);
			bluetooth_status.setVisibility(isOnline?View.VISIBLE:View.GONE);
		}
	}
	/**
	 * Does nothing until PrepareUI has loaded name_card.
	 */
	public void setHeader(int pos){
		if(name_card!=null){
			String h = name_card[pos];
			UpdateTitle(h);
		}
	}
	/**
	 * Titles are compared by string content. Entry 0 leaves the header unchanged. Entries 1, 7, 8
	 * and the last entry show "CALDAVAN" and the menu button. Any other title is shown as is, and
	 * the menu button is hidden.
	 */
	private void UpdateTitle(String title){
		if(!title.equals(name_card[0])){
			if(head_card!=null){
				head_card.setText(title.equals(name_card[1])||title.equals(name_card[7])||title.equals(name_card[8])||title.equals(name_card[name_card.length-1])?"CALDAVAN":title);
				navigate_menu.setVisibility((title.equals(name_card[1])||title.equals(name_card[7])||title.equals(name_card[8])||title.equals(name_card[name_card.length-1]))?View.VISIBLE:View.GONE);
			}	
		}
	}
	/**
	 * The photo path is stored per username. An empty path, or a file BitmapFactory cannot decode,
	 * falls back to the default image.
	 */
	private void RefreshUserDisplay(){
		String path_dis = SavePreference.GetPathDisplay(getApplicationContext(), account_wl.getUsername());
		if(path_dis.length()>0){
			Bitmap b = BitmapFactory.decodeFile(path_dis);
			if(b!=null)
				dis.setImageBitmap(b);
			else
				dis.setImageResource(R.drawable.default_display_small);
		}else{
			dis.setImageResource(R.drawable.default_display_small);
		}
	}
	/**
	 * Only user mode has the name label. An unset or empty first name shows "New User" and an
	 * unset last name is dropped; for example, first name "sam" with no last name shows "SAM ".
	 */
	private void refreshProfileName(){
		if(mode_user==1){
			String f_name = pref.getString("name_user", "NOT SET");
			f_name = f_name.equals("NOT SET")||f_name.length()==0?"New User":f_name;
			String l_name = pref.getString("last_name_user", "NOT SET");
			l_name = l_name.equals("NOT SET")||l_name.length()==0?"":l_name;
			String usershow = f_name+" "+l_name;
			if(name_user!=null){
				name_user.setText(usershow.toUpperCase());
			}
		}
	}
	/**
	 * Only user mode has last_sync_time. The text comes from preferences, keyed by pair id.
	 */
	private void RefreshLastSyncTime(){
		if(mode_user==1)
			last_sync_time.setText(SavePreference.GetLastTimeSync(getApplicationContext(), account_wl.getPair_id()));
	}
	/**
	 * Recolors the bar, title and content area, then re-applies the title for indexes below 9, so
	 * sign-out (10) keeps the current header. A NullPointerException from views that initView has
	 * not yet set is printed and ignored.
	 */
	public void setBackgroundActionbar(int color_bg,int color_header){
		try{
			action_bar.setBackgroundColor(color_bg);
			head_card.setTextColor(color_header);
			content_fram.setBackgroundColor(color_bg);
			if(NavigationActivity.index_menu<9){
				String h = name_card[NavigationActivity.index_menu];
				UpdateTitle(h);
			}
		}catch (NullPointerException e){
			e.printStackTrace();
		}
	}
	/**
	 * Only developer accounts pass. LIVE is stopped before DeveloperActivity opens.
	 */
	private void TapForDeveloper(){
		if(account_wl.isDeveloper()){
			StopLIVE();
			startActivity(new Intent(this, DeveloperActivity.class));
		}
	}
	/**
	 * Reloads today's summary from preferences and recomputes the remaining amounts to each goal.
	 * For example, a step goal of 10000 with 6500 steps gives step_togoal 3500. Once a goal is
	 * exceeded, the value goes negative.
	 */
	private void refreshTodaySync(){
		if(account_wl!=null&&mode_user==1){
			Caldavan_data.daily_summary_today = SavePreference.GetTodaySyncFromPreference(getApplicationContext(), account_wl.getPair_id(), account_wl.getUserID());
			Caldavan_data.daily_summary_today.CalPost();
			Caldavan_data.daily_summary_today.step_togoal = account_wl.getStepGoal()-Caldavan_data.daily_summary_today.daily_step;
			Caldavan_data.daily_summary_today.distance_togoal = account_wl.getDistanceGoal()-Caldavan_data.daily_summary_today.daily_distance;
			Caldavan_data.daily_summary_today.calories_togoal= account_wl.getCaloriesGoal()-(int)Caldavan_data.daily_summary_today.daily_calories;
		}
	}
	/**
	 * Assigned on PrepareUI's background thread and read by the drawer and profile dialog, so it
	 * is null until loading finishes.
	 */
	private SharedPreferences pref;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets up shared date globals, the account mode and the LIVE instance, then shows a
		// loading layout. The real layout is set in PrepareUI.onPostExecute.
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		CaldavanApplication application = (CaldavanApplication) getApplication();
		application.getTracker(CaldavanApplication.TrackerName.APP_TRACKER);
		setContentView(R.layout.loading_screen_layout);
		mHandler = new Handler();
		account_wl = WLG_Account.getInstance(getApplicationContext());
		
		Caldavan_data.CALENDAR_NOW = Calendar.getInstance();
		// The week start comes from the account and affects the week list and the week-of-month
		// count computed below.
		Caldavan_data.CALENDAR_NOW.setFirstDayOfWeek(account_wl.getStartDayWeek());
		Caldavan_data.start_day_week = ConvertDateTime.getListStartDayWeekInMonthShowGraph(Caldavan_data.CALENDAR_NOW, account_wl.getStartDayWeek());
		Caldavan_data.countweekinmonth = Caldavan_data.CALENDAR_NOW.getActualMaximum(Calendar.WEEK_OF_MONTH);
		Caldavan_data.KEY_DATE_NOW = ConvertDateTime.ConvertDateToString(Caldavan_data.CALENDAR_NOW.getTime());
		Caldavan_data.KEY_MONTH_NOW = ConvertDateTime.ConvertDateToStringMonth(Caldavan_data.CALENDAR_NOW.getTime());
		//For step from yesterday in LIVE
		Calendar yesterday = Calendar.getInstance();
		// Yesterday's date key is used when LIVE reports steps carried over from the previous day.
		yesterday.add(Calendar.DATE, -1);
		Caldavan_data.KEY_DATE_YESTERDAY = ConvertDateTime.ConvertDateToString(yesterday.getTime());
		frgManager = getSupportFragmentManager(); 
		// Must be set before PrepareUI runs, because that task branches on it.
		mode_user = account_wl.getPair_id()==0?0:1;//0=demo 1=user
		
		live_instance = WLG_LIVE.getInstance(getApplicationContext());

		// WLG_LIVE's own service is bound only when Bluetooth is on. Otherwise the receiver binds
		// it after a STATE_ON broadcast.
		if(live_instance.isTurnOnBT())
			live_instance.BindService();

		// Registers this activity's callbacks on the LIVE instance before any scan or connection
		// can start.
		live_instance.setOnLEListener(LIVE_Listener);
		//Using Exception Manager
		AppErrorManager.getinstance(getApplicationContext());

		//Load cache
		taskPrepareUI = new PrepareUI();
		// Loading continues in the background, and the navigation UI appears in onPostExecute.
		taskPrepareUI.execute();
	}
	/**
	 * Action of the broadcast that carries the firmware check result. The receiver below handles
	 * it.
	 */
	public final static String ACTION_CHECK_FW = "com.caldavan.intent.action" + ".MESSAGE_CHECK_FIRMWARE";
	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered only while the activity is resumed. On API 33 and above it is
		// registered as not exported.
		if(Build.VERSION.SDK_INT >= 33)
			registerReceiver(mHandleCheckFwReceiver,getIntentFilter(),Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mHandleCheckFwReceiver,getIntentFilter());
		// Each resume recomputes today's goal progress from preferences.
		refreshTodaySync();
		isForeGround = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is ignored here.
		try{unregisterReceiver(mHandleCheckFwReceiver);}catch(IllegalArgumentException e){}
		isForeGround = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disconnects or stops scanning, cancels the LIVE notification and unbinds the service, so
		// nothing keeps running for this activity.
		StopLIVE();
	}

	@Override
	protected void onResumeFragments() {
		// Fragment transactions are allowed again from this point. Three cases are handled: an
		// interrupted load is restarted, a cancelled sync returns to home, and a menu selection
		// skipped while the state was saved is replaced by home.
		super.onResumeFragments();
		isSaveStateCall = false;
		if(isStillLoadUI){
			isStillLoadUI = false;
			taskPrepareUI = new PrepareUI();
			taskPrepareUI.execute();
		}else{
			if(isBackFromSync){
				isBackFromSync = false;
				setBackgroundActionbar(getResources().getColor(R.color.bg2_all_light),getResources().getColor(R.color.header_title));
				SelectMenu(1);

				// After an auto sync returns, the flag is cleared and the profile check runs,
				// which leads into the firmware check.
				if(Caldavan_data.isAutoSync){
					Caldavan_data.isAutoSync = false;
					StartCheckIsFillProfile();
				}
			}
			if(current_fragment==99){
				setBackgroundActionbar(getResources().getColor(R.color.bg2_all_light),getResources().getColor(R.color.header_title));
				SelectMenu(1);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A pending or running PrepareUI is cancelled and marked for restart. A cancelled
		// AsyncTask skips onPostExecute, so its UI setup would otherwise never happen.
		isSaveStateCall = true;
		if(taskPrepareUI!=null){
			switch (taskPrepareUI.getStatus()) {
			case FINISHED:
				isStillLoadUI = false;
				break;
			case PENDING:
			case RUNNING:
				isStillLoadUI = true;
				taskPrepareUI.cancel(true);
				break;
			default:
				isStillLoadUI = false;
				break;
			}
		}

	}

	//Crop and Resize
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// A gallery pick goes to the crop screen with the chosen URI. A camera result goes there
		// without one, because the photo was written to the file named in SelectPictureProfile.
		if(requestCode==REQ_CHOOSE_GALLERY&&resultCode==RESULT_OK){
			Uri selectedImageUri = data.getData();
			Intent i =new Intent(getApplicationContext(),CropDisplayActivity.class);
			i.putExtra("display_uri", selectedImageUri);
			startActivityForResult(i, REQ_CROP);
		}else if(requestCode==REQ_IMAGE_CAPTURE&&resultCode==RESULT_OK){//From camera
			Intent i =new Intent(getApplicationContext(),CropDisplayActivity.class);
			startActivityForResult(i, REQ_CROP);
		}else if(requestCode==REQ_SYNC&&resultCode==RESULT_CANCELED){
			isBackFromSync =true;
		}else if(requestCode==REQ_CROP){
			RefreshUserDisplay();
		}
	}
	/**
	 * Set when SyncActivity returns as cancelled and consumed in onResumeFragments.
	 */
	private boolean isBackFromSync;
	@Override
	public void onBackPressed() {
		// Back goes through DispatchMenu. From a sub screen it returns to home, and from home it
		// exits.
		DispatchMenu();
	}
	/**
	 * Long press on the app version row opens the developer screen for developer accounts.
	 */
	private final View.OnLongClickListener holdTapListener = new  View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			//Hold for go to DEVELOPER
			TapForDeveloper();
			return true;
		}
	};
	private View.OnClickListener click_drawer_menu = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Sign-out requires network. LIVE requires firmware that supports the newer protocol,
			// or a demo account. Otherwise the update prompt is shown. Every other row is
			// dispatched directly.
			final int id_view = view.getId();
			switch(id_view){
			case R.id.row_menu_signout:
				if(!isFinishing()){
					boolean isNetwork = UtilityNetwork.isNetworkOnline(getApplicationContext());
					if(isNetwork)
						DispatchMenuFromDrawer(id_view);
					else
						Util.ShowAlertDialog(NavigationActivity.this, getString(R.string.wording_no_internet));
				}
				break;
			case R.id.row_menu_live:
				if(account_wl.isFirmwareSuuportLIVE_Protocal2()||account_wl.isDemoAccount()){
					DispatchMenuFromDrawer(id_view);
				}else{					
					AlertNotSupportLIVE();
				}
				break;
			default:
				DispatchMenuFromDrawer(id_view);
				break;
			}
		}
	};
	/**
	 * Drawer callbacks. Opening refreshes the user info, and closing applies the pending action.
	 */
	private DrawerLayout.DrawerListener listener_drawer = new DrawerLayout.DrawerListener() {
		@Override
		public void onDrawerStateChanged(int arg0) {
		}

		@Override
		public void onDrawerSlide(View arg0, float arg1) {
			// Moves the content by the drawer width times the slide offset; for example, width 300
			// px at offset 0.5 shifts it 150 px. setTranslationX needs API 11 (Honeycomb).
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				float movefactor = (left_drawer.getWidth()*arg1);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					frame.setTranslationX(movefactor);
			}
		}

		@Override
		public void onDrawerOpened(View arg0) {
			// Name and sync time may have changed since the menu was built, so they are refreshed
			// on every open.
			refreshProfileName();
			RefreshLastSyncTime();
		}

		@Override
		public void onDrawerClosed(View arg0) {
			// Pending actions run only after the close animation. Demo "back" finishes, and a
			// changed index commits the new fragment.
			if(flag_backtomain){
				flag_backtomain=false;
				finish();
			}
			if(flag_selectmenu){
				flag_selectmenu = false;
				SelectMenu(index_menu);
			}
		}

	};
	////////////////////////////////////////////////////////////////////////////MENU DRAWER/////////////////////////////////////////////////////
	private void initDrawerMenu(){
		// Inflates either the demo or the user menu into left_drawer and wires each row to
		// click_drawer_menu. It needs pref, so it must run after PrepareUI has loaded it.
		String f_name = pref.getString("name_user", "NOT SET");
		f_name = f_name.equals("NOT SET")||f_name.length()==0?"New User":f_name;
		String l_name = pref.getString("last_name_user", "NOT SET");
		l_name = l_name.equals("NOT SET")||l_name.length()==0?"":l_name;
		left_drawer = (ScrollView)findViewById(R.id.left_drawer);	
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout v = (LinearLayout)inflater.inflate(mode_user==0?R.layout.left_drawer_menu_demo:R.layout.left_drawer_menu, null,false);
		left_drawer.addView(v);
		// The demo menu has no photo, name, settings, sync or sign-out rows.
		if(mode_user==0){
			//Demo
			LinearLayout row_menu_home = (LinearLayout)v.findViewById(R.id.row_menudemo_home);
			LinearLayout row_menu_activity = (LinearLayout)v.findViewById(R.id.row_menudemo_activity);
			LinearLayout row_menu_heart = (LinearLayout)v.findViewById(R.id.row_menudemo_heart);
			LinearLayout row_menu_session = (LinearLayout)v.findViewById(R.id.row_menudemo_session);
			LinearLayout row_menu_sleep = (LinearLayout)v.findViewById(R.id.row_menudemo_sleep);
			LinearLayout row_menu_live =(LinearLayout)v.findViewById(R.id.row_menudemo_live);
			LinearLayout row_menu_back = (LinearLayout)v.findViewById(R.id.row_menudemo_back);
			row_menu_home.setOnClickListener(click_drawer_menu);
			row_menu_activity.setOnClickListener(click_drawer_menu);
			row_menu_heart.setOnClickListener(click_drawer_menu);
			row_menu_session.setOnClickListener(click_drawer_menu);
			row_menu_back.setOnClickListener(click_drawer_menu);
			row_menu_sleep.setOnClickListener(click_drawer_menu);
			row_menu_live.setOnClickListener(click_drawer_menu);
			DinLightTextView app_version_lable = (DinLightTextView) v.findViewById(R.id.menu_app_version);
			app_version_lable.setText(NameApp+Util.getVersionApp (getApplicationContext()));
		}else{
			//User
			LinearLayout row_menu_sync =(LinearLayout) v.findViewById(R.id.row_menu_sync);
			LinearLayout row_menu_home = (LinearLayout)v.findViewById(R.id.row_menu_home);
			LinearLayout row_menu_activity = (LinearLayout)v.findViewById(R.id.row_menu_activity);
			LinearLayout row_menu_heart = (LinearLayout)v.findViewById(R.id.row_menu_heart);
			LinearLayout row_menu_session = (LinearLayout)v.findViewById(R.id.row_menu_session);
			LinearLayout row_menu_device = (LinearLayout)v.findViewById(R.id.row_menu_device);
			LinearLayout row_menu_profile = (LinearLayout)v.findViewById(R.id.row_menu_profile);
			LinearLayout row_menu_signout = (LinearLayout)v.findViewById(R.id.row_menu_signout);
			LinearLayout row_menu_live = (LinearLayout) v.findViewById(R.id.row_menu_live);
			LinearLayout row_menu_sleep = (LinearLayout) v.findViewById(R.id.row_menu_sleep);
			LinearLayout row_menu_settings = (LinearLayout) v.findViewById(R.id.row_menu_setting);
			LinearLayout row_menu_appversion = (LinearLayout)v.findViewById(R.id.menu_area_app_ver);
			// Made clickable so that the long press reaches holdTapListener.
			row_menu_appversion.setClickable(true);
			row_menu_sleep.setOnClickListener(click_drawer_menu);
			row_menu_live.setOnClickListener(click_drawer_menu);
			row_menu_home.setOnClickListener(click_drawer_menu);
			row_menu_activity.setOnClickListener(click_drawer_menu);
			row_menu_heart.setOnClickListener(click_drawer_menu);
			row_menu_session.setOnClickListener(click_drawer_menu);
			row_menu_sync.setOnClickListener(click_drawer_menu);
			row_menu_device.setOnClickListener(click_drawer_menu);
			row_menu_profile.setOnClickListener(click_drawer_menu);
			row_menu_signout.setOnClickListener(click_drawer_menu);
			row_menu_settings.setOnClickListener(click_drawer_menu);
			row_menu_appversion.setOnLongClickListener(holdTapListener);
			// The photo opens the camera or gallery picker through DispatchMenuFromDrawer.
			dis = (CircularImageView)v.findViewById(R.id.image_profile);
			dis.setOnClickListener(click_drawer_menu);

			//Check from cache
			RefreshUserDisplay();
			RelativeLayout profile_area = (RelativeLayout)v.findViewById(R.id.userprofile_area);
			profile_area.setOnClickListener(click_drawer_menu);
			name_user = (DinLightTextView)v.findViewById(R.id.detail_profile_user);
			String usershow = f_name+" "+l_name;
			name_user.setText(usershow.toUpperCase());
			DinLightTextView app_version_lable = (DinLightTextView) v.findViewById(R.id.menu_app_version_user);
			app_version_lable.setText(NameApp+Util.getVersionApp(getApplicationContext()));
			last_sync_time = (DinLightTextView)v.findViewById(R.id.drawer_lasttime_sync);
		}
	}
	private void initView(){
		// These views exist only in activity_navigation, so initView must run after that layout is
		// set. The drawer contents are built before the DrawerLayout listener is attached.
		action_bar =(FrameLayout)findViewById(R.id.fram_actionbar);
		frame = (LinearLayout)findViewById(R.id.all_frame);
		content_fram=(FrameLayout)findViewById(R.id.content_frame);
		initDrawerMenu();
		//DrawerLayout
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		mDrawerLayout.setDrawerListener(listener_drawer);
		// A transparent scrim leaves the content visible, since onDrawerSlide moves it aside.
		mDrawerLayout.setScrimColor(Color.TRANSPARENT);
		//Nav Bar
		navigate_menu = (ImageButton)findViewById(R.id.navigation_bar_menu);
		navigate_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelectDrawer();
			}
		});
		// Once this is assigned, setActiveLive calls start affecting the screen.
		bluetooth_status = (ImageView)findViewById(R.id.btn_watch);
		head_card = (DinLightTextView)findViewById(R.id.txt_head_page);
		head_card.setText("CALDAVAN");
	}
	@SuppressLint("InflateParams")
	private void StartCheckIsFillProfile(){
		// When SavePreference.isFillProfile is true in user mode, a profile dialog is shown.
		// Otherwise the firmware check runs at once.
		if(SavePreference.isFillProfile(getApplicationContext())&&mode_user==1){
			//Start Dialog
			LayoutInflater inflater = LayoutInflater.from(this);
			final  LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.ui_fill_profile, null);
			// The positive button gets a null listener here. Its real listener is attached in
			// onShow, so invalid input leaves the dialog open instead of dismissing it.
			final AlertDialog d = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.CustomDialogTheme))
			.setView(layout)
			.setTitle("Profile (Require*)")
			.setPositiveButton("Done", null)
			.create();
			final DinEditText fill_firstname= (DinEditText)layout.findViewById(R.id.fill_profile_firstname); 
			String firstname = pref.getString("name_user", "NOT SET");
			firstname = firstname.equals("NOT SET")?"":firstname;
			fill_firstname.setText(firstname);
			final DinEditText fill_lastname= (DinEditText)layout.findViewById(R.id.fill_profile_lastname);
			String lasttname = pref.getString("last_name_user", "");
			lasttname = lasttname.equals("NOT SET")?"":lasttname;
			fill_lastname.setText(lasttname);
			final DinEditText fill_birthyear = (DinEditText)layout.findViewById(R.id.fill_profile_birth_year);
			fill_birthyear.setHint("YYYY");
			final DinEditText fill_birthmonth = (DinEditText)layout.findViewById(R.id.fill_profile_birth_month);
			fill_birthmonth.setHint("MM");
			final DinEditText fill_birthdate = (DinEditText)layout.findViewById(R.id.fill_profile_birth_date);
			fill_birthdate.setHint("DD");

			// A stored birthday is used only for its day and month. A missing one defaults to a
			// fixed string, and a missing age defaults to 35.
			String birthStr = pref.getString("birthday_user", "1899-01-01");
			int age = pref.getInt("age_user",35);
			Date birth = ConvertDateTime.ParseStringToDate(birthStr);
			Calendar c = GregorianCalendar.getInstance();
			c.setTime(birth);
			int date = c.get(Calendar.DATE);
			int index_month = c.get(Calendar.MONTH);
			fill_birthdate.setText(""+date);
			fill_birthmonth.setText(""+(index_month+1));
			Calendar tempCalBitrh = GregorianCalendar.getInstance();
			// The year shown is derived from the stored age: the current year minus the age, less
			// one more when DayCountFromCal says this year's birthday is still ahead. For example,
			// age 30 gives current year minus 30, or minus 31 before the birthday.
			int new_year_birth = tempCalBitrh.get(Calendar.YEAR)-age;
			tempCalBitrh.set(Calendar.MONTH, index_month);
			tempCalBitrh.set(Calendar.DATE, date);
			Calendar tempCalNow = GregorianCalendar.getInstance();
			if(ConvertDateTime.DayCountFromCal(tempCalNow)<ConvertDateTime.DayCountFromCal(tempCalBitrh)){
				new_year_birth--;
			}
			c.set(Calendar.YEAR,new_year_birth);
			fill_birthyear.setText(""+c.get(Calendar.YEAR));
			d.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {

					Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
					b.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// All five fields must be non-empty before they are parsed.
							if(!fill_firstname.getText().toString().isEmpty()
									&&!fill_lastname.getText().toString().isEmpty()
									&&!fill_birthyear.getText().toString().isEmpty()
									&&!fill_birthmonth.getText().toString().isEmpty()
									&&!fill_birthdate.getText().toString().isEmpty())
							{
								
								int birth_year = Integer.parseInt(fill_birthyear.getText().toString());
								int birth_month  = Integer.parseInt(fill_birthmonth.getText().toString());
								int birth_date= Integer.parseInt(fill_birthdate.getText().toString());
								// A year after the current year, a month above 12 or a day above
								// 31 is rejected with a toast, and the dialog stays open.
								if(birth_year<=Caldavan_data.CALENDAR_NOW.get(Calendar.YEAR)&&birth_month<=12&&birth_date<=31){
									
									// Month fields are one-based in the dialog and zero-based for
									// Calendar, hence the minus one.
									int new_age = ConvertDateTime.getAge(birth_year,birth_month-1,birth_date);
									Calendar cal = Calendar.getInstance();
									cal.set(birth_year,birth_month-1,birth_date);
									String birthday_string = ConvertDateTime.ConvertDateToString(cal.getTime());
									//Sync to server
									if(UtilityNetwork.isNetworkOnline(getApplicationContext())){
										// Arguments are passed in the order SaveProfileTask reads
										// them: first name, last name, birthday string, age. The
										// dialog closes only after this starts. Offline, it stays
										// open.
										new SaveProfileTask().execute(fill_firstname.getText().toString(),fill_lastname.getText().toString(),birthday_string,""+new_age);
										d.dismiss(); 
									}
									else{
										Util.ShowAlertDialog(NavigationActivity.this, getString(R.string.wording_no_internet));
									}
								}else{
									Util.DEBUG_TOAST(NavigationActivity.this, "Date of birth invalid.");
								}
							}else{
								Util.DEBUG_TOAST(NavigationActivity.this, "Please enter your profile complete.");							}
						}
					});
				}
			});
			d.show();
		}else{
			StartCheckNewFirmware();
		}

	}
	private void StartCheckNewFirmware(){
		//Check is auto check new firmware 
		if(SavePreference.isCheckFirmwareToday(getApplicationContext())||!SavePreference.GetSETTING_AUTO_CHECK_FW(getApplicationContext())){
			if(mode_user==1 &&live_instance!=null&&!WLG_Bluetooth.getInstance(getApplicationContext()).isSyncConnected()){
				StartScanLIVE(false);
			}
		}else{
			if(mode_user==1&&UtilityNetwork.isNetworkOnline(getApplicationContext())){
				Intent i = new Intent(this, ServiceCheckOnceDay.class);					
				startService(i);
			}
		}
	}
	public void StartScanLIVE(boolean isByPassAutoSetting){
		// The two branches differ only in whether the auto-LIVE setting is checked. Both require
		// protocol support, no scan in progress, a non-demo account, Bluetooth on and no existing
		// connection.
		if(isByPassAutoSetting){
			if(live_instance!=null&&account_wl.isFirmwareSuuportLIVE_Protocal2()&&!mScanning&&!account_wl.isDemoAccount()){
				boolean flag = live_instance.isTurnOnBT();
				if(flag&&!live_instance.isLIVEConnected()){
					Util.DEBUG_LIVE("Not connect before.");
					scanLeDevice(true);
				}
			}
		}else{
			if(SavePreference.GetSETTING_AUTO_LIVE(getApplicationContext())&&live_instance!=null&&account_wl.isFirmwareSuuportLIVE_Protocal2()&&!mScanning&&!account_wl.isDemoAccount()){
				boolean flag = live_instance.isTurnOnBT();
				if(flag&&!live_instance.isLIVEConnected()){
					Util.DEBUG_LIVE("Not connect before.");
					scanLeDevice(true);
				}
			}
		}
	}
	//LIVE
	private void scanLeDevice(final boolean enable) {
		// Runs on the UI thread because it updates the LIVE fragment header. The adapter is
		// fetched again on each call.
		NavigationActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
				mBluetoothAdapter = bluetoothManager.getAdapter();
				OperationWithLIVEFragment(0,enable?"Scanning...":"");
				if (enable) {
					// The timeout is posted before the scan starts, so a scan that never matches
					// is still stopped after SCAN_PERIOD.
					mHandler.postDelayed(stopLERunnable, SCAN_PERIOD);
					mBluetoothAdapter.startLeScan(mLeScanCallback);
					mScanning = true;

				} else {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					// Removing the timeout keeps a stale stopLERunnable from reporting "not found"
					// after a manual stop.
					mHandler.removeCallbacks(stopLERunnable);
					mScanning = false;
					Util.DEBUG_LIVE("Stop Scan");
				}
			}
		});
	}
	/**
	 * Returns true only when a live connection was disconnected. When not connected, the scan is
	 * stopped instead. The notification and service binding are cleared in both cases, and any
	 * exception yields false.
	 */
	public boolean StopLIVE(){
		try{
			boolean result = false;
			if(live_instance!=null){
				if(live_instance.isLIVEConnected()){
					live_instance.DisConnectGatt();
					result= true;
				}else{
					scanLeDevice(false);
				}	
			}
			//Stop Notification
			NoficationWLGManager.CancelLiveNotification(getApplicationContext());
			//UnBind LIVE service
			UnbindLiveService();
			return result;
		}catch(Exception e){
			return false;
		}
	}
	public void UnbindLiveService(){
		try{
			// Unbinding when not bound throws, and that is ignored. The static reference is
			// cleared in any case.
			unbindService(mServiceConnection);
		}catch(Exception e){}
		mLiveService = null;
		if(live_instance!=null)
			live_instance.UnBindService();
	}
	public void BindLiveService(boolean isRunStartLive){
		// Binds only when LiveService is not already running. BIND_AUTO_CREATE creates it if
		// needed, and the extra tells it whether to start live reading.
		if(!UtilityService.isServiceBackupRunning(this, LiveService.class.getName())){
			Intent liveServiceIntent = new Intent(this, LiveService.class);
			liveServiceIntent.putExtra("is_run_startlive", isRunStartLive);
			boolean isBinded = bindService(liveServiceIntent,mServiceConnection, Context.BIND_AUTO_CREATE);

			Util.DEBUG_LIVE("Bind service "+isBinded);
		}else{
			Util.DEBUG_LIVE("LIVE service is running");
		}
	}
	private void DispatchToSync(){
		// LIVE is stopped before sync starts. Whether a connection was dropped is passed on as
		// "is_from_live". REQ_SYNC lets a cancelled sync return to home.
		boolean result_stop_live = StopLIVE();
		Intent i = new Intent(this, SyncActivity.class);
		i.putExtra("is_from_live", result_stop_live);
		startActivityForResult(i, REQ_SYNC);
		overridePendingTransition(R.anim.push_right_in,R.anim.slide_outleft);
	}
	private static IntentFilter getIntentFilter() {
		// Covers the firmware result, the four LIVE actions handled by mHandleCheckFwReceiver, and
		// adapter on/off changes.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CHECK_FW);//Check Firmware
		filter.addAction("com.caldavan.intent.action.UPDATESCORE_LIVE");///Update New score
		filter.addAction("com.caldavan.intent.action.REFRESHING_LIVE");//Refreshing
		filter.addAction("com.caldavan.intent.action.ALERT_DISCONNECT_LIVE");//AlertDisconnect
		filter.addAction("com.caldavan.intent.action.UPDATERANKING_LIVE");
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		return filter;
	}
	/**
	 * Mode 0 sets the fragment header text. Mode 3 disconnects GATT and shows the fragment's
	 * disconnect alert. Other modes do nothing, and nothing happens when the LIVE fragment is not
	 * attached.
	 */
	private void OperationWithLIVEFragment(int mode,String str){
		LiveFragment live = (LiveFragment)getSupportFragmentManager().findFragmentByTag("fragment"+6);
		if(live!=null){
			switch(mode){
			case 0:
				live.UpdateHeader(str);
				break;
			case 3:
				if(live_instance!=null)
					live_instance.DisConnectGatt();
				live.AlertCSConnected();
				break;
			}
		}
	}
	/**
	 * Registered in onResume and unregistered in onPause. Broadcasts that arrive while the
	 * activity is finishing are ignored.
	 */
	private final BroadcastReceiver mHandleCheckFwReceiver= new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(!isFinishing()){
				String action = intent.getAction();
				if ("com.caldavan.intent.action.UPDATESCORE_LIVE".equals(action)) {
					//Check is in livefragment
					LiveFragment live = (LiveFragment)getSupportFragmentManager().findFragmentByTag("fragment"+6);
					if(live!=null){
						live.UpdateLiveScores();
						// A positive ping is shown in seconds with two decimals; for example,
						// 1.254 is shown as "Last update 1.25 sec". A missing extra defaults to 0
						// and leaves the header unchanged.
						float ping = intent.getFloatExtra("ping", 0);
						if(ping>0){
							live.UpdateHeader(String.format("Last update %.2f sec", ping));
						}
					}
				
				}else if("com.caldavan.intent.action.REFRESHING_LIVE".equals(action)){
					OperationWithLIVEFragment(0, "Updating score...");
				
				}else if("com.caldavan.intent.action.ALERT_DISCONNECT_LIVE".equals(action)){
					StopLIVE();
					OperationWithLIVEFragment(3, "");
					
				}else if("com.caldavan.intent.action.UPDATERANKING_LIVE".equals(action)){
					//Update ranking Home Tab
					Home_fragment home = (Home_fragment)getSupportFragmentManager().findFragmentByTag("fragment"+1);
					if(home!=null){
						home.UpdateRankingME();
					}
					NoficationWLGManager local_notification = new NoficationWLGManager(NavigationActivity.this);
					local_notification.notifyRankChangeLIVEUser();
				}else if(ACTION_CHECK_FW.equals(action)){
					// The dialog appears only when the extra flag is set and a firmware object is
					// attached. It cannot be cancelled by touch or back, only by its buttons.
					if(intent.getBooleanExtra("is_available_firmware", false)){
						//Start Dialog
						final WLG_Firmware firmare_info =(WLG_Firmware)intent.getSerializableExtra("firmware");
						if(firmare_info!=null){
							AlertDialog.Builder alert = new AlertDialog.Builder(NavigationActivity.this);
							alert.setCancelable(false)
							.setTitle("Firmware update")
							.setMessage("New firmware version "+firmare_info.version+"available for update.\r\n\r\n"+"What's New\r\n\r\n"+firmare_info.what_new)
							.setNegativeButton(android.R.string.cancel, null)
							.setPositiveButton("Update",new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// LIVE is disconnected before the update screen opens, and
									// that screen receives the firmware info.
									StopLIVE();
									Intent i = new Intent(NavigationActivity.this,UpdateFirmwareActivity.class);
									i.putExtra("firmare_info", firmare_info);
									startActivity(i);
								}
							}).show();
						}
					}
					
				}else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
					final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
					// When the adapter turns on, WLG_LIVE's service is bound again, matching the
					// Bluetooth check in onCreate.
					if(state==BluetoothAdapter.STATE_ON&&live_instance!=null&&live_instance.isTurnOnBT()){
						live_instance.BindService();
					}
				}
			}
		}};


	private void DispatchMenuFromDrawer(int id_view){
		// Most rows remove the current fragment, set index_menu and flag_selectmenu. The new
		// fragment is committed in onDrawerClosed. Selecting the row already shown changes nothing
		// but colors.
		switch(id_view){
		case R.id.image_profile:
			SelectPictureProfile();
			break;
		case R.id.userprofile_area:
		case R.id.row_menu_profile:
			if(index_menu!=8){
				RemoveFragment(index_menu);
				flag_selectmenu = true;
				index_menu= 8;
				// Device and profile use the welcome color scheme, and only when switching to
				// them.
				setBackgroundActionbar(getResources().getColor(R.color.welcome_bg),getResources().getColor(R.color.welcome_txt_major));
			}
			break;
		case R.id.row_menu_sync:
			// Sync sets index 0 without removing the current fragment. SelectMenu(0) opens
			// SyncActivity over it.
			if(index_menu!=0){
				flag_selectmenu = true;
				index_menu=0;
			}
			break;
		case R.id.row_menu_home:
		case R.id.row_menudemo_home:
			if(index_menu!=1){
				RemoveFragment(index_menu);
				flag_selectmenu = true;
				index_menu=1;
			}

			setBackgroundActionbar(getResources().getColor(R.color.bg2_all_light),getResources().getColor(R.color.header_title));

			break;
		case R.id.row_menu_activity:
		case R.id.row_menudemo_activity:
			if(index_menu!=2){
				RemoveFragment(index_menu);
				flag_selectmenu = true;
				index_menu=2;
			}

			setBackgroundActionbar(getResources().getColor(R.color.bg2_all_light),getResources().getColor(R.color.header_title));
			break;
		case R.id.row_menu_heart:
		case R.id.row_menudemo_heart:
			if(index_menu!=3){
				RemoveFragment(index_menu);
				flag_selectmenu = true;
				index_menu=3;
			}

			setBackgroundActionbar(getResources().getColor(R.color.bg2_all_light),getResources().getColor(R.color.header_title));
			break;
		case R.id.row_menu_sleep:
		case R.id.row_menudemo_sleep:
			if(index_menu!=4){
				RemoveFragment(index_menu);
				flag_selectmenu = true;
				index_menu=4;
			}

			setBackgroundActionbar(getResources().getColor(R.color.bg2_all_light),getResources().getColor(R.color.header_title));
			break;
		case R.id.row_menu_session:
		case R.id.row_menudemo_session:
			if(index_menu!=5){
				RemoveFragment(index_menu);
				flag_selectmenu = true;
				index_menu=5;
			}

			setBackgroundActionbar(getResources().getColor(R.color.bg2_all_light),getResources().getColor(R.color.header_title));
			break;
		case R.id.row_menu_live:
		case R.id.row_menudemo_live:
			if(index_menu!=6){
				RemoveFragment(index_menu);
				flag_selectmenu = true;
				index_menu=6;
			}

			setBackgroundActionbar(getResources().getColor(R.color.bg2_all_light),getResources().getColor(R.color.header_title));
			break;
		case R.id.row_menu_device:
			if(index_menu!=7){
				RemoveFragment(index_menu);
				flag_selectmenu = true;
				index_menu= 7;
				setBackgroundActionbar(getResources().getColor(R.color.welcome_bg),getResources().getColor(R.color.welcome_txt_major));
			}
			break;
		case R.id.row_menu_setting:
			// Settings opens a separate activity at once, without changing index_menu.
			Intent i = new Intent(this,SettingAppActivity.class);
			startActivity(i);
			break;
		case R.id.row_menu_signout:
			// Index 10 makes SelectMenu start sign-out after the drawer closes.
			if(index_menu!=10){
				RemoveFragment(index_menu);
				flag_selectmenu = true;
				index_menu=10;
			}
			setBackgroundActionbar(getResources().getColor(R.color.bg2_all_light),getResources().getColor(R.color.header_title));
			break;
			//For menu DEV
		case R.id.menu_app_version_user:
			TapForDeveloper();
			break;
		case R.id.row_menudemo_back:
			// Demo "back" removes the fragment and finishes the activity once the drawer closes.
			RemoveFragment(index_menu);
			flag_backtomain = true;
			break;
		}
		//Close
		if(id_view!=R.id.image_profile&&id_view!=R.id.menu_app_version_user&&id_view!=R.id.row_menu_setting){
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		}
	}
	public void DispatchMenu(){
		// From home, a user is asked to confirm exit, while demo mode exits at once. From any
		// other screen, back returns to home.
		if(!isLoading){
			switch(index_menu){
			case 1:
				if(!isFinishing()){
					if(mode_user==1){
						new AlertDialog.Builder(this).setCancelable(false).setMessage("Are you sure to exit?")
						.setPositiveButton("Yes", new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// index_menu is static, so it is reset before finishing.
								index_menu=0;
								finish();
							}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
					}else{
						//Demo
						RemoveFragment(index_menu);
						index_menu=0;
						finish();
					}
				}
				break;
			default:
				RemoveFragment(index_menu);
				index_menu = 1;
				setBackgroundActionbar(getResources().getColor(R.color.bg2_all_light),getResources().getColor(R.color.header_title));
				SelectMenu(index_menu);
				break;
			}	
		}

	}
	public void RemoveFragment(int index_rm){
		// Skipped after the state is saved. It resets the header and removes the fragment tagged
		// with the given index, if one is attached.
		if(!isSaveStateCall){
			if(head_card!=null){
				head_card.setText("CALDAVAN");
			}
			Fragment fRemove = frgManager.findFragmentByTag("fragment"+index_rm);
			if (fRemove!=null){
				frgManager.beginTransaction().remove(fRemove).commit();
			}
		}
	}
	//Dispatch Menu of Navigation
	public void SelectMenu(int index_menu){	
		// The parameter shadows the static index_menu, so callers set the field themselves. Index
		// 0 starts sync and 10 starts sign-out, and neither creates a fragment.
		if(!isSaveStateCall){
			Fragment new_fragment =null;
			switch(index_menu){
			case 0:
				DispatchToSync();
				break;
			case 1:
				new_fragment = Home_fragment.getInstance();
				break;
			case 2:
				new_fragment = Activity_fragment.getInstance();
				break;
			case 3:
				new_fragment = Heart_fragment.getInstance();
				break;
			case 4:
				new_fragment = SleepFragment.getInstance();
				break;	
			case 5:
				new_fragment = Sessions_main_fragment.getInstance();
				break;
			case 6:
				new_fragment= LiveFragment.getInstance();
				break;
			case 7:
				new_fragment =Setting_Device_fragment.getInstance();
				break;	
			case 8:
				new_fragment =Setting_User_Profile_fragment.getInstance();
				break;	
			case 10:
				ProcessLogout();
				break;
			}
			if(new_fragment!=null){
				try{
					FragmentTransaction frgtransaction = frgManager.beginTransaction();
					// The fragment is tagged "fragment"+index so that RemoveFragment and the LIVE
					// and home lookups can find it.
					frgtransaction.replace(R.id.content_frame, new_fragment,"fragment"+index_menu);
					frgtransaction.commit();
					current_fragment = index_menu;
				}catch(IllegalStateException e){
					// A failed commit returns before current_fragment and the header are updated.
					return;
				}
			}
			setHeader(index_menu);
		}else{
			// The selection is dropped here, and onResumeFragments opens home instead.
			current_fragment = 99;
		}
	}
	private void ProcessLogout(){
		new TaskSignOut().execute();
	}
	/**
	 * Clears the locally cached daily and sleep rows, calls the sign-out web service, and logs the
	 * account out whatever the server answered. The welcome screen then opens as a new task.
	 */
	private class TaskSignOut extends AsyncTask<Void, Void, Boolean>{
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(NavigationActivity.this, "", "Signing out...");
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			Util.DEBUG_LOG("Sign Out "+result);
			Intent logout  = new Intent(NavigationActivity.this, WelcomeActivity.class);
			// CLEAR_TASK with NEW_TASK removes this activity and the rest of its task.
			logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(logout);
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			//Clear cached data in the database.
			DBAdapter db = new DBAdapter(getApplicationContext());
			db.open();
			int row_deleted = db.DeleteAllDaily();
			int row_deleted_sleep = db.DeleteAllSleep();
			Util.DEBUG_LOG("SignOut :Delete all daily "+row_deleted+"and sleep "+row_deleted_sleep);
			db.close();

			//Sign Out

			boolean result = WebserviceToAzure1.SignOut(account_wl.getUsername(), account_wl.getPair_id(), account_wl.getToken(), SavePreference.GetGCM_RegistrationID(getApplicationContext()));
			account_wl.LogOut();
			return result;
		}

	}
	//Save profile locally and to server
	private class SaveProfileTask extends AsyncTask<String, Void, Void>{
		@Override
		protected Void doInBackground(String... params) {
			WLG_Profile cache_profile = SavePreference.GetUserProfileFromSharePrefence(getApplicationContext());
			cache_profile.name = params[0];
			cache_profile.last_name = params[1];
			cache_profile.setBirthday(params[2]);
			// Age arrives as a string because AsyncTask takes a single parameter type.
			cache_profile.age = Integer.parseInt(params[3]);
			cache_profile.updated_at = ConvertDateTime.TimeStamp();
			SavePreference.SaveUserProfileAllToSharePreference(getApplicationContext(), cache_profile);
			WLG_Account account = WLG_Account.getInstance(getApplicationContext());
			account.UpdateProfile(pref.getInt("unit_device", 0), pref.getString("is_subscribe_"+account.getUsername(), "0"), cache_profile, ConvertDateTime.getTimezoneSec());
			return null;
		}
	}
	//Select picture from library or camera
	public void SelectPictureProfile(){
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_item);
		arrayAdapter.add("Take a Photo");
		arrayAdapter.add("Choose from Gallery");
		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(getExternalFilesDir(null)+File.separator+"tempdis"+".jpg")));
					// Ensure that there's a camera activity to handle the intent
					if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
						startActivityForResult(takePictureIntent, REQ_IMAGE_CAPTURE);

					}
					break;
				case 1:
					// API 19 and above use ACTION_OPEN_DOCUMENT, and older versions use a
					// GET_CONTENT chooser. With no handler, nothing happens.
					if (Build.VERSION.SDK_INT >= 19) {
				        // For Android 4.4
				        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				        intent.addCategory(Intent.CATEGORY_OPENABLE);
				        intent.setType("image/*");
				        try {
				            startActivityForResult(intent, REQ_CHOOSE_GALLERY);
				        } catch (ActivityNotFoundException e) {
				        }
				    } else {
				        // For older versions of Android
				        Intent intent = new Intent();
				        intent.setType("image/*");
				        intent.setAction(Intent.ACTION_GET_CONTENT);
				        try {
				            startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQ_CHOOSE_GALLERY);
				        } catch (ActivityNotFoundException e) {
				        }
				    }
					break;
				}
			}
		});
		builderSingle.show();
	}
	
	
	//Shown when the firmware does not support Protocal 2.0 for LIVE
	private void AlertNotSupportLIVE(){
		new AlertDialog.Builder(this).setCancelable(false)
		.setTitle("Let's Update!")
		.setMessage("App 2.0 requires newest Caldavan firmware (version 2.0.2 up)."
				+"\r\n"
				+"To take full advantage of new features, would you like to update your Caldavan to the latest firmware now?")
		.setNegativeButton(android.R.string.cancel, null)
		.setPositiveButton("Update",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent i = new Intent(NavigationActivity.this,UpdateFirmwareActivity.class);
				startActivity(i);
			}
		}).show();
	}

	//asyncTask load data when Application Startup
	private class PrepareUI extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			// pref and name_card are assigned here and read on the UI thread only after
			// onPostExecute.
			pref = PreferenceManager.getDefaultSharedPreferences(NavigationActivity.this);
			name_card = getResources().getStringArray(R.array.name_card);
			long pair_id = account_wl.getPair_id();
			long user_id = account_wl.getUserID();
			if(mode_user==1){
				// New-day processing runs before today's summary is read, so a new day does not
				// show the previous day's totals.
				SavePreference.NewDateProcess(getApplicationContext(),user_id);//ClearCatche If NewDate
				Caldavan_data.daily_summary_today = SavePreference.GetTodaySyncFromPreference(getApplicationContext(), pair_id, user_id);
				Caldavan_data.mobile_server_refresh_rate_ms = SavePreference.GetMobileToServerRate_MS(getApplicationContext());
				Caldavan_data.watch_mobile_refresh_rate_ms = SavePreference.GetWatchToMobileRate_MS(getApplicationContext());
				FactoryHeart_data cache_heart = new FactoryHeart_data();
				cache_heart.ReadCacheHeart_data_monthkFromFile(getApplicationContext(), user_id);
				cache_heart.ReadCacheHeart_data_DayFromFile(getApplicationContext(), user_id);
				cache_heart.ReadCacheHeart_data_TrendFromFile(getApplicationContext(), user_id);
				FactoryActivity_data cache_activity = new FactoryActivity_data();
				cache_activity.ReadCacheActivity_data_weekFromFile(getApplicationContext(), user_id);
				cache_activity.ReadCacheActivity_data_MonthFromFile(getApplicationContext(), user_id);
				cache_activity.ReadCacheBestRecordAndWeeklyBestRecord(getApplicationContext());
				FactorySleep cache_sleep = new FactorySleep();
				cache_sleep.ReadCacheSleepDaily(getApplicationContext(), user_id);
				cache_sleep.ReadCacheSleepWeekly(getApplicationContext(), user_id);
				cache_sleep.ReadCacheSleepMonthly(getApplicationContext(), user_id);
				//Load cache to ME
				
				FactoryLiveFriend.rankingMe = SaveCacheLIVE.GetRankingLiveMe(getApplicationContext());
			}else{
				// Demo mode overrides the dates set in onCreate so that the demo data lines up
				// with a fixed day and its week layout.
				Caldavan_data.CALENDAR_NOW.set(2014, 10, 22, 23,59,59);
				Caldavan_data.CALENDAR_NOW.setFirstDayOfWeek(account_wl.getStartDayWeek());
				Caldavan_data.start_day_week = ConvertDateTime.getListStartDayWeekInMonthShowGraph(Caldavan_data.CALENDAR_NOW, account_wl.getStartDayWeek());
				Caldavan_data.countweekinmonth = Caldavan_data.CALENDAR_NOW.getActualMaximum(Calendar.WEEK_OF_MONTH);
				Caldavan_data.KEY_DATE_NOW = ConvertDateTime.ConvertDateToString(Caldavan_data.CALENDAR_NOW.getTime());
				Caldavan_data.KEY_MONTH_NOW = ConvertDateTime.ConvertDateToStringMonth(Caldavan_data.CALENDAR_NOW.getTime());
				//For step from yesterday in LIVE
				Calendar yesterday = Calendar.getInstance();
				yesterday.set(2014, 10, 21, 23,59,59);
				Caldavan_data.KEY_DATE_YESTERDAY = ConvertDateTime.ConvertDateToString(yesterday.getTime());
				
				Caldavan_data.daily_summary_today =new WLG_Daily_summary();
				FactoryActivity_data.ClearCache();
				FactorySleep.ClearCache();
				FactoryHeart_data.ClearCache();
				FactorySession.ClearCacheConclusion();
				FactoryKeyMonthData.Clear();
			}
			// Same goal arithmetic as refreshTodaySync, applied to the freshly loaded or empty
			// summary.
			Caldavan_data.daily_summary_today.CalPost();
			Caldavan_data.daily_summary_today.step_togoal = account_wl.getStepGoal()-Caldavan_data.daily_summary_today.daily_step;
			Caldavan_data.daily_summary_today.distance_togoal = account_wl.getDistanceGoal()-Caldavan_data.daily_summary_today.daily_distance;
			Caldavan_data.daily_summary_today.calories_togoal= account_wl.getCaloriesGoal()-(int)Caldavan_data.daily_summary_today.daily_calories;
				
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Replaces the loading screen. initView then finds its views, so this order must stay.
			setContentView(R.layout.activity_navigation);//Show UI
			isLoading = false;
			initView();//Action bar and menu implement
			index_menu = 1;
			SelectMenu(index_menu);
			// An auto sync opens SyncActivity 500 ms after home is selected. Otherwise a pending
			// LIVE request opens the LIVE screen, and if there is none, the firmware check runs.
			if(Caldavan_data.isAutoSync&&mode_user==1){ 
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						DispatchToSync();
					}
				}, 500);
			}else{
				boolean isGOLIVE = getIntent().getBooleanExtra(KEY_IS_PENDING_LIVE, false);
				if(isGOLIVE){
					RemoveFragment(index_menu);
					index_menu = 6;
					setBackgroundActionbar(getResources().getColor(R.color.bg2_all_light),getResources().getColor(R.color.header_title));
					SelectMenu(index_menu);
				}else{
					StartCheckNewFirmware();
				}
			}
		}
	}
}
