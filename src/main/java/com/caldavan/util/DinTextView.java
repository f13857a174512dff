/*
 * A text view built on Custom_textview that, outside the layout editor preview, calls decelerate()
 * and applies the typeface from OpenDinTypeFace.
 */
package com.caldavan.util;

import android.content.Context;
import android.util.AttributeSet;

import com.caldavan.uilib.OpenDinTypeFace;

public class DinTextView extends Custom_textview {

	public DinTextView(Context context) {
		super(context);
		if (!isInEditMode())
		{
			decelerate();
			this.setTypeface(OpenDinTypeFace.getInstance(context).getTypeFace());
	    }

	}

	/**
	 * Delegates to the three-argument constructor, which already did the setup, so the setup runs
	 * twice.
	 */
	public DinTextView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
		if (!isInEditMode())
		{
			decelerate();
			this.setTypeface(OpenDinTypeFace.getInstance(context).getTypeFace());
		}

	}

	public DinTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		if (!isInEditMode())
		{
			decelerate();
			this.setTypeface(OpenDinTypeFace.getInstance(context).getTypeFace());
		}

	}

}
