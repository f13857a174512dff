/*
 * Drives a serial Bluetooth link to a watch. Commands are built as protocol packet objects and
 * sent through SPP_Protocol, and the byte chunks it posts back to handler_event are reassembled
 * and passed to a receive routine chosen by the current operation, status_mode. One-shot commands
 * end with a single reply, which handler_event turns into listener callbacks. Firmware upload and
 * log download instead run on a worker thread that polls every 100 ms and sends whenever its state
 * is a send state; replies and delayed timeout runnables then move that state on, or back for a
 * resend. A full sync chains start, time, device, profile, today and log steps through
 * SyncProcess, each reply starting the next, and three-strike counters decide between resending
 * and giving up.
 */
package com.caldavan.bluetooth.function;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.caldavan.bluetooth.Protocol.CaldavanProtocol;
import com.caldavan.bluetooth.Protocol.WlgSppProtocol;
import com.caldavan.bluetooth.data.WLG_Activity;
import com.caldavan.bluetooth.data.WLG_Daily_summary;
import com.caldavan.bluetooth.data.WLG_Device;
import com.caldavan.bluetooth.data.WLG_HRV;
import com.caldavan.bluetooth.data.WLG_Profile;
import com.caldavan.bluetooth.data.WLG_ReadLogData;
import com.caldavan.bluetooth.data.WLG_WatchReport;
import com.caldavan.bluetooth.data.list_WL_Device;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.util.ByteArrayBuffer;

/**
 * One object per process, handed out by getInstance, owns the single SPP_Protocol link. Listeners,
 * currentdevice, status_connetion, isBusy and list_device are static fields, so every caller of
 * this class shares them, while the operation and state-machine fields belong to the instance.
 */
public class WLG_Bluetooth {

    /**
     * Milliseconds before a delayed timeout runnable fires for an ordinary firmware or log step.
     * It is also the delay before a NAKed start-sync is tried again.
     */
    private static final int TIMEOUT_RESPONSE_TX = 5000;
    /**
     * Passed to SPP_Protocol.SetTimeoutDynamic before the factory-reset packet is written, which
     * gives the watch 60 s to answer that one command.
     */
    private static final int TIMEOUT_RESPONSE_FACTORY_RESET = 60000;
    /**
     * Wait for the firmware clear step's timeout runnable. It is four times the normal step delay.
     */
    private static final int TIMEOUT_FIRMWARE_CLEAR = 20000;

    /**
     * Largest slice of the firmware image sent in one data packet. A 10000-byte image therefore
     * goes out as slices of 4096, 4096 and 1808 bytes.
     */
    private static final int MAXIMUM_TRANSMISSION_FIRMWALE = 4096;
    /**
     * Connection flag. It is set to 3 when a connection is reported to a registered connection
     * listener, and set back to 0 by the ACL disconnect broadcast. isSyncConnected and the connect
     * method compare it with 3.
     */
    public static int status_connetion = 0;
    /**
     * Stops the connect method from starting a second connect while one is pending. It is cleared
     * when a connection is reported, and by some of the timeout branches in handler_event.
     */
    public static boolean isBusy = false;

    /**
     * Created lazily by getInstance, and keeps the Context from the first call for the life of the
     * process.
     */
    private static WLG_Bluetooth instance;
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Device named by the last ACL_CONNECTED broadcast. A connect event from the link is ignored
     * while this is still null.
     */
    private static BluetoothDevice currentdevice;
    /**
     * Carries every outgoing packet. It was built with handler_event, so status events and
     * received chunks come back through that handler.
     */
    private WlgSppProtocol SPP_Protocol;

    public enum StatusLE_TX {
        LE_IDLE,
        LE_SEND_STEP_HR_FRIEND,
        LE_SEND_STEP_HR_FRIEND_WAIT,
    }

    public enum StatusLE_RX {
        LE_IDLE,
        LE_RECIEVE_STEP,
    }

    public enum StatusLE {
        IDLE,
        CONNECTING,
        CONNECTED,
        SERVICE_DISCOVERED,
        DATA_AVAILABLE,
        DISCONNECT,
    }

    /*
    * Interface
    * */
    private static BluetoothConnectionListener mBluetoothConnectionListener = null;
    /**
     * Receives results of commands run outside a full sync: device and profile reads, time and
     * today sync, plain ACK and NAK, and the end of a standalone log read.
     */
    private static BluetoothOperationListener mBluetoothOperateListener = null;
    /**
     * Told whether a factory reset got an ACK (true), or a NAK or link timeout (false).
     */
    private static BluetoothFactoryResetListener mBluetoothFactoryResetListener = null;
    /**
     * Receives upload start, progress, finish and low-battery events from the firmware state
     * machine.
     */
    private static BluetoothUpdateFirmwareListener mBluetoothfirmListener = null;
    /**
     * Receives the progress and final result of a full sync started by the sync entry point.
     */
    private static BluetoothSyncProcessListener mBluetoothSyncListener = null;
    /**
     * Receives the per-log count reports and the error text of records that failed their date
     * check during the log download.
     */
    private static BluetoothErrorListener mBluetoothError = null;

    /**
     * Operation started by the latest command. CSReadDataProcess uses it to pick which routine
     * decodes a reply, and handler_event uses it to pick the callback for ACK, NAK and timeout
     * messages. Each command method overwrites it, so a reply is decoded according to whichever
     * command was sent last.
     */
    private WLG_Bluetooth_State.BluetoothOperationState status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothIdle;
    /**
     * Copy of status_mode taken before an unsolicited handshake or a corrupt packet header.
     * HandleWhenUnHandShake uses it to replay that operation afterwards.
     */
    private WLG_Bluetooth_State.BluetoothOperationState temp_status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothIdle;

    /**
     * Reply wait for the activity and daily clear steps. It is recomputed from the record count
     * each time one of those clear packets is built.
     */
    private int TIMEOUT_RESPONSE_TX_CLEAR_ACK = 20000;
    /**
     * Built with the no-argument constructor, so the firmware and log timeout runnables and the
     * start-sync retry run on the looper of the thread that created the instance.
     */
    private Handler mHandler_delay;

    /*
    * VARIABLE FOR FIRMWARE UPDATE
    * */
    private boolean CSThreadStatus;
    /**
     * Current firmware upload step. The worker thread sends only in the plain states; the *_WAIT
     * states mean a packet is out and is waiting for a reply or a timeout.
     */
    private WLG_Bluetooth_State.BluetoothFirmwareTxStatus CSFirmwareTxStatus;
    /**
     * Whole firmware image, held in memory by SetupFirmware. The firmware send and receive
     * routines return at once while it is null.
     */
    private byte[] firmwareData;
    /**
     * Length of the slice sent in the latest data packet. It is added to dataOffset only after
     * that slice is acknowledged.
     */
    private int firmwareByteRead;
    /**
     * Its first three bytes are copied to the front of the firmware info packet.
     */
    private byte[] version_fw;
    /**
     * CRC given by the caller. The last four of the eight bytes that Utilities.ByteFromLong
     * returns go into the info packet.
     */
    private long crc_fw;
    private String FirmwarePath;
    /**
     * Byte position in firmwareData of the next slice to send. It is reset to 0 each time the
     * firmware loop starts.
     */
    private int dataOffset = 0;
    /**
     * Set when the watch itself sends the handshake command. The ACK to the answering pairing
     * packet then replays the saved operation instead of reporting that pairing completed.
     */
    private boolean isInteruptHandShake;
    /**
     * Set when a firmware step runs out of retries. It turns into onFinishUpdate(false) once the
     * end step is reached, and is cleared after that report.
     */
    private boolean Error_fw;

    /*
    * VARIABLE FOR LOG TRANFER
    * */
    private WLG_Bluetooth_State.BluetoothLogTxStatus CSLogTxStatus;
    /**
     * Record count the watch announces for the activity log, and the number of records received so
     * far. Pages are requested until the received count reaches the announced size.
     */
    private int ActivityLogSize, ActivityLogCount;
    /**
     * Same pair for the daily summary log.
     */
    private int DailyLogSize, DailyLogCount;
    /**
     * Same pair for the watch report log.
     */
    private int WatchReportSize, WatchReportCount;
    /**
     * Same pair for the HRV session log.
     */
    private int HRVSize, HRVCount;
    /**
     * Collects everything read during a sync or log download. It is replaced with a fresh object
     * at each sync start and handed to the completion or timeout callback.
     */
    private WLG_ReadLogData data_log_sync;
    /**
     * Set when a log step runs out of retries or CancelJobSync is called. It makes SyncProcess
     * report onSyncTimeout instead of onSyncComplete, and is cleared in that branch.
     */
    private boolean Error_sync;
    /**
     * Text of the last record whose date check failed, one field per log type. It is passed to
     * onErrorAppear when that log's clear packet is sent.
     */
    private String log_error_activity, log_error_daily;
    /**
     * Fixed English-locale pattern used for every created_at and updated_at string built from
     * watch dates, in the form yyyy-MM-dd HH:mm:ss.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Step of a full sync in progress. Receive routines check it to decide whether to chain to the
     * next SyncProcess step or to report a one-off result to the operation listener.
     */
    private WLG_Bluetooth_State.BluetoothStateSync status_sync = WLG_Bluetooth_State.BluetoothStateSync.BluetoothSyncIdle;

    /*
    * Handler For Wrong Response
    * */
    private int retried = 0;
    /**
     * Retry counter for the device, profile and today reads. It is separate from the retried
     * counter and is changed only through CSReadDeviceAllTimeOut.
     */
    private int retry_readdevice;
    /**
     * Bytes received so far for the packet being reassembled. It is replaced with an empty buffer
     * after each complete, corrupt or overrun packet.
     */
    private ByteArrayBuffer CSReceivedBuffer;
    /**
     * Payload size read from the header of the packet being reassembled, or 0 after a reset. It
     * keeps its value between chunks until the packet is finished or dropped.
     */
    private int packetSize;
    /**
     * True between an ACL_CONNECTED broadcast and the next connect event from the link. It stops
     * that event from reporting the same connection a second time.
     */
    private boolean isRecieceConnected = false;

    /*
    * ARRAY LIST SCAN
    * */
    private static ArrayList<list_WL_Device> list_device = new ArrayList<list_WL_Device>();
    /**
     * Raw BluetoothDevice objects, kept in the same order as list_device and filled together with
     * it by ScanPaired_Device.
     */
    private ArrayList<BluetoothDevice> list_device_wwww = new ArrayList<BluetoothDevice>();

    /*
    * Set Interface
    * */
    public void setOnBluetoothConnectionListener(BluetoothConnectionListener mListener) {
        // Replaces any earlier listener. Every call site checks for null, so passing null simply
        // turns these callbacks off.
        mBluetoothConnectionListener = mListener;
    }

    public void setOnBluetoothOperationListener(BluetoothOperationListener mListener) {
        mBluetoothOperateListener = mListener;
    }

    public void setOnBluetoothFactoryResetListener(BluetoothFactoryResetListener mListener) {
        mBluetoothFactoryResetListener = mListener;
    }

    public void setOnBluetoothUpdateFirmWareListener(BluetoothUpdateFirmwareListener mList) {
        mBluetoothfirmListener = mList;
    }

    public void setOnBluetoothSyncCaldavanListener(BluetoothSyncProcessListener listener) {
        mBluetoothSyncListener = listener;
    }

    public void setOnBluetoothErrorListener(BluetoothErrorListener lis) {
        mBluetoothError = lis;
    }
    /*
    * END - Set Interface
    * */


    /*
    * Contructor
    * */
    public static WLG_Bluetooth getInstance(Context mcontext) {
        // Only the first call creates the instance. Later calls ignore their Context and return
        // the same object.
        if (instance == null) {
            instance = new WLG_Bluetooth(mcontext);
        }
        return instance;
    }

    /**
     * Registers the ACL connect and disconnect receiver straight away, on the Context given here.
     * It stays registered until unregisterReceiver is called.
     */
    private WLG_Bluetooth(Context mcontext) {
        mContext = mcontext;
        // The default adapter is read once here and reused by ScanPaired_Device.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // handler_event is handed to the link, so its status events and received chunks arrive on
        // this object's handler.
        SPP_Protocol = new WlgSppProtocol(mContext, handler_event);
        // A handler made here belongs to the calling thread's looper, so that thread needs a
        // looper.
        mHandler_delay = new Handler();
        CSReceivedBuffer = new ByteArrayBuffer(0);

        registerReceiver();
    }
    /*
    * END - Contructor
    * */


    /*
    * Function
    * */
    public WLG_Bluetooth_State.BluetoothOperationState getStatus() {
        return status_mode;
    }

    public int getStatusConenction() {
        return status_connetion;
    }

