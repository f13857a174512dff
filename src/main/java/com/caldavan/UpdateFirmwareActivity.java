/*
 * Drives a firmware update from choosing a build to flashing it. The build comes from
 * getFirmwareExtra, which subclasses override, or else from WLG_Account's check, which reports
 * back through onHaveNewFirmware; ShowFirmware then reveals the start button. A tap runs
 * DownloadFirmware in the background, which keeps the file only when its length and CRC32 match
 * the build's. ConnectWatch then links the named watch, and StartFlash hands the path, CRC and
 * version to WLG_Bluetooth. Progress and the result come back through the listener methods, so
 * firmware and path_firmware must both be set before StartFlash runs.
 */
package com.caldavan;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldavan.bluetooth.data.list_WL_Device;
import com.caldavan.bluetooth.function.WLG_Bluetooth;
import com.caldavan.data.WLG_Firmware;
import com.caldavan.util.Util;
import com.caldavan.util.UtilityFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.CRC32;

/**
 * Updates the watch's firmware: finds the newest build (or takes the one it is given), downloads it,
 * checks its size and CRC32, then flashes it over Bluetooth.
 */
public class UpdateFirmwareActivity extends Activity implements WLG_Account.CheckFirmwareUpdateListener,
		WLG_Bluetooth.BluetoothUpdateFirmwareListener {

	/**
	 * Set once from the intent or from the account check, and read by every later step, from
	 * download to the saved version.
	 */
	protected WLG_Firmware firmware;
	protected SharedPreferences pref;
	private TextView txt_status;
	private ProgressBar progress_update;
	private Button btn_update;
	/**
	 * Absolute path of the verified download, set in onPostExecute just before ConnectWatch.
	 */
	private String path_firmware;
	private WLG_Bluetooth bluetooth_instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_firmware);
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		txt_status = (TextView) findViewById(R.id.update_fw_status);
		progress_update = (ProgressBar) findViewById(R.id.update_fw_progress);
		progress_update.setMax(100);
		btn_update = (Button) findViewById(R.id.update_fw_start);
		btn_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled for the whole run; each failure path below re-enables it so the user
				// can retry.
				btn_update.setEnabled(false);
				txt_status.setText("Downloading firmware " + firmware.version + "...");
				new DownloadFirmware().execute(firmware);
			}
		});

		// The listener above may dereference firmware, but ShowFirmware is the only code here that
		// shows the button, and it runs only once firmware is non-null.
		firmware = getFirmwareExtra();
		if (firmware != null) {
			ShowFirmware();
		} else {
			txt_status.setText("Checking new firmware...");
			WLG_Account account = WLG_Account.getInstance(getApplicationContext());
			account.setonCheckFirmwareListener(this);
			account.CheckNewFirmware();
		}
	}

	/** The build to flash, when the caller chose it. */
	protected WLG_Firmware getFirmwareExtra() {
		return (WLG_Firmware) getIntent().getSerializableExtra("firmare_info");
	}

	/** The name of the watch to flash. */
	protected String getNameDevice() {
		return pref.getString("last_name_caldavan", "");
	}

	private void ShowFirmware() {
		txt_status.setText("Firmware " + firmware.version + " is available.\n" + (firmware.what_new != null ? firmware.what_new : ""));
		btn_update.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAuthFail() {
		txt_status.setText("Please sign in again.");
	}

	@Override
	public void onHaveNewFirmware(boolean hasNewFW, WLG_Firmware firm) {
		// Both must hold; a true flag with a null build is treated as up to date.
		if (hasNewFW && firm != null) {
			firmware = firm;
			ShowFirmware();
		} else {
			txt_status.setText("Your Caldavan is up to date.");
		}
	}

	@Override
	public void onTimeOutCheck() {
		txt_status.setText(getString(R.string.wording_timeout));
	}

	@Override
	protected void onDestroy() {
		// Detaches both listeners so later callbacks from WLG_Bluetooth no longer reach this
		// destroyed activity.
		if (bluetooth_instance != null) {
			bluetooth_instance.setOnBluetoothConnectionListener(null);
			bluetooth_instance.setOnBluetoothUpdateFirmWareListener(null);
		}
		super.onDestroy();
	}

	/** Downloads the build; gives its file, or null when the bytes don't match its size and CRC32. */
	private class DownloadFirmware extends AsyncTask<WLG_Firmware, Void, String> {
		@Override
		protected String doInBackground(WLG_Firmware... params) {
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(params[0].url).openConnection();
				con.setConnectTimeout(10000);
				con.setReadTimeout(30000);
				InputStream in = con.getInputStream();
				byte[] data = UtilityFile.readBytes(in);
				in.close();
				CRC32 crc = new CRC32();
				crc.update(data);
				// Both length and checksum must match the build's metadata, otherwise nothing is
				// written and onPostExecute reports a failed download.
				if (data.length != params[0].size || crc.getValue() != params[0].crc32)
					return null;
				// Always the same name in the app's external files directory, so each download
				// replaces the last.
				File file = new File(getExternalFilesDir(null), "firmware.bin");
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(data);
				fos.close();
				return file.getAbsolutePath();
			} catch (Exception e) {
				Util.DEBUG_LOG("Download firmware: " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String path) {
			if (path == null) {
				txt_status.setText("Firmware download failed.");
				btn_update.setEnabled(true);
			} else {
				path_firmware = path;
				ConnectWatch();
			}
		}
	}

	private void ConnectWatch() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Missing or switched-off Bluetooth stops here and re-enables the button.
		if (adapter == null || !adapter.isEnabled()) {
			Util.ShowAlertDialog(this, getString(R.string.wording_maksure_turnon_bt_wlg));
			btn_update.setEnabled(true);
			return;
		}
		bluetooth_instance = WLG_Bluetooth.getInstance(getApplicationContext());
		bluetooth_instance.setOnBluetoothConnectionListener(connection_listener);
		bluetooth_instance.setOnBluetoothUpdateFirmWareListener(this);
		// Status 3 skips the paired-device search and flashes over the existing link.
		if (bluetooth_instance.getStatusConenction() == 3) {
			StartFlash();
			return;
		}
		if (bluetooth_instance.ScanPaired_Device()) {
			for (list_WL_Device de : bluetooth_instance.getListCaldavan()) {
				// The first paired device whose name equals getNameDevice() is used; the flash
				// then starts from connection_listener once it connects.
				if (getNameDevice().equals(de.name_device)) {
					txt_status.setText("Connecting...");
					bluetooth_instance.ConnectToCaldavan(de.device);
					return;
				}
			}
		}
		Util.ShowAlertDialog(this, getString(R.string.wording_no_device_paired));
		btn_update.setEnabled(true);
	}

	private void StartFlash() {
		// Each dotted part becomes one byte, e.g. "1.4.2" gives {1, 4, 2} and "2.1" gives {2, 1,
		// 0}; parts past the third are ignored.
		String[] ver = firmware.version.split("\\.");
		byte[] version = new byte[3];
		for (int i = 0; i < 3 && i < ver.length; i++)
			version[i] = (byte) Integer.parseInt(ver[i]);
		bluetooth_instance.UpdateFirmware(path_firmware, firmware.crc32, version, true);
	}

	private WLG_Bluetooth.BluetoothConnectionListener connection_listener = new WLG_Bluetooth.BluetoothConnectionListener() {
		@Override
		public void onConnecdted(BluetoothDevice device, int connection_status) {
			StartFlash();
		}

		@Override
		public void onDisconnect(String device_name) {
		}

		@Override
		public void onPairingComplete(boolean is_success) {
		}

		@Override
		public void onUnPairingComplete() {
		}

		@Override
		public void onTimeOutConnection() {
			txt_status.setText(getString(R.string.wording_timeout));
			btn_update.setEnabled(true);
		}
	};

	@Override
	public void onStartUpdate() {
		// WLG_Bluetooth callbacks are marshalled to the UI thread before touching views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				txt_status.setText("Updating your Caldavan...");
			}
		});
	}

	@Override
	public void onProgressUpdate(final int progess) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progress_update.setProgress(progess);
			}
		});
	}

	@Override
	public void onFinishUpdate(final boolean isSuccess) {
		// The new version is stored only on success, before the UI update is posted.
		if (isSuccess)
			pref.edit().putString("fwversion_device", firmware.version).commit();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				txt_status.setText(isSuccess ? "Your Caldavan is updated to " + firmware.version + "." : "Firmware update failed.");
				// Left disabled after success; re-enabled after failure for a retry.
				btn_update.setEnabled(!isSuccess);
			}
		});
	}

	@Override
	public void onDeviceLowBattery(final boolean isDeviceLowBattery) {
		// A low-battery report ends this run, so the button is re-enabled; a false report changes
		// nothing.
		if (isDeviceLowBattery) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					txt_status.setText("Your Caldavan's battery is low. Please charge it before updating.");
					btn_update.setEnabled(true);
				}
			});
		}
	}
}
