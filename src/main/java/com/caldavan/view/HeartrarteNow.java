/*
 * Shows a graph built from two stacked images, where a score is drawn as the top image's height
 * taken off the base image's bitmap height. setScore followed by StartAnimation animates that
 * height over 700 ms for a score clamped to 0..10. StartHeart sets it at once for a score read as
 * a percentage. All height changes redraw through postInvalidate, and every size change resets the
 * top image to full height through ClearGraph.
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

public class HeartrarteNow extends FrameLayout {
	
	private int base_height;
	private ValueAnimator animation;
	/**
	 * Top image cached at construction. It is null in edit mode, which is why StartHeart and
	 * ClearGraph check it.
	 */
	private ImageView top;
	
	
	public HeartrarteNow(Context context) {
		super(context);
		if (!isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.include_ui_graph_progress, this, true);
			ImageView img = (ImageView) findViewById(R.id.image_base_graph);
			base_height = ((BitmapDrawable)img.getDrawable()).getBitmap().getHeight();
			top = (ImageView) findViewById(R.id.image_top_graph);
		}
	}

	public HeartrarteNow(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.include_ui_graph_progress, this, true);
			ImageView img = (ImageView) findViewById(R.id.image_base_graph);
			base_height = ((BitmapDrawable)img.getDrawable()).getBitmap().getHeight();
			top = (ImageView) findViewById(R.id.image_top_graph);
		}
	}

	public HeartrarteNow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.include_ui_graph_progress, this, true);
			ImageView img = (ImageView) findViewById(R.id.image_base_graph);
			base_height = ((BitmapDrawable)img.getDrawable()).getBitmap().getHeight();
			top = (ImageView) findViewById(R.id.image_top_graph);
		}
	}
	
	private void initAnimation(int base,int target){
		
		int target_height = base-(base*target/10);
		
		animation =  ValueAnimator.ofInt(base,target_height);
		animation.setDuration(700);
		animation.addUpdateListener(update_anim_value);
		
	}

	/**
	 * A field initializer runs before the constructor body, so this listener already exists when
	 * setScore attaches it.
	 */
	ValueAnimator.AnimatorUpdateListener update_anim_value = new ValueAnimator.AnimatorUpdateListener() {

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			int valueAnimate = (Integer) animation.getAnimatedValue();
			UpdateProgressAnimation(valueAnimate);
		}
	};
	
	private void UpdateProgressAnimation(int progress) {
	
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,progress);
		top.setLayoutParams(param);
		
		// postInvalidate queues the redraw on the view's message queue, so it may also be called
		// off the UI thread.
		postInvalidate();
	}	
	
	public void StartHeart(int score){
		int base = base_height;
		// The percentage form of the setScore formula. Base 200 and score 45 give 200 - 9000/100 =
		// 110. Unlike setScore, the score is not clamped here.
		int target_height = base-(base*score/100);
		
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,target_height);
		if (top != null) {
			top.setLayoutParams(param);
		}
		postInvalidate();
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
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,base_height);
		if (top != null) {
			top.setLayoutParams(param);
		}
		postInvalidate();
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ClearGraph();
	}


}
