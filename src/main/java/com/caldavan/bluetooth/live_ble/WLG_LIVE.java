/*
 * Keeps one app-wide link to a Bluetooth LE device through a bound BluetoothLeService and reports
 * its events to one LEListener. The constructor registers mUpdateReceiver at once. Broadcasts from
 * the service are turned into StatusLE values for UpdateListener, or, when they carry data,
 * decoded by WGLiveProtocol in PullFromWatch. The connect, disconnect, read and write calls use
 * mBluetoothLeService, which is set only after BindService leads to onServiceConnected. Service
 * discovery picks the characteristic that later reads and writes use.
 */
package com.caldavan.bluetooth.live_ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import java.util.List;

public class WLG_LIVE {
	/**
	 * Created once by getInstance, so the context passed on the first call is the one kept for
	 * binding and for the receiver.
	 */
	private static WLG_LIVE instance = null;
    private BluetoothLeService mBluetoothLeService;
    /**
     * Static and single: setOnLEListener replaces any earlier listener, and each callback site
     * checks it for null first.
     */
    private static LEListener mLEListener = null;
	/**
	 * mNotifyCharacteristic remembers which characteristic has notifications on, so
	 * StartLiveReadValue can switch them off; mCurrentGattCharacteristic is the target of reads
	 * and writes.
	 */
	private BluetoothGattCharacteristic mNotifyCharacteristic,mCurrentGattCharacteristic;
	private Context mContext;
	/**
	 * Static so that ConnectGattRepeat can reconnect to the address last given to ConnectGatt.
	 */
	private static String LEDeviceAddress;
	
	public interface LEListener{
		void onServiceDiscovered(boolean	isFound, BluetoothGattCharacteristic currentGattChar);
		void onConnecdted();
		void onDisconnect();
		void onInterruptDisconnect();
		void onRecieveNotiFy(int steps,int hearrate,int deviceBatteryLevel);
	}
	
	public void setOnLEListener(LEListener lel){
		mLEListener = lel;
	}
	
	/**
	 * Registering here means broadcasts are handled even before BindService, until
	 * unregisterReceiver is called.
	 */
	private WLG_LIVE(Context context){
		mContext = context;
		registerReceiver();
	}

	public void BindService()
	{
    	Intent gattServiceIntent = new Intent(mContext, BluetoothLeService.class);
    	// BIND_AUTO_CREATE starts the service if needed; a true result only means the bind was
    	// accepted, and the service object arrives later in onServiceConnected.
    	boolean res = mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    	DEBUGLIVE.Debug("Bind service LE is " + res);
	}
	
	public void UnBindService(){
		// unbindService throws IllegalArgumentException when nothing is bound, so exceptions are
		// swallowed to make repeated calls harmless.
		try{
			mContext.unbindService(mServiceConnection);
		}catch(Exception e){
			
		}
	}
	
	public boolean isTurnOnBT(){
		BluetoothManager bluetoothManager = (BluetoothManager) (mContext.getSystemService(Context.BLUETOOTH_SERVICE));
        BluetoothAdapter	mBluetoothAdapter = bluetoothManager.getAdapter();
        return mBluetoothAdapter.isEnabled();
	}
	
	public boolean isOS_SupportLIVE(){
		 // The Android BLE GATT APIs start at API 18, which is JELLY_BEAN_MR2.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) return true;
		 return false;
	}
	
	
	public static WLG_LIVE getInstance(Context context){
		if(instance == null){
			instance = new WLG_LIVE(context);
		}
		return instance;
	}
	
	public void ConnectGattRepeat(){
		// Needs onServiceConnected to have run, as mBluetoothLeService is used directly.
		if(LEDeviceAddress!=null) mBluetoothLeService.connect(LEDeviceAddress);
	}
	public void ConnectGatt(String le_deviceAddress){
		// The address is stored even when null, so ConnectGatt(null) clears the target and
		// ConnectGattRepeat then does nothing.
		LEDeviceAddress = le_deviceAddress;
		if(LEDeviceAddress!=null)
			mBluetoothLeService.connect(LEDeviceAddress);
	}
	
	public void DisConnectGatt(){
		mBluetoothLeService.disconnect();
	}
	
