/*
 * A holder of text view references for an activity day or week entry: figures use
 * DinLightTextView, titles, units and sentences use DidotTextView.
 */
package com.caldavan.view;

import com.caldavan.uilib.DidotTextView;
import com.caldavan.util.DinLightTextView;

public class View_Activity_day_week_holder {
	public DinLightTextView steps_this;
	public DidotTextView title_day_week;
	public DinLightTextView calories_this;
	public DinLightTextView distance_this;
	public DidotTextView distance_unit;
	public DidotTextView trendSentense;
	
	public DinLightTextView cardiosteps_this;
}
