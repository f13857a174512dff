/*
 * Draws a small heart that fills with the dark bitmap from the bottom up by cardio minutes out of
 * 30, capped at full, with no text or lines. Both bitmaps are stretched over the whole view.
 * SetParameter shows the fill at once, and StartShowAnimation grows it from empty over 700 ms.
 * Both paths go through percentCardioTime, which draw reads.
 */
package com.caldavan.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.caldavan.R;

public class HeartrateProgressScoreSmall extends CustomView {

    private static final int minuteMaxCardioTime = 30;
    private int minuteCurrentCardioTime;
    private float percentCardioTime = .5f;

    private RectF rectImg;
    private Bitmap bmpLight, bmpDark;

    private ValueAnimator animation;

    public HeartrateProgressScoreSmall(Context context) {
        super(context);
        // Bitmap loading is skipped in the layout editor. draw returns early there, because
        // rectImg and the bitmaps stay null.
        if (!isInEditMode())
            init();
    }

    public HeartrateProgressScoreSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            init();
    }

    public HeartrateProgressScoreSmall(Context context, AttributeSet attrs,
                                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode())
            init();
    }

    private void init() {

        rectImg = new RectF();
        bmpDark = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_overview_heart_dark_2);
        bmpLight = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_overview_heart_light_2);

    }

    public void SetParameter(int minuteCardio) {
        this.minuteCurrentCardioTime = minuteCardio;
        StartShowStatic();
    }

    public void StartShowStatic() {
        // For example, 12 min gives 0.4, and any value over 30 min clamps to 1.
        percentCardioTime = minuteCurrentCardioTime / (float) minuteMaxCardioTime;
        if (percentCardioTime > 1f)
            percentCardioTime = 1f;
        invalidate();
    }

    private ValueAnimator.AnimatorUpdateListener update_anim_value = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            percentCardioTime = (Float) animation.getAnimatedValue();
            invalidate();
        }
    };

    public void StartShowAnimation() {
        initAnimation();
        StartAnimation();
    }

    private void initAnimation() {
        float target_steps_s = minuteCurrentCardioTime
                / (float) minuteMaxCardioTime;
        if (target_steps_s > 1f)
            target_steps_s = 1f;
        // Restarts from 0 on each call. minuteCurrentCardioTime is 0 until SetParameter runs,
        // which gives an empty fill.
        animation = ValueAnimator.ofFloat(0f, target_steps_s);
        animation.setDuration(700);
        animation.addUpdateListener(update_anim_value);
    }

    private void StartAnimation() {
        if (animation != null)
            animation.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // There is no size-derived layout to keep, because draw reads the current width and height
        // itself.
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (isInEditMode())
            return;
        rectImg.set(0, 0, getWidth(), getHeight());

        float heightHeart = getHeight();
        // Top of the fill as a y value. For example, height 100 and fraction 0.4 give 60, so the
        // dark part covers the lower 40 px.
        float pro = heightHeart - (percentCardioTime * heightHeart);

        canvas.drawBitmap(bmpLight, null, rectImg, null);

        // The clip lasts for the rest of this draw, so it comes after the light bitmap and limits
        // only the dark one.
        canvas.clipRect(0, pro, getWidth(), getHeight());
        canvas.drawBitmap(bmpDark, null, rectImg, null);

    }

}
