/*
 * A text view built on Custom_textview that, outside the layout editor preview, calls decelerate()
 * and applies the typeface supplied by OpenDinMediumTypeFace.
 */
package com.caldavan.util;

import android.content.Context;
import android.util.AttributeSet;

import com.caldavan.uilib.OpenDinMediumTypeFace;

public class DinMediumTextView extends Custom_textview {

	public DinMediumTextView(Context context) {
		super(context);
		if (!isInEditMode())
		{
			decelerate();
			this.setTypeface(OpenDinMediumTypeFace.getInstance(context).getTypeFace());
    	}

	}

	/**
	 * Delegates to the three-argument constructor, which already did the setup, so decelerate()
	 * and the typeface run twice.
	 */
	public DinMediumTextView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
		if (!isInEditMode())
		{
			decelerate();
			this.setTypeface(OpenDinMediumTypeFace.getInstance(context).getTypeFace());
		}

	}

	public DinMediumTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		if (!isInEditMode())
		{
			decelerate();
			this.setTypeface(OpenDinMediumTypeFace.getInstance(context).getTypeFace());
		}

	}

}
