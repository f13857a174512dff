/*
 * Plain holder for one heart-rate-variability session: its creation time and integer metrics.
 * toString lists them one per line, separated by CRLF.
 */
package com.caldavan.bluetooth.data;

public class WLG_HRV {
	
	public String created_at;
	public int AVGRR;
	public int MaxRR;
	public int MinRR;
	public int SDNN;
	public int RMSSD;
	public int NN;
	public int ERRORNN;
	public int NN50;
	public int NN20;
	public int CPM;
	public int VLF;
	public int VLFP;
	public int LF;
	public int LFP;
	public int HF;
	public int HFP;
	public int TP;
	
	/**
	 * HRVDuration is the only field toString leaves out.
	 */
	public float HRVDuration;
	
	public WLG_HRV(){
	}
	
	@Override
	public String toString(){
		
		String s = "";
		s += "HRV of " + created_at + "\r\n" ;
		s += "AVGRR " + AVGRR + "\r\n" ;
		s += "MaxRR " + MaxRR + "\r\n" ;
		s += "MinRR " + MinRR + "\r\n" ;
		s += "SDNN " + SDNN + "\r\n" ;
		s += "RMSSD " + RMSSD + "\r\n" ;
		s += "NN " + NN + "\r\n" ;
		s += "ERRORNN " + ERRORNN + "\r\n" ;
		s += "NN50 " + NN50 + "\r\n" ;
		s += "NN20 " + NN20 + "\r\n" ;
		s += "CPM " + CPM + "\r\n" ;
		s += "VLF " + VLF + "\r\n" ;
		s += "VLFP " + VLFP + "\r\n" ;
		s += "LF " + LF + "\r\n" ;
		s += "LFP " + LFP + "\r\n" ;
		s += "HF " + HF + "\r\n" ;
		s += "HFP " + HFP + "\r\n" ;
		// The last entry has no trailing line break, so joined reports need their own separator.
		s += "TP " + TP ;
		return s;
	}

}
