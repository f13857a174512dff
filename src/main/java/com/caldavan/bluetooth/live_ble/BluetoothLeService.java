package com.caldavan.bluetooth.live_ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;
import java.util.UUID;

/**
 * Service for managing the GATT connection to the watch for LIVE (after the Android "BluetoothLeGatt" sample).
 * Bound by WLG_LIVE, which listens to the broadcasts below.
 */
public class BluetoothLeService extends Service {

	public final static String ACTION_GATT_CONNECTED = "com.caldavan.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.caldavan.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.caldavan.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.caldavan.bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA_BYTE = "com.caldavan.bluetooth.le.EXTRA_DATA_BYTE";

	/**
	 * This is the descriptor through which the watch is told to send notifications or indications.
	 */
	private final static UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG);

	public enum CONNECTION_LE_STATE {
		STATE_DISCONNECTED,
		STATE_CONNECTING,
		STATE_CONNECTED
	}

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * It is volatile because GATT callbacks write it while getConnectionLE may read it from
	 * another thread.
	 */
	private volatile CONNECTION_LE_STATE mConnectionState = CONNECTION_LE_STATE.STATE_DISCONNECTED;
	// GATT allows one operation at a time: a CCC write refused while a read is running is retried after it
	private BluetoothGattDescriptor mPendingDescriptor;

	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// After using a given device, release the resources properly.
		close();
		return super.onUnbind(intent);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// The state is set before the broadcast so receivers already see STATE_CONNECTED. The
			// discovery result comes later as ACTION_GATT_SERVICES_DISCOVERED.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnectionState = CONNECTION_LE_STATE.STATE_CONNECTED;
				broadcastUpdate(ACTION_GATT_CONNECTED);
				DEBUGLIVE.Debug("Connected to GATT server, start service discovery: " + gatt.discoverServices());
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnectionState = CONNECTION_LE_STATE.STATE_DISCONNECTED;
				// A queued CCC write belongs to the lost connection, so it is dropped.
				mPendingDescriptor = null;
				DEBUGLIVE.Debug("Disconnected from GATT server.");
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			} else {
				DEBUGLIVE.Debug("onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
			}
			// Each finished operation frees GATT for the next one, so the waiting descriptor write
			// is tried now. Reads are broadcast only on success, but the retry runs either way.
			writePendingDescriptor(gatt);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			writePendingDescriptor(gatt);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			writePendingDescriptor(gatt);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
		}
	};

	/**
	 * The pending write is cleared only once it is accepted. A refused write stays for the next
	 * completion callback.
	 */
	private void writePendingDescriptor(BluetoothGatt gatt) {
		final BluetoothGattDescriptor descriptor = mPendingDescriptor;
		if (descriptor != null && gatt.writeDescriptor(descriptor)) {
			mPendingDescriptor = null;
		}
	}

	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		final byte[] data = characteristic.getValue();
		if (data != null && data.length > 0) {
			// The bytes are copied so the broadcast keeps this value after the characteristic's
			// value is replaced. A null or empty value sends the action without EXTRA_DATA_BYTE.
			intent.putExtra(EXTRA_DATA_BYTE, data.clone());
		}
		sendBroadcast(intent);
	}

	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 *
	 * @return Return true if the initialization is successful.
	 */
	public boolean initialize() {
		// The manager is looked up once, but the adapter is fetched again on every call.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				DEBUGLIVE.Debug("Unable to initialize BluetoothManager.");
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			DEBUGLIVE.Debug("Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 *
	 * @return Return true if the connection is initiated successfully. The result
	 *         is reported asynchronously through the ACTION_GATT_* broadcasts.
	 */
	public boolean connect(final String address) {
		if (mBluetoothAdapter == null || address == null) {
			DEBUGLIVE.Debug("BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		// Previously connected device. Try to reconnect.
		if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			DEBUGLIVE.Debug("Trying to use an existing mBluetoothGatt for connection.");
			// Reuses the existing GATT object and its callback for the same address; no new client
			// is created.
			if (mBluetoothGatt.connect()) {
				mConnectionState = CONNECTION_LE_STATE.STATE_CONNECTING;
				return true;
			} else {
				return false;
			}
		}

		final BluetoothDevice device;
		try {
			device = mBluetoothAdapter.getRemoteDevice(address);
		} catch (IllegalArgumentException e) {
			DEBUGLIVE.Debug("Device not found. Unable to connect.");
			return false;
		}
		// Another device: release the old connection first
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		// We want to directly connect to the device, so we are setting the autoConnect parameter to false.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		DEBUGLIVE.Debug("Trying to create a new connection.");
		// The address is recorded so the next connect to it takes the reuse path above.
		mBluetoothDeviceAddress = address;
		// The state stays STATE_CONNECTING until onConnectionStateChange reports the outcome.
		mConnectionState = CONNECTION_LE_STATE.STATE_CONNECTING;
		return true;
	}

	/**
	 * Disconnects an existing connection or cancel a pending connection. The result
	 * is reported asynchronously through the ACTION_GATT_DISCONNECTED broadcast.
	 */
	public void disconnect() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			DEBUGLIVE.Debug("BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.disconnect();
	}

	/**
	 * After using a given BLE device, the app must call this method to ensure resources are released properly.
	 */
	public void close() {
		// Calling close twice, or before any connect, does nothing.
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.close();
		mBluetoothGatt = null;
		// Forgetting the address makes the next connect create a new GATT object instead of
		// reusing the closed one.
		mBluetoothDeviceAddress = null;
		mPendingDescriptor = null;
		mConnectionState = CONNECTION_LE_STATE.STATE_DISCONNECTED;
	}

	/**
	 * Request a read on a given BluetoothGattCharacteristic. The read result is reported
	 * asynchronously through the ACTION_DATA_AVAILABLE broadcast.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			DEBUGLIVE.Debug("BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			DEBUGLIVE.Debug("BluetoothAdapter not initialized");
			return false;
		}
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}

	/**
	 * Enables or disables notification on a given characteristic, locally and on the
	 * watch (Client Characteristic Configuration descriptor).
	 */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			DEBUGLIVE.Debug("BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

		final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor != null) {
			// Indications are chosen only when the characteristic supports indicate but not
			// notify. When it supports both, notifications are used.
			final boolean isIndicateOnly = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
					&& (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
			if (!enabled) {
				descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			} else {
				descriptor.setValue(isIndicateOnly ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
						: BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			}
			// A write refused while another GATT operation runs is kept and retried from the next
			// completion callback. Only one is kept, so a second refusal replaces the first.
			if (!mBluetoothGatt.writeDescriptor(descriptor)) {
				mPendingDescriptor = descriptor;
			}
		}
	}

	/**
	 * Retrieves a list of supported GATT services on the connected device. This should be
	 * invoked only after the ACTION_GATT_SERVICES_DISCOVERED broadcast.
	 *
	 * @return A {@code List} of supported services, or null when not connected.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		// Returns null before connect or after close.
		if (mBluetoothGatt == null) return null;
		return mBluetoothGatt.getServices();
	}

	public CONNECTION_LE_STATE getConnectionLE() {
		return mConnectionState;
	}
}
