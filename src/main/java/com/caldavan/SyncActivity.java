/*
 * Runs one sync with the paired Bluetooth watch, from turning Bluetooth on through saving the data
 * and finishing the screen. The steps run as a chain of WLG_Bluetooth listener callbacks and
 * AsyncTasks: connect, then read device info and check firmware, then sync the logs. The logs are
 * saved to files and the database, cached device or profile settings are written back when
 * required, and the data is uploaded to the cloud and, if enabled, Google Fit. status_sync records
 * the current stage for the back key, and a 10-second CountDownTimer catches stalls between sync
 * callbacks. The success path ends in FinishSync_OKSync and the failure paths in
 * FinishSyncNoUpdateUI_FailSync, and both tear down the timers and the connection.
 */
package com.caldavan;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.caldavan.bluetooth.data.WLG_Activity;
import com.caldavan.bluetooth.data.WLG_Daily_summary;
import com.caldavan.bluetooth.data.WLG_Device;
import com.caldavan.bluetooth.data.WLG_Profile;
import com.caldavan.bluetooth.data.WLG_ReadLogData;
import com.caldavan.bluetooth.data.list_WL_Device;
import com.caldavan.bluetooth.function.Utilities;
import com.caldavan.bluetooth.function.WLG_Bluetooth;
import com.caldavan.bluetooth.function.WLG_Bluetooth.BluetoothConnectionListener;
import com.caldavan.bluetooth.function.WLG_Bluetooth.BluetoothErrorListener;
import com.caldavan.bluetooth.function.WLG_Bluetooth.BluetoothOperationListener;
import com.caldavan.bluetooth.function.WLG_Bluetooth.BluetoothSyncProcessListener;
import com.caldavan.bluetooth.function.WLG_Bluetooth_State.BluetoothOperationState;
import com.caldavan.bluetooth.function.WLG_Bluetooth_State.BluetoothStateSync;
import com.caldavan.bluetooth.function.WLG_Bluetooth_State.BluetoothStateSyncBusy;
import com.caldavan.bluetooth.live_ble.FactoryLiveFriend;
import com.caldavan.bluetooth.live_ble.ReturnSyncLive;
import com.caldavan.bluetooth.live_ble.WLG_LIVE;
import com.caldavan.bluetooth.live_ble.WebserviceLIVE;
import com.caldavan.cache.FactoryActivity_data;
import com.caldavan.cache.FactoryHeart_data;
import com.caldavan.cache.FactoryKeyMonthData;
import com.caldavan.cache.FactorySession;
import com.caldavan.cache.FactorySleep;
import com.caldavan.cache.SavePreference;
import com.caldavan.data.ListSessionDataAll;
import com.caldavan.data.SessionCreator;
import com.caldavan.data.Sessions;
import com.caldavan.data.WeekDay;
import com.caldavan.data.Caldavan_data;
import com.caldavan.data.database.DBAdapter;
import com.caldavan.data.file.FileDataManager;
import com.caldavan.util.AppErrorManager;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.DinLightTextView;
import com.caldavan.util.Util;
import com.caldavan.util.UtilityNetwork;
import com.caldavan.util.UtilityService;
import com.caldavan.webservice.DownloadDataFromCloudManager;
import com.caldavan.webservice.ServiceSyncLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class SyncActivity extends FragmentActivity {

	
	/**
	 * Shared Bluetooth helper from WLG_Bluetooth.getInstance; onCreate registers all four
	 * listeners of this activity on it, so each watch event of this sync arrives in one of them.
	 */
	private WLG_Bluetooth bluetooth_instance;
		
	/**
	 * Read from the account in onCreate and passed to the file manager, database inserts, session
	 * builder and the background service so that every record is keyed to this user and pairing.
	 */
	private long pair_id,user_id;
	/**
	 * Goals are copied once in onCreate so CreateDataTask can compute today's remaining amounts
	 * off the UI thread without touching the account again.
	 */
	private int stepgoal_user,caloriesgoal_user;
	private float distancegoal_user;
	/**
	 * Intent extra key; when true, the watch is first disconnected so the sync can reconnect it on
	 * its own.
	 */
	public static final String KEY_IS_FROM_LIVE="is_from_live";
	/**
	 * Also changes onDisconnect: a disconnect then continues into PrepareDevice instead of
	 * reporting a failed sync.
	 */
	private boolean isFromLIVEDisconnected;
	/**
	 * Built only in StartUploadGoogleFit and read by the background inserts; while it is null the
	 * history and session inserts are skipped.
	 */
	private GoogleApiClient mClient;
	
	/**
	 * Stages of one sync, in the order the flow sets them; onBackPressed and the cancel dialog
	 * read the current value.
	 */
	public enum StatusSyncActivity{IDLE,TURNING_ON_BT,CONNECTING_WLG,SYNCGING,CREATEDATA,UPLOADING_SERVER,FINISH}
	
	/**
	 * Sessions built by CreateDataTask, kept here so the later Google Fit step can upload each
	 * one; stays null when no session was found.
	 */
	private ArrayList<Sessions> temp_session;
	private ProgressBar sync_progress_bar;
	private DinLightTextView sync_txt_progress,sync_txt_status,labelPoint;
	private SharedPreferences pref;
	/**
	 * Grows by 13 on each progress callback and is never reset within a sync; the displayed value
	 * is capped at 100.
	 */
	private int percent_sync=0;
	private Timer timerRepeatLabel;
	/**
	 * Created in onCreate with a 10 s span; it is started only by the sync callbacks and stopped
	 * whenever the Bluetooth layer runs its own timeout.
	 */
	private CountDownTimer timer_timeout;
	/**
	 * Written from both the UI thread and CreateDataTask's background thread.
	 */
	private StatusSyncActivity status_sync = StatusSyncActivity.IDLE;
	/**
	 * Kept so showDialogFailedSymc can tell whether a failure dialog is already on screen.
	 */
	private AlertDialog alertDialogFail;
	/**
	 * Shown by AlertLEConnected when the live connection is already up at start, and the activity
	 * then closes.
	 */
	private static final String TEXT_BLUETOOTH_LE_CONNECTED ="Please turn on Bluetooth\nin watch's Setting->Bluetooth.";
	
	/**
	 * The same request code serves both the enable-Bluetooth request and the Bluetooth settings
	 * screen; isReturnFromBtSettings tells them apart in onActivityResult.
	 */
	private static final int REQ_TURNON_BLUETOOTH = 0x0a;
	private boolean isReturnFromBtSettings;
	/**
	 * Raw activity records of the last sync, set on the UI thread before CreateDataTask runs and
	 * later turned into Google Fit history points.
	 */
	private ArrayList<WLG_Activity> temp_raw_activity;
	/**
	 * Set during the progress callbacks when the cached device or profile must be written to the
	 * watch; cleared one by one as the watch ACKs each write.
	 */
	private boolean isUpdateDevice,isUpdateUser;
	/**
	 * Loaded from shared preferences in onCreate and used both for the firmware version compare
	 * and as the data written back to the watch.
	 */
	private WLG_Profile PROFILE_FROM_CACHE;
	private WLG_Device DEVICE_FROM_CACHE;
	
	/**
	 * Handles replies to single device commands: the device read that precedes the sync and the
	 * device and profile writes that follow it.
	 */
	private BluetoothOperationListener operatate_listener =new BluetoothOperationListener() {
		
		@Override
		public void onTimeSyncComplete() {
			
		}
		
		@Override
		public void onTimeOutReadLog() {
			
		}
		
		@Override
		public void onTimeOutOperation(BluetoothOperationState status) {
			// A timed-out device read does not stop the sync; it goes on without the firmware
			// check.
			if(status==BluetoothOperationState.BluetoothReadDeviceAll){
				Process_Sync();
			}
			
		}
		
		@Override
		public void onRecieveNAK(BluetoothOperationState status) {
			// A NAK on the device read is handled like a timeout and the log sync still starts.
			if(status==BluetoothOperationState.BluetoothReadDeviceAll){
				Process_Sync();
			}
			
		}
		
		@Override
		public void onRecieveACK(BluetoothOperationState status) {
			
			// Device and profile writes are chained: after each ACK the other write is sent if it
			// is still pending. Example: with both flags true, CreateDataTask sends the device
			// write, its ACK sends the profile write, and that ACK finds both flags false and
			// starts the cloud sync.
			switch (status) {
			case BluetoothWriteDevice:
				Util.DEBUG_LOG("Confirm write device");
				isUpdateDevice=false;
				if(isUpdateUser){
					bluetooth_instance.WriteUserProfileAll(PROFILE_FROM_CACHE);
				}
				break;
			case BluetoothWriteProfile:	
				Util.DEBUG_LOG("Confirm write Profile");
				isUpdateUser=false;
				if(isUpdateDevice){
					bluetooth_instance.WriteDeviceAll(DEVICE_FROM_CACHE);
				}
				
				break;
			default:
				break;
			}
			// Runs after every ACK, including ones not matched above; once no write is pending,
			// the upload stage begins.
			if(!isUpdateDevice && !isUpdateUser){
				StartSyncCloudForeGround();
			}
			
		}
		
		@Override
		public void onReadProfileAllComplete(WLG_Profile profile) {
			
		}
		
		@Override
		public void onReadLogComplete(WLG_ReadLogData data) {
			
		}
		
		@Override
		public void onReadDeviceAllComplete(WLG_Device device) {
			Util.DEBUG_LOG("Read fw complete "+((device!=null)?device.getFW_Version():"null"));
			if(device!=null){
				// Keeps the watch firmware version in default preferences under fwversion_device,
				// skipped when the read returned null.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SyncActivity.this);
				prefs.edit().putString("fwversion_device", device.getFW_Version()).commit();
			}
			
			// When the account's isFirmwareSuuportSyncWithHR_V check fails, the log sync is not
			// started; the user either cancels, which ends as a failed sync, or leaves for the
			// firmware update screen.
			if(!WLG_Account.getInstance(SyncActivity.this).isFirmwareSuuportSyncWithHR_V()){
				if(!isFinishing()){
					AlertDialog.Builder builder = new AlertDialog.Builder(SyncActivity.this);
					builder.setCancelable(false);
					String message_firmwareversion="App 2.0 requires newest Caldavan firmware (version 1.9.0 up).\r\nTo take full advantage of new features, would you like to update your Caldavan to the latest firmware now?";
					builder.setTitle("Let's Update!");
					builder.setMessage(message_firmwareversion);
					builder.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									 FinishSyncNoUpdateUI_FailSync();
									
								}
							});
					builder.setPositiveButton("Update",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Drops the link before opening the update screen, then closes
									// this activity so the sync does not continue underneath it.
									if(bluetooth_instance!=null){
										bluetooth_instance.DisConnectToCaldavan();
									}
									startActivity(new Intent(SyncActivity.this,UpdateFirmwareActivity.class));
									finish();
								}
							});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}else{
				// Firmware passed the check, so the log sync starts; its progress comes back
				// through sync_listener.
				Process_Sync();
			}
			
		}
		
		@Override
		public void onTodaySyncComplete(WLG_Daily_summary data) {}
	};
	
	/**
	 * Callbacks of the log sync itself; progress here also decides whether the cached device or
	 * profile must be written back afterwards.
	 */
	private BluetoothSyncProcessListener sync_listener= new BluetoothSyncProcessListener() {

		@Override
		public void onStartSync() {
			// Stops the watchdog started earlier; from here the progress callbacks restart it as
			// needed.
			status_sync =StatusSyncActivity.SYNCGING;
			timer_timeout.cancel();
		}

		@Override
		public void onRunningSyncLog() {
			// The local watchdog runs only while the Bluetooth layer has no timeout of its own
			// running, so at most one of the two is timing the sync.
			if(!bluetooth_instance.isTimeoutRunning()){
				timer_timeout.cancel();
				timer_timeout.start();
			}else{
				timer_timeout.cancel();
			}
			
		}
		
		@Override
		public void onProgressSyncing(BluetoothStateSync state, Object obj) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Example: the eighth callback raises percent_sync from 91 to 104, and the bar
					// shows 100.
					percent_sync=percent_sync+13;
					UpdateProgressUI(percent_sync<=100?percent_sync:100);
					if(!bluetooth_instance.isTimeoutRunning()){
						timer_timeout.cancel();
						timer_timeout.start();
					}else{
						timer_timeout.cancel();
					}
					
					
				}
			});
			switch (state) {
			case BluetoothReadProfile:
				WLG_Device watch_info = (WLG_Device) obj;
				Util.DEBUG_LOG("Compare device watch:"+watch_info.toString());
				// The app's last device update time is read per username, with a fixed default
				// timestamp when none was stored.
				Date last_update_device_app = ConvertDateTime.ParseStringToDateFull(pref.getString("last_updated_device_time_"+WLG_Account.getInstance(SyncActivity.this.getApplicationContext()).getUsername(), "2000-01-01 00:00:00"));
				Date last_update_device_watch = ConvertDateTime.ParseStringToDateFull(watch_info.Timestamp);
				Util.DEBUG_LOG("Compare timestamp device app:"+last_update_device_app.toString());
				Util.DEBUG_LOG("Compare timestamp device watch:"+last_update_device_watch.toString());
				String fw_ver_watch=watch_info.getFW_Version();
				String fw_ver_app =DEVICE_FROM_CACHE.getFW_Version();
				Util.DEBUG_LOG("Compare fw version :app = "+fw_ver_app+"//watch = "+fw_ver_watch);
				// When ConvertDateTime.isUptodateTime accepts the app timestamp against the watch
				// timestamp and both firmware versions match, the cached device is queued for
				// writing to the watch; otherwise the watch's settings replace the local copy.
				if(ConvertDateTime.isUptodateTime(last_update_device_app, last_update_device_watch) && fw_ver_app.equals(fw_ver_watch)){
					Util.DEBUG_LOG("Must Write DEVICE");
					isUpdateDevice=true;
				}else{
					Util.DEBUG_LOG("Save local");
					SavePreference.SaveDeviceProfileToSharePreference(SyncActivity.this.getApplicationContext(),watch_info, true);
				}
				
				break;
			case BluetoothSyncToday:
				WLG_Profile user_profile=(WLG_Profile)obj;
				Util.DEBUG_LOG("Compare timestamp profile watch:"+user_profile.toString());
				// Unlike the device timestamp, this preference key is not scoped by username.
				Date last_update_profile_app = ConvertDateTime.ParseStringToDateFull(pref.getString("last_updated_profile_time", "2000-01-01 00:00:00"));
				Date last_upDate_profile_watch = ConvertDateTime.ParseStringToDateFull(user_profile.updated_at);
				Util.DEBUG_LOG("Compare timestamp user app:"+last_update_profile_app.toString());
				Util.DEBUG_LOG("Compare timestamp user watch:"+last_upDate_profile_watch.toString());
				// Same rule as for the device: the cached profile is queued for writing, or the
				// watch profile is saved locally.
				if(ConvertDateTime.isUptodateTime(last_update_profile_app, last_upDate_profile_watch)){
					Util.DEBUG_LOG("Must Write PROFILE");
					isUpdateUser=true;
				}else{
					Util.DEBUG_LOG("Save local");
					SavePreference.SaveUserProfileToSharePreference(SyncActivity.this.getApplicationContext(), user_profile, true);
				}
				break;
			default:
				break;
			}
			
			
		}
		
		@Override
		public void onSyncComplete(final WLG_ReadLogData data_sync) {
			// The whole log has arrived, so the stall watchdog must not fire during saving.
			timer_timeout.cancel();
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// AsyncTask.execute is called on the UI thread; the raw activities are stored
					// first because the Google Fit step reads them later.
					temp_raw_activity=data_sync.activities;
					new CreateDataTask().execute(data_sync);
				}
			});
			
		}
		
		@Override
		public void onSyncTimeout(final WLG_ReadLogData data_sync) {
			
			// A timeout that still delivered partial data saves what arrived instead of dropping
			// it.
			if(data_sync!=null){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						temp_raw_activity=data_sync.activities;
						new CreateDataTask().execute(data_sync);
					}
				});
			}else{
				// Nothing arrived, so the sync ends as failed and only the background service is
				// started.
				FinishSyncNoUpdateUI_FailSync();
			}
			
		}

		@Override
		public void onSyncBusy(BluetoothStateSyncBusy state) {
			if(!isFinishing()){
				timer_timeout.cancel();
				String string_title ="";
				String string_warning ="";
				// For a busy state not listed here the dialog still appears, with an empty title
				// and message.
				switch (state) {
				case BluetoothSyncBusyFlash:
					string_title = "Caldavan Busy";
					string_warning ="Caldavan is busy. Please try again.";
										
					break;
				case BluetoothSyncBusyLowBatt:
					string_title = "Low Battery";
					string_warning ="Caldavan's battery is too low to sync now. Please charge it first and retry.";
										
					break;
				case BluetoothSyncBusySessionsRunning:
					string_title = "Stopwatch Still Running";
					string_warning ="Please end stopwatch session on Caldavan first and try again.";
										
					break;
				default:
					break;
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(SyncActivity.this);
				builder.setCancelable(false);
				builder.setTitle(string_title);
				builder.setMessage(string_warning);
				builder.setNegativeButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								 FinishSyncNoUpdateUI_FailSync();
							}
						});
				
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		}
		
	};
	
	/**
	 * Connection events; a successful connect leads into the device read through PrepareDelay.
	 */
	private BluetoothConnectionListener connection_lis = new BluetoothConnectionListener() {
		
		@Override
		public void onUnPairingComplete() {
			
		}
		
		@Override
		public void onTimeOutConnection() {
			// A progress of 0 means no sync data has arrived yet, so only an early connection
			// timeout shows this dialog.
			if(!isFinishing() && sync_progress_bar.getProgress()==0){
				showDialogFailedSymc(getString(R.string.wording_timeout),getString(R.string.wording_maksure_turnon_bt_wlg));
			}
			
		}
		
		@Override
		public void onPairingComplete(boolean result) {
			
		}
		
		@Override
		public void onDisconnect(String name_de) {
			NavigationActivity.setActiveLive(false,false);
			
			Util.DEBUG_LOG("Disconnect in Syncpage");
			if(!isFinishing()){
			 // When started from a live connection, this disconnect is the one requested in
			 // startProcess or onActivityResult, so the sync now connects on its own.
			 if(isFromLIVEDisconnected){
				PrepareDevice();
			}else{
				showDialogFailedSymc("Sync","Sync incomplete.");
			}
			}
			
		}
		
		@Override
		public void onConnecdted(BluetoothDevice device,int status) {
			// The one-second PrepareDelay runs before the first device command is sent.
			NavigationActivity.setActiveLive(true,false);
			if(!isFinishing())
				new PrepareDelay().execute();
			
		}
	};
	
	
	private BluetoothErrorListener error_listener = new BluetoothErrorListener() {
		
		@Override
		public void onErrorAppear(String error) {
			
			AppErrorManager app =AppErrorManager.getinstance();
			if(app!=null){
			// Invalid watch data is reported under error code 2; nothing happens when no
			// AppErrorManager instance exists.
			app.PushError(2, "Data watch invalid - "+error);
			}
		}
		
		@Override
		public void onSyncError(String error) {
			AppErrorManager app =AppErrorManager.getinstance();
			if(app!=null){
			// Sync errors go to the sync log only; they do not stop the sync here.
			app.PushSyncLog("Sync Log - "+error);
			}
			
		}
	};
	
	
	/**
	 * Animates the dots after the status text every 700 ms through a cycle of three states.
	 */
	private TimerTask taskRepeatConnectingLabel = new TimerTask() {
		int i = 0;
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					String point="";
					// The counter climbs 1, 2, 3 and is set back to 0 at 3, so the label shows
					// ".", "..", "..." and then starts again.
					switch (++i) {
					case 1:
						point =".";
						
						break;
					case 2:
						point ="..";
						break;
					case 3:
						point ="...";
						i=0;
						break;
					}
					labelPoint.setText(point);
					
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get tracker.
		((CaldavanApplication) getApplication()).getTracker(
				CaldavanApplication.TrackerName.APP_TRACKER);
		
		setContentView(R.layout.activity_sync);
        
		
		WLG_Account account = WLG_Account.getInstance(getApplicationContext());
		// Read before startProcess, which uses it to decide whether to disconnect first.
		isFromLIVEDisconnected = getIntent().getBooleanExtra(KEY_IS_FROM_LIVE, false);
		pref =PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		DEVICE_FROM_CACHE=SavePreference.GetDeviceProfileFromSharePrefence(getApplicationContext());
		PROFILE_FROM_CACHE=SavePreference.GetUserProfileFromSharePrefence(getApplicationContext());
		sync_txt_progress =(DinLightTextView)findViewById(R.id.txt_progress_sync);
		sync_txt_status=(DinLightTextView)findViewById(R.id.txt_status_sync);
		labelPoint = (DinLightTextView)findViewById(R.id.label_point_sync);
		sync_progress_bar=(ProgressBar)findViewById(R.id.progress_sync_caldavan);
		sync_progress_bar.setMax(100);
		
		
		pair_id =account.getPair_id();
		user_id=account.getUserID();
		stepgoal_user=account.getStepGoal();
		distancegoal_user=account.getDistanceGoal();
		caloriesgoal_user=account.getCaloriesGoal();
		// Listeners are set before any Bluetooth call so no callback from this sync is missed.
		bluetooth_instance =WLG_Bluetooth.getInstance(getApplicationContext());
		bluetooth_instance.setOnBluetoothOperationListener(operatate_listener);
		bluetooth_instance.setOnBluetoothSyncCaldavanListener(sync_listener);
		bluetooth_instance.setOnBluetoothConnectionListener(connection_lis);
		bluetooth_instance.setOnBluetoothErrorListener(error_listener);
		
		timerRepeatLabel = new Timer();        
		timerRepeatLabel.scheduleAtFixedRate(taskRepeatConnectingLabel, 0, 700);
		
		// 10-second watchdog with 1 s ticks; onFinish reports an incomplete sync unless it was
		// cancelled first.
		timer_timeout = new CountDownTimer(10000, 1000) { 
			@Override
			public void onTick(long millisUntilFinished) {
				// Each tick hands timing back to the Bluetooth layer once its own timeout starts.
				if(bluetooth_instance.isTimeoutRunning()){
					timer_timeout.cancel();
				}
				
			}
			
			@Override
			public void onFinish() {
				if(!isFinishing()){
					showDialogFailedSymc("Sync","Sync incomplete.");
				}
				
			}
		};
		
		
		// With a live connection already up, the sync is not started and the activity closes after
		// the alert.
		if(WLG_LIVE.getInstance(getApplicationContext()).isLIVEConnected()){
			AlertLEConnected();
		}else{
		startProcess();
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from the Bluetooth settings screen, the result code is ignored and the
		// device search is simply retried.
		if (requestCode == REQ_TURNON_BLUETOOTH && isReturnFromBtSettings) {
			isReturnFromBtSettings = false;
			PrepareDevice();
		}else if (requestCode == REQ_TURNON_BLUETOOTH && resultCode ==RESULT_OK) {
			if(isFromLIVEDisconnected){
				 sync_txt_status.setText("PLEASE WAIT");
				 bluetooth_instance.DisConnectToCaldavan();
			}else{
				PrepareDevice();
			}
			
		}else if(requestCode == REQ_TURNON_BLUETOOTH && resultCode ==RESULT_CANCELED){
			FinishSyncNoUpdateUI_FailSync();
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// Each StatusSyncActivity value has its own case, so the key press is consumed at every
		// stage and only CONNECTING_WLG reacts, with a cancel prompt.
		switch (status_sync) {
		case IDLE:
			break;
		case TURNING_ON_BT:
			break;
		case CONNECTING_WLG:
			if(!isFinishing()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setMessage("Cancel the sync?");
			builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					// Checked again on Yes because the connection may have completed while the
					// dialog was open.
					if(status_sync ==StatusSyncActivity.CONNECTING_WLG){
						bluetooth_instance.CancelConnect();
						FinishSyncNoUpdateUI_FailSync();
					}	
				}
			});
			
			
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,int which) {

						}
					});
			builder.show();
			}
			break;
		case SYNCGING:					
			break;
			
		case CREATEDATA:					
			break;
		case UPLOADING_SERVER:			
			break;
		case FINISH:
			break;
		default:
			super.onBackPressed();
			break;
		}
		
	}
	
	private void AlertLEConnected(){
		new AlertDialog.Builder(this).setMessage(TEXT_BLUETOOTH_LE_CONNECTED).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				
			}
		}).show();
	}
	
	
	
	/**
	 * Starts the log sync on the watch; its results come back through sync_listener.
	 */
	private void Process_Sync(){
		bluetooth_instance.SyncCaldavan();
	}
	
	
	
	private void PrepareDevice(){
		try{
			Util.DEBUG_LOG("status Sync befoer sync "+	bluetooth_instance.isSyncConnected());
			// A link that is already up skips the scan and goes straight to the device read.
			if(!bluetooth_instance.isSyncConnected()){
			
				sync_txt_status.setText("CONNECTING");
				boolean bScan = bluetooth_instance.ScanPaired_Device();
				if(bScan){
					
				
					// The first paired device whose name is contained in the stored
					// last_name_caldavan preference is connected; the connect result arrives in
					// connection_lis.
					for (list_WL_Device de : bluetooth_instance.getListCaldavan()) {
					
						if(pref.getString("last_name_caldavan", "").contains(de.name_device)){
							bluetooth_instance.ConnectToCaldavan(de.device);
							status_sync =StatusSyncActivity.CONNECTING_WLG;
							return;
						}
					}
					
					
					// No paired device matched the stored name, and confirming signs the user out
					// to the welcome screen.
					if(!isFinishing()){
						new AlertDialog.Builder(this)
							.setCancelable(false)
							.setMessage(getString(R.string.wording_no_device_paired))
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								LogOutToMain();
							}
						}).show();
					}
				}else{
					// The paired-device scan failed; the user can open Bluetooth settings, and the
					// return from there retries PrepareDevice.
					if(!isFinishing()){
						new AlertDialog.Builder(this)
							.setCancelable(false)
							.setMessage(getString(R.string.wording_no_device_paired))
							.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								isReturnFromBtSettings = true;
								Intent enableBtIntent = new Intent(
					                android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
					            startActivityForResult(enableBtIntent, REQ_TURNON_BLUETOOTH);
							}
						}).setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								FinishSyncNoUpdateUI_FailSync();
								
							}
						}).show();
					}	
				}
			}else{
				new PrepareDelay().execute();
			}
		}catch(NullPointerException ex){
			ex.printStackTrace();
			FinishSyncNoUpdateUI_FailSync();
		}
		
	}
	
	/**
	 * Shows SYNCING, waits one second off the UI thread, then requests the full device read whose
	 * result arrives in onReadDeviceAllComplete.
	 */
	private class PrepareDelay extends AsyncTask<Void,Integer ,Void>{

		@Override
		protected Void doInBackground(Void... params) {
			Utilities.Sleep(1000);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sync_txt_status.setText("SYNCING");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(bluetooth_instance!=null){
				bluetooth_instance.ReadDeviceAll();
			}
		}
		
		
	}
	
	
	private void startProcess(){
		
		
		// Does nothing while a connection attempt is already running, so a repeat call cannot
		// start a second one.
		if (status_sync != StatusSyncActivity.CONNECTING_WLG) {

			// Ensures Bluetooth is enabled.
			// If not,
			// displays a dialog requesting user permission to enable Bluetooth.
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			// With Bluetooth off, the system enable dialog is shown and onActivityResult continues
			// the flow.
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQ_TURNON_BLUETOOTH);
				status_sync = StatusSyncActivity.TURNING_ON_BT;
			} else {
				
				// Same branch as in onActivityResult: disconnect first when started from a live
				// connection, otherwise search for the device.
				if(isFromLIVEDisconnected){
					 sync_txt_status.setText("PLEASE WAIT");
					 bluetooth_instance.DisConnectToCaldavan();
				}else{
					PrepareDevice();
				}
				
			}

		}
	}
	
	private void UpdateProgressUI(int pro){
		sync_progress_bar.setProgress(pro);
		sync_txt_progress.setText(pro+"% COMPLETE");
		
	}
	
	/**
	 * Success ending: the UI shows SYNC COMPLETE for one second before the link is dropped and the
	 * activity closes.
	 */
	private void FinishSync_OKSync(boolean isUpdateUI){
		status_sync =StatusSyncActivity.FINISH;
		timerRepeatLabel.cancel();
		timer_timeout.cancel();
		if(isUpdateUI)
			UpdateProgressUI(100);
		labelPoint.setVisibility(View.GONE);
		sync_txt_status.setText("SYNC COMPLETE");
		// The Handler is created on the UI thread, so the delayed close also runs there.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				NavigationActivity.index_menu=1;
				if(bluetooth_instance!=null){
					bluetooth_instance.DisConnectToCaldavan();
				}
				SyncActivity.this.finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.slide_outright);
				
			}
		},1000);
	}
	
	/**
	 * Failure ending: the background service is started with the update check on, then everything
	 * is torn down at once without a completion message.
	 */
	private void FinishSyncNoUpdateUI_FailSync(){
		StartServiceBG(true);
		status_sync =StatusSyncActivity.FINISH;
		timerRepeatLabel.cancel();
		timer_timeout.cancel();
		NavigationActivity.index_menu=1;
		if(bluetooth_instance!=null){
			bluetooth_instance.DisConnectToCaldavan();
		}
		SyncActivity.this.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.slide_outright);
	}
	/**
	 * Saves one sync result off the UI thread: files, database rows, sessions and today's summary,
	 * then hands over to the write-back or upload stage.
	 */
	private class CreateDataTask extends AsyncTask<WLG_ReadLogData, Void, Void>{

		@Override
		protected Void doInBackground(WLG_ReadLogData... params) {
			status_sync =StatusSyncActivity.CREATEDATA;
			DBAdapter db = new DBAdapter(SyncActivity.this.getApplicationContext());
			db.open();
			
			// JSON files are written for activities, daily summaries, watch reports and HRV
			// sessions before the database inserts.
			FileDataManager mfileSync = new FileDataManager(SyncActivity.this.getApplicationContext(),user_id,pair_id);
			mfileSync.CreateJSONActivity(params[0].activities);
			mfileSync.CreateJSONDailySummary(params[0].dailysummaries);
			mfileSync.CreateJSONWatchReport(params[0].watchreports);
			mfileSync.CreateJSONHrv(params[0].HrvSessions);
			
			db.insertMultiDailySummary(params[0].dailysummaries,pair_id);
			db.insertMultiActivity(params[0].activities);
			
			// Sessions and sleeps are derived from the raw activity records; the account's
			// isDeveloper flag is passed along to the builder.
			ListSessionDataAll resultSessAll =SessionCreator.createSession(params[0].activities, pair_id, getApplicationContext(),WLG_Account.getInstance(getApplicationContext()).isDeveloper());
			
			
			// Only a non-empty session list is kept in temp_session, so a sync without sessions
			// uploads none to Google Fit.
			if(resultSessAll.listSessions.size()>0){
				temp_session=resultSessAll.listSessions;
				if(mfileSync!=null){
				mfileSync.CreateJSONSession(resultSessAll.listSessions, true);
				}
			}
			
			if(resultSessAll.listSleeps.size()>0){
				db.insertMultiSleepSession(resultSessAll.listSleeps);
				if(mfileSync!=null){
				mfileSync.CreateJSONSleepSession(resultSessAll.listSleeps);
				}
			}
			
			// Cached chart and summary data are dropped so the screens reload from the new
			// records.
			FactoryActivity_data.ClearCache();
			FactoryHeart_data.ClearCache();
			FactorySession.ClearCacheConclusion();
			FactoryKeyMonthData.Clear();
			FactorySleep.ClearCache();
			
			Caldavan_data.daily_summary_today=params[0].today_sync;
			Caldavan_data.daily_summary_today.CalPost();
			// Remaining amounts are goal minus today's value, e.g. a step goal of 10000 with 6500
			// steps gives 3500; the result goes negative once the goal is passed.
			Caldavan_data.daily_summary_today.step_togoal =(stepgoal_user-params[0].today_sync.daily_step);
			Caldavan_data.daily_summary_today.distance_togoal =((distancegoal_user-params[0].today_sync.daily_distance));
			// Calories are cut to an int before the subtraction, e.g. goal 500 with 250.7 eaten up
			// gives 250.
			Caldavan_data.daily_summary_today.calories_togoal=(caloriesgoal_user-(int)params[0].today_sync.daily_calories);
			FactoryLiveFriend live = new FactoryLiveFriend();
			// The week's first day comes from the account's start-of-week setting, and the
			// database total from that day is sent as the weekly step count.
			WeekDay weekday =ConvertDateTime.getListDateInWeek(Caldavan_data.CALENDAR_NOW, WLG_Account.getInstance(getApplicationContext()).getStartDayWeek(), 0, false);
			int total_steps_week=db.queryTotalStepsWeek(weekday.result[0]);
			live.UpdateStepMe(getApplicationContext(), user_id, Caldavan_data.daily_summary_today.daily_step, Caldavan_data.daily_summary_today.heartrate_resting);
			live.UpdateWeeklyStepMe(getApplicationContext(), user_id, total_steps_week);
			
			SavePreference.SaveTodaySyncToPreference(getApplicationContext(), Caldavan_data.daily_summary_today, pair_id);
			// The last sync time is stored per pair_id next to today's summary.
			pref.edit().putString("last_sync_time_"+pair_id, ConvertDateTime.TimeStamp()).commit();
			db.close();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows one more 13-point step, capped at 100, before saving starts.
			int i = (percent_sync+13)<=100?(percent_sync+13):100;
			UpdateProgressUI(i);
			sync_txt_status.setText("SAVING DATA");
		}



		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// The device write goes first and the profile write is chained in onRecieveACK; the
			// last else governs the StartSyncCloudForeGround call below despite the blank lines,
			// so the upload starts here only when nothing must be written.
			if(isUpdateDevice){
				bluetooth_instance.WriteDeviceAll(DEVICE_FROM_CACHE);
			}else if(isUpdateUser){
				bluetooth_instance.WriteUserProfileAll(PROFILE_FROM_CACHE);
			}else
				
			StartSyncCloudForeGround();
		}
		
		
	}
	
	/**
	 * The client asks for read and write scopes on activity, body and location data; a successful
	 * connect starts the inserts.
	 */
	private void StartUploadGoogleFit(){
		mClient = new GoogleApiClient.Builder(SyncActivity.this)
	    .addApi(Fitness.API)
	    .addScope(new Scope(Scopes.FITNESS_ACTIVITY_READ))
	    .addScope(new Scope(Scopes.FITNESS_ACTIVITY_WRITE))
	    .addScope(new Scope(Scopes.FITNESS_BODY_READ))
	    .addScope(new Scope(Scopes.FITNESS_BODY_WRITE))
	    .addScope(new Scope(Scopes.FITNESS_LOCATION_READ))
	    .addScope(new Scope(Scopes.FITNESS_LOCATION_WRITE))
	    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

	        @Override
	        public void onConnected(Bundle bundle) {
	        	Util.DEBUG_LOG("Connected with Google Fit");
	        	InsertRawToFitnessHistory();
	        }

	        // A suspended or failed Google Fit connection still ends the sync as successful, since
	        // the watch data is already saved and uploaded.
	        @Override
	        public void onConnectionSuspended(int i) {
	        	Util.DEBUG_LOG("Connection Failed with Google Fit");
	        	StartServiceBG(false);
				FinishSync_OKSync(true);
	        }
	    })
	    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

	        @Override
	        public void onConnectionFailed(ConnectionResult result) {
	        	Util.DEBUG_LOG("Connection Failed with Google Fit");
	        	StartServiceBG(false);
				FinishSync_OKSync(true);
	        }
	    }).build();

		// connect is skipped while the client is connecting or connected.
		if(!mClient.isConnecting() && !mClient.isConnected()){
			mClient.connect();
		}	
	        
	   
	}
	
	/**
	 * Uploads the raw activity records as Google Fit history in the background, since each insert
	 * blocks while waiting for its result, then finishes the sync.
	 */
	private void InsertRawToFitnessHistory(){
		new AsyncTask<Void, Void, Void>() {
		    protected void onPreExecute() {
		        super.onPreExecute();
		        Util.DEBUG_LOG("Inserting the dataset in the History API");
		    }

		    protected Void doInBackground(Void... params) {
		    	
		    	DataSource dataSourceSteps = new DataSource.Builder()
				.setAppPackageName(getPackageName())
				.setDataType(DataType.TYPE_STEP_COUNT_DELTA)
				.setName("Caldavan - step count")
				.setType(DataSource.TYPE_RAW)
				.build();
		    	
		    	
		    	DataSource dataSourceDistance = new DataSource.Builder()
		    	.setAppPackageName(getPackageName())
				.setDataType(DataType.TYPE_DISTANCE_DELTA)
				.setName("Caldavan - distance count")
				.setType(DataSource.TYPE_RAW)
				.build();
		    	
		    	
		    	DataSource dataSourceCalories = new DataSource.Builder()
		    	.setAppPackageName(getPackageName())
				.setDataType(DataType.TYPE_CALORIES_EXPENDED)
				.setName("Caldavan - Calories")
				.setType(DataSource.TYPE_RAW)
				.build();
		    	
		    	DataSource dataSourceHeartrate = new DataSource.Builder()
		    	.setAppPackageName(getPackageName())
				.setDataType(DataType.TYPE_HEART_RATE_BPM)
				.setName("Caldavan - heart rate")
				.setType(DataSource.TYPE_RAW)
				.build();
		    	
		    	DataSet dataSetSteps = DataSet.create(dataSourceSteps);
		    	DataSet dataSetDistance = DataSet.create(dataSourceDistance);
		    	DataSet dataSetCalories = DataSet.create(dataSourceCalories);
		    	DataSet dataSetHeartrate = DataSet.create(dataSourceHeartrate);
		    	
		    	
		    	// Fewer than two records give no interval, so no history points are built.
		    	int size =(temp_raw_activity!=null)?temp_raw_activity.size():0;
		    	
		    	if(size>1){
			    	// Each record covers the time from its own timestamp to the next record's.
			    	// Example: records at 10:00 and 10:05 with 120 steps on the first give one
			    	// step point from 10:00 to 10:05 with value 120; the last record has no
			    	// successor and is not sent.
			    	for(int i=1;i<size;i++){
			    		
			    		WLG_Activity a_start = temp_raw_activity.get(i-1);
			    		WLG_Activity b_end = temp_raw_activity.get(i);
			    		
			    		long startTime =ConvertDateTime.getMillisecFromDateTime(a_start.created_at);
			    		long endTime =ConvertDateTime.getMillisecFromDateTime(b_end.created_at);
			    		
			    		// Records with a log value of 5 and zero or negative intervals are
			    		// skipped.
			    		if(a_start.log!=5 && (endTime-startTime)>0){
			    		
				    		// Each metric is added only when positive, so a record can feed some
				    		// data sets and not others.
				    		if(a_start.step>0){
					    		DataPoint dataPoint = dataSetSteps.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
					    		dataPoint.getValue(Field.FIELD_STEPS).setInt(a_start.step);
					    		dataSetSteps.add(dataPoint);
				    		}
					    	
				    		if(a_start.distance>0){
					    		DataPoint dataPoint = dataSetDistance.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
					    		dataPoint.getValue(Field.FIELD_DISTANCE).setFloat(a_start.distance);
					    		dataSetDistance.add(dataPoint);
				    		}
				    		
					    	if(a_start.calorie>0){
					    		DataPoint dataPoint = dataSetCalories.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
					    		dataPoint.getValue(Field.FIELD_CALORIES).setFloat(a_start.calorie);
					    		dataSetCalories.add(dataPoint);
					    	}
					    	
					    	if(a_start.heartrate>0){
					    		DataPoint dataPoint = dataSetHeartrate.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
					    		dataPoint.getValue(Field.FIELD_BPM).setFloat(a_start.heartrate);
					    		dataSetHeartrate.add(dataPoint);
					    	}
			    		}
				}
		    	}
		    	
		    	// Only non-empty data sets are inserted, each waiting up to one minute, so four
		    	// inserts can block this thread for up to four minutes.
		    	if(mClient!=null){
		    		com.google.android.gms.common.api.Status insertStatus1=null;
		    		com.google.android.gms.common.api.Status insertStatus2=null;
		    		com.google.android.gms.common.api.Status insertStatus3=null;
		    		com.google.android.gms.common.api.Status insertStatus4=null;
		    		if(dataSetSteps.getDataPoints().size()>0)
		    			insertStatus1 =Fitness.HistoryApi.insertData(mClient, dataSetSteps).await(1, TimeUnit.MINUTES);
		    		if(dataSetDistance.getDataPoints().size()>0)
		    			insertStatus2 =Fitness.HistoryApi.insertData(mClient, dataSetDistance).await(1, TimeUnit.MINUTES);
		    		if(dataSetCalories.getDataPoints().size()>0)
		    			insertStatus3 =Fitness.HistoryApi.insertData(mClient, dataSetCalories).await(1, TimeUnit.MINUTES);
		    		if(dataSetHeartrate.getDataPoints().size()>0)
		    			insertStatus4 =Fitness.HistoryApi.insertData(mClient, dataSetHeartrate).await(1, TimeUnit.MINUTES);
		    		
		    		Util.DEBUG_LOG("Google Fit insert step "+((insertStatus1!=null)?insertStatus1.isSuccess():"null"));
		    		Util.DEBUG_LOG("Google Fit insert distance "+((insertStatus2!=null)?insertStatus2.isSuccess():"null"));
		    		Util.DEBUG_LOG("Google Fit insert calories "+((insertStatus3!=null)?insertStatus3.isSuccess():"null"));
		    		Util.DEBUG_LOG("Google Fit insert bpm "+((insertStatus4!=null)?insertStatus4.isSuccess():"null"));
		    	}
		    	
		    	// Sessions are inserted one by one after the history data, with results only
		    	// logged.
		    	if(temp_session!=null){
					for (Sessions sessions : temp_session) {
						boolean result_insert_session =InsertSessionsToGoogleFit(sessions);
						Util.DEBUG_LOG("Google Fit insert Session "+result_insert_session);
					}
				}

		        return null;
		    }

		    // Runs whether or not the inserts succeeded, so Google Fit errors never turn the sync
		    // into a failure.
		    protected void onPostExecute(Void aVoid) {
		    	super.onPostExecute(aVoid);
		    	StartServiceBG(false);
				FinishSync_OKSync(true);
		    }

		   
		}.execute();
	}
	
	/**
	 * Sends one session as a running activity, with single step, distance and calorie points
	 * spanning its whole time; returns false when mClient is null or the insert fails. It blocks
	 * for up to a minute, so it is called only from the background task.
	 */
	private boolean InsertSessionsToGoogleFit(Sessions sessions_wlg){
		String SAMPLE_SESSION_NAME ="Session with Caldavan";
		long startTime =ConvertDateTime.getMillisecFromDateTime(sessions_wlg.start_datetime);
		long endTime =ConvertDateTime.getMillisecFromDateTime(sessions_wlg.stop_datetime);
		DataSource stepsDataSource = new DataSource.Builder()
        .setAppPackageName(getPackageName())
        .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
        .setName(SAMPLE_SESSION_NAME+"- step")
        .setType(DataSource.TYPE_RAW)
        .build();
    
		DataSource distanceDataSource = new DataSource.Builder()
        .setAppPackageName(getPackageName())
        .setDataType(DataType.TYPE_DISTANCE_DELTA)
        .setName(SAMPLE_SESSION_NAME+"- distance")
        .setType(DataSource.TYPE_RAW)
        .build();
		
		DataSource caloriesDataSource = new DataSource.Builder()
		.setAppPackageName(getPackageName())
		.setDataType(DataType.TYPE_CALORIES_EXPENDED)
		.setName(SAMPLE_SESSION_NAME+"- calorie")
		.setType(DataSource.TYPE_RAW)
		.build();
		
		
		DataSet stepsDataSet = DataSet.create(stepsDataSource);
		DataSet distanceDataSet = DataSet.create(distanceDataSource);
		DataSet calorieDataSet = DataSet.create(caloriesDataSource);
		
		// Each point uses the session's own start and stop times, so the whole total falls in one
		// interval.
		DataPoint runStepsPoint =
				stepsDataSet.createDataPoint().setTimeInterval(
                        startTime, endTime, TimeUnit.MILLISECONDS);
		runStepsPoint.getValue(Field.FIELD_STEPS).setInt(sessions_wlg.steps);
		stepsDataSet.add(runStepsPoint);
		
		DataPoint runDistancePoint =
				distanceDataSet.createDataPoint().setTimeInterval(
                        startTime, endTime, TimeUnit.MILLISECONDS);
		runDistancePoint.getValue(Field.FIELD_DISTANCE).setFloat((sessions_wlg.sum_distance));
		distanceDataSet.add(runDistancePoint);
		
		DataPoint runCaloriesPoint =
				calorieDataSet.createDataPoint().setTimeInterval(
                        startTime, endTime, TimeUnit.MILLISECONDS);
		runCaloriesPoint.getValue(Field.FIELD_CALORIES).setFloat(sessions_wlg.sum_calories);
		calorieDataSet.add(runCaloriesPoint);
		Util.DEBUG_LOG("Fit session insert "+sessions_wlg.steps+","+sessions_wlg.sum_distance+","+sessions_wlg.sum_calories);
		
		Session runSession =new Session.Builder()
		.setName(SAMPLE_SESSION_NAME)
		.setDescription(SAMPLE_SESSION_NAME)
		.setActivity(FitnessActivities.RUNNING)
		.setStartTime(startTime,TimeUnit.MILLISECONDS)
		.setEndTime(endTime,TimeUnit.MILLISECONDS)
		.build();
		
		SessionInsertRequest insertRequest = new SessionInsertRequest.Builder()
        .setSession(runSession)
        .addDataSet(calorieDataSet)
        .addDataSet(distanceDataSet)
        .addDataSet(stepsDataSet)
        .build();
		
		boolean success = false;
		if(mClient!=null){
		  com.google.android.gms.common.api.Status insertStatus =
		  Fitness.SessionsApi.insertSession(mClient,insertRequest).await(1, TimeUnit.MINUTES);
		  success = insertStatus.isSuccess();
		}
		
		return success;
	}
	
	
	/**
	 * Starts ServiceSyncLog with the user's ids, token and username unless one is already running;
	 * the flag says whether it should also check for updates.
	 */
	private void StartServiceBG(boolean isIncludeCheckUpdate){
		boolean isrunning= UtilityService.isServiceBackupRunning(getApplicationContext(),ServiceSyncLog.class.getName());
		if(!isrunning){
			WLG_Account acc =WLG_Account.getInstance(getApplicationContext());
			// The account's device record is refreshed from preferences first, so the service sees
			// the settings this sync saved.
			acc.UpdateDevice(SavePreference.GetDeviceProfileFromSharePrefence(this.getApplicationContext()));
			Intent msgIntent = new Intent(this, ServiceSyncLog.class);
			msgIntent.putExtra("pair_id",pair_id);
			msgIntent.putExtra("user_id",user_id);
			msgIntent.putExtra("token",acc.getToken());
			msgIntent.putExtra("username", acc.getUsername());
			msgIntent.putExtra("is_checkupdate", isIncludeCheckUpdate);
			startService(msgIntent);
		}else{
			Util.DEBUG_LOG("Deprecate. Service running");
		}
		
	  }
	
	
	/**
	 * Clears auto sign-in and opens the welcome screen in a fresh task, which removes this
	 * activity and the rest of the back stack.
	 */
	private void LogOutToMain(){
		WLG_Account.getInstance(SyncActivity.this.getApplicationContext()).ClearAutoSignIn();
		Intent i = new Intent(SyncActivity.this, WelcomeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		overridePendingTransition(R.anim.push_left_in, R.anim.slide_outright);
	}
	
	/**
	 * Offline, the sync ends as successful at once, without the cloud step, the Google Fit upload
	 * or the background service.
	 */
	private void StartSyncCloudForeGround(){
		if(UtilityNetwork.isNetworkOnline(getApplicationContext())){
    		status_sync=StatusSyncActivity.UPLOADING_SERVER;
    		new SyncOKandThenDownWithCloudForeGround().execute(1);
    		
        }else{
        	FinishSync_OKSync(true);
        }
	}
	
	/**
	 * Cloud step: sends today's steps and resting heart rate to the live score service, runs the
	 * cloud data download check, then moves on to Google Fit or the finish.
	 */
	private class SyncOKandThenDownWithCloudForeGround extends AsyncTask<Integer, Integer, Integer>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sync_txt_status.setText("SYNCING WITH THE CLOUD");
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			FileDataManager manager = new FileDataManager(SyncActivity.this.getApplicationContext(),user_id,pair_id);
			WLG_Account acc =WLG_Account.getInstance(SyncActivity.this.getApplicationContext());
			String username = acc.getUsername();
			String token=acc.getToken();
			
		    // The reply only decides whether a log line is written; a failed call does not stop
		    // the sync.
		    ReturnSyncLive ret = WebserviceLIVE.SyncLiveTopScore(acc.getUserID(), Caldavan_data.daily_summary_today.daily_step+"", "0", "1",Caldavan_data.daily_summary_today.heartrate_resting+"");
		    if(ret!=null){
		    	Util.DEBUG_LIVE("SYNC Step to LIVE server");
		    }
		  // The download check runs only when the account has both a username and a token.
		  if(manager!=null && username!=null && token !=null){
			  DownloadDataFromCloudManager.CheckUpdateData(SyncActivity.this.getApplicationContext(), manager, username, token);
		  }
			
			// Returns the 1 passed in by StartSyncCloudForeGround, which onPostExecute turns into
			// a full progress bar.
			return params[0];
			
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(!isFinishing()){
				// Caches are cleared again so screens reread the data after the download step.
				FactoryActivity_data.ClearCache();
				FactoryHeart_data.ClearCache();
				FactorySession.ClearCacheConclusion();
				FactoryKeyMonthData.Clear();
	        	FactorySleep.ClearCache();
				// The background service is started here only on the path without Google Fit; that
				// path starts it itself after its inserts.
				if(SavePreference.GetSETTING_SHARE_GG_FIT(SyncActivity.this.getApplicationContext())){
        			StartUploadGoogleFit();
        		}else{
					StartServiceBG(false);
					FinishSync_OKSync((result==1)?true:false);
        		}
			}
		}
		
		
	}
	
	/**
	 * Single failure dialog for timeouts and disconnects; OK drops the link and ends the sync as
	 * failed.
	 */
	private void showDialogFailedSymc(String title,String message){
		// A new dialog is built only when none is showing, so a timeout and a disconnect firing
		// together show one dialog.
		if (alertDialogFail == null || !alertDialogFail.isShowing()) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(
					SyncActivity.this);
			builder1.setCancelable(false);
			builder1.setTitle(title);
			builder1.setMessage(message);
			builder1.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							bluetooth_instance.DisConnectToCaldavan();
							FinishSyncNoUpdateUI_FailSync();
						}
					});

			alertDialogFail = builder1.create();
			alertDialogFail.show();
		}
	}

}
