/*
 * Runs a Bluetooth pairing screen. On create and on each resume it asks the shared WLG_Bluetooth
 * instance for paired devices, then shows either a fragment listing them or a fragment that sends
 * the user to the system Bluetooth settings. Tapping a listed device starts a chain in which each
 * step is started from the previous step's completion callback: connect, Pairing(true), TimeSync,
 * ReadDeviceAll, ReadProfileAll. The results are saved to preferences and the account before
 * LoginActivity opens. Static fields are shared between the activity and its static fragment
 * classes, so the list views must be inflated before the listeners use them. A failure or timeout
 * at any step clears isConnecting, shows the list again and raises an alert.
 */
package com.caldavan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.caldavan.bluetooth.data.WLG_Daily_summary;
import com.caldavan.bluetooth.data.WLG_Device;
import com.caldavan.bluetooth.data.WLG_Profile;
import com.caldavan.bluetooth.data.WLG_ReadLogData;
import com.caldavan.bluetooth.function.Utilities;
import com.caldavan.bluetooth.function.WLG_Bluetooth;
import com.caldavan.bluetooth.function.WLG_Bluetooth_State;
import com.caldavan.cache.SavePreference;
import com.caldavan.uilib.DidotTextView;
import com.caldavan.uilib.DinButton;
import com.caldavan.util.DinLightTextView;
import com.caldavan.util.Util;

public class PairingActivity extends FragmentActivity {

    /**
     * Request code for the settings launch; onActivityResult reacts only to this code.
     */
    private static final int REQ_BLUETOOTH_ID = 5;

    /**
     * 0 means the empty-device page and 1 means the device list; onResumeFragments compares
     * against it so it does not replace a page that is already shown.
     */
    private int page_index;
    /**
     * Set when a device row is tapped and cleared on every failure path and after the profile
     * read; while true, onBackPressed does nothing.
     */
    private static boolean isConnecting = false;
    /**
     * Set in onActivityResult when the return from settings finds paired devices;
     * onResumeFragments uses it once and then resets it.
     */
    private boolean isBackFromBluetoothSetting;
    /**
     * Static so the static fragment classes and their AsyncTask can reach the same instance the
     * activity registered its listeners on.
     */
    private static WLG_Bluetooth bluetooth_instance;
    /**
     * Captured in onConnecdted and copied into the account only if it is non-null by the time
     * onReadDeviceAllComplete runs.
     */
    private String mac_address;

