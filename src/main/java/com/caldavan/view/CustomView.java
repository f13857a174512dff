package com.caldavan.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.caldavan.uilib.GestureSelectDataInterface;

/**
 * Base of the graph views. When a SlideSelectDataListener is set, a scroll
 * or a tap on the graph gives the touch x (pixels) to its OnScroll(), which
 * the fragments forward to their SlideThumbView.
 */
public class CustomView extends View {

	private GestureSelectDataInterface.SlideSelectDataListener mSlideSelectDataListener = null;
	private GestureDetector mDetector;

	public CustomView(Context context) {
		super(context);
	}

	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// disable GPU for this view
	public void decelerate() {
		if (!this.isInEditMode()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}
	}

	public void setOnSlideSelectDataListener(GestureSelectDataInterface.SlideSelectDataListener listener) {
		this.mSlideSelectDataListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mSlideSelectDataListener == null) {
			return super.onTouchEvent(event);
		}
		if (mDetector == null) {
			mDetector = new GestureDetector(getContext(), new mListener());
			// a second tap is a tap, not the start of a double-tap gesture
			mDetector.setOnDoubleTapListener(null);
		}
		ViewParent parent = getParent();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// keep the pager from taking the horizontal slide
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			performClick();
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(false);
			break;
		}
		return mDetector.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		super.performClick();
		return true;
	}

	private void NotifyScroll(float x) {
		if (mSlideSelectDataListener == null)
			return;
		if (x < 0)
			x = 0;
		else if (x > getWidth())
			x = getWidth();
		mSlideSelectDataListener.OnScroll(x);
	}

	private class mListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			NotifyScroll(e2.getX());
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			NotifyScroll(e.getX());
			return super.onSingleTapUp(e);
		}
	}
}