    /**
     * 3 is the only value written when a connection is reported. Any other value, including the 0
     * written on an ACL disconnect, counts as not connected.
     */
    public boolean isSyncConnected() {
        if (status_connetion == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the link's own flag for a reply timeout that is currently running.
     */
    public boolean isTimeoutRunning() {
        return SPP_Protocol.isRunTimeout;
    }

    /**
     * Looks only at devices that are already bonded and keeps those whose name contains the fixed
     * filter text, refilling both lists together. With no bonded devices at all, the lists keep
     * their earlier contents and false is returned. With bonded devices but no match, both lists
     * end up empty and false is returned.
     */
    public boolean ScanPaired_Device() {
        boolean is_found = false;
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        // If there are paired devices
        if (pairedDevices.size() > 0) {
            list_device.clear();
            list_device_wwww.clear();
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                // A bonded device can report a null name; such devices are skipped instead of
                // matched.
                if (device.getName() != null) {
                    if (device.getName().contains("Caldavan")) {
                        list_device.add(new list_WL_Device(device, false));
                        list_device_wwww.add(device);
                    }
                }
            }
            if (list_device.size() > 0) {
                is_found = true;
            }
        }
        return is_found;
    }

    /**
     * Returns the live static list, not a copy. A later scan clears and refills this same object.
     */
    public ArrayList<list_WL_Device> getListCaldavan() {
        return list_device;
    }

    public ArrayList<BluetoothDevice> getListBL_Caldavan() {
        return list_device_wwww;
    }

    /*
    * END - Function
    * */

    /*
    * PAIRING WITH DEVICE
    * */
    public void Pairing(boolean is_PAIR) {
        // Both pairing and unpairing go through the handshake builder below. HandleWhenUnHandShake
        // also calls this to replay either one.
        HandshakeWithCaldavan(is_PAIR);
    }

    private void HandshakeWithCaldavan(boolean is_PAIR) {
        // The mode set here decides how handler_event reports this packet's ACK (message 7) and
        // NAK (message 8).
        status_mode = is_PAIR ? WLG_Bluetooth_State.BluetoothOperationState.BluetoothPairing : WLG_Bluetooth_State.BluetoothOperationState.BluetoothUnPairing;
        CaldavanProtocol wp = new CaldavanProtocol();
        if (is_PAIR) {
            // Pairing payload, sent as the data of command 0x10: two leading bytes, the first
            // fixed ASCII string, a zero separator, then the second fixed string.
            ByteArrayBuffer buff = new ByteArrayBuffer(1);
            buff.append(0x01);
            buff.append(0x11);
            byte[] aci1 = Utilities.convertStringToByte("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
            buff.append(aci1, 0, aci1.length);
            buff.append(0x00);
            aci1 = Utilities.convertStringToByte("0123456789");
            buff.append(aci1, 0, aci1.length);

            wp.SetupPacketDataToSend((byte) 0x10, (byte) 0x00, 0x00, (byte) 0x00, buff.length(), buff.toByteArray());
        } else {
            // Unpairing sends the same command with no payload, only the command byte and
            // checksum.
            wp.SetupCommand((byte) 0x10);
            wp.SetupChecksum();
        }
        // Pairing has no receive routine of its own, so its reply goes through the default ACK/NAK
        // branch of CSReadDataProcess.
        SPP_Protocol.write(wp.GetPackageArray(), false, false);
    }

    /*
    * END - PAIRING WITH DEVICE
    * */

    /*
    * CONNECT TO CALDAVAN
    * */
    public void ConnectToCaldavan(BluetoothDevice device) {
        // Does nothing while isBusy is set. isBusy is raised once connect has been requested, and
        // cleared by a reported connection or by the timeout branches of handler_event that reset
        // it.
        if(!isBusy){
            Utilities.DEBUG("Connecting..." + device.getName() + "//" + device.getAddress());
            // When already connected, the link is closed first and the calling thread blocks for 4
            // s before connecting again, so a call from the main thread stalls it for that long.
            if (status_connetion == 3) {
                Utilities.DEBUG("Disconnect " + device.getName());
                SPP_Protocol.disconnect();
                Utilities.Sleep(4000);
            }
            SPP_Protocol.connect(device);
            isBusy = true;
        }

    }

    public void CancelConnect() {
        SPP_Protocol.cancelConnect();
    }

    public void CancelJobSync(){
        // Marks the sync as failed and stops the worker loop. The code after that loop still runs,
        // so a sync that is in its log step ends with onSyncTimeout.
        Error_sync = true;
        CSThreadStatus = false;
    }

    public void DisConnectToCaldavan() {
        // Stops any firmware or log loop before closing the link; the loop notices on its next 100
        // ms tick.
        if (CSThreadStatus) CSThreadStatus = false;
        SPP_Protocol.disconnect();
    }
    /*
    * END - CONNECT TO CALDAVAN
    * */

    /*
    * Send Command to Caldavan
    * */
    public void SendCommand(String str) {
        // Sends the string's bytes exactly as they are, in the platform default charset, with no
        // packet header or checksum.
        SPP_Protocol.write(str.getBytes(), false, false);
    }

    /*
    * END - Send Command to Caldavan
    * */

    /*
    * READ DEVICE INFO COMMAND
     */
    public void ReadDeviceAll() {
        // Command 0x21 with sub-command 0 asks for every device field at once. CSReadDeviceRX
        // decodes the reply under BluetoothReadDeviceAll.
        status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothReadDeviceAll;
        CaldavanProtocol wp = new CaldavanProtocol();
        wp.SetupCommandWithSubCommand((byte) 0x21, (byte) 0x00);
        wp.SetupChecksum();
        SPP_Protocol.write(wp.GetPackageArray(), false, false);
    }

    public void ReadDevice(byte ID_device) {
        // Same command with the field id as sub-command. CSReadDeviceRX reads the reply's
        // sub-command to decide which field arrived.
        status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothReadDevice;
        CaldavanProtocol wp = new CaldavanProtocol();
        wp.SetupCommandWithSubCommand((byte) 0x21, ID_device);
        wp.SetupChecksum();
        SPP_Protocol.write(wp.GetPackageArray(), false, false);
    }

    public void WriteDeviceAll(WLG_Device Device) {
        // The whole record from getByteDevice is sent as the data of command 0x41 with sub-command
        // 0. No routine is dedicated to its reply, so it ends in onRecieveACK or onRecieveNAK.
        status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothWriteDevice;
        byte[] data = Device.getByteDevice();
        CaldavanProtocol wp = new CaldavanProtocol();
        wp.SetupPacketDataToSend((byte) 0x41, (byte) 0x00, 0x00, (byte) 0x00, data.length, data);
        SPP_Protocol.write(wp.GetPackageArray(), false, false);
    }

    public void WriteDevice(byte ID_device, WLG_Device Device) {
        // Each listed id selects one device field: text and version fields are appended as byte
        // arrays, settings as single values. An id not listed sends an empty payload.
        status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothWriteDevice;
        ByteArrayBuffer buff = new ByteArrayBuffer(1);
        byte[] byte_device;
        switch (ID_device) {
            case 0x01: {
                byte_device = Device.getByteDeviceName();
                buff.append(byte_device, 0, byte_device.length);
                break;
            }
            case 0x02: {
                byte_device = Device.getByteDeviceSerial();
                buff.append(byte_device, 0, byte_device.length);
                break;
            }
            case 0x03: {
                byte_device = Device.getByteDeviceModel();
                buff.append(byte_device, 0, byte_device.length);
                break;
            }
            case 0x04: {
                byte_device = Device.getByteDeviceHW_Version();
                buff.append(byte_device, 0, byte_device.length);
                break;
            }
            case 0x05: {
                byte_device = Device.getByteDeviceBL_Version();
                buff.append(byte_device, 0, byte_device.length);
                break;
            }
            case 0x06: {
                byte_device = Device.getByteDeviceFW_Version();
                buff.append(byte_device, 0, byte_device.length);
                break;
            }
            case 0x21: {
                buff.append(Device.getByteDeviceAutoMode());
                break;
            }
            case 0x24: {
                buff.append(Device.getByteDeviceTimeFormat());
                break;
            }
            case 0x25: {
                buff.append(Device.getByteDeviceTimeDisplay());
                break;
            }
            case 0x26: {
                buff.append(Device.getByteDeviceUnit());
                break;
            }
            case 0x27: {
                buff.append(Device.getByteDeviceStartDayWeek());
                break;
            }
            case 0x28: {
                buff.append(Device.getByteDeviceSessionIndicator());
                break;
            }
        }
        CaldavanProtocol wp = new CaldavanProtocol();
        // The field id also goes out as the sub-command of command 0x41, next to the single-field
        // payload.
        wp.SetupPacketDataToSend((byte) 0x41, ID_device, 0x00, (byte) 0x00, buff.length(), buff.toByteArray());
        SPP_Protocol.write(wp.GetPackageArray(), false, false);
    }

    /*
     * END READ DEVICE INFO COMMAND
     */


    /*
    * Factory Reset
    * */
    public void FactoryReset() {
        // Under BluetoothFactoryReset, handler_event maps ACK, NAK and timeout to
        // onFactoryResetSuccessful with true, false and false.
        status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothFactoryReset;
        CaldavanProtocol wp = new CaldavanProtocol();
        wp.SetupCommand((byte) 0x14);
        wp.SetupChecksum();
        // The longer reply timeout is set before the write, so it covers this packet's reply.
        SPP_Protocol.SetTimeoutDynamic(TIMEOUT_RESPONSE_FACTORY_RESET);
        SPP_Protocol.write(wp.GetPackageArray(), false, true);
    }

    /**
     * Sends the same 0x13 packet with an empty payload that the upload sends in its DISCONNECT
     * step. It does not change status_mode or touch the firmware state machine.
     */
    public void TestEndUpdateFirmwareCommand() {
        CaldavanProtocol wp = new CaldavanProtocol();
        wp.SetupCommand((byte) 0x13);
        wp.SetupSize(0);
        wp.SetupChecksum();
        SPP_Protocol.write(wp.GetPackageArray(), false, false);
    }

    /*
    * END - Factory Reset
    * */

    /*
     * READ/WRITE PROFILE COMMAND
     */

    public void ReadProfileAll() {
        // Command 0x22 with sub-command 0 asks for the whole profile, which CSReadProfileRX
        // decodes.
        status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothReadProfileAll;
        CaldavanProtocol wp = new CaldavanProtocol();
        wp.SetupCommandWithSubCommand((byte) 0x22, (byte) 0x00);
        wp.SetupChecksum();
        SPP_Protocol.write(wp.GetPackageArray(), false, false);
    }

    public void WriteUserProfileAll(WLG_Profile profile) {
        // The full profile record from getByteProfile is sent as the data of command 0x42 with
        // sub-command 0. Its reply goes through the default ACK/NAK path.
        status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothWriteProfile;
        byte[] data = profile.getByteProfile();
        CaldavanProtocol wp = new CaldavanProtocol();
        wp.SetupPacketDataToSend((byte) 0x42, (byte) 0x00, 0x00, (byte) 0x00, data.length, data);
        SPP_Protocol.write(wp.GetPackageArray(), false, false);
    }

    public void WriteUserProfile(byte ID_profile, WLG_Profile profile) {
        // Ids 0x01, 0x02, 0x05, 0x06, 0x20 and 0x21 each select one profile field. Any other id
        // sends command 0x42 with an empty payload.
        status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothWriteProfile;
        byte[] byte_profile;
        ByteArrayBuffer buff = new ByteArrayBuffer(1);
        switch (ID_profile) {
            case 0x01: {
                byte_profile = profile.getByteProfileName();
                buff.append(byte_profile, 0, byte_profile.length);
                break;
            }
            case 0x02: {
                buff.append(profile.getByteProfileGender());
                break;
            }
            case 0x05: {
                byte_profile = profile.getByteProfileHeight();
                buff.append(byte_profile, 0, byte_profile.length);
                break;
            }
            case 0x06: {
                byte_profile = profile.getByteProfileWeight();
                buff.append(byte_profile, 0, byte_profile.length);
                break;
            }
            case 0x20: {
                byte_profile = profile.getByteProfileGoal();
                buff.append(byte_profile, 0, byte_profile.length);
                break;
            }
            case 0x21: {
                buff.append(profile.getByteProfileMaxHr());
                break;
            }
        }
        CaldavanProtocol wp = new CaldavanProtocol();
        wp.SetupPacketDataToSend((byte) 0x42, ID_profile, 0x00, (byte) 0x00, buff.length(), buff.toByteArray());
        SPP_Protocol.write(wp.GetPackageArray(), false, false);
    }
    /*
    * DEVICE READ/WRITE PROFILE
    * */

    /*
    * UPDATE FIRMWARE FOR DEVICE
    * */
    public void UpdateFirmware(String filePath, long crc, byte[] version, boolean is_delete) {
        // Loads the image and stores the CRC and version, then starts the worker thread.
        // CSThreadStatus has to be true before start(), because the thread loops only while it
        // holds. Progress and the outcome arrive through the firmware listener.
        status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothUpdateFirmware;
        FirmwarePath = filePath;
        SetupFirmware(is_delete);
        crc_fw = crc;
        version_fw = version;
        CSThreadStatus = true;
        Utilities.DEBUG("Crc = " + crc_fw);
        CS_Communicate_Thread update_firmware_thread = new CS_Communicate_Thread();
        update_firmware_thread.start();
    }

    /*
    * TIME SYNC TO DEVICE
    * */
    public void TimeSync() {
        // Builds the 9-byte time packet from the phone clock and the default zone's raw offset.
        // getRawOffset leaves daylight saving out, so the offset sent is the zone's standard one.
        status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothTimeSync;
        byte[] time = new byte[9];
        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();

        // The offset in ms becomes seconds, then minutes. The hour part is truncated toward zero
        // and the minute part is the remainder: 19800000 ms gives 330 min, hour 5 and minute 30.
        long Offset_sec = tz.getRawOffset() / (1000);
        double minus = ((double) Offset_sec / 60);
        byte offset_hour = (byte) (int) (minus / 60);
        byte offset_min = (byte) (int) (minus - (double) offset_hour * 60);

        // Snaps the minute part: 1..14 becomes 0, 15..29 becomes 30, 31..44 becomes 30, and 45..59
        // becomes 0 with the hour raised by one. 0, 30 and negative values pass unchanged. An
        // offset of 345 min becomes 6:00; -210 min gives hour -3 and minute -30, which abs below
        // sends as 30.
        if (offset_min > 0 && offset_min < 15) {
            offset_min = 0;
        } else if (offset_min >= 15 && offset_min < 30) {
            offset_min = 30;
        } else if (offset_min > 30 && offset_min < 45) {
            offset_min = 30;
        } else if (offset_min >= 45 && offset_min < 60) {
            offset_min = 0;
            offset_hour++;
        }

        // Byte layout: year minus 2014, month 1..12, day of month, hour, minute, second, weekday
        // with Sunday as 0, then the offset hour and minute. A year of 2014 + n is sent as n.
        time[0] = (byte) (cal.get(Calendar.YEAR) - 2014);
        time[1] = (byte) (cal.get(Calendar.MONTH) + 1);
        time[2] = (byte) cal.get(Calendar.DATE);
        time[3] = (byte) cal.get(Calendar.HOUR_OF_DAY);
        time[4] = (byte) cal.get(Calendar.MINUTE);
        time[5] = (byte) cal.get(Calendar.SECOND);
        time[6] = (byte) (cal.get(Calendar.DAY_OF_WEEK) - 1);
        time[7] = offset_hour;
        time[8] = (byte) Math.abs(offset_min);
        Utilities.DEBUG("offset from GMT = " + tz.getRawOffset() + "///" + time[7] + ":" + time[8]);

        CaldavanProtocol wp = new CaldavanProtocol();
        // Command 0x40 with the 9-byte payload. The BluetoothTimeSync branch of CSReadDataProcess
        // handles its reply.
        wp.SetupCommand((byte) 0x40);
        wp.SetupSize(9);
        wp.SetupData(time);
        wp.SetupChecksum();

        SPP_Protocol.write(wp.GetPackageArray(), false, false);
    }

    /*
    * TIME SYNC TO DEVICE with timezone
    * */

    public void TimeSyncWithTimezone(Calendar cal, int RawOffset, int DSTOffset) {
        // Same packet as TimeSync, but the time comes from the caller's calendar and the offset
        // from the arguments. The sum of RawOffset and DSTOffset is divided by 60 twice with no
        // /1000 step, so both are read as seconds: 19800 plus 0 gives 5:30.
        status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothTimeSync;
        byte[] time = new byte[9];

        long Offset_sec = RawOffset + DSTOffset;
        double minus = ((double) Offset_sec / 60);
        byte offset_hour = (byte) (int) (minus / 60);
        byte offset_min = (byte) (int) (minus - (double) offset_hour * 60);

        if (offset_min > 0 && offset_min < 15) {
            offset_min = 0;
        } else if (offset_min >= 15 && offset_min < 30) {
            offset_min = 30;
        } else if (offset_min > 30 && offset_min < 45) {
            offset_min = 30;
        } else if (offset_min >= 45 && offset_min < 60) {
            offset_min = 0;
            offset_hour++;
        }

        time[0] = (byte) (cal.get(Calendar.YEAR) - 2014);
        time[1] = (byte) (cal.get(Calendar.MONTH) + 1);
        time[2] = (byte) cal.get(Calendar.DATE);
        time[3] = (byte) cal.get(Calendar.HOUR_OF_DAY);
        time[4] = (byte) cal.get(Calendar.MINUTE);
        time[5] = (byte) cal.get(Calendar.SECOND);
        time[6] = (byte) (cal.get(Calendar.DAY_OF_WEEK) - 1);
        time[7] = offset_hour;
        time[8] = (byte) Math.abs(offset_min);
        Utilities.DEBUG("offset from GMT = " + Offset_sec + "///" + time[7] + ":" + time[8]);

        CaldavanProtocol wp = new CaldavanProtocol();
        wp.SetupCommand((byte) 0x40);
        wp.SetupSize(9);
        wp.SetupData(time);
        wp.SetupChecksum();

        SPP_Protocol.write(wp.GetPackageArray(), false, false);
    }

    /*
    * Today Sync To device
    * */

    public void TodaySync() {
        // Command 0x20 asks for the current day's summary. CSTodaySyncRX decodes it into
        // data_log_sync.today_sync.
        status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothTodaySync;
        CaldavanProtocol wp = new CaldavanProtocol();
        wp.SetupCommand((byte) 0x20);
        wp.SetupChecksum();
        SPP_Protocol.write(wp.GetPackageArray(), false, false);
    }

    /*
    * Start SYNC TO DEVICE
    * */
    public void StartSyncCommand() {
        // Command 0x16 opens a sync session. On ACK the BluetoothStartSync branch of
        // CSReadDataProcess moves on to the time step; it retries on NAK and reports busy reasons
        // on 0xf2.
        status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothStartSync;
        CaldavanProtocol wp = new CaldavanProtocol();
        wp.SetupCommand((byte) 0x16);
        wp.SetupChecksum();
        SPP_Protocol.write(wp.GetPackageArray(), false, false);
    }

    /**
     * Sends any command id with sub-command 1 or 2 and leaves status_mode as it is, so the reply
     * goes to whichever routine the current mode selects.
     */
    public void TestCommandSync(boolean is_activity, byte ID_command) {
        CaldavanProtocol wp = new CaldavanProtocol();
        wp.SetupCommandWithSubCommand(ID_command, is_activity ? (byte) 0x01 : (byte) 0x02);
        wp.SetupSize(0x00);
        wp.SetupChecksum();
        SPP_Protocol.write(wp.GetPackageArray(), false, false);
    }

    /*
     * END READ/WRITE PROFILE COMMAND
     */

    /*
     * LOG COMMAND
     */
    public void ReadLog() {
        // Starts the worker loop at the activity count step. CSComunicate runs the log state
        // machine until the end command is acknowledged or its retries run out.
        status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothReadLog;
        CSThreadStatus = true;
        CS_Communicate_Thread log_thread = new CS_Communicate_Thread();
        log_thread.start();
    }
    /*
    * END LOG COMMAND
    * */


    /*
    * Sync Wellograh
    * */
    public void SyncCaldavan() {
        // Starts a full sync. BluetoothSync is replaced by the start command's own mode before any
        // reply arrives, and from then on each step is started by the previous step's reply
        // handler.
        status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothSync;
        if (mBluetoothSyncListener != null) mBluetoothSyncListener.onStartSync();
        SyncProcess(WLG_Bluetooth_State.BluetoothStateSync.BluetoothSyncStart, "");
    }


    /**
     * Reads the whole file into firmwareData and, when asked, deletes the file afterwards, leaving
     * the image only in memory.
     */
    private boolean SetupFirmware(boolean is_delete) {
        boolean is_success = true;
        if (FirmwarePath.length() < 0) {
            is_success = false;
        } else {
            firmwareData = Utilities.ReadFileToByte(FirmwarePath);
            Utilities.DEBUG("size fw = " + firmwareData.length);
            if (is_delete) {
                File fd = new File(FirmwarePath);
                fd.delete();
            }
        }
        return is_success;
    }

    /**
     * Called every 100 ms by the worker thread. It sends only in the START, CLEAR, INFO_WRITE,
     * FIRMWARE_WRITE and DISCONNECT states, then moves to the matching WAIT state and arms
     * CSFirmWare_Timeout, so each step goes out once until a reply or timeout moves the state
     * back. The steps run as start, clear, info, repeated data slices, then end.
     */
    private synchronized void CSFirmwareTx() {
        if (firmwareData == null) return;
        switch (CSFirmwareTxStatus) {
            case BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_START: {
                Utilities.DEBUG("FIRMWARE START");
                CaldavanProtocol wp = new CaldavanProtocol();
                wp.SetupCommand((byte) 0x15);
                wp.SetupChecksum();
                // The worker thread pauses 500 ms before each of the start, clear and info writes.
                Utilities.Sleep(500);
                SPP_Protocol.write(wp.GetPackageArray(), false, false);
                CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_START_WAIT;
                mHandler_delay.postDelayed(CSFirmWare_Timeout, TIMEOUT_RESPONSE_TX);
                break;
            }
            case BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_CLEAR: {
                Utilities.DEBUG("FIRMWARE Clear");
                CaldavanProtocol wp = new CaldavanProtocol();
                wp.SetupCommand((byte) 0x11);
                wp.SetupChecksum();
                Utilities.Sleep(500);
                SPP_Protocol.write(wp.GetPackageArray(), false, false);
                CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_CLEAR_WAIT;
                // The clear step waits TIMEOUT_FIRMWARE_CLEAR, rather than the normal step delay,
                // before its retry fires.
                mHandler_delay.postDelayed(CSFirmWare_Timeout, TIMEOUT_FIRMWARE_CLEAR);
                break;
            }
            case BLUETOOTH_FIRMWARE_TX_STATUS_INFO_WRITE: {
                Utilities.DEBUG("FIRMWARE INFO Write");
                // Info payload: 3 version bytes, then 4 size bytes taken from
                // Utilities.ByteFromInt in reverse index order, then 4 CRC bytes from indices 4..7
                // of Utilities.ByteFromLong.
                byte[] firmwareInfo = new byte[11];
                int firmwareSize = firmwareData.length;
                byte[] firmwareSize_b = Utilities.ByteFromInt(firmwareSize);
                firmwareInfo[0] = version_fw[0];
                firmwareInfo[1] = version_fw[1];
                firmwareInfo[2] = version_fw[2];
                firmwareInfo[3] = firmwareSize_b[3];
                firmwareInfo[4] = firmwareSize_b[2];
                firmwareInfo[5] = firmwareSize_b[1];
                firmwareInfo[6] = firmwareSize_b[0];

                byte[] crc_fw_byte = Utilities.ByteFromLong(crc_fw);
                firmwareInfo[7] = crc_fw_byte[4];
                firmwareInfo[8] = crc_fw_byte[5];
                firmwareInfo[9] = crc_fw_byte[6];
                firmwareInfo[10] = crc_fw_byte[7];

                CaldavanProtocol wp = new CaldavanProtocol();
                wp.SetupCommand((byte) 0x43);
                wp.SetupSize(firmwareInfo.length);
                wp.SetupData(firmwareInfo);
                wp.SetupChecksum();
                Utilities.Sleep(500);
                SPP_Protocol.write(wp.GetPackageArray(), false, false);
                CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_INFO_WRITE_WAIT;
                mHandler_delay.postDelayed(CSFirmWare_Timeout, TIMEOUT_RESPONSE_TX);
                break;
            }
            case BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_WRITE: {
                Utilities.DEBUG("FIRMWARE Write");
                int firmwareSize = firmwareData.length;
                // Picks the slice length: a full 4096 bytes while more than that remains, the
                // remainder for the last slice, and nothing once dataOffset has reached the end.
                // For 10000 bytes the slices start at 0, 4096 and 8192, and the last one is 1808
                // bytes.
                if (dataOffset + MAXIMUM_TRANSMISSION_FIRMWALE < firmwareSize) {
                    firmwareByteRead = MAXIMUM_TRANSMISSION_FIRMWALE;
                } else if (dataOffset < firmwareSize) {
                    firmwareByteRead = firmwareSize - dataOffset;
                } else {
                    break;
                }
                CaldavanProtocol wp = new CaldavanProtocol();
                wp.SetupCommand((byte) 0x44);
                wp.SetupSize(firmwareByteRead);

                // The offset is split into a high part and a low byte: 4096 is sent as 16 and 0,
                // and 8192 as 32 and 0.
                wp.SetupOffset(dataOffset / 256);
                wp.SetupSubOffset((byte) (dataOffset % 256));

                // The slice is copied out of the image, so firmwareData itself is never changed.
                wp.SetupData(Arrays.copyOfRange(firmwareData, dataOffset, dataOffset + firmwareByteRead));
                wp.SetupChecksum();
                SPP_Protocol.write(wp.GetPackageArray(), true, false);
                CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_WRITE_WAIT;
                mHandler_delay.postDelayed(CSFirmWare_Timeout, TIMEOUT_RESPONSE_TX);
                break;
            }
            case BLUETOOTH_FIRMWARE_TX_STATUS_DISCONNECT: {
                Utilities.DEBUG("SEND FIRMWARE DISCONNECT");
                CaldavanProtocol wp = new CaldavanProtocol();
                wp.SetupCommand((byte) 0x13);
                wp.SetupSize(0);
                wp.SetupChecksum();
                SPP_Protocol.write(wp.GetPackageArray(), false, false);
                CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_DISCONNECT_WAIT_END;
                mHandler_delay.postDelayed(CSFirmWare_Timeout, TIMEOUT_RESPONSE_TX);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Posted after each firmware send and removed by CSFirmwareRx as soon as any reply arrives, so
     * it runs only when a step got no answer in time.
     */
    private Runnable CSFirmWare_Timeout = new Runnable() {
        @Override
        public void run() {
            CSFirmwareTxTimeout();
        }
    };

    /**
     * While retries remain, turns the WAIT state back into its send state so the worker resends on
     * its next tick. On the third failure in a row it either finishes, when the end reply was
     * awaited, reporting success unless Error_fw is set, or sets Error_fw and jumps to DISCONNECT
     * so the end command still goes out.
     */
    private synchronized void CSFirmwareTxTimeout() {
        if (CSCheckAck(false)) {

            switch (CSFirmwareTxStatus) {
                case BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_START_WAIT: {
                    CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_START;
                    break;
                }

                case BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_CLEAR_WAIT: {
                    CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_CLEAR;
                    break;
                }

                case BLUETOOTH_FIRMWARE_TX_STATUS_INFO_WRITE_WAIT: {
                    CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_INFO_WRITE;
                    break;
                }

                case BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_WRITE_WAIT: {
                    CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_WRITE;
                    break;
                }

                case BLUETOOTH_FIRMWARE_TX_STATUS_DISCONNECT_WAIT_END: {
                    CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_DISCONNECT;
                    break;
                }

                default:
                    break;
            }
        } else {


            switch (CSFirmwareTxStatus) {
                case BLUETOOTH_FIRMWARE_TX_STATUS_DISCONNECT_WAIT_END: {
                    CSThreadStatus = false;
                    status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothIdle;
                    if (mBluetoothfirmListener != null)
                        mBluetoothfirmListener.onFinishUpdate(!Error_fw);
                    Error_fw = false;
                    status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothIdle;
                    break;
                }

                default: {
                    CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_DISCONNECT;
                    Error_fw = true;

                    break;
                }


            }

        }
    }

    /**
     * Decodes every reply while status_mode is BluetoothUpdateFirmware. The pending timeout is
     * cancelled first, so only this reply moves the state. The case labels include the send
     * states, so a reply that arrives before the worker reaches WAIT is still handled. A bad
     * packet or NAK counts as a failure and retries the step until CSCheckAck gives up; an ACK
     * opens the next step.
     */
    private void CSFirmwareRx(CaldavanProtocol wp) {
        if (firmwareData == null) return;
        if (mHandler_delay != null) mHandler_delay.removeCallbacks(CSFirmWare_Timeout);
        switch (CSFirmwareTxStatus) {
            case BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_START:
            case BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_START_WAIT: {
                if (!wp.Check()) {
                    if (CSCheckAck(false)) {
                        CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_START;
                    } else {
                        CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_DISCONNECT;
                        Error_fw = true;
                    }
                } else {
                    byte CMD = wp.GetCommand();
                    // 0xf0 is treated and logged as ACK and 0xf1 as NAK in every step. An ACK also
                    // resets the shared retry counter.
                    if (CMD == (byte) 0xf0) {
                        CSCheckAck(true);
                        CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_CLEAR;
                    } else if (CMD == (byte) 0xf1) {
                        if (CSCheckAck(false)) {
                            CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_START;
                        } else {
                            CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_DISCONNECT;
                            Error_fw = true;
                        }
                    } else if (CMD == (byte) 0xf2) {
                        // 0xf2 ends the upload without reaching the end step. A sub-command of 1
                        // reaches onDeviceLowBattery as true.
                        CSThreadStatus = false;
                        Error_fw = false;
                        status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothIdle;
                        if (mBluetoothfirmListener != null) {
                            mBluetoothfirmListener.onDeviceLowBattery(wp.GetSubCommand() == 0x01);
                        }
                    } else {
                        // Any other command counts as a failure, but it changes the state only
                        // while retries remain.
                        if (CSCheckAck(false))
                            CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_START;
                    }
                }
                break;
            }

            case BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_CLEAR:
            case BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_CLEAR_WAIT: {
                if (!wp.Check()) {
                    if (CSCheckAck(false)) {
                        CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_CLEAR;
                    } else {
                        CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_DISCONNECT;
                        Error_fw = true;
                    }
                } else {
                    byte CMD = wp.GetCommand();
                    if (CMD == (byte) 0xf0) {
                        Utilities.DEBUG("ACK");
                        CSCheckAck(true);
                        CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_INFO_WRITE;
                    } else if (CMD == (byte) 0xf1) {
                        Utilities.DEBUG("NAK");
                        if (CSCheckAck(false)) {
                            CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_CLEAR;
                        } else {
                            CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_DISCONNECT;
                            Error_fw = true;
                        }
                    } else {
                        if (CSCheckAck(false))
                            CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_CLEAR;
                    }
                }
                break;
            }

            case BLUETOOTH_FIRMWARE_TX_STATUS_INFO_WRITE:
            case BLUETOOTH_FIRMWARE_TX_STATUS_INFO_WRITE_WAIT: {
                if (!wp.Check()) {
                    if (CSCheckAck(false)) {
                        CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_INFO_WRITE;
                    } else {
                        CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_DISCONNECT;
                        Error_fw = true;
                    }
                } else {
                    byte CMD = wp.GetCommand();
                    if (CMD == (byte) 0xf0) {
                        Utilities.DEBUG("ACK");
                        CSCheckAck(true);
                        CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_WRITE;
                    } else if (CMD == (byte) 0xf1) {
                        Utilities.DEBUG("NAK");
                        if (CSCheckAck(false)) {
                            CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_INFO_WRITE;
                        } else {
                            CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_DISCONNECT;
                            Error_fw = true;
                        }
                    } else {
                        if (CSCheckAck(false))
                            CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_INFO_WRITE;
                    }
                }
                break;
            }

            case BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_WRITE:
            case BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_WRITE_WAIT: {
                Utilities.DEBUG("FIRMWARE WRITE WAIT");
                if (!wp.Check()) {
                    if (CSCheckAck(false)) {
                        CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_WRITE;
                    } else {
                        CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_DISCONNECT;
                        Error_fw = true;
                    }
                } else {
                    byte CMD = wp.GetCommand();
                    if (CMD == (byte) 0xf0) {
                        Utilities.DEBUG("ACK");
                        CSCheckAck(true);
                        int progress = 0;
                        // Percent of the image acknowledged so far, counting the slice just ACKed.
                        // With 10000 bytes the three ACKs report 40, 81 and 100.
                        if (firmwareData.length > 0) {
                            progress = ((dataOffset + firmwareByteRead) * 100) / firmwareData.length;
                        }
                        if (mBluetoothfirmListener != null) mBluetoothfirmListener.onProgressUpdate(progress);
                        // Checked before dataOffset moves, so it compares the end of the
                        // acknowledged slice with the image length.
                        if (dataOffset + firmwareByteRead == firmwareData.length) {
                            Utilities.DEBUG("FIRMWARE COMPLETE");
                            CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_DISCONNECT;
                        } else {
                            CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_WRITE;
                        }
                        // dataOffset moves only on ACK, so a NAK or timeout resends the same slice
                        // from the same offset.
                        dataOffset += firmwareByteRead;
                    } else if (CMD == (byte) 0xf1) {
                        Utilities.DEBUG("NAK");
                        if (CSCheckAck(false)) {
                            CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_WRITE;
                        } else {
                            CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_DISCONNECT;
                            Error_fw = true;
                        }
                    } else {
                        Utilities.DEBUG("NOT ACK,NAK = " + CMD);
                        if (CSCheckAck(false))
                            CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_WRITE;
                    }
                }
                break;
            }

            case BLUETOOTH_FIRMWARE_TX_STATUS_DISCONNECT:
            case BLUETOOTH_FIRMWARE_TX_STATUS_DISCONNECT_WAIT_END: {
                // A bad packet here either asks for the end command again or, on the third
                // failure, finishes the update. The command byte is still examined below in both
                // cases.
                if (!wp.Check()) {

                    if (CSCheckAck(false)) {
                        CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_DISCONNECT;
                    } else {
                        CSThreadStatus = false;

                        if (mBluetoothfirmListener != null)
                            mBluetoothfirmListener.onFinishUpdate(!Error_fw);
                        Error_fw = false;
                        status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothIdle;
                    }

                }

                byte CMD = wp.GetCommand();
                // The ACK to the end command finishes the update: the loop stops, the listener
                // hears success unless an earlier step set Error_fw, and the mode goes back to
                // idle.
                if (CMD == (byte) 0xf0) {
                    Utilities.DEBUG("ACK");
                    CSCheckAck(true);
                    CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_DISCONNECT_WAIT_END;
                    Utilities.DEBUG("Comfirm FIRMWARE DISCONNECT");

                    CSThreadStatus = false;


                    if (mBluetoothfirmListener != null)
                        mBluetoothfirmListener.onFinishUpdate(!Error_fw);
                    Error_fw = false;
                    status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothIdle;
                } else if (CMD == (byte) 0xf1) {
                    Utilities.DEBUG("NAK");
                    if (CSCheckAck(false)) {
                        CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_DISCONNECT;
                    } else {
                        CSThreadStatus = false;

                        if (mBluetoothfirmListener != null)
                            mBluetoothfirmListener.onFinishUpdate(false); // the watch refused the image
                        Error_fw = false;
                        status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothIdle;
                    }
                } else {
                    if (CSCheckAck(false))
                        CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_DISCONNECT;

                }
                break;
            }
            default:
                break;
        }
    }

    /*
    * END UPDATE FIRMWARE FOR DEVICE
    * */


    /*
    * Communicate Consistence and CS_LOG
    * */

    public void EndSyncCommand() {
        // Sets the mode to idle before sending command 0x17, so its reply goes through the default
        // ACK/NAK branch. The start-sync path uses it once its NAK retries are used up.
        status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothIdle;
        CaldavanProtocol wp = new CaldavanProtocol();
        wp.SetupCommand((byte) 0x17);
        wp.SetupChecksum();
        SPP_Protocol.write(wp.GetPackageArray(), false, false);
    }

    /**
     * Each case records the step in status_sync, tells the sync listener (except at start and
     * complete) and sends that step's command. The reply handler for that command then calls this
     * method with the next state, in the order start, time, device, profile, today, log, complete.
     * Data is the decoded device record for the profile step, the profile for the today step, and
     * an empty string otherwise.
     */
    private void SyncProcess(WLG_Bluetooth_State.BluetoothStateSync state, Object Data) {
        Utilities.DEBUG("SyncProgress - " + state);
        switch (state) {
            case BluetoothSyncStart: {
                status_sync = WLG_Bluetooth_State.BluetoothStateSync.BluetoothSyncStart;
                // A new data holder for each sync discards anything left from an earlier run. The
                // 2 s pause then blocks whichever thread called this before the start command is
                // sent.
                if (data_log_sync != null) data_log_sync = null;
                data_log_sync = new WLG_ReadLogData();
                Utilities.Sleep(2000);
                StartSyncCommand();
                break;
            }
            case BluetoothSyncTime: {
                if (mBluetoothSyncListener != null)
                    mBluetoothSyncListener.onProgressSyncing(state, Data);
                status_sync = WLG_Bluetooth_State.BluetoothStateSync.BluetoothSyncTime;
                TimeSync();
                break;
            }

            case BluetoothReadDevice: {
                if (mBluetoothSyncListener != null)
                    mBluetoothSyncListener.onProgressSyncing(state, Data);
                status_sync = WLG_Bluetooth_State.BluetoothStateSync.BluetoothReadDevice;
                ReadDeviceAll();
                break;
            }

            case BluetoothReadProfile: {
                if (mBluetoothSyncListener != null)
                    mBluetoothSyncListener.onProgressSyncing(state, Data);
                status_sync = WLG_Bluetooth_State.BluetoothStateSync.BluetoothReadProfile;
                ReadProfileAll();
                break;
            }

            case BluetoothSyncToday: {
                if (mBluetoothSyncListener != null)
                    mBluetoothSyncListener.onProgressSyncing(state, Data);
                status_sync = WLG_Bluetooth_State.BluetoothStateSync.BluetoothSyncToday;
                TodaySync();
                break;
            }

            case BluetoothSyncLog: {
                if (mBluetoothSyncListener != null)
                    mBluetoothSyncListener.onProgressSyncing(state, Data);
                status_sync = WLG_Bluetooth_State.BluetoothStateSync.BluetoothSyncLog;
                ReadLog();
                break;
            }

            case BluetoothSyncComplete: {
                status_sync = WLG_Bluetooth_State.BluetoothStateSync.BluetoothSyncComplete;
                // Error_sync picks the final callback: onSyncComplete when every log step
                // succeeded, otherwise onSyncTimeout with whatever was gathered.
                if(!Error_sync){
                    if (mBluetoothSyncListener != null)
                        mBluetoothSyncListener.onSyncComplete(data_log_sync);
                }else {
                    this.Error_sync = false;
                    if (mBluetoothSyncListener != null)
                        mBluetoothSyncListener.onSyncTimeout(data_log_sync);
                }

                // status_sync stays at BluetoothSyncComplete; only the operation mode goes back to
                // idle.
                status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothIdle;
                break;
            }


            default:
                break;
        }
    }

    /**
     * Posted 5 s after a NAK to the start command while retries remain, and removed by an ACK. It
     * restarts the sync from the beginning with a fresh data holder.
     */
    private Runnable CSStartSyncNak = new Runnable() {
        @Override
        public void run() {
            SyncProcess(WLG_Bluetooth_State.BluetoothStateSync.BluetoothSyncStart, "");
        }
    };

    /**
     * Worker-thread side of the log download. Like the firmware sender, it sends only from a send
     * state, then switches to WAIT and arms CSLOG_Timeout. For each log it asks for the record
     * count (0x23), reads pages (0x24) until the count is reached, then clears the log (0x12).
     * Sub-command 1 is activity, 2 daily, 3 watch report and 5 HRV, and END_SYNC sends 0x17.
     */
    private synchronized void CSLogTx() {
        switch (CSLogTxStatus) {

            case BLUETOOTH_LOG_TX_STATUS_ACTIVITY_SIZE_READ: {
                Utilities.DEBUG("ACTIVITY_SIZE_READ");
                CaldavanProtocol wp = new CaldavanProtocol();

                wp.SetupCommandWithSubCommand((byte) 0x23, (byte) 0x01);
                wp.SetupSize(0);
                wp.SetupChecksum();
                SPP_Protocol.write(wp.GetPackageArray(), false, false);
                CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_ACTIVITY_SIZE_READ_WAIT;
                mHandler_delay.postDelayed(CSLOG_Timeout, TIMEOUT_RESPONSE_TX);
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_ACTIVITY_READ: {
                Utilities.DEBUG("ACTIVITY_READ");
                CaldavanProtocol wp = new CaldavanProtocol();

                wp.SetupCommandWithSubCommand((byte) 0x24, (byte) 0x01);
                wp.SetupSize(0);
                wp.SetupChecksum();
                SPP_Protocol.write(wp.GetPackageArray(), false, false);
                CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_ACTIVITY_READ_WAIT;
                mHandler_delay.postDelayed(CSLOG_Timeout, TIMEOUT_RESPONSE_TX);
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_ACTIVITY_CLEAR: {
                // Error text from a record that failed its date check is reported here, once the
                // activity pages are done, together with the announced size and the number of
                // records kept.
                if(log_error_activity != null)
                    if(mBluetoothError != null)mBluetoothError.onErrorAppear(log_error_activity + " Activity size read:" + ActivityLogSize + ", Actual read: " + (data_log_sync.activities != null ? data_log_sync.activities.size() : 0));
                // onSyncError is called every time an activity clear packet is built, with or
                // without bad records, carrying the announced and kept counts.
                if(mBluetoothError != null)mBluetoothError.onSyncError("activity : read count:" + ActivityLogSize + ", Actual read:" +  (data_log_sync.activities != null ? data_log_sync.activities.size() : 0));
                Utilities.DEBUG("ACTIVITY_CLEAR");
                Utilities.DEBUG("ActivitySize = " + (data_log_sync.activities != null ? data_log_sync.activities.size() : 0));
                CaldavanProtocol wp = new CaldavanProtocol();

                wp.SetupCommandWithSubCommand((byte) 0x12, (byte) 0x01);
                wp.SetupSize(0);
                wp.SetupChecksum();

                // clearing takes longer the more records the watch holds
                int diff = (int) ((int) ActivityLogSize / 272 * 0.075f * 1000);
                // The wait grows with the record count in groups of 272 at 75 ms each, with a 5000
                // ms floor and 2000 ms added above it. 27200 records give 100 groups, or 7500 ms,
                // so 9500 ms is used; 5440 records give 1500 ms, so the floor applies.
                TIMEOUT_RESPONSE_TX_CLEAR_ACK = diff< 5000 ? 5000 : diff + 2000;
                // The new wait is passed to handlerSetTimeOutDynamic as a message, so
                // SPP_Protocol.SetTimeoutDynamic runs on that handler's thread instead of this
                // worker thread.
                Message msg = new Message();
                msg.arg1 = 1;
                msg.arg2 = TIMEOUT_RESPONSE_TX_CLEAR_ACK;
                handlerSetTimeOutDynamic.sendMessage(msg);

                SPP_Protocol.write(wp.GetPackageArray(), false, true);
                CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_ACTIVITY_CLEAR_WAIT;
                // The local retry runnable waits the same scaled time as the link.
                mHandler_delay.postDelayed(CSLOG_Timeout, TIMEOUT_RESPONSE_TX_CLEAR_ACK);
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_DAILY_SIZE_READ: {
                Utilities.DEBUG("ActivitySize = " + (data_log_sync.activities != null ? data_log_sync.activities.size() : 0));
                CaldavanProtocol wp = new CaldavanProtocol();

                wp.SetupCommandWithSubCommand((byte) 0x23, (byte) 0x02);
                wp.SetupSize(0);
                wp.SetupChecksum();

                SPP_Protocol.write(wp.GetPackageArray(), false, false);
                CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_DAILY_SIZE_READ_WAIT;
                mHandler_delay.postDelayed(CSLOG_Timeout, TIMEOUT_RESPONSE_TX);
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_DAILY_READ: {
                CaldavanProtocol wp = new CaldavanProtocol();

                wp.SetupCommandWithSubCommand((byte) 0x24, (byte) 0x02);
                wp.SetupSize(0);
                wp.SetupChecksum();

                SPP_Protocol.write(wp.GetPackageArray(), false, false);
                CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_DAILY_READ_WAIT;
                mHandler_delay.postDelayed(CSLOG_Timeout, TIMEOUT_RESPONSE_TX);
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_DAILY_CLEAR: {
                // Reported the same way as the activity step, using the daily counts.
                if(log_error_daily != null)
                    if(mBluetoothError != null)mBluetoothError.onErrorAppear(log_error_daily + "Daily size read:" + (data_log_sync.dailysummaries != null ? (data_log_sync.dailysummaries.size()) : "0") + ",Actual read: " + DailyLogSize);
                if(mBluetoothError != null)mBluetoothError.onSyncError("daily : read count:" + DailyLogSize + ", Actual read:" +  (data_log_sync.dailysummaries != null ? data_log_sync.dailysummaries.size() : 0));

                Utilities.DEBUG("DAILY_CLEAR");
                CaldavanProtocol wp = new CaldavanProtocol();

                wp.SetupCommandWithSubCommand((byte) 0x12, (byte) 0x02);
                wp.SetupSize(0);
                wp.SetupChecksum();

                // Same scaling as the activity clear, but in groups of 32: 3200 records give 100
                // groups, 7500 ms, so 9500 ms is used.
                int diff = (int) ((int) DailyLogSize / 32 * 0.075f * 1000);
                TIMEOUT_RESPONSE_TX_CLEAR_ACK =  diff< 5000 ? 5000 : diff + 2000 ;
                Message msg = new Message();
                msg.arg1 = 1;
                msg.arg2 = TIMEOUT_RESPONSE_TX_CLEAR_ACK;
                handlerSetTimeOutDynamic.sendMessage(msg);

                SPP_Protocol.write(wp.GetPackageArray(), false, true);
                CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_DAILY_CLEAR_WAIT;
                mHandler_delay.postDelayed(CSLOG_Timeout, TIMEOUT_RESPONSE_TX_CLEAR_ACK);
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_SIZE_READ: {
                Utilities.DEBUG("WATCH REPORT SIZE READ");
                CaldavanProtocol wp = new CaldavanProtocol();

                wp.SetupCommandWithSubCommand((byte) 0x23, (byte) 0x03);
                wp.SetupSize(0);
                wp.SetupChecksum();

                SPP_Protocol.write(wp.GetPackageArray(), false, false);
                CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_SIZE_READ_WAIT;
                mHandler_delay.postDelayed(CSLOG_Timeout, TIMEOUT_RESPONSE_TX);
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_READ: {
                Utilities.DEBUG("WATCHREPORT_READ");
                CaldavanProtocol wp = new CaldavanProtocol();

                wp.SetupCommandWithSubCommand((byte) 0x24, (byte) 0x03);
                wp.SetupSize(0);
                wp.SetupChecksum();

                SPP_Protocol.write(wp.GetPackageArray(), false, false);
                CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_READ_WAIT;
                mHandler_delay.postDelayed(CSLOG_Timeout, TIMEOUT_RESPONSE_TX);
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_CLEAR: {
                Utilities.DEBUG("WATCHREPORT_CLEAR");
                CaldavanProtocol wp = new CaldavanProtocol();

                wp.SetupCommandWithSubCommand((byte) 0x12, (byte) 0x03);
                wp.SetupSize(0);
                wp.SetupChecksum();

                // Unlike the activity and daily clears, the watch report clear sets no dynamic
                // link timeout and keeps the normal step delay for its runnable.
                SPP_Protocol.write(wp.GetPackageArray(), false, true);
                CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_CLEAR_WAIT;
                mHandler_delay.postDelayed(CSLOG_Timeout, TIMEOUT_RESPONSE_TX);
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_HRV_SIZE_READ: {
                Utilities.DEBUG("HRV SIZE READ");
                CaldavanProtocol wp = new CaldavanProtocol();

                wp.SetupCommandWithSubCommand((byte) 0x23, (byte) 0x05);
                wp.SetupSize(0);
                wp.SetupChecksum();

                SPP_Protocol.write(wp.GetPackageArray(), false, false);
                CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_HRV_SIZE_READ_WAIT;
                mHandler_delay.postDelayed(CSLOG_Timeout, TIMEOUT_RESPONSE_TX);
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_HRV_READ: {
                Utilities.DEBUG("HRV READ");
                CaldavanProtocol wp = new CaldavanProtocol();

                wp.SetupCommandWithSubCommand((byte) 0x24, (byte) 0x05);
                wp.SetupSize(0);
                wp.SetupChecksum();

                SPP_Protocol.write(wp.GetPackageArray(), false, false);
                CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_HRV_READ_WAIT;
                mHandler_delay.postDelayed(CSLOG_Timeout, TIMEOUT_RESPONSE_TX);
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_HRV_CLEAR: {
                Utilities.DEBUG("HRV CLEAR");
                CaldavanProtocol wp = new CaldavanProtocol();

                wp.SetupCommandWithSubCommand((byte) 0x12, (byte) 0x05);
                wp.SetupSize(0);
                wp.SetupChecksum();

                SPP_Protocol.write(wp.GetPackageArray(), false, false);
                CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_HRV_CLEAR_WAIT;
                mHandler_delay.postDelayed(CSLOG_Timeout, TIMEOUT_RESPONSE_TX);
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_END_SYNC: {
                Utilities.DEBUG("END SYNC");
                CaldavanProtocol wp = new CaldavanProtocol();
                wp.SetupCommand((byte) 0x17);
                wp.SetupSize(0);
                wp.SetupChecksum();
                // The worker thread pauses 500 ms before sending the end command.
                Utilities.Sleep(500);
                SPP_Protocol.write(wp.GetPackageArray(), false, false);
                CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_END_SYNC_WAIT;
                mHandler_delay.postDelayed(CSLOG_Timeout, TIMEOUT_RESPONSE_TX);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Reply side of the log download, run on handler_event's thread for each packet while the mode
     * is BluetoothReadLog. The pending timeout is cancelled first, and each case sets the next
     * state for the worker to send on its next tick. A bad packet retries the step. When retries
     * run out, a count step skips ahead (activity count to daily count, the others to END_SYNC)
     * and a read or clear step moves on, mostly setting Error_sync.
     */
    private void CSLogRx(CaldavanProtocol wp) {
        if (mHandler_delay != null) mHandler_delay.removeCallbacks(CSLOG_Timeout);
        switch (CSLogTxStatus) {

            case BLUETOOTH_LOG_TX_STATUS_ACTIVITY_SIZE_READ:
            case BLUETOOTH_LOG_TX_STATUS_ACTIVITY_SIZE_READ_WAIT: {
                if (!wp.Check()) {
                    if (CSCheckAck(false)) {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_ACTIVITY_SIZE_READ;
                    } else {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_DAILY_SIZE_READ;
                    }
                } else {
                    byte[] result = wp.GetData();

                    // The count in the size reply is read big-endian, unlike the little-endian
                    // numbers inside records. A count of 0 goes straight to the daily count step.
                    ActivityLogSize = Utilities.IntFromByte(result, ByteOrder.BIG_ENDIAN);
                    ActivityLogCount = 0;
                    Utilities.DEBUG("LogCount:" + ActivityLogSize);
                    if (ActivityLogSize != 0) {
                        CSCheckAck(true);
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_ACTIVITY_READ;
                    } else {
                        CSCheckAck(true);
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_DAILY_SIZE_READ;
                    }
                }
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_ACTIVITY_READ:
            case BLUETOOTH_LOG_TX_STATUS_ACTIVITY_READ_WAIT: {
                if (!wp.Check()) {
                    if (CSCheckAck(false)) {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_ACTIVITY_READ;
                    } else {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_ACTIVITY_CLEAR;
                    }
                } else {
                    // An empty page ends the activity read at once, even if fewer records than
                    // announced have arrived.
                    if (wp.GetSize() == 0) {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_ACTIVITY_CLEAR;
                        break;
                    }
                    byte[] result = wp.GetData();
                    int i = 0, index = 0;
                    Calendar cal = Calendar.getInstance();
                    // each activity record is 14 bytes
                    while (i < wp.GetSize()) {
                        index = i;
                        WLG_Activity activity = new WLG_Activity();

                        // The raw 14 bytes are kept even when the date check fails, so
                        // toStringRawData can show them in the error text.
                        activity.byteData = Arrays.copyOfRange(result, index, index + 14);

                        // The date fields are packed: year in the low 5 bits of byte 0, day in
                        // byte 1, hour in byte 2, minute and second in the low 6 bits of bytes 3
                        // and 4. The 4-bit month takes its low half from the top two bits of byte
                        // 3 and its high half from the top two bits of byte 4. Bytes 3 = 0xC5 and
                        // 4 = 0x40 give minute 5, second 0 and month 3 | 4 = 7.
                        int year = (result[index] & 0x1F);
                        int month = ((result[index + 3] >> 6) & 0x03) | ((result[index + 4] >> 4) & 0x0C);
                        int date = (result[index + 1] & 0x1F);
                        int hour = (result[index + 2] & 0x1F);
                        int minute = (result[index + 3] & 0x3F);
                        int second = (result[index + 4] & 0x3F);

                        // A record that fails the date check is skipped, but it still counts
                        // toward ActivityLogCount, because that count comes from the page size.
                        if (Utilities.CheckFormatDateFromInt(year, month, date, hour, minute, second)) {
                            cal.set(year + 2014, month - 1, date, hour, minute, second);
                            activity.created_at = format.format(cal.getTime());
                            // log takes the top 3 bits of byte 0. lap joins the top 3 bits of byte
                            // 2 with bit 5 of byte 1 as its bit 3, giving 0..15.
                            activity.log = (result[index] >> 5) & 0x07;
                            activity.lap = ((result[index + 2] >> 5) & 0x07) | ((result[index + 1] >> 2) & 0x08);
                            activity.heartrate = (result[index + 5] & 0xFF);
                            // Step, calorie and distance are 16-bit little-endian pairs: bytes 6 =
                            // 0x10 and 7 = 0x27 give 0x2710, which is 10000 steps. Distance
                            // arrives in centimetres and is also kept in metres.
                            activity.step = ((result[index + 7] & 0xFF) * 256) + (result[index + 6] & 0xFF);
                            activity.calorie = ((result[index + 9] & 0xFF) * 256) + (result[index + 8] & 0xFF);
                            activity.distance_cm = ((result[index + 11] & 0xFF) * 256) + (result[index + 10] & 0xFF);
                            activity.distance = (float) activity.distance_cm / 100;
                            activity.pre_sleep_minute = (result[index + 10] & 0xFF);
                            activity.mode = (result[index + 12] & 0x0F);

                            data_log_sync.activities.add(activity);
                            i += 14;
                        } else {
                            log_error_activity = "Activity " + activity.toStringRawData() +"\r\n";
                            i += 14;
                        }

                    }
                    // Counts whole records in the page: 280 bytes add 20. Reading stops once the
                    // running total reaches the announced size.
                    ActivityLogCount += wp.GetSize() / 14;
                    // The sync listener is told once per activity page, not once per record; no
                    // other log type makes this call.
                    if (mBluetoothSyncListener != null)
                        mBluetoothSyncListener.onRunningSyncLog();
                    if (ActivityLogCount >= ActivityLogSize) {
                        CSCheckAck(true);
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_ACTIVITY_CLEAR;
                    } else {
                        CSCheckAck(true);
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_ACTIVITY_READ;
                    }
                }
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_ACTIVITY_CLEAR:
            case BLUETOOTH_LOG_TX_STATUS_ACTIVITY_CLEAR_WAIT: {
                if (!wp.Check()) {
                    if (CSCheckAck(false)) {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_ACTIVITY_CLEAR;
                    } else {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_END_SYNC;
                        Error_sync = true;
                    }
                } else {
                    byte CMD = wp.GetCommand();
                    // ACK of the clear moves on to the daily count. A NAK retries the clear, and
                    // the third failure abandons the sync at END_SYNC.
                    if (CMD == (byte) 0xf0) {
                        CSCheckAck(true);
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_DAILY_SIZE_READ;
                    } else if (CMD == (byte) 0xf1) {
                        if (CSCheckAck(false)) {
                            CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_ACTIVITY_CLEAR;
                        } else {
                            CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_END_SYNC;
                            Error_sync = true;
                        }
                    } else {
                        if (CSCheckAck(false))
                            CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_ACTIVITY_CLEAR;
                    }
                }
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_DAILY_SIZE_READ:
            case BLUETOOTH_LOG_TX_STATUS_DAILY_SIZE_READ_WAIT: {
                if (!wp.Check()) {
                    if (CSCheckAck(false)) {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_DAILY_SIZE_READ;
                    } else {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_END_SYNC;
                        Error_sync = true;
                    }
                } else {
                    byte[] result = wp.GetData();
                    // Same big-endian count as the activity size reply. A count of 0 skips to the
                    // watch report count.
                    DailyLogSize = Utilities.IntFromByte(result, ByteOrder.BIG_ENDIAN);
                    DailyLogCount = 0;
                    Utilities.DEBUG("dailyCount:" + DailyLogSize);
                    if (DailyLogSize != 0) {
                        CSCheckAck(true);
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_DAILY_READ;
                    } else {
                        CSCheckAck(true);
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_SIZE_READ;
                    }
                }
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_DAILY_READ:
            case BLUETOOTH_LOG_TX_STATUS_DAILY_READ_WAIT: {
                if (!wp.Check()) {
                    if (CSCheckAck(false)) {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_DAILY_READ;
                    } else {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_DAILY_CLEAR;
                        Error_sync = true;
                    }
                } else {
                    byte[] result = wp.GetData();
                    int i = 0, index = 0;
                    Calendar cal = Calendar.getInstance();
                    // each daily summary record is 72 bytes
                    while (i < wp.GetSize()) {
                        index = i;
                        WLG_Daily_summary daily_summary = new WLG_Daily_summary();

                        // A record starts with six date bytes (year minus 2014, 1-based month,
                        // day, hour, minute, second), as the cal.set call reads them. Records the
                        // check rejects are skipped.
                        if (Utilities.CheckFormatDateFromByte(result, index)) {
                            cal.set(2014 + (result[index] & 0xFF), (result[index + 1] & 0xFF) - 1, result[index + 2] & 0xFF, result[index + 3] & 0xFF, result[index + 4] & 0xFF, result[index + 5] & 0xFF);
                            // The stored time is moved 10 minutes earlier before formatting, so
                            // 00:05 becomes 23:55 of the previous day.
                            cal.add(Calendar.MINUTE, -10);
                            daily_summary.created_at = format.format(cal.getTime());
                            // Heart-rate bytes sit at 14..17, four floats at 18..33, the step
                            // total as 4 little-endian bytes at 34..37, single-byte scores at
                            // 38..40, and 16-bit little-endian durations from 42. The today
                            // summary is decoded with the same layout.
                            daily_summary.heartrate_resting = (result[index + 14] & 0xFF) ;
                            daily_summary.heartrate_min = result[index + 15] & 0xFF;
                            daily_summary.heartrate_avg = result[index + 16] & 0xFF;
                            daily_summary.heartrate_max = result[index + 17] & 0xFF;
                            daily_summary.active_time = Utilities.FloatFromByte(result, index + 18);
                            daily_summary.idle_time = Utilities.FloatFromByte(result, index + 22);
                            daily_summary.daily_calories = Utilities.FloatFromByte(result, index + 26);
                            daily_summary.daily_distance = Utilities.FloatFromByte(result, index + 30);
                            daily_summary.daily_step = Utilities.IntFromByte(Arrays.copyOfRange(result, index + 34, index + 38), ByteOrder.LITTLE_ENDIAN);
                            daily_summary.percentile = (result[index + 38] & 0xFF);
                            daily_summary.fitness_age = (result[index + 39] & 0xFF);
                            daily_summary.exercise_score = (result[index + 40] & 0xFF);
                            daily_summary.duration_light_hr = (result[index + 43] & 0xFF) * 256 + (result[index + 42] & 0xFF);
                            daily_summary.duration_moderate_hr = (result[index + 45] & 0xFF) * 256 + (result[index + 44] & 0xFF);
                            daily_summary.duration_vigorous_hr = (result[index + 47] & 0xFF) * 256 + (result[index + 46] & 0xFF);
                            daily_summary.cardio_step = (result[index + 49] & 0xFF) * 256 + (result[index + 48] & 0xFF);
                            daily_summary.readiness_percent = (result[index + 50] & 0xFF);

                            Utilities.DEBUG("DailySummary:" + daily_summary.toString());
                            data_log_sync.dailysummaries.add(daily_summary);
                            i += 72;
                        } else {
                            Utilities.DEBUG("ErrorDATE DAily");
                            // Unlike the activity error, this keeps the text of the whole packet,
                            // not just the bad record.
                            log_error_daily =  "Daily " + wp.toStringData() + "\r\n";
                            i += 72;
                        }
                    }
                    // Whole records in the page: 144 bytes add 2 to DailyLogCount.
                    DailyLogCount += wp.GetSize() / 72;
                    if (DailyLogCount >= DailyLogSize) {
                        CSCheckAck(true);
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_DAILY_CLEAR;
                    } else {
                        CSCheckAck(true);
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_DAILY_READ;
                    }
                }
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_DAILY_CLEAR:
            case BLUETOOTH_LOG_TX_STATUS_DAILY_CLEAR_WAIT: {
                if (!wp.Check()) {
                    if (CSCheckAck(false)) {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_DAILY_CLEAR;
                    } else {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_SIZE_READ;
                        Error_sync = true;
                    }
                } else {
                    byte CMD = wp.GetCommand();
                    // ACK of the daily clear moves on to the watch report count. Running out of
                    // retries moves on as well, with Error_sync set.
                    if (CMD == (byte) 0xf0) {
                        CSCheckAck(true);
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_SIZE_READ;
                    } else if (CMD == (byte) 0xf1) {
                        if (CSCheckAck(false)) {
                            CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_DAILY_CLEAR;
                        } else {
                            CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_SIZE_READ;
                            Error_sync = true;
                        }
                    } else {
                        if (CSCheckAck(false))
                            CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_DAILY_CLEAR;
                    }
                }
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_SIZE_READ:
            case BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_SIZE_READ_WAIT: {
                if (!wp.Check()) {
                    if (CSCheckAck(false)) {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_SIZE_READ;
                    } else {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_END_SYNC;
                        Error_sync = true;
                    }
                } else {
                    byte[] result = wp.GetData();
                    // Same big-endian count. A count of 0 skips straight to the HRV count.
                    WatchReportSize = Utilities.IntFromByte(result, ByteOrder.BIG_ENDIAN);
                    WatchReportCount = 0;
                    Utilities.DEBUG("WatchReportCount:" + WatchReportSize);
                    if (WatchReportSize != 0) {
                        CSCheckAck(true);
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_READ;
                    } else {
                        CSCheckAck(true);
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_HRV_SIZE_READ;
                    }

                }
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_READ:
            case BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_READ_WAIT: {
                if (!wp.Check()) {
                    if (CSCheckAck(false)) {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_READ;
                    } else {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_CLEAR;
                        Error_sync = true;
                    }
                } else {
                    byte[] result = wp.GetData();
                    int i = 0, index = 0;
                    // each watch report record is 108 bytes
                    while (i < wp.GetSize()) {
                        index = i;
                        WLG_WatchReport watch_report = new WLG_WatchReport();
                        // Watch report layout: six date bytes, six 4-byte little-endian durations,
                        // six 16-bit little-endian counts from byte 30, six battery bytes from
                        // byte 42, and two 24-byte hourly blocks turned into text by StringHour24.
                        // Four 16-bit counters follow from byte 96, then four single-byte counters
                        // from byte 104.
                        Calendar cal = Calendar.getInstance();

                        if (Utilities.CheckFormatDateFromByte(result, index)) {
                            cal.set(2014 + (result[index] & 0xFF), (result[index + 1] & 0xFF) - 1, result[index + 2] & 0xFF, result[index + 3] & 0xFF, result[index + 4] & 0xFF, result[index + 5] & 0xFF);

                            watch_report.watch_created_at = format.format(cal.getTime());
                            watch_report.normalDuration = Utilities.IntFromByte(Arrays.copyOfRange(result, index + 6, index + 10), ByteOrder.LITTLE_ENDIAN);
                            watch_report.bluetoothDuration = Utilities.IntFromByte(Arrays.copyOfRange(result, index + 10, index + 14), ByteOrder.LITTLE_ENDIAN);
                            watch_report.normalOnlyWatchDuration = Utilities.IntFromByte(Arrays.copyOfRange(result, index + 14, index + 18), ByteOrder.LITTLE_ENDIAN);
                            watch_report.autoSleepDuration = Utilities.IntFromByte(Arrays.copyOfRange(result, index + 18, index + 22), ByteOrder.LITTLE_ENDIAN);
                            watch_report.watchOnlyDuration = Utilities.IntFromByte(Arrays.copyOfRange(result, index + 22, index + 26), ByteOrder.LITTLE_ENDIAN);
                            watch_report.chargingDuration = Utilities.IntFromByte(Arrays.copyOfRange(result, index + 26, index + 30), ByteOrder.LITTLE_ENDIAN);

                            watch_report.normalCount = (result[index + 31] & 0xFF) * 256 + (result[index + 30] & 0xFF);
                            watch_report.bluetoothCount = (result[index + 33] & 0xFF) * 256 + (result[index + 32] & 0xFF);
                            watch_report.normalOnlyWatchCount = (result[index + 35] & 0xFF) * 256 + (result[index + 34] & 0xFF);
                            watch_report.autoSleepCount = (result[index + 37] & 0xFF) * 256 + (result[index + 36] & 0xFF);
                            watch_report.watchOnlyCount = (result[index + 39] & 0xFF) * 256 + (result[index + 38] & 0xFF);
                            watch_report.chargingCount = (result[index + 41] & 0xFF) * 256 + (result[index + 40] & 0xFF);

                            watch_report.normalBattUsed = (result[index + 42] & 0xFF);
                            watch_report.bluetoothBattUsed = (result[index + 43] & 0xFF);
                            watch_report.normalOnlyWatchBattUsed = (result[index + 44] & 0xFF);
                            watch_report.autoSleepBattUsed = (result[index + 45] & 0xFF);
                            watch_report.watchOnlyBattUsed = (result[index + 46] & 0xFF);
                            watch_report.chargingBattUsed = (result[index + 47] & 0xFF);


                            watch_report.normalHourDuration = Utilities.StringHour24(Arrays.copyOfRange(result, index + 48, index + 72));
                            watch_report.chargingHourDuration = Utilities.StringHour24(Arrays.copyOfRange(result, index + 72, index + 96));

                            watch_report.totolSyncCount = (result[index + 97] & 0xFF) * 256 + (result[index + 96] & 0xFF);
                            watch_report.syncSuccessCount = (result[index + 99] & 0xFF) * 256 + (result[index + 98] & 0xFF);
                            watch_report.hrSuccessCount = (result[index + 101] & 0xFF) * 256 + (result[index + 100] & 0xFF);
                            watch_report.buttonPressCount = (result[index + 103] & 0xFF) * 256 + (result[index + 102] & 0xFF);
                            watch_report.chargeCycle = (result[index + 104] & 0xFF);
                            watch_report.resetCount = (result[index + 105] & 0xFF);
                            watch_report.deleteLogCount = (result[index + 106] & 0xFF);
                            watch_report.shutdownCount = (result[index + 107] & 0xFF);

                            Utilities.DEBUG(watch_report.toString());
                            data_log_sync.watchreports.add(watch_report);

                            i += 108;
                        } else i += 108;

                    }
                    // Counting uses the page size here too, so rejected records still advance the
                    // total. They leave no error text.
                    WatchReportCount += wp.GetSize() / 108;
                    if (WatchReportCount >= WatchReportSize) {
                        CSCheckAck(true);
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_CLEAR;
                    } else {
                        CSCheckAck(true);
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_READ;
                    }
                }
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_CLEAR:
            case BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_CLEAR_WAIT: {
                if (!wp.Check()) {
                    if (CSCheckAck(false)) {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_CLEAR;
                    } else {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_HRV_SIZE_READ;
                        Error_sync = true;
                    }
                } else {
                    byte CMD = wp.GetCommand();
                    if (CMD == (byte) 0xf0) {
                        CSCheckAck(true);
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_HRV_SIZE_READ;
                    } else if (CMD == (byte) 0xf1) {
                        if (CSCheckAck(false)) {
                            CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_CLEAR;
                        } else {
                            CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_HRV_SIZE_READ;
                            Error_sync = true;
                        }
                    } else {
                        if (CSCheckAck(false))
                            CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_CLEAR;
                    }
                }
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_HRV_SIZE_READ:
            case BLUETOOTH_LOG_TX_STATUS_HRV_SIZE_READ_WAIT: {
                if (!wp.Check()) {
                    if (CSCheckAck(false)) {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_HRV_SIZE_READ;
                    } else {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_END_SYNC;
                        Error_sync = true;
                    }
                } else {
                    byte[] result = wp.GetData();
                    // Same big-endian count. With no HRV sessions the download goes straight to
                    // the end command.
                    HRVSize = Utilities.IntFromByte(result, ByteOrder.BIG_ENDIAN);
                    HRVCount = 0;
                    Utilities.DEBUG("HRV Count:" + HRVSize);

                    if (HRVSize != 0) {
                        CSCheckAck(true);
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_HRV_READ;
                    } else {
                        CSCheckAck(true);
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_END_SYNC;
                    }
                }
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_HRV_READ:
            case BLUETOOTH_LOG_TX_STATUS_HRV_READ_WAIT: {
                if (!wp.Check()) {
                    if (CSCheckAck(false)) {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_HRV_READ;
                    } else {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_HRV_CLEAR;
                        Error_sync = true;
                    }
                } else {
                    byte[] result = wp.GetData();
                    int i = 0, index = 0;
                    // each HRV session record is 50 bytes
                    while (i < wp.GetSize()) {
                        index = i;
                        WLG_HRV hrv_data = new WLG_HRV();
                        Calendar cal = Calendar.getInstance();

                        // HRV layout after the date: a float at bytes 6..9, then 16-bit
                        // little-endian values. Byte 22 is the single byte ERRORNN, which makes
                        // every later pair start on an odd offset (23, 25, up to 41).
                        if (Utilities.CheckFormatDateFromByte(result, index)) {
                            cal.set(2014 + (result[index] & 0xFF), (result[index + 1] & 0xFF) - 1, result[index + 2] & 0xFF, result[index + 3] & 0xFF, result[index + 4] & 0xFF, result[index + 5] & 0xFF);

                            hrv_data.created_at = format.format(cal.getTime());

                            hrv_data.HRVDuration = Utilities.FloatFromByte(result, index + 6);
                            hrv_data.AVGRR = (result[index + 11] & 0xFF) * 256 + (result[index + 10] & 0xFF);
                            hrv_data.MaxRR = (result[index + 13] & 0xFF) * 256 + (result[index + 12] & 0xFF);
                            hrv_data.MinRR = (result[index + 15] & 0xFF) * 256 + (result[index + 14] & 0xFF);
                            hrv_data.SDNN = (result[index + 17] & 0xFF) * 256 + (result[index + 16] & 0xFF);
                            hrv_data.RMSSD = (result[index + 19] & 0xFF) * 256 + (result[index + 18] & 0xFF);
                            hrv_data.NN = (result[index + 21] & 0xFF) * 256 + (result[index + 20] & 0xFF);
                            hrv_data.ERRORNN = (result[index + 22] & 0xFF);
                            hrv_data.NN50 = (result[index + 24] & 0xFF) * 256 + (result[index + 23] & 0xFF);
                            hrv_data.NN20 = (result[index + 26] & 0xFF) * 256 + (result[index + 25] & 0xFF);
                            hrv_data.CPM = (result[index + 28] & 0xFF) * 256 + (result[index + 27] & 0xFF);
                            hrv_data.VLF = (result[index + 30] & 0xFF) * 256 + (result[index + 29] & 0xFF);
                            hrv_data.VLFP = (result[index + 32] & 0xFF) * 256 + (result[index + 31] & 0xFF);
                            hrv_data.LF = (result[index + 34] & 0xFF) * 256 + (result[index + 33] & 0xFF);
                            hrv_data.LFP = (result[index + 36] & 0xFF) * 256 + (result[index + 35] & 0xFF);
                            hrv_data.HF = (result[index + 38] & 0xFF) * 256 + (result[index + 37] & 0xFF);
                            hrv_data.HFP = (result[index + 40] & 0xFF) * 256 + (result[index + 39] & 0xFF);
                            hrv_data.TP = (result[index + 42] & 0xFF) * 256 + (result[index + 41] & 0xFF);


                            Utilities.DEBUG(hrv_data.toString());
                            data_log_sync.HrvSessions.add(hrv_data);

                            i += 50;
                        } else i += 50;

                    }
                    // A 100-byte page adds 2 sessions.
                    HRVCount += wp.GetSize() / 50;


                    if (HRVCount >= HRVSize) {
                        CSCheckAck(true);
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_HRV_CLEAR;
                    } else {
                        CSCheckAck(true);
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_HRV_READ;
                    }


                }
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_HRV_CLEAR:
            case BLUETOOTH_LOG_TX_STATUS_HRV_CLEAR_WAIT: {
                if (!wp.Check()) {
                    if (CSCheckAck(false)) {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_HRV_CLEAR;
                    } else {
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_END_SYNC;
                        Error_sync = true;
                    }
                } else {
                    byte CMD = wp.GetCommand();
                    // ACK of the HRV clear leads to the end command, which closes the session on
                    // the watch.
                    if (CMD == (byte) 0xf0) {
                        CSCheckAck(true);
                        CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_END_SYNC;
                    } else if (CMD == (byte) 0xf1) {
                        if (CSCheckAck(false)) {
                            CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_HRV_CLEAR;
                        } else {
                            CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_END_SYNC;
                            Error_sync = true;
                        }
                    } else {
                        if (CSCheckAck(false))
                            CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_HRV_CLEAR;
                    }
                }
                break;
            }

            case BLUETOOTH_LOG_TX_STATUS_END_SYNC:
            case BLUETOOTH_LOG_TX_STATUS_END_SYNC_WAIT: {
                if (!wp.Check()) {
                    if (CSCheckAck(false)) CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_END_SYNC;
                } else {
                    byte CMD = wp.GetCommand();
                    // The ACK to the end command stops the worker loop, and CSComunicate then
                    // reports the result.
                    if (CMD == (byte) 0xf0) {
                        Utilities.DEBUG("ACK END SYNC");
                        CSCheckAck(true);
                        CSThreadStatus = false;
                    } else if (CMD == (byte) 0xf1) {
                        if (CSCheckAck(false)){
                            CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_END_SYNC;}
                        else{
                            // If the end command still fails after three tries, the loop stops
                            // too, without setting Error_sync.
                            CSThreadStatus = false;
                        }
                    } else {
                        if (CSCheckAck(false))
                            CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_END_SYNC;
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Posted after each log send and removed by CSLogRx when any reply arrives, so it runs only
     * when a step got no answer in time.
     */
    private Runnable CSLOG_Timeout = new Runnable() {
        @Override
        public void run() {
            CSLogTxTimeout();
        }
    };

    /**
     * While retries remain, returns a WAIT state to its send state so the next tick resends; any
     * state not listed falls back to the activity count step. After three failures it stops the
     * loop if the end reply was awaited. Otherwise it sets Error_sync and jumps to END_SYNC so the
     * session is still closed.
     */
    private synchronized void CSLogTxTimeout() {
        if (CSCheckAck(false)) {
            switch (CSLogTxStatus) {
                case BLUETOOTH_LOG_TX_STATUS_DAILY_CLEAR_WAIT: {
                    CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_DAILY_CLEAR;
                    break;
                }

                case BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_SIZE_READ_WAIT: {
                    CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_SIZE_READ;
                    break;
                }

                case BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_READ_WAIT: {
                    CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_READ;
                    break;
                }

                case BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_CLEAR_WAIT: {
                    CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_WATCHREPORT_CLEAR;
                    break;
                }

                case BLUETOOTH_LOG_TX_STATUS_ACTIVITY_SIZE_READ_WAIT: {
                    CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_ACTIVITY_SIZE_READ;
                    break;
                }

                case BLUETOOTH_LOG_TX_STATUS_ACTIVITY_READ_WAIT: {
                    CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_ACTIVITY_READ;
                    break;
                }

                case BLUETOOTH_LOG_TX_STATUS_ACTIVITY_CLEAR_WAIT: {
                    CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_ACTIVITY_CLEAR;
                    break;
                }

                case BLUETOOTH_LOG_TX_STATUS_DAILY_SIZE_READ_WAIT: {
                    CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_DAILY_SIZE_READ;
                    break;
                }

                case BLUETOOTH_LOG_TX_STATUS_DAILY_READ_WAIT: {
                    CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_DAILY_READ;
                    break;
                }

                case BLUETOOTH_LOG_TX_STATUS_HRV_CLEAR_WAIT: {
                    CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_HRV_CLEAR;
                    break;
                }

                case BLUETOOTH_LOG_TX_STATUS_HRV_SIZE_READ_WAIT: {
                    CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_HRV_SIZE_READ;
                    break;
                }

                case BLUETOOTH_LOG_TX_STATUS_HRV_READ_WAIT: {
                    CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_HRV_READ;
                    break;
                }

                case BLUETOOTH_LOG_TX_STATUS_END_SYNC_WAIT: {
                    CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_END_SYNC;
                    break;
                }

                default:
                    CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_ACTIVITY_SIZE_READ;
                    break;
            }
        } else {

            switch (CSLogTxStatus) {

                case BLUETOOTH_LOG_TX_STATUS_END_SYNC_WAIT: {
                    CSThreadStatus = false;
                    break;
                }

                default: {
                    CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_END_SYNC;
                    Error_sync = true;
                    break;
                }
            }

        }
    }

    /**
     * Handles replies while the mode is a device read. A bad packet sends the full device read
     * again while retries remain. After three failures a sync moves on to the profile step without
     * device data, and a one-off read reports onTimeOutOperation and goes idle.
     */
    private void CSReadDeviceRX(CaldavanProtocol wp) {
        if (!wp.Check()) {
            if (CSCheckAck(false)) {
                ReadDeviceAll();
            } else {
                switch (status_sync) {
                    case BluetoothReadDevice:
                        SyncProcess(WLG_Bluetooth_State.BluetoothStateSync.BluetoothReadProfile, "");
                        break;

                    default:
                        if (mBluetoothOperateListener != null)
                            mBluetoothOperateListener.onTimeOutOperation(status_mode);
                        status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothIdle;
                        break;
                }
            }
        } else {
            // A good reply resets the counter that handler_event's device-read timeout branch
            // uses.
            CSReadDeviceAllTimeOut(true);
            WLG_Device device = new WLG_Device();
            switch (status_mode) {
                case BluetoothReadDeviceAll: {
                    byte[] result = wp.GetData();

                    try {
                        // Full reply layout: name at 0..19, serial at 20..25 and model at 26..34
                        // as ASCII, versions at 35..41, six date bytes at 42..47 with the year
                        // counted from 2014, then one byte each for six settings from byte 48.
                        device.deviceName = new String(Arrays.copyOfRange(result, 0, 20), "US-ASCII");
                        device.serailNumber = new String(Arrays.copyOfRange(result, 20, 26), "US-ASCII");
                        device.model = new String(Arrays.copyOfRange(result, 26, 35), "US-ASCII");
                        device.HWVersion = Arrays.copyOfRange(result, 35, 37);
                        device.BLVersion = Arrays.copyOfRange(result, 37, 39);
                        device.FWVersion = Arrays.copyOfRange(result, 39, 42);

                        byte[] temptimer = Arrays.copyOfRange(result, 42, 48);
                        device.Timestamp = String.format("%d-%02d-%02d %02d:%02d:%02d", 2014 + (temptimer[0] & 0xff), (temptimer[1] & 0xff), (temptimer[2] & 0xff),
                                (temptimer[3] & 0xff), (temptimer[4] & 0xff), (temptimer[5] & 0xff));

                        device.AUTOMODE = result[48] == 1;
                        // The settings are reduced by modulus into their ranges: a byte of 3 gives
                        // TIMEFORMAT 1, DEVICE_UNIT 0 and SESSIONINDICATOR 3.
                        device.TIMEFORMAT = result[49] % 2;
                        device.TIMEDISPLAY = result[50] % 2;
                        device.DEVICE_UNIT = result[51] % 3;
                        device.STARTDAYOFWEEK = result[52] % 3;
                        device.SESSIONINDICATOR = result[53] % 5;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // During a sync the decoded device becomes the progress data of the profile
                    // step. Otherwise it goes to onReadDeviceAllComplete.
                    switch (status_sync) {
                        case BluetoothReadDevice:
                            SyncProcess(WLG_Bluetooth_State.BluetoothStateSync.BluetoothReadProfile, device);
                            break;
                        default:
                            if (mBluetoothOperateListener != null)
                                mBluetoothOperateListener.onReadDeviceAllComplete(device);
                            break;
                    }
                    break;
                }

                case BluetoothReadDevice: {
                    // For a single-field read, the reply's sub-command tells which field the
                    // payload holds. Text fields are trimmed of surrounding whitespace.
                    switch (wp.GetSubCommand()) {
                        case 0x01: {
                            try {
                                String temp = (new String(wp.GetData(), "US-ASCII")).trim();
                                device.deviceName = temp;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case 0x02: {
                            try {
                                device.serailNumber = (new String(wp.GetData(), "US-ASCII")).trim();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case 0x03: {
                            try {
                                device.model = (new String(wp.GetData(), "US-ASCII")).trim();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case 0x04: {
                            device.HWVersion = wp.GetData();
                            break;
                        }
                        case 0x05: {
                            device.BLVersion = wp.GetData();
                            break;
                        }
                        case 0x06: {
                            device.FWVersion = wp.GetData();
                            break;
                        }
                        case 0x07: {
                            byte[] temptimer = wp.GetData();
                            device.Timestamp = String.format(Locale.getDefault(), "%02d-%02d-%02d %02d:%02d:%02d", temptimer[0], temptimer[1], temptimer[2],
                                    temptimer[3], temptimer[4], temptimer[5]);
                            break;
                        }
                        case 0x21: {
                            device.AUTOMODE = wp.GetData()[0] == 1;
                            break;
                        }
                        case 0x24: {
                            device.TIMEFORMAT = wp.GetData()[0] % 2;
                            break;
                        }
                        case 0x25: {
                            device.TIMEDISPLAY = wp.GetData()[0] % 2;
                            break;
                        }
                        case 0x26: {
                            device.DEVICE_UNIT = wp.GetData()[0] % 3;
                            break;
                        }
                        case 0x27: {
                            device.STARTDAYOFWEEK = wp.GetData()[0] % 3;
                            break;
                        }
                        case 0x28: {
                            device.SESSIONINDICATOR = wp.GetData()[0] % 5;
                            break;
                        }
                    }
                    break;
                }

                default:
                    break;
            }

        }
    }

    /**
     * Same pattern as CSReadDeviceRX for profile replies. A bad packet sends the full profile read
     * again while retries remain. After three failures a sync moves on to the today step and a
     * one-off read reports onTimeOutOperation.
     */
    private void CSReadProfileRX(CaldavanProtocol wp) {
        if (!wp.Check()) {
            if (CSCheckAck(false)) {
                ReadProfileAll();
            } else {
                switch (status_sync) {

                    case BluetoothReadProfile:
                        SyncProcess(WLG_Bluetooth_State.BluetoothStateSync.BluetoothSyncToday, "");
                        break;

                    default:
                        if (mBluetoothOperateListener != null)
                            mBluetoothOperateListener.onTimeOutOperation(status_mode);
                        status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothIdle;
                        break;
                }
            }
        } else {
            CSReadDeviceAllTimeOut(true);
            WLG_Profile profile = new WLG_Profile();
            switch (status_mode) {
                case BluetoothReadProfileAll: {
                    byte[] result = wp.GetData();
                    // Profile layout: gender at byte 0, age at 1, height and weight as floats at 4
                    // and 8, six date bytes at 12 with the year counted from 2014, goal steps as a
                    // big-endian int at 18, and max heart rate at 22.
                    profile.gender = result[0] % 2;
                    profile.age = result[1];
                    //result[2] result[3]
                    profile.height = Utilities.FloatFromByte(Arrays.copyOfRange(result, 4, 8), 0);
                    profile.weight = Utilities.FloatFromByte(Arrays.copyOfRange(result, 8, 12), 0);

                    byte[] temptimer = Arrays.copyOfRange(result, 12, 18);
                    // GregorianCalendar months are 0-based, hence the -1: a month byte of 3
                    // becomes index 2, which is March.
                    Calendar date = new GregorianCalendar(2014 + (temptimer[0] & 0xff), (temptimer[1] & 0xff) - 1,
                            (temptimer[2] & 0xff), (temptimer[3] & 0xff), (temptimer[4] & 0xff), (temptimer[5] & 0xff));
                    profile.updated_at = format.format(date.getTime());

                    //result[18] result[19] result[20] result[21]
                    profile.goal_step = Utilities.IntFromByte(Arrays.copyOfRange(result, 18, 22), ByteOrder.BIG_ENDIAN);

                    profile.max_hr = result[22] & 0xFF;

                    // During a sync the profile becomes the progress data of the today step.
                    // Otherwise it goes to onReadProfileAllComplete.
                    switch (status_sync) {
                        case BluetoothReadProfile:
                            SyncProcess(WLG_Bluetooth_State.BluetoothStateSync.BluetoothSyncToday, profile);
                            break;
                        default:
                            if (mBluetoothOperateListener != null)
                                mBluetoothOperateListener.onReadProfileAllComplete(profile);
                            break;
                    }
                    break;
                }

                case BluetoothReadProfile: {
                    switch (wp.GetSubCommand()) {
                        case 0x01: {
                            try {
                                String temp = (new String(wp.GetData(), "US-ASCII")).trim();
                                profile.name = (temp);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case 0x02: {
                            profile.gender = wp.GetData()[0] % 2;
                            break;
                        }
                        case 0x05: {
                            profile.height = Utilities.FloatFromByte(wp.GetData(), 0);
                            break;
                        }
                        case 0x06: {
                            profile.weight = Utilities.FloatFromByte(wp.GetData(), 0);
                            break;
                        }
                        case 0x07: {
                            byte[] temptimer = wp.GetData();
                            profile.updated_at = String.format(Locale.getDefault(), "%02d-%02d-%02d %02d:%02d:%02d", temptimer[0], temptimer[1], temptimer[2],
                                    temptimer[3], temptimer[4], temptimer[5]);
                            break;
                        }
                    }
                    break;
                }


                default:
                    break;
            }

        }
    }

    /**
     * Handles the today-summary reply with the same retry rule as the profile read. After three
     * failures a sync moves on to the log step without today data.
     */
    private void CSTodaySyncRX(CaldavanProtocol wp) {
        if (!wp.Check()) {
            if (CSCheckAck(false)) {
                TodaySync();
            } else {
                switch (status_sync) {
                    case BluetoothSyncToday:
                        SyncProcess(WLG_Bluetooth_State.BluetoothStateSync.BluetoothSyncLog, "");
                        break;
                    default:
                        if (mBluetoothOperateListener != null)
                            mBluetoothOperateListener.onTimeOutOperation(status_mode);
                        status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothIdle;
                        break;
                }
            }
        } else {
            CSReadDeviceAllTimeOut(true);
            byte[] temp_data = wp.GetData();
            // Shares the daily record layout, but the timestamp is kept as sent, without the
            // 10-minute shift applied to daily records.
            Calendar date = new GregorianCalendar(2014 + (temp_data[0] & 0xff), (temp_data[1] & 0xff) - 1,
                    (temp_data[2] & 0xff), (temp_data[3] & 0xff), (temp_data[4] & 0xff), (temp_data[5] & 0xff));
            // Writes into data_log_sync.today_sync, so a sync start must already have created
            // data_log_sync when this runs.
            data_log_sync.today_sync.created_at = format.format(date.getTime());
            data_log_sync.today_sync.heartrate_resting = (temp_data[14] & 0xFF);
            data_log_sync.today_sync.heartrate_min = (temp_data[15] & 0xFF);
            data_log_sync.today_sync.heartrate_avg = (temp_data[16] & 0xFF);
            data_log_sync.today_sync.heartrate_max = (temp_data[17] & 0xFF);
            data_log_sync.today_sync.active_time = Utilities.FloatFromByte(temp_data, 18);
            data_log_sync.today_sync.idle_time = Utilities.FloatFromByte(temp_data, 22);
            data_log_sync.today_sync.daily_calories = Utilities.FloatFromByte(temp_data, 26);
            data_log_sync.today_sync.daily_distance = Utilities.FloatFromByte(temp_data, 30);
            data_log_sync.today_sync.daily_step = Utilities.IntFromByte(Arrays.copyOfRange(temp_data, 34, 38), ByteOrder.LITTLE_ENDIAN);
            data_log_sync.today_sync.percentile = (temp_data[38] & 0xFF);
            data_log_sync.today_sync.fitness_age = (temp_data[39] & 0xFF);
            data_log_sync.today_sync.exercise_score = (temp_data[40] & 0xFF);

            data_log_sync.today_sync.duration_light_hr = (temp_data[43] & 0xFF) * 256 + (temp_data[42] & 0xFF);
            data_log_sync.today_sync.duration_moderate_hr = (temp_data[45] & 0xFF) * 256 + (temp_data[44] & 0xFF);
            data_log_sync.today_sync.duration_vigorous_hr = (temp_data[47] & 0xFF) * 256 + (temp_data[46] & 0xFF);
            data_log_sync.today_sync.cardio_step = (temp_data[49] & 0xFF) * 256 + (temp_data[48] & 0xFF);
            data_log_sync.today_sync.readiness_percent = temp_data[50] & 0xFF;

            Utilities.DEBUG("TODAY SYNC = " + data_log_sync.today_sync.toString());
            // During a sync the log download starts next. Otherwise the summary goes to
            // onTodaySyncComplete.
            switch (status_sync) {
                case BluetoothSyncToday:
                    SyncProcess(WLG_Bluetooth_State.BluetoothStateSync.BluetoothSyncLog, "");
                    break;
                default:
                    if (mBluetoothOperateListener != null)
                        mBluetoothOperateListener.onTodaySyncComplete(data_log_sync.today_sync);
                    break;
            }
        }
    }
    /*
    * END - Communicate consitence and CS_LOG
    * */

    private class CS_Communicate_Thread extends Thread {
        /**
         * Worker shared by the firmware upload and the log download. It runs CSComunicate once and
         * ends when that loop stops.
         */
        public CS_Communicate_Thread() {
        }

        @Override
        public void run() {
            super.run();
            CSComunicate();
        }
    }

    /**
     * Runs on the worker thread and picks its loop from status_mode at start. Each loop sleeps 100
     * ms, then lets the sender act on the current state, until CSThreadStatus is cleared by a
     * reply, a timeout, a cancel or a disconnect request. The link's reply timeout is cancelled
     * afterwards.
     */
    private void CSComunicate() {
        Utilities.DEBUG("CS COMMUNICATION THREAD START");
        if (status_mode == WLG_Bluetooth_State.BluetoothOperationState.BluetoothUpdateFirmware) {
            CSFirmwareTxStatus = WLG_Bluetooth_State.BluetoothFirmwareTxStatus.BLUETOOTH_FIRMWARE_TX_STATUS_FIRMWARE_START;
            if (mBluetoothfirmListener != null) mBluetoothfirmListener.onStartUpdate();
            // Reset after onStartUpdate, so every upload starts at the first byte of the image.
            dataOffset = 0;
            while (CSThreadStatus) {
                Utilities.Sleep(100);
                CSFirmwareTx();
            }
        } else if (status_mode == WLG_Bluetooth_State.BluetoothOperationState.BluetoothReadLog) {
            CSLogTxStatus = WLG_Bluetooth_State.BluetoothLogTxStatus.BLUETOOTH_LOG_TX_STATUS_ACTIVITY_SIZE_READ;
            while (CSThreadStatus) {
                Utilities.Sleep(100);
                CSLogTx();
            }
            // The result goes to the sync chain if SyncProcess started the log step, otherwise to
            // onReadLogComplete. Either way the callback runs on this worker thread.
            switch (status_sync) {
                case BluetoothSyncLog: {
                    SyncProcess(WLG_Bluetooth_State.BluetoothStateSync.BluetoothSyncComplete, "");
                    break;
                }
                default:
                    if (mBluetoothOperateListener != null)
                        mBluetoothOperateListener.onReadLogComplete(data_log_sync);
                    break;
            }

        }
        SPP_Protocol.CancelTimeOut();
        Utilities.DEBUG("CS COMMUNICATION THREAD END");
    }

    /**
     * Takes each chunk posted as handler message 10. Header bytes 8 and 9 of 0x01 and 0x0E mean
     * 270 payload bytes, so the packet is decoded once exactly 283 bytes are buffered. A chunk
     * that carries the buffer past that length drops every buffered byte, including the start of
     * any following packet.
     */
    private synchronized void CSReadData(byte[] buffer_read, int length_Read) {
        CSReceivedBuffer.append(buffer_read, 0, length_Read);

        // bytes 8-9 of the header hold the payload size; a full packet is payload + 13 bytes
        if (CSReceivedBuffer.length() >= 10) {
            byte[] received = CSReceivedBuffer.toByteArray();
            packetSize = ((received[8] & 0xFF) * 256) + (received[9] & 0xFF);
        }

        // A size over 4096 is treated as a corrupt header: the buffer is dropped and the current
        // operation is replayed through HandleWhenUnHandShake.
        if (packetSize > 4096) {
            packetSize = 0;
            CSReceivedBuffer = new ByteArrayBuffer(0);
            temp_status_mode = status_mode;
            HandleWhenUnHandShake();
        } else {
            if (CSReceivedBuffer.length() == packetSize + 13) {
                CSReadDataProcess(CSReceivedBuffer);
                packetSize = 0;
                CSReceivedBuffer = new ByteArrayBuffer(0);
            } else if (CSReceivedBuffer.length() > packetSize + 13) {
                packetSize = 0;
                CSReceivedBuffer = new ByteArrayBuffer(0);
            }
        }
    }

    /**
     * Runs on the looper of the thread that created the instance and handles the link's events.
     * Message 1 carries the connection state, 7 and 8 the ACK and NAK paths (also posted by
     * CSReadDataProcess), 9 a reply timeout, and 10 a received chunk. Messages 7, 8 and 9 are
     * routed by status_mode and, during a sync, by status_sync.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler_event = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    switch (msg.arg1) {
                        // connection established
                        case 3: {
                            // If the ACL broadcast already reported this connection, the flag
                            // stops a second report and is cleared for the next connect.
                            if (!isRecieceConnected) {
                                if (currentdevice == null) return;
                                isBusy = false;
                                registerReceiver();
                                if (mBluetoothConnectionListener != null) {
                                    mBluetoothConnectionListener.onConnecdted(currentdevice, 0);
                                    status_connetion = 3;
                                }
                            }
                            isRecieceConnected = false;

                            break;

                        }
                    }
                    break;
                }


                case 7: {
                    switch (status_mode) {
                        // During a sync the time ACK starts the device read. Otherwise the caller
                        // hears onTimeSyncComplete.
                        case BluetoothTimeSync: {
                            switch (status_sync) {
                                case BluetoothSyncTime:
                                    SyncProcess(WLG_Bluetooth_State.BluetoothStateSync.BluetoothReadDevice, "");
                                    break;
                                default:
                                    if (mBluetoothOperateListener != null)
                                        mBluetoothOperateListener.onTimeSyncComplete();
                                    break;
                            }
                            break;
                        }

                        case BluetoothFactoryReset: {
                            if (mBluetoothFactoryResetListener != null)
                                mBluetoothFactoryResetListener.onFactoryResetSuccessful(true);
                            break;
                        }

                        case BluetoothPairing: {
                            // An ACK to a handshake the watch asked for resumes the interrupted
                            // operation instead of reporting that pairing completed.
                            if (isInteruptHandShake) {
                                isInteruptHandShake = false;
                                HandleWhenUnHandShake();
                            } else {
                                if (mBluetoothConnectionListener != null)
                                    mBluetoothConnectionListener.onPairingComplete(true);
                            }
                            break;
                        }

                        case BluetoothUnPairing: {
                            if (mBluetoothConnectionListener != null)
                                mBluetoothConnectionListener.onUnPairingComplete();
                            break;
                        }

                        // Modes with no handling of their own, such as writes, get the plain ACK
                        // callback with the mode that was acknowledged.
                        default: {
                            if (mBluetoothOperateListener != null)
                                mBluetoothOperateListener.onRecieveACK(status_mode);
                            break;
                        }
                    }
                    break;
                }

                case 8: {
                    switch (status_mode) {
                        case BluetoothTimeSync: {
                            switch (status_sync) {
                                case BluetoothSyncTime:
                                    // A time NAK during a sync enters the time step again, which
                                    // sends the time packet once more.
                                    SyncProcess(WLG_Bluetooth_State.BluetoothStateSync.BluetoothSyncTime, "");
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }

                        case BluetoothFactoryReset: {
                            if (mBluetoothFactoryResetListener != null)
                                mBluetoothFactoryResetListener.onFactoryResetSuccessful(false);
                            break;
                        }
                        case BluetoothPairing: {
                            if (mBluetoothConnectionListener != null)
                                mBluetoothConnectionListener.onPairingComplete(false);
                            break;
                        }

                        default:
                            if (mBluetoothOperateListener != null)
                                mBluetoothOperateListener.onRecieveNAK(status_mode);
                            break;
                    }
                    break;
                }

                case 9: {
                    switch (status_mode) {
                        case BluetoothReadDeviceAll: {
                            switch (status_sync) {
                                case BluetoothReadDevice:
                                    if (mBluetoothSyncListener != null)
                                        mBluetoothSyncListener.onSyncTimeout(null);
                                    break;
                                default:
                                    // Outside a sync, a device-read timeout sends the read again
                                    // up to two times before reporting onTimeOutOperation. The
                                    // early return skips the reset to idle below, so the resend
                                    // keeps its mode.
                                    if (CSReadDeviceAllTimeOut(false)) {
                                        ReadDeviceAll();
                                        return;
                                    } else {
                                        if (mBluetoothOperateListener != null)
                                            mBluetoothOperateListener.onTimeOutOperation(status_mode);
                                    }
                                    break;
                            }
                            break;
                        }
                        case BluetoothReadProfile:
                        case BluetoothReadProfileAll:
                            switch (status_sync) {
                                case BluetoothReadProfile:
                                    if (mBluetoothSyncListener != null)
                                        mBluetoothSyncListener.onSyncTimeout(null);
                                    break;

                                default:
                                    // Outside a sync, a profile-read timeout is reported as a
                                    // connection timeout, and isBusy is cleared only when a
                                    // connection listener is set.
                                    if (mBluetoothConnectionListener != null) {
                                        mBluetoothConnectionListener.onTimeOutConnection();
                                        isBusy = false;
                                    }
                                    break;
                            }
                            break;

                        case BluetoothFactoryReset: {
                            if (mBluetoothFactoryResetListener != null)
                                mBluetoothFactoryResetListener.onFactoryResetSuccessful(false);
                            break;
                        }

                        case BluetoothUpdateFirmware: {
                            // A link timeout during an upload ends the worker loop and reports
                            // failure.
                            CSThreadStatus = false;

                            if (mBluetoothfirmListener != null) {
                                mBluetoothfirmListener.onFinishUpdate(false); // timed out: the update did not finish
                                Error_fw = false;
                                status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothIdle;
                            }
                            break;
                        }

                        case BluetoothTodaySync: {
                            switch (status_sync) {
                                case BluetoothSyncToday:
                                    if (mBluetoothSyncListener != null)
                                        mBluetoothSyncListener.onSyncTimeout(null);
                                    break;
                            }
                            break;
                        }

                        case BluetoothReadLog: {
                            if (mBluetoothOperateListener != null)
                                mBluetoothOperateListener.onTimeOutReadLog();
                            break;
                        }

                        case BluetoothStartSync: {
                            if (mBluetoothConnectionListener != null)
                                mBluetoothConnectionListener.onTimeOutConnection();
                            break;
                        }

                        case BluetoothTimeSync: {
                            switch (status_sync) {
                                case BluetoothSyncTime:
                                    if (mBluetoothSyncListener != null)
                                        mBluetoothSyncListener.onSyncTimeout(null);
                                    break;
                            }
                            break;
                        }

                        default: {
                            isBusy = false;
                            if (mBluetoothConnectionListener != null)
                                mBluetoothConnectionListener.onTimeOutConnection();
                            break;
                        }
                    }
                    // Every timeout except the device-read resend leaves the operation idle, so
                    // later replies go through the default ACK/NAK branch.
                    status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothIdle;
                    break;
                }

                case 10: {
                    // Message 10 carries the chunk in obj and its valid length in arg1.
                    byte[] msgRead = (byte[]) msg.obj;
                    CSReadData(msgRead, msg.arg1);
                    break;
                }
            }
        }
    };

    /**
     * Decodes one complete packet and passes it on. A command 0x10 from the watch, in any mode,
     * saves the mode and is answered with a pairing handshake; the ACK to that replays the saved
     * operation. Other packets go to the routine for status_mode, and modes without one are
     * answered with message 7 or 8 according to ACK_or_NAK.
     */
    private void CSReadDataProcess(ByteArrayBuffer buffer) {
        if (buffer == null) return;

        byte[] result = buffer.toByteArray();
        CaldavanProtocol wp = new CaldavanProtocol();
        // A packet that SetupFrom rejects is dropped with no reply or retry, so only a pending
        // timeout can move the operation on.
        boolean isSetupSuccess = wp.SetupFrom(result);

        if (isSetupSuccess) {

            if (wp.command == (byte) 0x10) {
                temp_status_mode = status_mode;
                isInteruptHandShake = true;
                HandshakeWithCaldavan(true);
            } else {
                switch (status_mode) {
                    case BluetoothReadDeviceAll:
                    case BluetoothReadDevice:
                        CSReadDeviceRX(wp);
                        break;

                    case BluetoothReadProfileAll:
                    case BluetoothReadProfile:
                        CSReadProfileRX(wp);
                        break;

                    case BluetoothUpdateFirmware:
                        CSFirmwareRx(wp);
                        break;

                    case BluetoothReadLog: {
                        CSLogRx(wp);


                        break;
                    }

                    case BluetoothTodaySync: {
                        CSTodaySyncRX(wp);
                        break;
                    }

                    case BluetoothStartSync: {
                        if (!wp.Check()) {
                            // A bad start reply sends the start command again while retries
                            // remain.
                            if (CSCheckAck(false)) StartSyncCommand();
                        } else {
                            byte CMD = wp.GetCommand();

                            if (CMD == (byte) 0xf0) {
                                if (mHandler_delay != null)
                                    mHandler_delay.removeCallbacks(CSStartSyncNak);
                                CSCheckAck(true);
                                SyncProcess(WLG_Bluetooth_State.BluetoothStateSync.BluetoothSyncTime, "");
                            } else if (CMD == (byte) 0xf1) {
                                // NAKs go through CSStartSyncCheckAck, which shares the retried
                                // counter: the first two NAKs each schedule a restart after 5 s,
                                // and the third sends the end command instead.
                                if (CSStartSyncCheckAck(false))
                                    mHandler_delay.postDelayed(CSStartSyncNak, TIMEOUT_RESPONSE_TX);
                                else EndSyncCommand();
                            } else if (CMD == (byte) 0xf2) {
                                byte sub_CMD = wp.GetSubCommand();
                                // Sub-commands 0, 1 and 2 are reported as the three busy reasons.
                                // No further packet is sent from this branch.
                                switch (sub_CMD) {
                                    case 0x00: {
                                        if (mBluetoothSyncListener != null)
                                            mBluetoothSyncListener.onSyncBusy(WLG_Bluetooth_State.BluetoothStateSyncBusy.BluetoothSyncBusyFlash);
                                        break;
                                    }

                                    case 0x01: {
                                        if (mBluetoothSyncListener != null)
                                            mBluetoothSyncListener.onSyncBusy(WLG_Bluetooth_State.BluetoothStateSyncBusy.BluetoothSyncBusyLowBatt);
                                        break;
                                    }

                                    case 0x02: {
                                        if (mBluetoothSyncListener != null)
                                            mBluetoothSyncListener.onSyncBusy(WLG_Bluetooth_State.BluetoothStateSyncBusy.BluetoothSyncBusySessionsRunning);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }

                    case BluetoothTimeSync: {
                        if (!wp.Check()) {
                            if (CSCheckAck(false)) TimeSync();
                        } else {
                            byte CMD = wp.GetCommand();
                            if (CMD == (byte) 0xf0) {
                                CSCheckAck(true);
                                // The ACK becomes message 7, so the sync chain continues from
                                // handler_event like the other ACK paths.
                                handler_event.obtainMessage(7).sendToTarget();
                            } else if (CMD == (byte) 0xf1) {
                                if (CSCheckAck(false)) {
                                    // A NAK while retries remain posts message 8 and also sends
                                    // the time packet again from here.
                                    handler_event.obtainMessage(8).sendToTarget();
                                    TimeSync();
                                }
                            } else {
                                if (CSCheckAck(false)) TimeSync();
                            }
                        }
                        break;
                    }

                    default:
                        if (wp.ACK_or_NAK()) handler_event.obtainMessage(7).sendToTarget();
                        else {
                            handler_event.obtainMessage(8).sendToTarget();
                        }
                        break;
                }
            }
        }
    }


    /*
    * Handler command acknowledge or not acknowledge
    * */
    private boolean CSStartSyncCheckAck(Boolean is_true) {
        // Same counting as CSCheckAck on the same retried field, so start-sync NAKs and every
        // other step's failures add to one shared count, and an ACK anywhere resets it.
        boolean is_success = true;
        if (is_true) retried = 0;
        else retried++;
        if (retried == 3) {
            retried = 0;
            is_success = false;
        }
        return is_success;
    }

    /**
     * Three-strike counter. true resets it and returns true; false counts one failure and returns
     * true until the third failure in a row, which returns false and resets the count. Calls with
     * false, false, false return true, true, false.
     */
    private boolean CSCheckAck(Boolean is_true) {
        boolean is_success = true;
        if (is_true) retried = 0;
        else retried++;
        if (retried == 3) {
            retried = 0;
            is_success = false;
        }
        return is_success;
    }

    /**
     * Same three-strike rule on retry_readdevice. Good device, profile and today replies reset it,
     * and handler_event's device-read timeout counts the failures.
     */
    private boolean CSReadDeviceAllTimeOut(boolean is_true) {
        boolean is_success = true;
        if (is_true) retry_readdevice = 0;
        else retry_readdevice++;
        if (retry_readdevice == 3) {
            retry_readdevice = 0;
            is_success = false;
        }
        return is_success;
    }

    /**
     * Replays the operation saved in temp_status_mode by sending its command again. A firmware
     * upload is not resumed but reported as failed. A log download calls CSLogTx directly, which
     * sends only if its state is a send state. Modes not listed here, such as single-field reads
     * and writes, are not replayed.
     */
    private void HandleWhenUnHandShake() {
        switch (temp_status_mode) {
            case BluetoothReadProfileAll: {
                ReadProfileAll();
                break;
            }

            case BluetoothUpdateFirmware: {
                if (mBluetoothfirmListener != null) mBluetoothfirmListener.onFinishUpdate(false);
                break;
            }

            case BluetoothReadLog: {
                CSLogTx();
                break;
            }

            case BluetoothReadDeviceAll: {
                ReadDeviceAll();
                break;
            }


            case BluetoothTodaySync: {
                TodaySync();
                break;
            }

            case BluetoothStartSync: {
                StartSyncCommand();
                break;
            }

            case BluetoothTimeSync: {
                TimeSync();
                break;
            }

            case BluetoothFactoryReset: {
                FactoryReset();
                break;
            }

            case BluetoothSync: {
                SyncCaldavan();
                break;
            }

            case BluetoothPairing: {
                Pairing(true);
                break;
            }

            case BluetoothUnPairing: {
                Pairing(false);
                break;
            }

            default:
                break;
        }
    }
    /*
    * END handler command Acknowledge or not acknowledge
    * */


    // interface
    public interface BluetoothConnectionListener {
        /**
         * Called from the ACL_CONNECTED broadcast and from the link's connect event; both calls
         * pass 0 as the second argument.
         */
        public void onConnecdted(BluetoothDevice device, int connection_status);

        /**
         * Receives the name of the last connected device, or the text "null" when none was
         * recorded.
         */
        public void onDisconnect(String device_name);

        /**
         * true on the ACK to a pairing handshake, false on its NAK.
         */
        public void onPairingComplete(boolean is_success);

        public void onUnPairingComplete();

        /**
         * Also used for link timeouts other than connecting: start-sync, a profile read outside a
         * sync, and any mode without its own timeout branch.
         */
        public void onTimeOutConnection();
    }

    /**
     * Callbacks for commands run outside a full sync. During a sync, most results go to
     * BluetoothSyncProcessListener instead.
     */
    public interface BluetoothOperationListener {
        public void onReadDeviceAllComplete(WLG_Device device);

        public void onReadProfileAllComplete(WLG_Profile profile);

        /**
         * Receives the mode whose command failed after its retries.
         */
        public void onTimeOutOperation(WLG_Bluetooth_State.BluetoothOperationState stateOperation);

        public void onTimeSyncComplete();

        /**
         * Used for modes with no handling of their own, such as device and profile writes.
         */
        public void onRecieveACK(WLG_Bluetooth_State.BluetoothOperationState stateOperation);

        public void onRecieveNAK(WLG_Bluetooth_State.BluetoothOperationState stateOperation);

        public void onTodaySyncComplete(WLG_Daily_summary today_sync);

        /**
         * Called on the worker thread when a standalone log read ends, with all collected records.
         */
        public void onReadLogComplete(WLG_ReadLogData data);

        public void onTimeOutReadLog();
    }

    public interface BluetoothFactoryResetListener {
        public void onFactoryResetSuccessful(boolean statusReset);
    }

    /**
     * onStartUpdate and onProgressUpdate are called from the worker and reply paths.
     * onProgressUpdate gets 0..100 after each acknowledged slice.
     */
    public interface BluetoothUpdateFirmwareListener {
        public void onStartUpdate();

        public void onProgressUpdate(int progess);

        /**
         * true only when the end command was acknowledged, or given up on, with no earlier step
         * having set Error_fw.
         */
        public void onFinishUpdate(boolean statusReset);

        public void onDeviceLowBattery(boolean isDeviceLowBattery);
    }

    /**
     * onProgressSyncing fires as each middle step starts. onSyncComplete and onSyncTimeout come
     * from the worker thread at the end of the log step, while the link-timeout branches in
     * handler_event call onSyncTimeout with null.
     */
    public interface BluetoothSyncProcessListener {
        public void onStartSync();

        /**
         * Fires once per activity page received.
         */
        public void onRunningSyncLog();

        public void onProgressSyncing(WLG_Bluetooth_State.BluetoothStateSync stateSync, Object Data);

        public void onSyncBusy(WLG_Bluetooth_State.BluetoothStateSyncBusy syncBusy);

        public void onSyncComplete(WLG_ReadLogData data);

        public void onSyncTimeout(WLG_ReadLogData data);
    }

    /**
     * onSyncError fires each time an activity or daily clear packet is built, with the announced
     * and kept counts. onErrorAppear fires only once a record in that log has failed its date
     * check.
     */
    public interface BluetoothErrorListener {
        public void onSyncError(String error);

        public void onErrorAppear(String error);
    }

    /**
     * Registers for the ACL connect and disconnect broadcasts on the Context stored at
     * construction.
     */
    private void registerReceiver() {
        mContext.registerReceiver(mUpdateReceiver, makeBroardcastIntentFilter());
    }

    /**
     * Android throws IllegalArgumentException when asked to unregister a receiver that is not
     * registered.
     */
    public void unregisterReceiver() {
        mContext.unregisterReceiver(mUpdateReceiver);
    }

    /**
     * ACL broadcasts cover any remote device, so currentdevice and the listener get whichever
     * device the broadcast names.
     */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                isBusy = false;
                // Marks this connection as already reported, so the link's own connect event does
                // not report it again.
                isRecieceConnected = true;

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                currentdevice = device;

                if (mBluetoothConnectionListener != null) {
                    mBluetoothConnectionListener.onConnecdted(device, 0);
                    status_connetion = 3; // connected
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                Utilities.DEBUG("Disconnect from Caldavan.");
                // A disconnect resets the connection flag and the operation mode. The listener
                // gets the name of the last connected device.
                status_connetion = 0;
                status_mode = WLG_Bluetooth_State.BluetoothOperationState.BluetoothIdle;
                if (mBluetoothConnectionListener != null) {
                    mBluetoothConnectionListener.onDisconnect(WLG_Bluetooth.currentdevice != null ? currentdevice.getName() : "null");
                }
            }
        }
    };

    /**
     * Only the two ACL actions are needed; everything else about the link comes through
     * handler_event.
     */
    private static IntentFilter makeBroardcastIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        return intentFilter;
    }

    /**
     * Built on the constructing thread, so SetTimeoutDynamic runs there for messages sent from the
     * log worker. arg1 of 1 selects the call and arg2 carries the timeout in ms. Returning false
     * lets Handler go on to its own handleMessage, which does nothing by default.
     */
    private final Handler handlerSetTimeOutDynamic = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                if(SPP_Protocol != null)
                SPP_Protocol.SetTimeoutDynamic(msg.arg2);
            }
            return false;
        }
    });


}
