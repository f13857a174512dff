package com.caldavan.bluetooth.data;

import com.caldavan.bluetooth.function.Utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One 14-byte activity record of the watch (layout as read in
 * WLG_Bluetooth, BLUETOOTH_LOG_TX_STATUS_ACTIVITY_READ).
 */
public class WLG_Activity {
	public long id;
	public long pair_id;
	public byte[] byteData;

	// yyyy-MM-dd HH:mm:ss
	public String created_at;
	// 4 = session, 5 = sleep
	public int log;
	// session: 0 start, 12 lap-mode start, 13 pause, 14 resume, 15 stop, n = lap
	public int lap;
	public int heartrate;
	public int step;
	public float calorie;
	public int distance_cm;
	public float distance; // metres
	public int pre_sleep_minute;
	// session: 1 light / 2 moderate / 3 vigorous; sleep: 0 woke / 1 light / 2 deep / 3 REM
	public int mode;

	/**
	 * Decode a record given as 28 hex characters (as written by
	 * toStringRawData()).
	 */
	public void ConvertHexStringtoData(String hexstring14) {
		byte[] result = Utilities.convertHexStringToByte(hexstring14);
		byteData = result;
		if (result.length < 14)
			return;
		int index = 0;

		int year = (result[index] & 0x1F);
		int month = ((result[index + 3] >> 6) & 0x03) | ((result[index + 4] >> 4) & 0x0C);
		int date = (result[index + 1] & 0x1F);
		int hour = (result[index + 2] & 0x1F);
		int minute = (result[index + 3] & 0x3F);
		int second = (result[index + 4] & 0x3F);

		if (Utilities.CheckFormatDateFromInt(year, month, date, hour, minute, second)) {
			Calendar cal = Calendar.getInstance();
			cal.set(year + 2014, month - 1, date, hour, minute, second);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			created_at = format.format(cal.getTime());
		}
		log = (result[index] >> 5) & 0x07;
		lap = ((result[index + 2] >> 5) & 0x07) | ((result[index + 1] >> 2) & 0x08);
		heartrate = (result[index + 5] & 0xFF);
		step = ((result[index + 7] & 0xFF) * 256) + (result[index + 6] & 0xFF);
		calorie = ((result[index + 9] & 0xFF) * 256) + (result[index + 8] & 0xFF);
		distance_cm = ((result[index + 11] & 0xFF) * 256) + (result[index + 10] & 0xFF);
		distance = (float) distance_cm / 100;
		pre_sleep_minute = (result[index + 10] & 0xFF);
		mode = (result[index + 12] & 0x0F);
	}

	/**
	 * @return the raw record as hex, 2 characters a byte and no separator
	 *         (the activity day files concatenate these)
	 */
	public String toStringRawData() {
		StringBuilder sb = new StringBuilder();
		if (byteData != null) {
			for (byte b : byteData) {
				sb.append(String.format("%02X", b));
			}
		}
		return sb.toString();
	}
}
