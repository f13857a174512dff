/*
 * An EditText that, outside the layout editor preview, renders in a software layer and applies the
 * typeface supplied by OpenDinLightTypeFace.
 */
package com.caldavan.util;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.caldavan.uilib.OpenDinLightTypeFace;

public class DinEditText extends EditText {

    /**
     * defStyle is not passed on; super(context, attrs) is used instead.
     */
    public DinEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        if (!isInEditMode())
        {
	        DisableGPU();
	        this.setTypeface(OpenDinLightTypeFace.getInstance(context).getTypeFace());
        }
    }

    /**
     * The setup runs again after the three-argument constructor has already done it.
     */
    public DinEditText(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        if (!isInEditMode())
        {
	        DisableGPU();
	        this.setTypeface(OpenDinLightTypeFace.getInstance(context).getTypeFace());
        }
    }

    public DinEditText(Context context) {
        super(context);
        if (!isInEditMode())
        {
	        DisableGPU();
	        this.setTypeface(OpenDinLightTypeFace.getInstance(context).getTypeFace());
        }
    }

	/**
	 * On API 11 and later, the software layer type draws this view without hardware acceleration;
	 * earlier versions keep the default.
	 */
	private void DisableGPU()
	{
		if (!isInEditMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
}
