/*
 * Binds two checkboxes to stored developer flags, one kept by WLG_Account and one in
 * SavePreference, and writes each change at once; a button opens ListFirmwareActivity.
 */
package com.caldavan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.caldavan.cache.SavePreference;

/** Tools for developer accounts: developer mode, raw log files and any firmware build. */
public class DeveloperActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_developer);
		// Final so that the anonymous listener below can use the same account instance.
		final WLG_Account account = WLG_Account.getInstance(getApplicationContext());

		CheckBox check_developer_mode = (CheckBox) findViewById(R.id.developer_mode);
		// The box is checked before its listener is attached, so loading the stored value does not
		// write it back.
		check_developer_mode.setChecked(account.getIsDeveloperMode());
		check_developer_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				account.setDeveloperMode(isChecked);
			}
		});

		CheckBox check_log_raw = (CheckBox) findViewById(R.id.developer_log_raw);
		// The same order applies here: read the saved flag first, then listen, so only user taps
		// reach SetSETTING_DEVELOPER_LOG_RAW.
		check_log_raw.setChecked(SavePreference.GetSETTING_DEVELOPER_LOG_RAW(this));
		check_log_raw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				SavePreference.SetSETTING_DEVELOPER_LOG_RAW(getApplicationContext(), isChecked);
			}
		});

		findViewById(R.id.developer_list_firmware).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DeveloperActivity.this, ListFirmwareActivity.class));
			}
		});
	}
}
