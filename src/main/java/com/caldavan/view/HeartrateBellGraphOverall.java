/*
 * Marks a position on a bell-shaped image by widening a dark top image from the left edge to a
 * point derived from a 0..100 percentile. The base image's bitmap width, read at construction, is
 * the full span, and PositionNormal maps the percentile onto it. setHeight applies that width at
 * once. setScore builds a 700 ms animation from width 0, which StartAnimation runs. Every size
 * change resets the dark image to width 0 through ClearGraph, so a width set before the first
 * layout is cleared.
 */
package com.caldavan.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.caldavan.R;

public class HeartrateBellGraphOverall extends FrameLayout {


	private ValueAnimator animation;
	/**
	 * Pixel width of the base bell bitmap, the span that PositionNormal maps percentiles onto.
	 */
	private int start_left;
	private ImageView top_dark;

	public HeartrateBellGraphOverall(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(
				R.layout.include_ui_graph_progress_bell, this, true);
		ImageView img = (ImageView) findViewById(R.id.image_base_graph_light_bell);
		start_left = ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth();
		top_dark = (ImageView) findViewById(R.id.image_top_graph_dark_bell);
	}

	public HeartrateBellGraphOverall(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.include_ui_graph_progress_bell, this, true);
		ImageView img = (ImageView) findViewById(R.id.image_base_graph_light_bell);
		start_left = ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth();
		top_dark = (ImageView) findViewById(R.id.image_top_graph_dark_bell);
	}

	public HeartrateBellGraphOverall(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(
				R.layout.include_ui_graph_progress_bell, this, true);
		ImageView img = (ImageView) findViewById(R.id.image_base_graph_light_bell);
		start_left = ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth();
		top_dark = (ImageView) findViewById(R.id.image_top_graph_dark_bell);
	}


	private void initAnimation(int target) {
		
		int target_width = PositionNormal(start_left, target);

		// Starts from width 0 on every run, whatever width is currently shown.
		animation = ValueAnimator.ofInt(0, target_width);
		animation.setDuration(700);
		animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int valueAnimate = (Integer) animation.getAnimatedValue();
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
						valueAnimate, FrameLayout.LayoutParams.WRAP_CONTENT);
				// Each frame sets only the width, while the height wraps the image content.
				top_dark.setLayoutParams(param);

				invalidate();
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

	public void setHeight(int target) {
		
		if (target > 100) {
			target = 100;
		} else if (target < 0) {
			target = 0;
		}	
		
		int target_width = PositionNormal(start_left, target);

		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				target_width, FrameLayout.LayoutParams.WRAP_CONTENT);
		top_dark.setLayoutParams(param);

		invalidate();
	}

	public void setScore(int score) {
		if (score > 100) {
			score = 100;
		} else if (score < 0) {
			score = 0;
		}
		initAnimation(score);
	}

	// maps a percentile onto the bell image width, piecewise by twelfths of the width
	private int PositionNormal(int ImageWidth, int percentile) {

		// Ten ranges each fill a share of the width linearly. 0..2 fills the first sixth; 2..7,
		// 7..16, 16..31, 31..50 and the mirrored ranges up to 98 take one twelfth each; and
		// 98..100 fills the last sixth. Range starts use integer division and offsets use floats.
		// For width 240 and percentile 40: 240 * 5 / 12 = 100, plus 20 * 9 / 19 ≈ 9.5, giving 109.
		float pos = 0;

		if (percentile <= 2) {
			pos = ImageWidth / 6f * percentile / 2f;
		}
		if (percentile > 2 && percentile <= 7) {
			pos = ImageWidth / 6 + (ImageWidth / 12f * (percentile - 2) / 5f);
		}
		if (percentile > 7 && percentile <= 16) {
			pos = ImageWidth * 3 / 12 + (ImageWidth / 12f * (percentile - 7) / 9f);
		}

		if (percentile > 16 && percentile <= 31) {
			pos = ImageWidth * 4 / 12 + (ImageWidth / 12f * (percentile - 16) / 15f);
		}
		if (percentile > 31 && percentile <= 50) {
			pos = ImageWidth * 5 / 12 + (ImageWidth / 12f * (percentile - 31) / 19f);
		}
		if (percentile > 50 && percentile <= 69) {
			pos = ImageWidth / 2 + (ImageWidth / 12f * (percentile - 50) / 19f);
		}
		if (percentile > 69 && percentile <= 84) {
			pos = ImageWidth * 7 / 12 + (ImageWidth / 12f * (percentile - 69) / 15f);
		}
		if (percentile > 84 && percentile <= 93) {
			pos = ImageWidth * 8 / 12 + ( ImageWidth / 12f * (percentile - 84) / 9f);
		}

		if (percentile > 93 && percentile <= 98) {
			pos = ImageWidth * 9 / 12 + (ImageWidth / 12f * (percentile - 93) / 5f);
		}
		if (percentile > 98) {
			pos = ImageWidth * 5 / 6 + (ImageWidth / 6f * (percentile - 98) / 2f);
		}
		// Positions within one pixel of the full width snap to it. Percentile 100 on width 240
		// computes 200 + 40 = 240 and returns 240, while percentile 99 gives 220.
		if ((pos + 1) > ImageWidth) {
			pos = ImageWidth;
		}

		// The cast drops the fraction, so 109.47 becomes 109.
		return (int) pos;
	}

	public void StartAnimation() {
		if (animation != null) {
			animation.start();
		}
	}

	public void ClearGraph() {
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(0,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		if (top_dark != null) {
			top_dark.setLayoutParams(param);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ClearGraph();
	}

}