	public void setCurerntGattCharacteristic(BluetoothGattCharacteristic charac){
		this.mCurrentGattCharacteristic = charac;
	}
	
	public void StartLiveReadValue(){
		if(mCurrentGattCharacteristic!=null){
			
			final int charaProp = mCurrentGattCharacteristic.getProperties();
			if ((charaProp | BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
            // If there is an active notification on a characteristic, clear
            // it first so it doesn't update the data field on the user interface.

				if (mNotifyCharacteristic != null) {
					mBluetoothLeService.setCharacteristicNotification(
							mNotifyCharacteristic, false);
					mNotifyCharacteristic = null;
				}
					mBluetoothLeService.readCharacteristic(mCurrentGattCharacteristic);
			}
			// Recorded before enabling so that a later call can turn this notification off first.
			if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY ) > 0) {
				mNotifyCharacteristic = mCurrentGattCharacteristic;
				mBluetoothLeService.setCharacteristicNotification(
                    mCurrentGattCharacteristic, true);
			}
		}
	}
	
	public void WriteByteLE(byte[] data)
	{
		if(mCurrentGattCharacteristic!=null){
			// The bytes are placed on the shared characteristic object and then sent; nothing is
			// written while no characteristic has been chosen.
			mCurrentGattCharacteristic.setValue(data);
			mBluetoothLeService.writeCharacteristic(mCurrentGattCharacteristic);
		}
	}
	public BluetoothLeService.CONNECTION_LE_STATE getLEConnection(){
		// Reports STATE_DISCONNECTED until the service is bound, so callers may ask at any time.
		return mBluetoothLeService!=null ? mBluetoothLeService.getConnectionLE() : BluetoothLeService.CONNECTION_LE_STATE.STATE_DISCONNECTED;
	}
	public boolean isLIVEConnected(){
		return mBluetoothLeService!=null ? mBluetoothLeService.getConnectionLE() == BluetoothLeService.CONNECTION_LE_STATE.STATE_CONNECTED : false;
	}

	/**
	 * DATA_AVAILABLE does nothing here, because data broadcasts go straight to PullFromWatch.
	 */
	private void UpdateListener(StatusLE ble){
		switch (ble) {
			case CONNECTED:
				if(mLEListener!=null) mLEListener.onConnecdted();
				break;
			case DISCONNECT:
				if(mLEListener!=null) mLEListener.onDisconnect();
				break;
			case SERVICE_DISCOVERED:
				// Discovery replaces any characteristic set through setCurerntGattCharacteristic;
				// with no match the listener gets false and null.
				mCurrentGattCharacteristic = SelectServiceUse(mBluetoothLeService.getSupportedGattServices());
				if(mLEListener!=null) mLEListener.onServiceDiscovered(mCurrentGattCharacteristic!=null , mCurrentGattCharacteristic);
				break;
			case DATA_AVAILABLE:
				break;
			default:
				break;
		}
	}
	/**
	 * Walks services in list order and returns the first characteristic looked up as "Battery
	 * Level" in the first service looked up as "Battery Service". For example, with [Generic
	 * Access, Battery Service holding Battery Level], the second service's characteristic is
	 * returned. A null list or no match gives null.
	 */
	private BluetoothGattCharacteristic SelectServiceUse(List<BluetoothGattService> gattServices) {
		if (gattServices == null) return null;
		String uuid = null,UNKNOW_CHAR = "Unknown chari",UNKNOWN_SERVICE = "Unknown service",SERVICE_IDEA = "Battery Service" ,CHARACTERISTIC_IDEA = "Battery Level";
		
		for (BluetoothGattService gattService : gattServices) {
			uuid = gattService.getUuid().toString();
	        List<BluetoothGattCharacteristic> gattCharacteristics =gattService.getCharacteristics();
			if(SampleGattAttributes.lookup(uuid, UNKNOWN_SERVICE).equals(SERVICE_IDEA)){
				   for(BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics){
					   if(SampleGattAttributes.lookup(gattCharacteristic.getUuid().toString(), UNKNOW_CHAR).equals(CHARACTERISTIC_IDEA))
					   return gattCharacteristic;
				   }
			}
		}
		
		return null;
	}
	
