package com.caldavan.data;

public class AppSetting {
	public boolean auto_sync = false;// allow auto sync
	public boolean auto_live;// allow show live data
	public boolean show_firmware_message;// allow show new firmware
												// message
	public boolean sync_mapmyfitness = false;// allow sync to mapmyfitness
	public boolean sync_runkeeper = false;// allow sync to runkeeper
	public boolean sync_googlefit = false;
	public boolean sync_ihealth = false;
	public String runkeeper_id = "";
	public String mammyfitness_id = "";

	@Override
	public String toString() {
		return "sync " + auto_sync + "\r\nlive " + auto_live + "\r\nshow new fw "
				+ show_firmware_message + "\r\nMapMyFitness " + sync_mapmyfitness
				+ "\r\nRunkeeper " + sync_runkeeper + "\r\nGoogle Fit "
				+ sync_googlefit + "\r\niHealth " + sync_ihealth;
	}

}
