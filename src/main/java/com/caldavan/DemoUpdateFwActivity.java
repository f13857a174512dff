package com.caldavan;

import com.caldavan.data.WLG_Firmware;

/** Flashes the build a developer chose in ListFirmwareActivity onto the watch it names. */
public class DemoUpdateFwActivity extends UpdateFirmwareActivity {

	@Override
	protected WLG_Firmware getFirmwareExtra() {
		return (WLG_Firmware) getIntent().getSerializableExtra("firmware");
	}

	@Override
	protected String getNameDevice() {
		return getIntent().getStringExtra("NAME_WLG");
	}
}