//------------- Handle BLE device ---------------------------------
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// The cast needs the service to hand back its LocalBinder, which holds only for a
			// binding inside this process.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			// The result of initialize is ignored, and the service reference is kept even if it
			// fails.
			if (!mBluetoothLeService.initialize()){}
		}
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
		}
	};
	

	public enum StatusLE_TX{
		LE_IDLE,
		LE_SEND_STEP_HR_FRIEND,
		LE_SEND_STEP_HR_FRIEND_WAIT
	}
	
	public enum StatusLE_RX{
		LE_IDLE,
		LE_RECIEVE_STEP
	}
	
	public enum StatusLE{
		IDLE,
		SCANNING,
		CONNECTING,
		CONNECTED,
		SERVICE_DISCOVERED,
		DATA_AVAILABLE,
		DISCONNECT
	}
	
	private void registerReceiver(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 the export flag can be given; RECEIVER_NOT_EXPORTED keeps broadcasts
			// from other apps out.
			mContext.registerReceiver(mUpdateReceiver, makeBroardcastIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mUpdateReceiver, makeBroardcastIntentFilter());
		}
	}
	
	public void unregisterReceiver(){
		// Registration happens only in the constructor, so after this the singleton hears no more
		// broadcasts.
		mContext.unregisterReceiver(mUpdateReceiver);
	}
	
	private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if( BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
                	DEBUGLIVE.Debug("Disconnect from Caldavan.");
                	// The link loss reaches the listener only while the service still says
                	// STATE_CONNECTED, so no onDisconnect is sent when that state has already left
                	// connected.
                	if(getLEConnection() == BluetoothLeService.CONNECTION_LE_STATE.STATE_CONNECTED){
                		UpdateListener(StatusLE.DISCONNECT);		
                	}
                }else if("com.caldavan.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)){
                    UpdateListener(StatusLE.CONNECTED);
                }else if ("com.caldavan.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                	UpdateListener(StatusLE.DISCONNECT);   
                }else if ("com.caldavan.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                    UpdateListener(StatusLE.SERVICE_DISCOVERED);
                }else if ("com.caldavan.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                	// A missing extra gives null, which PullFromWatch ignores.
                	byte[]	LEdataAvailable = intent.getByteArrayExtra("com.caldavan.bluetooth.le.EXTRA_DATA_BYTE");
                	PullFromWatch( LEdataAvailable );
                }
        }
	};
	
	private static IntentFilter makeBroardcastIntentFilter(){
			final IntentFilter intentFilter = new IntentFilter();
			 intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			 intentFilter.addAction("com.caldavan.bluetooth.le.ACTION_GATT_CONNECTED");
	         intentFilter.addAction("com.caldavan.bluetooth.le.ACTION_GATT_DISCONNECTED");
	         intentFilter.addAction("com.caldavan.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
	         intentFilter.addAction("com.caldavan.bluetooth.le.ACTION_DATA_AVAILABLE");
	    return intentFilter;
	}	
	
	/**
	 * A new parser is used for each packet, and getCommand is read only after ExtractData.
	 * REQ_DISCONNECT leads to onInterruptDisconnect, SET_REFRESH_RATE_MS is dropped, and any other
	 * command forwards the decoded values.
	 */
	private void PullFromWatch(byte[] LEdataAvailable){
    	if(LEdataAvailable!=null){
        	WGLiveProtocol protocolRX = new WGLiveProtocol();
        	LiveFriend live = protocolRX.ExtractData(LEdataAvailable);
        	
        	if(protocolRX.getCommand() == WGLiveProtocol.LE_COMMAND_REQ_DISCONNECT )
        	{
        		if(mLEListener!=null) mLEListener.onInterruptDisconnect();
        	}else if(protocolRX.getCommand() != WGLiveProtocol.LE_COMMAND_SET_REFRESH_RATE_MS ){		//Forward every command but LE_COMMAND_SET_REFRESH_RATE_MS
        		// Steps, heart rate and battery level come from the LiveFriend that ExtractData
        		// returned for this packet.
        		if(mLEListener!=null) mLEListener.onRecieveNotiFy(live.steps,live.heartrate,live._Battery_level);
        	}
        	
        }
	}

}
