/*
 * Pairs a log type string with a numeric id. Both are set by the constructor but stay public and
 * writable.
 */
package com.caldavan.bluetooth.data;

public class list_log {
	public String type;
	public int id;

	public list_log(String type, int id){
		this.type = type;
		this.id = id;
	}
}
