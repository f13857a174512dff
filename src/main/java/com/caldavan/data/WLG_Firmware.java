package com.caldavan.data;

import java.io.Serializable;

/**
 * A firmware build offered by the server (passed between screens as an Intent extra).
 */
public class WLG_Firmware implements Serializable {
	private static final long serialVersionUID = 6017321440583712241L;

	public String version = "";
	public String url = "";
	public int size; // bytes
	public long crc32;
	public String what_new = "";
	public String created_at = "";
}
