package com.caldavan.util;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Base of the app's text views with custom fonts.
 */
public class Custom_textview extends TextView {

	public Custom_textview(Context context) {
		super(context);
	}

	public Custom_textview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Custom_textview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// disable GPU for this view (anti-aliased font texts)
	public void decelerate() {
		if (!this.isInEditMode()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}
	}
}
