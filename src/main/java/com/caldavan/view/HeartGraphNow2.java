/*
 * Shows a score from 0 to 10 by shrinking the height of a top image inside an inflated layout. The
 * height animates from the full height of the base image's bitmap down to a height proportional to
 * the remaining score. setScore clamps the score and builds the animator, and StartAnimation plays
 * it. ClearGraph runs on every size change and puts the top image back to full height.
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

public class HeartGraphNow2 extends FrameLayout {

    private ValueAnimator animation;
    /**
     * Pixel height of the base image's bitmap, which the top image is sized against.
     */
    private int base_height;

    public HeartGraphNow2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.include_ui_graph_progress_heart2, this, true);
            base_height = ((BitmapDrawable) ((ImageView) findViewById(R.id.image_base_graph_heart_2)).getDrawable()).getBitmap().getHeight();
        }
    }

    public HeartGraphNow2(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.include_ui_graph_progress_heart2, this, true);
            base_height = ((BitmapDrawable) ((ImageView) findViewById(R.id.image_base_graph_heart_2)).getDrawable()).getBitmap().getHeight();
        }
    }

    public HeartGraphNow2(Context context) {
        super(context);
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.include_ui_graph_progress_heart2, this, true);
            base_height = ((BitmapDrawable) ((ImageView) findViewById(R.id.image_base_graph_heart_2)).getDrawable()).getBitmap().getHeight();
        }
    }

    private void initAnimation(final int base, int target) {

        // Uses integer arithmetic. Base 200 and score 7 give 200 - 140 = 60; base 205 and score 3
        // give 205 - 61 = 144.
        int target_height = base-((base*target)/10);
        animation = ValueAnimator.ofInt(base, target_height);
        animation.setDuration(700);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int valueAnimate = (int) animation.getAnimatedValue();
                // Each frame gives the top image fresh layout params with the animated height and
                // a wrapped width.
                LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, valueAnimate);
                ((ImageView)findViewById(R.id.image_top_graph_heart_2)).setLayoutParams(param);
                invalidate();
            }
        });
    }

    public void setScore(int score) {
        int _score;
        if (score > 10) {
            _score = 10;
        } else if (score < 0) {
            _score = 0;
        } else {
            _score = score;
        }

        // Each call replaces the previous animator. StartAnimation does nothing until this has
        // run.
        initAnimation(base_height, _score);
    }

    public void StartAnimation() {
        if (animation != null) {
            animation.start();
        }
    }

    public void ClearGraph() {
        if (!isInEditMode()) {
            LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, base_height);
            ((ImageView)findViewById(R.id.image_top_graph_heart_2)).setLayoutParams(param);
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any resize resets the top image to full height, which undoes a finished animation.
        ClearGraph();
    }
}
