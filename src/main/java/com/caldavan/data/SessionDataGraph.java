/*
 * Mutable holder pairing a time with a pace and a color value, all starting at zero.
 */
package com.caldavan.data;

public class SessionDataGraph {
	public int time 	= 0;
	public float pace 	= 0;
	public int color    = 0;

}
