/*
 * Settings screen for the paired device: it loads the stored device options into radio groups and
 * text views, writes each change the user makes back to the default shared preferences, and starts
 * a firmware update or a factory reset. onCreate builds the radio-button id tables and picks the
 * session-indicator labels from the stored unit. onCreateView then inflates the layout and calls
 * initView before the listeners are attached. Each change is saved and followed by a last-updated
 * timestamp keyed by the account username. Factory reset gets the Bluetooth singleton, connects to
 * the stored device name if not already connected, and sends the reset from the connection
 * callback.
 */
package com.caldavan.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TableRow;

import com.caldavan.NavigationActivity;
import com.caldavan.R;
import com.caldavan.UpdateFirmwareActivity;
import com.caldavan.WLG_Account;
import com.caldavan.bluetooth.data.WLG_Device;
import com.caldavan.bluetooth.data.list_WL_Device;
import com.caldavan.bluetooth.function.Utilities;
import com.caldavan.bluetooth.function.WLG_Bluetooth;
import com.caldavan.cache.FactoryActivity_data;
import com.caldavan.cache.FactoryHeart_data;
import com.caldavan.cache.FactoryKeyMonthData;
import com.caldavan.cache.FactorySleep;
import com.caldavan.data.Caldavan_data;
import com.caldavan.uilib.DidotButton;
import com.caldavan.uilib.DinButton;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.DinLightTextView;
import com.caldavan.util.Util;

import java.util.Calendar;

public class Setting_Device_fragment extends Fragment {

	/**
	 * In-memory copy of the device options, rebuilt from preferences in initView; every listener
	 * updates it before committing the same value.
	 */
	private WLG_Device device_profile;  
	/**
	 * Fetched only on the first factory reset request, so its two listeners are registered once
	 * per fragment instance.
	 */
	private WLG_Bluetooth bluetooth_instance;

	/**
	 * Shown while connecting for a reset; dismissed by the connected or timeout callback.
	 */
	private ProgressDialog loading_factory_reset;

	private DinLightTextView show_result_wlg_name;
	private DinLightTextView show_result_wlg_sessionind;
	private RadioGroup radioGroupUnit ;
	private RadioGroup radioGroupStartDayWeek ;
	private RadioGroup radioGroupTimeFormat ;
	private RadioGroup radioGroupAutoInfo ;
	/**
	 * Picker labels whose index is the stored "sessionindicator_device" value; reloaded whenever
	 * the unit changes.
	 */
	private String[] list_session_ind;
	private int[] list_unit;
	private int[] list_start_day;
	private int[] list_time_for;
	private int[] list_autoinfo;
	private DinLightTextView show_result_wlg_model; 
	private DinLightTextView show_result_wlg_serial;
	private DinLightTextView show_result_wlg_fw_version;
	private DinLightTextView show_result_wlg_bl_version;

	private SharedPreferences sharedPrefs;

	private DinButton update_firmware;
	private DidotButton factoryreset;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sharedPrefs =  PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

		// Each table's index is the value stored for that option: unit 0 US, 1 UK, 2 metric; time
		// format 0 for 12h, 1 for 24h; autoinfo [0] on. Start day is different: its indexes 0, 1,
		// 2 stand for Sunday, Monday, Saturday, not the stored Calendar constants.
		list_unit = new int[]{R.id.radio_button_unit_us,R.id.radio_button_unit_uk,R.id.radio_button_unit_metric};
		list_start_day = new int[]{R.id.radio_button_s_week_sun,R.id.radio_button_s_week_mon,R.id.radio_button_s_week_sat};
		list_time_for= new int[]{R.id.radio_button_time_for_12,R.id.radio_button_time_for_24};
		list_autoinfo= new int[]{R.id.radio_button_autoinfo_on,R.id.radio_button_autoinfo_off};

