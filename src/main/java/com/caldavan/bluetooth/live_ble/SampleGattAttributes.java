package com.caldavan.bluetooth.live_ble;

import java.util.HashMap;
import java.util.Locale;

/**
 * The GATT attributes LIVE uses (after the Android "BluetoothLeGatt" sample).
 * WLG_LIVE picks its characteristic by the names below.
 */
public class SampleGattAttributes {
	private static HashMap<String, String> attributes = new HashMap<String, String>();
	public static final String BATTERY_SERVICE = "0000180f-0000-1000-8000-00805f9b34fb";
	public static final String BATTERY_LEVEL = "00002a19-0000-1000-8000-00805f9b34fb";
	public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

	static {
		// Services.
		attributes.put(BATTERY_SERVICE, "Battery Service");
		// Characteristics.
		attributes.put(BATTERY_LEVEL, "Battery Level");
		// Descriptors.
		attributes.put(CLIENT_CHARACTERISTIC_CONFIG, "Client Characteristic Configuration");
	}

	public static String lookup(String uuid, String defaultName) {
		if (uuid == null) return defaultName;
		String name = attributes.get(uuid.toLowerCase(Locale.US));
		return name == null ? defaultName : name;
	}
}
