/*
 * Shows a small graph made of two stacked images inflated from a layout. A score from 0 to 10 is
 * drawn by animating the top image's height down from the base image's bitmap height. Callers call
 * setScore, which clamps the score and builds the animator, and then StartAnimation, which runs
 * it. StartAnimation does nothing if setScore was never called. Every size change resets the top
 * image to the full base height through ClearGraph.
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

public class Heart_Graph_Main extends FrameLayout {

	
	/**
	 * Pixel height of the base image's bitmap, read once at construction. It stays 0 in edit mode,
	 * where nothing is inflated.
	 */
	private int base_height;
	/**
	 * Replaced by each setScore call and run only by StartAnimation.
	 */
	private ValueAnimator animation;
		
	public Heart_Graph_Main(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(!isInEditMode()){
			LayoutInflater.from(context).inflate(R.layout.include_ui_graph_progress_small, this, true);
			ImageView img = (ImageView) findViewById(R.id.image_base_graph_small);
			base_height = ((BitmapDrawable)img.getDrawable()).getBitmap().getHeight();
		}
	}

	public Heart_Graph_Main(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(!isInEditMode()){
			LayoutInflater.from(context).inflate(R.layout.include_ui_graph_progress_small, this, true);
			ImageView img = (ImageView) findViewById(R.id.image_base_graph_small);
			base_height = ((BitmapDrawable)img.getDrawable()).getBitmap().getHeight();
		}

	}

	public Heart_Graph_Main(Context context) {
		super(context);
		if(!isInEditMode()){
			LayoutInflater.from(context).inflate(R.layout.include_ui_graph_progress_small, this, true);
			ImageView img = (ImageView) findViewById(R.id.image_base_graph_small);
			base_height = ((BitmapDrawable)img.getDrawable()).getBitmap().getHeight();
		}
	}

	private void initAnimation(int base,int target){
		
		// The score in tenths is taken off the base height using integer division. For base 200
		// and score 3, 200 - 600/10 = 140. Score 10 gives 0 and score 0 keeps the full 200.
		int target_height = base-(base*target/10);
		
		animation =  ValueAnimator.ofInt(base,target_height);
		animation.setDuration(700);
		animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				
				int valueAnimate = (Integer) animation.getAnimatedValue();
				
				// Each frame replaces the top image's layout params with the animated height,
				// while the width wraps its content.
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,valueAnimate);
				ImageView top = (ImageView) findViewById(R.id.image_top_graph_small);
				top.setLayoutParams(param);
				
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
	
	public void setScore(int score){
		if (score > 10) {
			score = 10;
		}else if (score<0) {
			score=0;
		}
		initAnimation(base_height,score);
	}
	
	public void StartAnimation(){
		if (animation != null) {
			animation.start();
		}
	}
	public void ClearGraph(){
		if (!isInEditMode()) {
			// Puts the top image back at the full base height, so it shows no score until the next
			// animation runs.
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,base_height);
			ImageView top = (ImageView) findViewById(R.id.image_top_graph_small);
			top.setLayoutParams(param);
			
			invalidate();
		}
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ClearGraph();
	}
	
	
}