		// Default 2 is metric, the same default initView uses, so the labels and the checked unit
		// agree before anything is saved.
		int unit = sharedPrefs.getInt("unit_device", 2);
		// Only unit 2 has its own labels; US and UK (0 and 1) share the US array.
		list_session_ind = getResources().getStringArray(unit == 2 ? R.array.list_session_indicator_metric: R.array.list_session_indicator_us);
	}

	/**
	 * Takes no arguments; all shown state comes from shared preferences.
	 */
	public static Setting_Device_fragment getInstance(){
		Setting_Device_fragment fragment = new Setting_Device_fragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =(View)inflater.inflate(R.layout.ui_setting_device, container, false);  

		TableRow setting_sess_ind = (TableRow) view.findViewById(R.id.setting_row_sessionind);  

		update_firmware = (DinButton) view.findViewById(R.id.setting_device_update_fw);  
		factoryreset = (DidotButton) view.findViewById(R.id.setting_device_factory_reset); 

		update_firmware.setOnClickListener(click_setting);
		factoryreset.setOnClickListener(click_setting);

		show_result_wlg_name = (DinLightTextView) view.findViewById(R.id.device_setting_name);
		show_result_wlg_sessionind = (DinLightTextView) view.findViewById(R.id.device_setting_sessions_indicator); 

		radioGroupUnit = (RadioGroup) view.findViewById(R.id.radioGroup_UnitCaldavan);
		radioGroupTimeFormat = (RadioGroup) view.findViewById(R.id.radioGroup_timeformat);
		radioGroupStartDayWeek = (RadioGroup) view.findViewById(R.id.radioGroup_StartWeek);
		radioGroupAutoInfo = (RadioGroup) view.findViewById(R.id.radioGroup_automode);

		show_result_wlg_model = (DinLightTextView) view.findViewById(R.id.device_setting_model);
		show_result_wlg_serial = (DinLightTextView) view.findViewById(R.id.device_setting_serialnumber); 
		show_result_wlg_fw_version = (DinLightTextView) view.findViewById(R.id.device_setting_fw_ver);
		show_result_wlg_bl_version = (DinLightTextView) view.findViewById(R.id.device_setting_bootloader_ver);			

		setting_sess_ind.setOnClickListener(click_setting);

		// initView checks the radio buttons before the four listeners below exist, so loading the
		// screen does not write preferences, stamp the update time or clear caches.
		initView();
		radioGroupUnit .setOnCheckedChangeListener(listen_radio);
		radioGroupStartDayWeek .setOnCheckedChangeListener(listen_radio);
		radioGroupTimeFormat .setOnCheckedChangeListener(listen_radio);
		radioGroupAutoInfo .setOnCheckedChangeListener(listen_radio);

		return view;
	} 

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the firmware version on every resume, so a value stored while another screen
		// was in front shows on return.
		if (show_result_wlg_fw_version!=null && sharedPrefs!=null)
			show_result_wlg_fw_version.setText(sharedPrefs.getString("fwversion_device", "N/A"));
	}

	/**
	 * Stored values are used directly as array indexes, so unit must be 0 to 2, time format 0 or
	 * 1, and the session indicator inside list_session_ind, or the lookups below throw.
	 */
	private void initView(){
		device_profile  = new WLG_Device();

		device_profile.AUTOMODE = sharedPrefs.getBoolean("automode_device", false);
		device_profile.TIMEDISPLAY = sharedPrefs.getInt("timedisplay_device", 0);
		device_profile.TIMEFORMAT = sharedPrefs.getInt("timeformat_device", 0);
		device_profile.STARTDAYOFWEEK = sharedPrefs.getInt("startday_device", 0);
		device_profile.SESSIONINDICATOR = sharedPrefs.getInt("sessionindicator_device", 0);

		device_profile.deviceName = sharedPrefs.getString("name_device", "Caldavan");
		device_profile.DEVICE_UNIT = sharedPrefs.getInt("unit_device", 2);

		show_result_wlg_name.setText(device_profile.deviceName);
		// Example: a stored unit of 1 checks radio_button_unit_uk.
		radioGroupUnit.check(list_unit[device_profile.DEVICE_UNIT]);

		radioGroupTimeFormat.check(list_time_for[device_profile.TIMEFORMAT]);
		show_result_wlg_sessionind.setText(list_session_ind[device_profile.SESSIONINDICATOR]);
		radioGroupAutoInfo.check(device_profile.AUTOMODE ? list_autoinfo[0] : list_autoinfo[1]);

		// Start day is stored as a Calendar constant (SUNDAY 1, MONDAY 2, SATURDAY 7); the default
		// 0 matches no case, so no start-day button is checked.
		switch (device_profile.STARTDAYOFWEEK) {
		case Calendar.SUNDAY: radioGroupStartDayWeek.check(list_start_day[0]); break; 
		case Calendar.MONDAY: radioGroupStartDayWeek.check(list_start_day[1]); break; 
		case Calendar.SATURDAY: radioGroupStartDayWeek.check(list_start_day[2]); break; 
		default: break;
		}

		device_profile.model = sharedPrefs.getString("model_device", "N/A");
		device_profile.serailNumber = sharedPrefs.getString("serial_number", "N/A");
		device_profile.setBL_Version(sharedPrefs.getString("bootloaderversion_device", "N/A"));
		device_profile.setFW_Version(sharedPrefs.getString("fwversion_device", "N/A"));

		show_result_wlg_model.setText(device_profile.model);
		show_result_wlg_serial.setText(device_profile.serailNumber);
		show_result_wlg_fw_version.setText(device_profile.getFW_Version());
		show_result_wlg_bl_version.setText(device_profile.getBL_Version());
	}

	/**
	 * Shared by the session row and both buttons; the view id picks the action.
	 */
	private View.OnClickListener click_setting = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.setting_row_sessionind: ShowDialogList("Display this indicator",list_session_ind); break;
			case R.id.setting_device_update_fw: 
				if (getActivity()!=null){ 
					// The cast assumes the host is a NavigationActivity; StopLIVE is called on it
					// before the firmware update screen opens.
					NavigationActivity act = (NavigationActivity) getActivity();
					if(act!=null) act.StopLIVE();
					startActivity(new Intent(getActivity(),UpdateFirmwareActivity.class));
				}
				break;
			case R.id.setting_device_factory_reset: FactoryReset(); break;
			default: break;
			}
		}
	};

	/**
	 * The picker's range is 0 to length-1, so its value is directly an index into the shown array.
	 */
	@SuppressLint("InflateParams")
	private void ShowDialogList(String head, final String[] array_value){
		AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CustomDialogTheme));
		alert.setTitle(head);

		LinearLayout change = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.custom_set_scroll_layout, null);
		alert.setView(change);
		final NumberPicker picker = (NumberPicker) change.findViewById(R.id.list_picker);
		// Blocking descendant focus keeps the picker's inner text field from taking focus and
		// opening the keyboard, so values are chosen only by scrolling.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setMaxValue(array_value.length-1);
		picker.setMinValue(0);
		picker.setDisplayedValues(array_value);

		alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Example: choosing the third label gives 2, which is shown and committed as
				// "sessionindicator_device".
				device_profile.SESSIONINDICATOR = picker.getValue();
				show_result_wlg_sessionind.setText(list_session_ind[picker.getValue()]);
				sharedPrefs.edit().putInt("sessionindicator_device", device_profile.SESSIONINDICATOR).commit();
				sharedPrefs.edit().putString("last_updated_device_time_"+WLG_Account
						.getInstance(getActivity().getApplicationContext())
						.getUsername(), 
						ConvertDateTime.TimeStamp()).commit();
			}
		});
		alert.show();
	}

	/**
	 * Each group maps the checked button id to a stored value and commits it; if the id matches no
	 * case, the previous value is kept and committed again.
	 */
	private RadioGroup.OnCheckedChangeListener listen_radio = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (group.getId()) {
			case R.id.radioGroup_StartWeek:
				switch (checkedId) {
				case R.id.radio_button_s_week_sun: device_profile.STARTDAYOFWEEK  = Calendar.SUNDAY; break;
				case R.id.radio_button_s_week_mon: device_profile.STARTDAYOFWEEK  = Calendar.MONDAY; break;
				case R.id.radio_button_s_week_sat: device_profile.STARTDAYOFWEEK  = Calendar.SATURDAY; break;
				default:break;
				}
				sharedPrefs.edit().putInt("startday_device", device_profile.STARTDAYOFWEEK).commit();

				// The first day of week must be set before the week count is read, because
				// getActualMaximum(WEEK_OF_MONTH) depends on it.
				Caldavan_data.CALENDAR_NOW.setFirstDayOfWeek(device_profile.STARTDAYOFWEEK);
				Caldavan_data.start_day_week = ConvertDateTime.getListStartDayWeekInMonthShowGraph(Caldavan_data.CALENDAR_NOW,
						device_profile.STARTDAYOFWEEK );
				// Example with one minimal day in the first week: a 31-day month starting on
				// Saturday spans 6 weeks with a Sunday start but 5 with a Saturday start.
				Caldavan_data.countweekinmonth = Caldavan_data.CALENDAR_NOW.getActualMaximum(Calendar.WEEK_OF_MONTH);

				// The four caches are emptied so nothing built before the start day changed is
				// reused.
				FactoryHeart_data.ClearCache();
				FactoryActivity_data.ClearCache();
				FactoryKeyMonthData.Clear();
				FactorySleep.ClearCache();

				break;
			case R.id.radioGroup_automode:
				switch (checkedId) {
				case R.id.radio_button_autoinfo_on:  device_profile.AUTOMODE = true; break;
				case R.id.radio_button_autoinfo_off: device_profile.AUTOMODE = false; break;
				default:break;
				}
				sharedPrefs.edit().putBoolean("automode_device",  device_profile.AUTOMODE).commit();
				break;
			case R.id.radioGroup_timeformat:
				switch (checkedId) {
				case R.id.radio_button_time_for_12: device_profile.TIMEFORMAT = 0; break;
				case R.id.radio_button_time_for_24: device_profile.TIMEFORMAT = 1; break;
				default:break;
				}
				sharedPrefs.edit().putInt("timeformat_device",  device_profile.TIMEFORMAT).commit();
				break;
			case R.id.radioGroup_UnitCaldavan:
				switch (checkedId) {
				case R.id.radio_button_unit_us: device_profile.DEVICE_UNIT  = 0; break;
				case R.id.radio_button_unit_uk: device_profile.DEVICE_UNIT  = 1; break;
				case R.id.radio_button_unit_metric: device_profile.DEVICE_UNIT  = 2; break;
				default:break;
				}
				// Reloads the labels so the next picker uses the set for the new unit; the stored
				// indicator index itself is kept.
				list_session_ind = getResources().getStringArray(device_profile.DEVICE_UNIT == 2 ? R.array.list_session_indicator_metric: R.array.list_session_indicator_us);
				sharedPrefs.edit().putInt("unit_device",  device_profile.DEVICE_UNIT).commit();
				break;
			default: break;
			}
			// Runs after every group's change, recording when the device options were last edited
			// for the current username.
			sharedPrefs.edit().putString("last_updated_device_time_"+WLG_Account
					.getInstance(getActivity().getApplicationContext())
					.getUsername(), 
					ConvertDateTime.TimeStamp()).commit();
		}
	};


	/**
	 * Asks for confirmation first; only the positive button touches Bluetooth.
	 */
	private void FactoryReset(){
		if(bluetooth_instance==null){
			bluetooth_instance =WLG_Bluetooth.getInstance(getActivity().getApplicationContext());
			bluetooth_instance.setOnBluetoothConnectionListener(connectionLis);
			bluetooth_instance.setOnBluetoothFactoryResetListener(factoryResetLis);
		}

		new AlertDialog.Builder(getActivity())
		.setMessage(getString(R.string.wording_warning_factory_reset))
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				BluetoothAdapter mBluetoothAdapter= BluetoothAdapter.getDefaultAdapter();

				// With Bluetooth off, the user is offered the system Bluetooth settings instead.
				if(!mBluetoothAdapter.isEnabled()){ ShowAlertForBluetoothSettings(); }
				else{

					// 3 = connected
					if(bluetooth_instance.getStatusConenction() != 3 ){

						// When not connected, the reset is not sent here. The first device in the
						// scanned list whose name equals the stored "last_name_caldavan" gets a
						// connection attempt, and the reset follows from onConnecdted. If none
						// matches or the scan fails, a no-device alert is shown.
						if (bluetooth_instance.ScanPaired_Device() ){

							for(list_WL_Device de:bluetooth_instance.getListCaldavan()){
								String last_name = sharedPrefs.getString("last_name_caldavan", "");
								if (last_name.equals(de.name_device)) {
									loading_factory_reset = ProgressDialog.show(getActivity(), "", "Connecting...");	 
									bluetooth_instance.ConnectToCaldavan(de.device);
									return;
								}
							}
							if (!getActivity().isFinishing()) Util.ShowAlertDialog(getActivity(),getString(R.string.wording_no_device_paired)); 

						}else{ 
							if (!getActivity().isFinishing()) Util.ShowAlertDialog(getActivity(),getString(R.string.wording_no_device_paired)); 
						}

					}else{
						// Already connected: pauses half a second and sends the reset right away.
						Utilities.Sleep(500);
						bluetooth_instance.FactoryReset();
						Util.DEBUG_TOAST(getActivity(), getString(R.string.wording_progress_factory_reset)+"...");
					}
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {}      })
		.show();
	}

	/**
	 * Only the timeout and connected callbacks act. Both return early if the fragment has no
	 * activity or it is finishing, and both dismiss the connecting dialog if it is showing.
	 */
	private WLG_Bluetooth.BluetoothConnectionListener connectionLis = new WLG_Bluetooth.BluetoothConnectionListener() {
		@Override public void onUnPairingComplete() {}
		@Override
		public void onDisconnect(String name_de) {}

		@Override
		public void onTimeOutConnection() {
			if(getActivity()==null) return;
			if(getActivity().isFinishing())return;
			if(loading_factory_reset!=null)if (loading_factory_reset.isShowing())loading_factory_reset.dismiss();
			Util.ShowAlertDialogWithTitle(getActivity(), getString(R.string.wording_timeout), getString(R.string.wording_maksure_turnon_bt_wlg)); 
		}

		@Override
		public void onConnecdted(BluetoothDevice device,int status_de) {
			if(getActivity()==null) return;
			if(getActivity().isFinishing())return;

			if (loading_factory_reset!=null)  if (loading_factory_reset.isShowing()) loading_factory_reset.dismiss(); 
			// Same pause and reset call as the already-connected branch, so both paths send the
			// reset the same way.
			Utilities.Sleep(500);
			if (bluetooth_instance!=null) bluetooth_instance.FactoryReset(); 
			Util.DEBUG_TOAST(getActivity(), getString(R.string.wording_progress_factory_reset)+"...");
		}

		@Override
		public void onPairingComplete(boolean battery) {}
	};

	/**
	 * Only a failed reset gives feedback; a true status shows nothing.
	 */
	private WLG_Bluetooth.BluetoothFactoryResetListener factoryResetLis = new WLG_Bluetooth.BluetoothFactoryResetListener() {
		@Override
		public void onFactoryResetSuccessful(boolean status) {
			if (status==false) 
				if(getActivity()!=null && isAdded()) 
					Util.DEBUG_TOAST(getActivity(), getString(R.string.wording_timeout)+". "+getString(R.string.wording_maksure_turnon_bt_wlg)); 
		}
	};

	/**
	 * The settings screen is started through the activity's startActivityForResult with request
	 * code 77, so the result is delivered to the host activity, not this fragment.
	 */
	private void ShowAlertForBluetoothSettings() {
		if(getActivity().isFinishing())return;
		new AlertDialog.Builder(getActivity())
		.setMessage("Bluetooth is off. Please turn it on in Settings.")
		.setPositiveButton(android.R.string.cancel,  new DialogInterface.OnClickListener() {  public void onClick(DialogInterface dialog, int which) {  } })
		.setNegativeButton("Bluetooth Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent SettingBtIntent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
				getActivity().startActivityForResult(SettingBtIntent, 77);
			} } ).show(); 
	}

}
