/*
 * Draws step progress as two stacked images: a light image added over a dark one starts at the
 * dark bitmap's full height and is made shorter in proportion to steps over the goal, so more of
 * the dark image shows. The goal is read once from the account when the view is built and falls
 * back to 10000 when it is not positive. setStep builds an animator toward the new height and
 * StartAnimation runs it, while StartStepStatic sets the height at once. Any size change resets
 * the light image to full height through ClearGraph.
 */
package com.caldavan.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.caldavan.R;
import com.caldavan.WLG_Account;

public class ActivityGraphNow extends FrameLayout {

	private ImageView base_dark;
	private ImageView top_light;

	private ValueAnimator animation;
	/**
	 * Step goal taken from the account at init, kept positive so it can be used as a divisor.
	 */
	private int goal_steps;
	/**
	 * Pixel height of the dark bitmap; the light image's height runs from this down to 0.
	 */
	private int base_height;

	public ActivityGraphNow(Context context) {
		super(context);
		init();
	}

	public ActivityGraphNow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ActivityGraphNow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Builds a new animator and replaces the stored one but does not start it; StartAnimation must
	 * be called afterwards.
	 */
	private void initAnimation(int base, int target) {
		if (goal_steps <= 0) {
			goal_steps = 10000;
		}

		// Height left to the light image; for example with base 200, 2500 steps and a goal of
		// 10000 it is 200 - 200*2500/10000 = 150.
		int target_height = base - base * target / goal_steps;

		animation = ValueAnimator.ofInt(base, target_height);
		animation.setDuration(700);
		animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int valueAnimate = (Integer) animation.getAnimatedValue();
				// Each frame replaces the layout params with a WRAP_CONTENT width, the animated
				// height and no gravity.
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, valueAnimate);
				top_light.setLayoutParams(param);
				postInvalidate();
			}
		});
		animation.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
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
		base_dark.setImageResource(R.drawable.ic_home_activity_step_dark);
		base_dark.setScaleType(ImageView.ScaleType.MATRIX);
		addView(base_dark);

		// Casting assumes the dark drawable is a BitmapDrawable; its height sets the scale used by
		// every later height calculation.
		base_height = ((BitmapDrawable) base_dark.getDrawable()).getBitmap().getHeight();

		top_light = new ImageView(getContext());
		top_light.setImageResource(R.drawable.ic_home_activity_step_light);
		top_light.setScaleType(ImageView.ScaleType.MATRIX);

		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, base_height, Gravity.CENTER);
		top_light.setLayoutParams(param);

		addView(top_light);
	}

	public void setStep(int score) {

		int _score = score;

		// Clamps the score to 0..goal so the animated height stays between 0 and base_height.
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
			// A score above the goal gives the light image zero height, leaving the dark image
			// fully visible.
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
			top_light.setLayoutParams(param);
		} else {

			if (goal_steps <= 0) {
				goal_steps = 10000;
			}

			// Unlike setStep, a negative score is not clamped here.
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, base_height - base_height * score / goal_steps);
			top_light.setLayoutParams(param);
		}
		invalidate();
	}

	public void ClearGraph() {
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, base_height);
		if (top_light != null) {
			top_light.setLayoutParams(param);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Any resize, including the first layout, undoes an earlier animation or static height.
		ClearGraph();
	}
}
