/*
 * A holder of text view references for one heart-rate month entry, with no behaviour: titles and
 * sentences use DidotTextView, figures use DinLightTextView.
 */
package com.caldavan.view;

import com.caldavan.uilib.DidotTextView;
import com.caldavan.util.DinLightTextView;

public class ViewHolderHeartMonth 
{
	/** title  */
	public DidotTextView hr_title;
	public DidotTextView information;
	
	
	public DinLightTextView hr_avg_vs_cardio;
	public DinLightTextView hr_resting_vs_readiness;
	public DinLightTextView hr_cardioMin_vs_avg_readiness;
	public DinLightTextView hr_range_vs_avg_car;
	public DidotTextView hr_trend_sentense;
}
