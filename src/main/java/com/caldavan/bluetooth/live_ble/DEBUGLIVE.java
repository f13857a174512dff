/*
 * Static pass-throughs for the live code: debug logging to Util.DEBUG_LIVE and int/byte
 * conversions from Utilities.
 */
package com.caldavan.bluetooth.live_ble;

import com.caldavan.bluetooth.function.Utilities;
import com.caldavan.util.Util;

import java.nio.ByteOrder;

public class DEBUGLIVE {
	public static void Debug(String message) {
		Util.DEBUG_LIVE(message);
	}

	public static int IntFromByte(byte[] array, ByteOrder endian) {
		return Utilities.IntFromByte(array, endian);
	}

	// 4 bytes, least significant first
	public static byte[] ByteFromIntLittle(int value) {
		return Utilities.ByteFromInt(value);
	}
}
