/*
 * Wraps a BluetoothDevice for a device list, with display name, connection flags and status text.
 * The three constructors fill different subsets of fields. toString reads status_connect, which
 * only the first two constructors set. getStatus builds a combined connection/pairing string from
 * the current flags.
 */
package com.caldavan.bluetooth.data;

import android.bluetooth.BluetoothDevice;

public class list_WL_Device {
	public BluetoothDevice device;
	public String name_device;
	private String status_connect_pair;
	public String status_connect;
	public boolean pair_sta;
	public boolean isConenct;

	public list_WL_Device(BluetoothDevice device, boolean isConnect){
		this.device = device;
		// The name comes straight from BluetoothDevice.getName, which can be null.
		this.name_device = device.getName();
		status_connect = isConnect ? "Connected":"Connect";
		isConenct = isConnect;
	}

	/**
	 * No BluetoothDevice is given, so device stays null and the name is a fixed string.
	 */
	public list_WL_Device(boolean isConnect){
		this.name_device = "BT43145";
		status_connect = isConnect ? "Connected":"Connect";
		isConenct = isConnect;
	}
	
	public list_WL_Device(BluetoothDevice device, boolean paired, boolean isConnect){
		this.device = device;
		this.pair_sta = paired;
		this.isConenct = isConnect;
		// The name here has the form "name/address", unlike the other constructors.
		this.name_device = device.getName() + "/" + device.getAddress();
		status_connect_pair = (isConnect ? "Connected" : "Disconnect") + "/" + (pair_sta? "paired" : "not pair");
	}

	public String getStatus(){
		// Recomputed on every call, so changes to isConenct or pair_sta after construction show
		// up. For example, connected and paired gives "Connected/paired".
		status_connect_pair = (isConenct ? "Connected" : "Disconnect") + "/" + (pair_sta? "paired" : "not pair");
		return status_connect_pair;
	}

	@Override
	public String toString() {
		return "Caldavan : " + this.name_device + "\r\n" + "status : " + this.status_connect ;

	}
}
