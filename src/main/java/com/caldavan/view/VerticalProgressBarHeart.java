/*
 * A progress bar that sets the heart-style progress drawable in every constructor, except in the
 * layout editor preview, where the default drawable stays.
 */
package com.caldavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.caldavan.R;

public class VerticalProgressBarHeart extends ProgressBar
{
  

	public VerticalProgressBarHeart(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		if(!isInEditMode())
		{
			init();
		}
	}

	public VerticalProgressBarHeart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if(!isInEditMode())
		{
			init();
		}
	}

	public VerticalProgressBarHeart(Context context)
	{
		super(context);
		if(!isInEditMode())
		{
			init();
		}
	}

	private void init()
	{
			setProgressDrawable(getResources().getDrawable(R.drawable.progress_heart_styte));
	}
	

}
