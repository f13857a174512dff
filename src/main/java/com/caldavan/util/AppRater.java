/*
 * Decides on each launch whether to ask the user to rate the app, keeping its counters in the
 * default shared preferences. app_launched counts launches, stores the first-launch time once, and
 * opens showRateDialog once at least three launches and seven days have passed. "Ask me later"
 * resets both counters and adds one to a persisted deferral count. The third deferral, or a tap on
 * "Rate now", sets "dontshowagain", which makes app_launched return at once from then on.
 */
package com.caldavan.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import com.caldavan.R;

@SuppressLint("InflateParams")
public class AppRater {
	private final static String APP_TITLE = "Caldavan";
	private final static String APP_PNAME = "com.caldavan";// Package Name

	private final static int DAYS_UNTIL_PROMPT = 7;// Min number of days
	private final static int LAUNCHES_UNTIL_PROMPT = 3;// Min number of launches
	/**
	 * Static copy of the persisted deferral count; app_launched reloads it from preferences before
	 * the dialog can increment it, so the value survives process restarts.
	 */
	private static int askme_later_count = 0;

	public static void app_launched(Context mContext) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		askme_later_count = prefs.getInt("count_ark_me_later", 0);
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count).commit();

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no start time is stored, either on the first run or after "Ask me later"
		// reset it, so the seven-day wait restarts from this launch.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch).commit();
		}

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in int arithmetic before
			// being added to the long.
			if (System.currentTimeMillis() >= date_firstLaunch
					+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, editor);
			}
		}

		editor.commit();
	}

	public static void showRateDialog(final Context mContext,
			final SharedPreferences.Editor editor) {
		LayoutInflater li = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View Viewlayout = li.inflate(R.layout.ui_rating_layout, null);

		new AlertDialog.Builder(mContext)
				.setCancelable(false)
				.setTitle("Rate " + APP_TITLE)
				.setIcon(R.drawable.ic_launcher)
				.setView(Viewlayout)
				.setPositiveButton("Ask me later",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// With a null editor nothing is recorded, and the button only
								// closes the dialog.
								if (editor != null) {
									// Reset the launch number
									editor.putLong("launch_count", 0).commit();
									// Reset the first launch date
									editor.putLong("date_firstlaunch", 0)
											.commit();

									askme_later_count++;

									editor.putInt("count_ark_me_later",
											askme_later_count).commit();

									// LAUNCHES_UNTIL_PROMPT doubles as the deferral limit, so the
									// third "Ask me later" turns the prompt off for good.
									if (askme_later_count >= LAUNCHES_UNTIL_PROMPT) {
										// Don't show again
										editor.putBoolean("dontshowagain", true)
												.commit();
									}

								}
							}
						})
				.setNegativeButton("Rate now",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (editor != null) {
									// dont want show again after button
									// clicked
									editor.putBoolean("dontshowagain", true)
											.commit();
								}
								// If no installed app handles the market URI, the exception is
								// swallowed and nothing opens; the prompt is already disabled by
								// then.
								try {
									mContext.startActivity(new Intent(
											Intent.ACTION_VIEW, Uri
													.parse("market://details?id="
															+ APP_PNAME)));
								} catch (ActivityNotFoundException e) {
									// No app can open the store link
								}
							}
						}).show();
	}
}
