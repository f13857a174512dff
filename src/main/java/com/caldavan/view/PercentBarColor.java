/*
 * Shows a horizontal bar made of coloured segments whose widths follow given proportions. Each
 * setRatio call discards the old segments, builds new child views with layout weights, and picks
 * their colours and count from a mode number.
 */
package com.caldavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.caldavan.R;
import com.caldavan.util.Util;

public class PercentBarColor extends LinearLayout {

	public PercentBarColor(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) {
		}
	}

	public PercentBarColor(Context context) {
		super(context);
		if (isInEditMode()) {
		}
	}

	/**
	 * Each segment gets width 0 and its ratio as weight, so weights 1, 2, 1 give a quarter, a half
	 * and a quarter of the width. Mode 1 adds only two segments and ignores viewRatio11, modes 0
	 * and 2 share one palette, and any other mode leaves the bar empty.
	 */
	public void setRatio(int mode_sleep,float viewRatio00, float viewRatio10,float viewRatio11) {

		// Clearing first keeps repeated calls from stacking segments.
		this.removeAllViews();
		View view00 = new View(getContext());
		View view10 = new View(getContext());
		View view11 = new View(getContext());
		
		// Every segment is a fixed 10 dp high, whatever the parent's height.
		view00.setLayoutParams(new LayoutParams(
				0, Util.dpToPx(getResources(), 10), viewRatio00));
		view10.setLayoutParams(new LayoutParams(
				0, Util.dpToPx(getResources(), 10), viewRatio10));
		view11.setLayoutParams(new LayoutParams(
				0, Util.dpToPx(getResources(), 10), viewRatio11));
		switch (mode_sleep) {
			case 0:
				view00.setBackgroundColor(getResources().getColor(R.color.hr_high_color));
				view10.setBackgroundColor(getResources().getColor(R.color.hr_medium_color));
				view11.setBackgroundColor(getResources().getColor(R.color.hr_low_color));
				this.addView(view00);
				this.addView(view10);
				this.addView(view11);
				break;
			case 1:
				view00.setBackgroundColor(getResources().getColor(R.color.activity_high_color));
				view10.setBackgroundColor(getResources().getColor(R.color.activity_low_color));
				this.addView(view00);
				this.addView(view10);

				break;
			case 2:
				view00.setBackgroundColor(getResources().getColor(R.color.hr_high_color));
				view10.setBackgroundColor(getResources().getColor(R.color.hr_medium_color));
				view11.setBackgroundColor(getResources().getColor(R.color.hr_low_color));
				this.addView(view00);
				this.addView(view10);
				this.addView(view11);
				break;
			case 3:
				view00.setBackgroundColor(getResources().getColor(R.color.sleep_high_color));
				view10.setBackgroundColor(getResources().getColor(R.color.sleep_medium_color));
				view11.setBackgroundColor(getResources().getColor(R.color.sleep_low_color));
				this.addView(view00);
				this.addView(view10);
				this.addView(view11);
				break;
			default:
				break;
		}

		this.invalidate();
	}
}