    /**
     * Static views assigned in ExistDevicePairingFragment.onCreateView; they stay null until that
     * fragment has created its view, yet the listeners below use them directly.
     */
    private static LinearLayout list_device;
    private static FrameLayout layout_connecting;
    private static DidotTextView connectingLabel;
    /**
     * Index of the tapped row, taken from its tag; it is used both to pick the device from
     * getListCaldavan() and later to find the row again with findViewWithTag.
     */
    private static int index_select_device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_pairing);

        // Listeners are registered before any scan, so every connection and operation callback
        // comes back to this activity.
        bluetooth_instance = WLG_Bluetooth.getInstance(getApplicationContext());
        bluetooth_instance.setOnBluetoothConnectionListener(connection_listener);
        bluetooth_instance.setOnBluetoothOperationListener(operationListener);

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If there is no default adapter, no fragment is placed at this point.
        if (mBluetoothAdapter != null) {
            // When Bluetooth is off, the empty page is shown even if devices were paired before.
            if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                SelectPagePairing(0);
            } else {
                if (bluetooth_instance != null) {
                    // A true result from the paired-device scan selects the list page (1); any
                    // other outcome falls back to the empty page (0).
                    if (bluetooth_instance.ScanPaired_Device()) {
                        SelectPagePairing(1);
                    } else {
                        SelectPagePairing(0);
                    }
                } else {
                    SelectPagePairing(0);
                }
            }
        }

    }


    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // On return from settings the list page is forced without a new scan, because
        // onActivityResult has already scanned; the flag is then cleared so later resumes scan
        // again.
        if (isBackFromBluetoothSetting) {

            SelectPagePairing(1);
            isBackFromBluetoothSetting = false;

        } else {

            if (bluetooth_instance != null) {
                if (bluetooth_instance.ScanPaired_Device()) {
                    // The page_index checks skip the fragment replacement when the right page is
                    // already up, for example on the resume right after onCreate.
                    if (page_index != 1)
                        SelectPagePairing(1);
                } else {
                    if (page_index != 0)
                        SelectPagePairing(0);
                }

            }

        }
    }


    private void SelectPagePairing(int position) {

        // page_index is stored before the switch, so a position other than 0 or 1 still updates it
        // but replaces nothing.
        page_index = position;

        Fragment new_fragment = null;

        switch (position) {
            case 0:
                new_fragment = EmptyDevicePairingFragment.getInstance();
                break;
            case 1:
                new_fragment = ExistDevicePairingFragment.getInstance();
                break;

            default:
                break;
        }

        if (new_fragment != null) {
            FragmentTransaction frgtransaction = getSupportFragmentManager().beginTransaction();
            // Tags the fragment "fragment0" or "fragment1" and replaces whatever was in
            // content_pairing.
            frgtransaction.replace(R.id.content_pairing, new_fragment, "fragment" + position);
            frgtransaction.commit();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_BLUETOOTH_ID) {
            // Only a cancelled result is handled; it sets the flag only if a fresh scan now finds
            // paired devices.
            if (resultCode == Activity.RESULT_CANCELED) {
                if (bluetooth_instance != null) {
                    if (bluetooth_instance.ScanPaired_Device()) {
                        isBackFromBluetoothSetting = true;
                    }
                }
            }
        }
    }

    //ExistDevice_Pairing
    public static class ExistDevicePairingFragment extends Fragment {

        DinLightTextView name_device_conencting;
        int count = 0;

        public static ExistDevicePairingFragment getInstance() {
            ExistDevicePairingFragment frag = new ExistDevicePairingFragment();
            return frag;
        }


        @Override
        public void onResume() {
            super.onResume();
            // Clears the WLG_Bluetooth busy flag each time the device list becomes visible.
            WLG_Bluetooth.isBusy = false;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.ui_pairing_exist_device, container, false);
            // These assignments publish the list, the overlay and the status label through the
            // activity's static fields so that the connection listeners can switch between them.
            list_device = (LinearLayout) view.findViewById(R.id.pairing_layout_listdevice);
            name_device_conencting = (DinLightTextView) view.findViewById(R.id.connecting_name_wl);
            layout_connecting = (FrameLayout) view.findViewById(R.id.layout_connecting_wl);
            connectingLabel = (DidotTextView) layout_connecting.findViewById(R.id.connecting_status_wl);

            Add_Caldavan_toList(getActivity().getApplicationContext());

            return view;
        }

        private View.OnClickListener caldavan_select = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The tag is the int index set in Add_Caldavan_toList.
                index_select_device = (Integer) v.getTag();

                // Bounds check in case the device list has shrunk since the rows were built.
                if (index_select_device < bluetooth_instance.getListCaldavan().size()) {

                    connectingLabel.setText("Connecting...");
                    String name_device = bluetooth_instance.getListCaldavan()
                    .get(index_select_device).name_device;
                    list_device.setVisibility(View.GONE);
                    layout_connecting.setVisibility(View.VISIBLE);
                    name_device_conencting.setText(name_device);
                    // Set before the task starts so that back presses are blocked from the first
                    // moment of the attempt.
                    isConnecting = true;
                    new ConnectingCaldavanTask().execute();

                }

            }
        };

        /**
         * Starts the connection off the UI thread and saves the chosen name under
         * "last_name_caldavan" with a synchronous commit. The return value of ConnectToCaldavan is
         * not checked: the result is true whenever the fragment is still attached, and real
         * progress arrives through connection_listener.
         */
        private class ConnectingCaldavanTask extends AsyncTask<Void, Void, Boolean> {

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean b;

                if (getActivity() != null) {
                    bluetooth_instance.ConnectToCaldavan(
                            bluetooth_instance.getListCaldavan().get(
                                    index_select_device).device);

                    SharedPreferences pref = PreferenceManager
                            .getDefaultSharedPreferences(getActivity().getApplicationContext());
                    pref.edit().putString("last_name_caldavan", bluetooth_instance.getListCaldavan()
                    .get(index_select_device).name_device).commit();

                    b = true;
                } else {
                    b = false;
                }

                return b;

            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // A false result means the fragment had been detached, so the UI is restored and
                // an alert is shown only if an activity is still present.
                if (!result) {

                    isConnecting = false;
                    list_device.setVisibility(View.VISIBLE);
                    layout_connecting.setVisibility(View.GONE);
                    if (getActivity() != null)
                        Util.ShowAlertDialogWithTitle(getActivity(), getString(R.string.wording_timeout), getString(R.string.wording_maksure_turnon_bt_wlg));
                }

            }

        }

        @SuppressLint("InflateParams")
        public void Add_Caldavan_toList(Context mCon) {

            // With an empty device list nothing is rebuilt, and list_device keeps its current
            // children.
            if (bluetooth_instance.getListCaldavan().size() > 0) {

                list_device.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) mCon.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Half the action bar height, in dp.
                int dp_actionbar = Util.PixelsToDp(getResources(), Util.actionBarSize(getActivity())) / 2;
                // Row height is one third of the screen height left after subtracting half the
                // action bar, using integer division and then converted to pixels; for example,
                // 640 dp of screen and a 56 dp bar give (640 - 28) / 3 = 204 dp.
                int height_row = Util.dpToPx(getResources(), (getResources().getConfiguration().screenHeightDp - dp_actionbar) / 3);

                int size_list_wl = bluetooth_instance.getListCaldavan().size();
                // The third argument is a gravity: 1 is Gravity.CENTER_HORIZONTAL, so with three
                // or more rows the list hangs from the top, while one or two rows are centred both
                // ways.
                if (size_list_wl > 2) {
                    list_device.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT, 1));
                } else {
                    list_device.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                }
                for (int i = 0; i < size_list_wl; i++) {

                    // Inflated with no parent, so the layout params are set by hand on the next
                    // line.
                    FrameLayout row = (FrameLayout) inflater.inflate(R.layout.ui_pairing_row_device, null);

                    row.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            height_row));
                    row.setClickable(true);
                    row.setOnClickListener(caldavan_select);
                    row.setBackgroundResource(R.drawable.press_list_device_state);

                    ViewHolder_ListDevice holder = new ViewHolder_ListDevice();
                    holder.layout_bg_circle = (LinearLayout) row.findViewById(R.id.bg_layout_row_device);
                    // The circle background is made square, with height_row on each side.
                    holder.layout_bg_circle.setLayoutParams(new FrameLayout.LayoutParams(height_row, height_row));

                    holder.name = (DinLightTextView) row.findViewById(R.id.pairing_name_wl);
                    holder.status_connect = (DidotTextView) row.findViewById(R.id.pairing_status_wl);

                    // This index tag is what the click listener reads and what
                    // onReadProfileAllComplete searches for.
                    row.setTag(i);
                    holder.name.setText(bluetooth_instance.getListCaldavan().get(i).name_device);
                    holder.status_connect.setText(bluetooth_instance.getListCaldavan().get(i).status_connect);

                    list_device.addView(row);

                }

                list_device.invalidate();

            }

        }
    }

    //EmptyDevice_Pairing
    public static class EmptyDevicePairingFragment extends Fragment {

        private DinButton goto_setting_bluetooth;

        public static EmptyDevicePairingFragment getInstance() {
            EmptyDevicePairingFragment frag = new EmptyDevicePairingFragment();
            return frag;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.ui_pairing_blank_device, container, false);

            goto_setting_bluetooth = (DinButton) view.findViewById(R.id.setting_bluetooth);
            goto_setting_bluetooth.setOnClickListener(click_bluetooth);

            return view;
        }

        View.OnClickListener click_bluetooth = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Launched through the activity's startActivityForResult so that the result
                // reaches PairingActivity.onActivityResult with REQ_BLUETOOTH_ID.
                Intent enableBtIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                if (getActivity() != null)
                    getActivity().startActivityForResult(enableBtIntent, REQ_BLUETOOTH_ID);

            }
        };

    }

    /**
     * Groups a row's child views while the row is being filled; the holder is not attached to the
     * row.
     */
    static class ViewHolder_ListDevice {

        LinearLayout layout_bg_circle;
        DinLightTextView name;
        DidotTextView status_connect;

    }

    private WLG_Bluetooth.BluetoothConnectionListener connection_listener = new WLG_Bluetooth.BluetoothConnectionListener() {

        @Override
        public void onConnecdted(BluetoothDevice device, int connectState) {

            mac_address = device.getAddress();

            // Blocks the callback thread for one second before pairing begins.
            Utilities.Sleep(1000);

            if (bluetooth_instance != null) {
                bluetooth_instance.Pairing(true);
            }

        }

        @Override
        public void onDisconnect(String name) {

        }

        @Override
        public void onPairingComplete(boolean status) {
            // On success, time sync begins after a short pause, and the chain continues in
            // onTimeSyncComplete; on failure, the list is shown again with a timeout alert.
            if (status) {
                Utilities.Sleep(100);
                bluetooth_instance.TimeSync();
            } else {
                isConnecting = false;
                list_device.setVisibility(View.VISIBLE);
                layout_connecting.setVisibility(View.GONE);

                if (!PairingActivity.this.isFinishing()) {
                    Util.ShowAlertDialogWithTitle(PairingActivity.this, PairingActivity.this.getString(R.string.wording_timeout), PairingActivity.this.getString(R.string.wording_maksure_turnon_bt_wlg));
                }
            }
        }

        @Override
        public void onTimeOutConnection() {

            isConnecting = false;
            list_device.setVisibility(View.VISIBLE);
            layout_connecting.setVisibility(View.GONE);

            if (!PairingActivity.this.isFinishing()) {
                Util.ShowAlertDialogWithTitle(PairingActivity.this, PairingActivity.this.getString(R.string.wording_timeout), PairingActivity.this.getString(R.string.wording_maksure_turnon_bt_wlg));
            }

        }

        @Override
        public void onUnPairingComplete() {

        }
    };

    private WLG_Bluetooth.BluetoothOperationListener operationListener = new WLG_Bluetooth.BluetoothOperationListener() {

        @Override
        public void onTodaySyncComplete(WLG_Daily_summary item) {

        }

        @Override
        public void onTimeSyncComplete() {
            Utilities.Sleep(100);
            bluetooth_instance.ReadDeviceAll();
        }

        @Override
        public void onTimeOutReadLog() {
        }

        @Override
        public void onReadProfileAllComplete(WLG_Profile item) {
            SavePreference.SaveUserProfileToSharePreference(PairingActivity.this, item, true);

            // The boxed index matches the Integer tag through equals, so the row that was tapped
            // is found again.
            FrameLayout row = (FrameLayout) list_device.findViewWithTag(index_select_device);

            ViewHolder_ListDevice holder = new ViewHolder_ListDevice();
            holder.status_connect = (DidotTextView) row.findViewById(R.id.pairing_status_wl);
            holder.status_connect.setText("Connected");

            list_device.setVisibility(View.VISIBLE);
            layout_connecting.setVisibility(View.GONE);

            PairingActivity.this.startActivity(new Intent(PairingActivity.this,
                    LoginActivity.class));

            PairingActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.slide_outleft);
            isConnecting = false;
        }

        @Override
        public void onReadLogComplete(WLG_ReadLogData item) {
        }

        @Override
        public void onRecieveNAK(WLG_Bluetooth_State.BluetoothOperationState event) {

            isConnecting = false;
            list_device.setVisibility(View.VISIBLE);
            layout_connecting.setVisibility(View.GONE);

            if (!PairingActivity.this.isFinishing()) {
                Util.ShowAlertDialog(PairingActivity.this, "Bluetooth connection timeout.");
            }

        }

        @Override
        public void onRecieveACK(WLG_Bluetooth_State.BluetoothOperationState event) {
        }

        @Override
        public void onReadDeviceAllComplete(WLG_Device item) {

            final WLG_Account acc = WLG_Account.getInstance(PairingActivity.this.getApplicationContext());
            acc.SetSerialNumber(item.serailNumber);

            if (mac_address != null) {
                acc.setMacAddress(mac_address);
            }
            SavePreference.SaveDeviceProfileToSharePreference(PairingActivity.this, item, true);
            Utilities.Sleep(100);
            bluetooth_instance.ReadProfileAll();


        }

        @Override
        public void onTimeOutOperation(WLG_Bluetooth_State.BluetoothOperationState event) {

            // Only timeouts on device or profile reads abort the attempt here; timeouts on other
            // events are ignored by this listener.
            switch (event) {

                case BluetoothReadDeviceAll:
                case BluetoothReadDevice:
                case BluetoothReadProfileAll:
                case BluetoothReadProfile:

                    isConnecting = false;
                    list_device.setVisibility(View.VISIBLE);
                    layout_connecting.setVisibility(View.GONE);

                    if (!PairingActivity.this.isFinishing()) {
                        Util.ShowAlertDialog(PairingActivity.this, "Bluetooth connection timeout.");
                    }

                    break;

            }

        }

    };

    @Override
    public void onBackPressed() {
        // Back is ignored while a connection attempt is in progress; otherwise the activity closes
        // with the reverse slide animation.
        if (!isConnecting) {
            super.onBackPressed();
            this.overridePendingTransition(R.anim.push_left_in, R.anim.slide_outright);
        }
    }


}
