/*
 * Draws step progress with different drawables: a light image over a dark one is shortened in
 * proportion to steps over the goal, so more of the dark image shows. The goal comes from the
 * account at init and falls back to 10000 when it is not positive. setStep prepares an animator
 * and StartAnimation runs it, while StartStepStatic sets the height directly. Nothing is built in
 * edit mode, and unlike ActivityGraphNow a size change does not reset the graph.
 */
package com.caldavan.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.caldavan.R;
import com.caldavan.WLG_Account;

public class ActivityGraphNow2 extends FrameLayout {

	private ImageView base_dark;
	private ImageView top_light;

	private ValueAnimator animation;
	private int goal_steps;
	private int base_height;

	public ActivityGraphNow2(Context context) {
		super(context);
		// In a layout editor preview init is skipped, so the view has no children there.
		if (!isInEditMode()) {
			init();
		}
	}

	public ActivityGraphNow2(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init();
		}
	}

	public ActivityGraphNow2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			init();
		}
	}

	private void initAnimation(int base, int target) {
		if (goal_steps <= 0) {
			goal_steps = 10000;
		}

		// For example base 180, 5000 steps and a goal of 10000 give 180 - 90 = 90 pixels of light
		// image.
		int target_height = base - base * target / goal_steps;

		// Each call replaces the stored animator; the new one runs from full height down to the
		// target.
		animation = ValueAnimator.ofInt(base, target_height);
		animation.setDuration(700);
		animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int valueAnimate = (Integer) animation.getAnimatedValue();
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, valueAnimate);
				top_light.setLayoutParams(param);
				postInvalidate();
			}
		});
	}

	// initializing the view
	private void init() {
		goal_steps = WLG_Account.getInstance(getContext()).getStepGoal();
		if (goal_steps <= 0) {
			goal_steps = 10000;
		}

		base_dark = new ImageView(getContext());
		base_dark.setImageResource(R.drawable.ic_overview_activity_dark_2);
		base_dark.setScaleType(ImageView.ScaleType.MATRIX);
		addView(base_dark);

		// If the drawable is missing, base_height keeps its default of 0 and the light image
		// starts with zero height.
		BitmapDrawable bmpDraw = ((BitmapDrawable) base_dark.getDrawable());
		if (bmpDraw != null) {
			Bitmap bmp = bmpDraw.getBitmap();
			if (bmp != null) {
				base_height = bmp.getHeight();
			} else {
				// In the constructor the view has not been laid out yet, so getHeight() gives 0
				// here.
				base_height = getHeight();
			}
		}

		top_light = new ImageView(getContext());
		top_light.setImageResource(R.drawable.ic_overview_activity_light_2);
		top_light.setScaleType(ImageView.ScaleType.MATRIX);

		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, base_height, Gravity.CENTER);
		top_light.setLayoutParams(param);

		addView(top_light);
	}

	public void setStep(int score) {

		int _score = score;

		// Clamps the score to 0..goal so the target height stays between 0 and base_height.
		if (score > goal_steps) {
			_score = goal_steps;
		} else {
			if (score < 0) {
				_score = 0;
			}
		}
		initAnimation(base_height, _score);
	}

	public void StartAnimation() {
		if (animation != null) {
			animation.start();
		}
	}

	public void StartStepStatic(int score) {
		if (score > goal_steps) {
			// Scores above the goal collapse the light image and show all of the dark one.
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
			top_light.setLayoutParams(param);
		} else {

			if (goal_steps <= 0) {
				goal_steps = 10000;
			}

			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, base_height - base_height * score / goal_steps);
			top_light.setLayoutParams(param);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only the superclass runs, so a resize keeps whatever height the light image already has.
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
