/*
 * Reads the display metrics of an activity's default display, either to return the screen width in
 * pixels or to share the height left after two action-bar heights evenly among list rows.
 */
package com.caldavan.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class UtilityScreen {

	// Method for resolution screen of phone
	public static int getWidthScreen(Activity ac) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		ac.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		return width;
	}

	// Returns 0 when the action bar size cannot be resolved
	public static int getHeightGraphList(Activity ac, int countperpage) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		ac.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int height_for_graph = 0;

		int action_bar = 0;

		TypedValue tv = new TypedValue();
		// When the theme does not define actionBarSize, this branch is skipped and the row height
		// stays 0.
		if (ac.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			action_bar = TypedValue.complexToDimensionPixelSize(tv.data, ac.getResources().getDisplayMetrics());

			// Two action-bar heights are reserved; for example 1920 px with a 168 px bar leaves
			// 1584, and a countperpage of 4 gives 396 px per row, with any remainder lost to
			// integer division.
			height_for_graph = height - action_bar * 2;

			height_for_graph = height_for_graph / countperpage;
		}

		return height_for_graph;
	}
}
