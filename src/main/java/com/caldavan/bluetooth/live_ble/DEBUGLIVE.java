package com.caldavan.bluetooth.live_ble;

import android.util.Log;

import com.caldavan.bluetooth.function.Utilities;

import java.nio.ByteOrder;

public class DEBUGLIVE {
	private static final String TAG = "DEBUG_LIVE";

	public static void Debug(String message) {
		if (Utilities.DEBUG_FLAG) Log.d(TAG, message);
	}

	public static int IntFromByte(byte[] array, ByteOrder endian) {
		return Utilities.IntFromByte(array, endian);
	}

	// 4 bytes, least significant first
	public static byte[] ByteFromIntLittle(int value) {
		return Utilities.ByteFromInt(value);
	}
}
