/*
 * A progress bar that swaps in the activity-style progress drawable when it is built; only the
 * two-argument constructor skips this in the layout editor preview.
 */
package com.caldavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.caldavan.R;

public class VerticalProgressActivity2 extends ProgressBar 
{
	public VerticalProgressActivity2(Context context)
	{
		super(context);
		init();
	}

	public VerticalProgressActivity2(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		if(!isInEditMode())
		{
			init();
		}
	}

	public VerticalProgressActivity2(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
			setProgressDrawable(getResources().getDrawable(R.drawable.progress_activity_styte2));
	}
	
}
