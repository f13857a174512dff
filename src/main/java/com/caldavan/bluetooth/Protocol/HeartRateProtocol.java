/*
 * Parses a 13-byte heart-rate packet into instance fields, validates it, and exposes its timestamp
 * and reading. SetupPacketFromByte must run first; until then the fields hold their initial
 * values. CheckError then gates the data, checking the header before the checksum. An object holds
 * one packet at a time, because each parse overwrites every field.
 */
package com.caldavan.bluetooth.Protocol;

import com.caldavan.bluetooth.function.Utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class HeartRateProtocol {

	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.getDefault());
	byte header = (byte) 0xA7; // 1 byte

	int year,month,day,hour,minute,second;// 6 byte

	byte[] hr = new byte[4];// 4byte
	int[] checksum = new int[2];// 2 byte

	/*
	 * header (1byte) 
	 * year (1byte)
	 * month(1byte)
	 * day (1byte)
	 * hour(1byte)
	 * minute (1byte)
	 * second (1byte)
	 * Heart Rate (4byte)
	 * Check Sum (2byte) 
	 */

	public HeartRateProtocol() {
		
	}

	/**
	 * Reads fields in wire order from index 0. A packet shorter than 13 bytes throws
	 * ArrayIndexOutOfBoundsException, and any extra bytes are ignored. Masking with 0xff keeps the
	 * date fields and checksum unsigned, in 0..255.
	 */
	public void SetupPacketFromByte(byte[] packet) {
		int i = 0;
		header = packet[i++];
		year = packet[i++]&0xff;
		month = packet[i++]&0xff;
		day = packet[i++]&0xff;
		hour = packet[i++]&0xff;
		minute = packet[i++]&0xff;
		second = packet[i++]&0xff;
		hr[0] = packet[i++];
		hr[1] = packet[i++];
		hr[2] = packet[i++];
		hr[3] = packet[i++];
		checksum[0] = packet[i++]&0xff;
		checksum[1] = packet[i++]&0xff;
	}

	/**
	 * Returns true only when both checks pass. On a failure it logs the error kind and the hex
	 * dump from toString.
	 */
	public boolean CheckError() {
		if (!CheckProtocol()) {
			Utilities.DEBUG("Protocol Error:");
			Utilities.DEBUG(toString());
		} else if (!CheckCheckSum()) {
			Utilities.DEBUG("Checksum Error");
			Utilities.DEBUG(toString());
		} else {
			return true;
		}
		return false;
	}

	// header
	private boolean CheckProtocol() {
		if (header != (byte) 0xA7) {
			return false;
		}

		return true;
	}

	// CheckSum   = ((sum(All byte) >> 8 )  %256 , ( sum(All byte) %256 ))
	private boolean CheckCheckSum() {
		// Sums the ten bytes between header and checksum, at most 10×255=2550. For example, a sum
		// of 300 expects checksum bytes 0x01 (300>>8) and 0x2C (300%256).
		int check_sum = 0;
	
		check_sum += year & 0xff;
		check_sum += month & 0xff;
		check_sum += day & 0xff;
		check_sum += hour & 0xff;
		check_sum += minute & 0xff;
		check_sum += second & 0xff;
		for (int i = 0; i < hr.length; i++) {
			check_sum += hr[i] & 0xff;
		}
		
		if (checksum[0] != ((check_sum >> 8) % 256)
				|| checksum[1] != ((check_sum) % 256)) {
			return false;
		}
		return true;
	}

	public String getTimeStamp() {
		// The year byte counts from 1900, and the 1-based month becomes Calendar's 0-based month.
		Calendar cal = new GregorianCalendar((year + 1900), (month - 1),
				day, (hour), (minute), (second));

		return  format.format(cal.getTime());
	}
	public float getHeartRate() {
		return Utilities.FloatFromByte(hr, 0);
	}

	@Override
	public String toString() {
		String MESS = "";

		MESS += String.format("%02X", header) + "|"; // 1 byte
		MESS += String.format("%02X", year) + "|"; // 1 byte
		MESS += String.format("%02X", month) + "|"; // 1 byte
		MESS += String.format("%02X", day) + "|"; // 1 byte
		MESS += String.format("%02X", hour) + "|"; // 1 byte
		MESS += String.format("%02X", minute) + "|"; // 1 byte
		MESS += String.format("%02X", second) + "|"; // 1 byte
		for (int i = 0; i < hr.length; i++) {
			MESS += String.format("%02X", hr[i]) + " "; // 1 byte
		}
		MESS += "|";
		MESS += String.format("%02X", checksum[0]) + " ";
		MESS += String.format("%02X", checksum[1]) + "|";
		return MESS;
	}

}
