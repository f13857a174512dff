/*
 * Constants shared by the Bluetooth code: integer message codes and connection states, intent
 * request codes, key strings, and enums that name the steps of each device operation. In the
 * transfer enums most steps come in pairs, an action followed by a matching _WAIT constant.
 */
package com.caldavan.bluetooth.function;

public class WLG_Bluetooth_State {
	// Message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * Message codes run from 1 to 10 and overlap the STATE_ values (1 is both MESSAGE_STATE_CHANGE
     * and STATE_LISTEN), so a bare number is only meaningful with its context.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_START_LOG_HR = 5;
    public static final int MESSAGE_STOP_LOG_HR = 6;
    public static final int MESSAGE_ACK = 7;
    public static final int MESSAGE_NAK = 8;
    public static final int MESSAGE_TIMEOUT = 9;
    public static final int MESSAGE_HASBYTEREAD = 10;
    
    //STATE_NULL: State of bluetooth == null
    public static final int STATE_NULL = -1;
    // bluetooth connect status
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_LISTEN = 1;     // now listening for incoming connections
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device
    
    /**
     * Eighteen operations with BluetoothIdle declared last; ordinal() and values() follow this
     * declared order.
     */
    public enum BluetoothOperationState{
    	BluetoothPairing,
    	BluetoothUnPairing,
    	BluetoothTimeSync,
    	BluetoothStartSync,
    	BluetoothSync,
    	BluetoothTodaySync,
    	BluetoothReadLog,
    	BluetoothReadWatchDaily,
    	BluetoothUpdateFirmware,
    	BluetoothReadProfile,
    	BluetoothReadProfileAll,
    	BluetoothWriteProfile,
    	BluetoothReadDevice,
    	BluetoothWriteDevice,
    	BluetoothReadDeviceAll,
    	BluetoothHeartrateMonitoring,
    	BluetoothFactoryReset,
    	BluetoothIdle
    }
    
    /**
     * Sync steps from BluetoothSyncIdle to BluetoothSyncComplete, with the two optional write
     * steps declared after completion.
     */
    public enum BluetoothStateSync{
    	BluetoothSyncIdle,
    	BluetoothSyncStart,
    	BluetoothSyncTime,
    	BluetoothReadDevice,
    	BluetoothReadProfile,
    	BluetoothSyncToday,
    	BluetoothSyncLog,
    	BluetoothSyncComplete,
    	BluetoothSyncOptionWriteDevice,
    	BluetoothSyncOptionWriteProfile
    
    }
    
    public enum BluetoothStateSyncBusy{
    	BluetoothSyncBusyFlash,
    	BluetoothSyncBusyLowBatt,
    	BluetoothSyncBusySessionsRunning
    }
    
    public enum BluetoothStateUpdateFirmware{
    	BluetoothFWIdle,
    	BluetoothFWUpdate,
    	BluetoothFWInfo,
    	BluetoothFWEnd
    }
    
    /**
     * BluetoothName is also a constant of BluetoothStateWriteDevice, so the enum type is needed to
     * tell the two apart.
     */
    public enum BluetoothStateWriteProfile{
    	BluetoothName,
    	BluetoothGender,
    	BluetoothBirthday,
    	BluetoothHeight,
    	BluetoothWeight,
    	BluetoothGoalStep,
    	BluetoothMaxHR,
    	BluetoothTime,
    	BluetoothR_W_ProfileEnd
    }
    public enum BluetoothStateWriteDevice{
    	BluetoothName,
    	BluetoothAutoMode,
    	BluetoothTimeDisplay,
    	BluetoothTimeFormat,
    	BluetoothUnit,
    	BluetoothStartDayWeek,
    	BluetoothSessionIndicator,
    	BluetoothEnd
	}
    
    /**
     * 27 constants: START, then for each of activity, daily, watch report and HRV the SIZE_READ,
     * READ and CLEAR steps, each followed by its _WAIT, then END_SYNC_WAIT before END_SYNC.
     */
    public enum BluetoothLogTxStatus{
  	  BLUETOOTH_LOG_TX_STATUS_START,
  	  BLUETOOTH_LOG_TX_STATUS_ACTIVITY_SIZE_READ,
  	  BLUETOOTH_LOG_TX_STATUS_ACTIVITY_SIZE_READ_WAIT,
  	  BLUETOOTH_LOG_TX_STATUS_ACTIVITY_READ,
  	  BLUETOOTH_LOG_TX_STATUS_ACTIVITY_READ_WAIT,
  	  BLUETOOTH_LOG_TX_STATUS_ACTIVITY_CLEAR,
  	  BLUETOOTH_LOG_TX_STATUS_ACTIVITY_CLEAR_WAIT,
  	  BLUETOOTH_LOG_TX_STATUS_DAILY_SIZE_READ,
  	  BLUETOOTH_LOG_TX_STATUS_DAILY_SIZE_READ_WAIT,
  	  BLUETOOTH_LOG_TX_STATUS_DAILY_READ,
  	  BLUETOOTH_LOG_TX_STATUS_DAILY_READ_WAIT,
  	  BLUETOOTH_LOG_TX_STATUS_DAILY_CLEAR,
  	  BLUETOOTH_LOG_TX_STATUS_DAILY_CLEAR_WAIT,
  	  BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_SIZE_READ,
  	  BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_SIZE_READ_WAIT,
  	  BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_READ,
  	  BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_READ_WAIT,
  	  BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_CLEAR,
  	  BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_CLEAR_WAIT, 
  	  BLUETOOTH_LOG_TX_STATUS_HRV_SIZE_READ,
  	  BLUETOOTH_LOG_TX_STATUS_HRV_SIZE_READ_WAIT,
  	  BLUETOOTH_LOG_TX_STATUS_HRV_READ,
  	  BLUETOOTH_LOG_TX_STATUS_HRV_READ_WAIT,
  	  BLUETOOTH_LOG_TX_STATUS_HRV_CLEAR,
  	  BLUETOOTH_LOG_TX_STATUS_HRV_CLEAR_WAIT, 
  	  BLUETOOTH_LOG_TX_STATUS_END_SYNC_WAIT,
  	  BLUETOOTH_LOG_TX_STATUS_END_SYNC
    }
    
    /**
     * Ten steps: START, CLEAR, WRITE and INFO_WRITE each followed by its _WAIT, then
     * DISCONNECT_WAIT_END and DISCONNECT.
     */
    public enum BluetoothFirmwareTxStatus{
  	  BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_START,
  	  BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_START_WAIT,
  	  BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_CLEAR,
  	  BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_CLEAR_WAIT,
  	  BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_WRITE,
  	  BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_WRITE_WAIT,
  	  BLUETOOTH_FIRMWARE_TX_STATUS_INFO_WRITE,
  	  BLUETOOTH_FIRMWARE_TX_STATUS_INFO_WRITE_WAIT,
  	  BLUETOOTH_FIRMWARE_TX_STATUS_DISCONNECT_WAIT_END,
  	  BLUETOOTH_FIRMWARE_TX_STATUS_DISCONNECT  	  
    }
    
    public enum BluetoothPairingState{
    	BluetoothNotPair,
    	BluetoothReadyPairing,
    	BluetoothPaired
    }
    
    // Intent request codes
    public static final int REQUEST_CONNECT_DEVICE = 0x180;
    /**
     * 0x180 and 0x181 are 384 and 385 in decimal, distinct from REQUEST_PAIRING's 999.
     */
    public static final int REQUEST_ENABLE_BT = 0x181;
    /* pairing request code*/
    public static final int REQUEST_PAIRING = 999;

    // Key names
    public static final String DEVICE_NAME = "device_name";
    public static final String DEVICE_ADDRESS = "device_address";

    /**
     * Holds the same string as DEVICE_ADDRESS but is not final, so it can be reassigned at run
     * time without changing DEVICE_ADDRESS.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
}
