/*
 * Shows three app settings as checkboxes and writes each toggle straight to SavePreference. When
 * the screen pauses after any change, it starts UpdateAppSettingService once.
 */
package com.caldavan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.caldavan.cache.SavePreference;
import com.caldavan.webservice.UpdateAppSettingService;

/** The app's own settings; a change is saved and sent to the server by UpdateAppSettingService. */
public class SettingAppActivity extends Activity {

	private CheckBox check_auto_live, check_auto_check_fw, check_share_gg_fit;
	private boolean isChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_app);
		check_auto_live = (CheckBox) findViewById(R.id.setting_auto_live);
		check_auto_check_fw = (CheckBox) findViewById(R.id.setting_auto_check_fw);
		check_share_gg_fit = (CheckBox) findViewById(R.id.setting_share_gg_fit);
		// The initial values are set before the listener is attached, so filling the boxes does
		// not mark the screen as changed.
		check_auto_live.setChecked(SavePreference.GetSETTING_AUTO_LIVE(this));
		check_auto_check_fw.setChecked(SavePreference.GetSETTING_AUTO_CHECK_FW(this));
		check_share_gg_fit.setChecked(SavePreference.GetSETTING_SHARE_GG_FIT(this));
		check_auto_live.setOnCheckedChangeListener(setting_change);
		check_auto_check_fw.setOnCheckedChangeListener(setting_change);
		check_share_gg_fit.setOnCheckedChangeListener(setting_change);
	}

	private CompoundButton.OnCheckedChangeListener setting_change = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// One listener serves all three boxes and picks the preference by view id.
			switch (button.getId()) {
			case R.id.setting_auto_live:
				SavePreference.SetSETTING_AUTO_LIVE(getApplicationContext(), isChecked);
				break;
			case R.id.setting_auto_check_fw:
				SavePreference.SetSETTING_AUTO_CHECK_FW(getApplicationContext(), isChecked);
				break;
			case R.id.setting_share_gg_fit:
				SavePreference.SetSETTING_SHARE_GG_FIT(getApplicationContext(), isChecked);
				break;
			}
			// Set for any toggle, even one switched back to its first value, so a round trip still
			// starts the service.
			isChanged = true;
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Sending only on pause turns several toggles into one service start; resetting the flag
		// means a later pause sends again only after a new change.
		if (isChanged) {
			startService(new Intent(getApplicationContext(), UpdateAppSettingService.class));
			isChanged = false;
		}
	}
}
