/*
 * A text view built on Custom_textview that, outside the layout editor preview, calls decelerate()
 * and applies the typeface supplied by OpenDinBoldTypeFace.
 */
package com.caldavan.util;

import android.content.Context;
import android.util.AttributeSet;

import com.caldavan.uilib.OpenDinBoldTypeFace;

public class DinBoldTextview extends Custom_textview {

	public DinBoldTextview(Context context) {
		super(context);
		if (!isInEditMode())
		{
			decelerate();
			this.setTypeface(OpenDinBoldTypeFace.getInstance(context).getTypeFace());
		}

	}

	/**
	 * Delegates to the three-argument constructor, which already does the setup, so decelerate()
	 * and the typeface run a second time; that constructor does not pass defStyle to the
	 * superclass.
	 */
	public DinBoldTextview(Context context, AttributeSet attrs) {
		this(context, attrs,0);
		if (!isInEditMode())
		{
			decelerate();
			this.setTypeface(OpenDinBoldTypeFace.getInstance(context).getTypeFace());
		}
	}

	public DinBoldTextview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		if (!isInEditMode())
		{
			decelerate();
			this.setTypeface(OpenDinBoldTypeFace.getInstance(context).getTypeFace());
		}
	}

}
