/*
 * Shows a score from 0 to 100 by animating the height of one image in an inflated layout, measured
 * against the pixel height of another image's bitmap. Each constructor reads that height.
 * setScore100 clamps the score and builds a 700 ms animator from that height down to a smaller
 * one, and StartAnimation plays it. ClearGraph, also run on every size change, sets the top image
 * back to the full base height.
 */
package com.caldavan.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.caldavan.R;

public class SleepGraphNow extends FrameLayout {

	public SleepGraphNow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!this.isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.include_ui_graph_progress_sleep, this, true);
			ImageView onTop = (ImageView) findViewById(R.id.image_base_graph_sleep);
			BitmapDrawable bitmap_top = (BitmapDrawable) onTop.getDrawable();
			// Bitmap height in pixels, which is both the top image's full height and the
			// animation's start; the cast needs the base image's drawable to be a bitmap.
			base_height = bitmap_top.getBitmap().getHeight();
		}

	}

	public SleepGraphNow(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!this.isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.include_ui_graph_progress_sleep, this, true);
			ImageView onTop = (ImageView) findViewById(R.id.image_base_graph_sleep);
			BitmapDrawable bitmap_top = (BitmapDrawable) onTop.getDrawable();
			base_height = bitmap_top.getBitmap().getHeight();
		}

	}

	public SleepGraphNow(Context context) {
		super(context);
		if (!this.isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.include_ui_graph_progress_sleep, this, true);
			ImageView onTop = (ImageView) findViewById(R.id.image_base_graph_sleep);
			BitmapDrawable bitmap_top = (BitmapDrawable) onTop.getDrawable();
			base_height = bitmap_top.getBitmap().getHeight();
		}

	}
	private int base_height;
	private ValueAnimator animation;

	private void initAnimation(int base, int target) {
		// Higher scores end shorter: base 200 and score 30 give 200 - 6000 / 100 = 140, and
		// integer division drops any fraction.
		int target_height = base - (base * target / 100);
		animation = ValueAnimator.ofInt(base, target_height);
		animation.setDuration(700);
		animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int valueAnimate = (Integer) animation.getAnimatedValue();
				// Each frame replaces the top image's layout params with the animated height and a
				// wrap-content width.
				LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, valueAnimate);
				((ImageView) findViewById(R.id.image_top_graph_sleep)).setLayoutParams(param);
				invalidate();
			}
		});
	}

	public void setScore100(int score) {
		int _score = score;
		// Clamping keeps the target height between 0 and base.
		if (score > 100)
			_score = 100;
		else if (score < 0)
			_score = 0;

		this.initAnimation(base_height, _score);
	}

	public void StartAnimation() {
		// Nothing plays until setScore100 has built the animator; calling this again replays the
		// last one built.
		if (animation != null) {
			animation.start();
		}

	}

	public void ClearGraph() {
		if (!this.isInEditMode()) {
			LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, base_height);
			ImageView onTop = (ImageView) findViewById(R.id.image_top_graph_sleep);
			onTop.setLayoutParams(param);
			invalidate();
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Any size change restores the top image to full height, undoing a finished animation.
		ClearGraph();
	}

}
