/*
 * A text view built on Custom_textview that, outside the layout editor preview, calls decelerate()
 * and applies the typeface supplied by OpenDinLightTypeFace.
 */
package com.caldavan.util;

import android.content.Context;
import android.util.AttributeSet;

import com.caldavan.uilib.OpenDinLightTypeFace;

public class DinLightTextView extends Custom_textview {

	/**
	 * Unlike the other Din text views here, all three constructors call super directly, so the
	 * setup runs once per construction and defStyle reaches the superclass.
	 */
	public DinLightTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		if (!isInEditMode())
		{
			decelerate();
			this.setTypeface(OpenDinLightTypeFace.getInstance(context).getTypeFace());
    	}
    }

    public DinLightTextView(Context context) {
        super(context);
        if (!isInEditMode())
		{
			decelerate();
			this.setTypeface(OpenDinLightTypeFace.getInstance(context).getTypeFace());
    	}
    }

	public DinLightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
		{
			decelerate();
			this.setTypeface(OpenDinLightTypeFace.getInstance(context).getTypeFace());
    	}
	}

}
