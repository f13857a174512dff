/*
 * Fetches the firmware list for the stored account on a background thread, shows it as a list of
 * names, and asks for confirmation before opening the update screen for the chosen entry. onCreate
 * and onRefresh both start a CheckNewFirmware task with the account's username, password, serial,
 * firmware version and token. When the task finishes, onPostExecute stores the result in ListFW
 * and fills the ListView with each entry's url minus a fixed prefix. Because the rows are built in
 * the same order as ListFW, a clicked row position indexes straight into ListFW.
 */
package com.caldavan;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.caldavan.data.WLG_Firmware;
import com.caldavan.webservice.WebserviceToAzure1;

import java.util.ArrayList;

public class ListFirmwareActivity extends Activity implements
		SwipeRefreshLayout.OnRefreshListener {
	private ListView list_fw;
	/**
	 * Set only when a download returns a non-null list, and holds the entries in the order the
	 * rows are shown, so a click position maps to the matching firmware.
	 */
	private ArrayList<WLG_Firmware> ListFW;
	/**
	 * Dialog shown by the latest CheckNewFirmware task, kept so onDestroy can dismiss it;
	 * onDestroy then nulls it.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_firmware);
		setTitle("Caldavan Updater");

		// -----Button home in action bar------//
		ActionBar action = getActionBar();
		action.setDisplayHomeAsUpEnabled(true);

		list_fw = (ListView) findViewById(R.id.listView_list_fw);
		list_fw.setOnItemClickListener(fw_select);

		WLG_Account acc = WLG_Account.getInstance(getApplicationContext());
		// Argument order matters because doInBackground passes params[0] to params[4] by position
		// to the download call.
		new CheckNewFirmware().execute(acc.getUsername(), acc.getPassword(),
				acc.getSerialNumber(), acc.getFirmwareVersion(),
				acc.getToken());

	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity's window when the task has
		// not finished yet.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.list_firmware, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isHandled;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			isHandled = true;
			break;
		default:
			isHandled = super.onOptionsItemSelected(item);
			break;
		}
		return isHandled;
	}

	@Override
	public void onRefresh() {
		WLG_Account acc = WLG_Account.getInstance(getApplicationContext());
		new CheckNewFirmware().execute(acc.getUsername(), acc.getPassword(),
				acc.getSerialNumber(), acc.getFirmwareVersion(),
				acc.getToken());

	}

	/**
	 * Runs the firmware download on a background thread, then turns the result into list rows on
	 * the UI thread; a null result leaves the current rows and ListFW unchanged.
	 */
	private class CheckNewFirmware extends
			AsyncTask<String, Void, ArrayList<WLG_Firmware>> {
		ProgressDialog dialog;

		@Override
		protected ArrayList<WLG_Firmware> doInBackground(String... params) {
			return WebserviceToAzure1.DownloadAllFirmware(params[0], params[1],
					params[2], params[3], params[4]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept in two places: the task dismisses its own copy when it completes,
			// and the activity uses the field when it is destroyed first.
			dialog = ProgressDialog.show(ListFirmwareActivity.this, "",
					"Checking new firmware...");
			progressDialog = dialog;
		}

		@Override
		protected void onPostExecute(ArrayList<WLG_Firmware> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				ListFW = result;
				String[] list1 = new String[result.size()];
				for (int i = 0; i < result.size(); i++) {
					// Strips the fixed base address so only the rest of the url is shown; a url
					// without that prefix is shown whole.
					list1[i] = result.get(i).url.replace(
							"http://files.example/firmware/", "");
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						ListFirmwareActivity.this, android.R.layout.simple_list_item_1,
						list1);
				list_fw.setAdapter(adapter);
			}
		}
	}

	//------------- when select firmware
	private AdapterView.OnItemClickListener fw_select = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, final long id) {

			// Ignores taps once the activity is closing, so no dialog or new screen is started
			// from a screen that is going away.
			if (isFinishing()) return;
			final WLG_Firmware fw_selected = ListFW.get(position);
			new AlertDialog.Builder(ListFirmwareActivity.this)
					.setCancelable(false)
					.setMessage(
							"Are you sure to Update firmware version "+fw_selected.url.replace("http://files.example/firmware/", "")+" ?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(ListFW!= null){
								Intent i = new Intent( ListFirmwareActivity.this,
										DemoUpdateFwActivity.class);
						        // The chosen entry is passed whole as an extra, so WLG_Firmware
						        // has to be Serializable or Parcelable.
						        i.putExtra("firmware", fw_selected);
						        
						        String serial = WLG_Account.getInstance (getApplicationContext()).getSerialNumber();
						        // The device name is a fixed prefix followed by the account's
						        // serial number.
						        i.putExtra("NAME_WLG", "Caldavan-"+serial);
						        startActivity(i);
							}
							else{
								Toast.makeText(getApplicationContext(), "Firmware not found.", Toast.LENGTH_LONG).show();
							}
						}

					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {

						// The dialog is not cancelable, so No is the only way to close it without
						// starting an update.
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
	};

}
