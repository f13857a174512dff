/*
 * Draws the same bottom-up circle fill as the larger sleep gauge, full at 480 minutes, but without
 * guide lines or text. SetDuration stores the minutes; StartShowStatic or StartShowAnimation
 * converts them into percentquality and requests a redraw, and the animation runs from 0 to the
 * target in 700 ms. draw derives the circle from the current view size on every call, so
 * onSizeChanged keeps no state.
 */
package com.caldavan.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.caldavan.R;
import com.caldavan.util.Util;

public class SleepProgressSmall extends CustomView {

    private int duration = 240;
    private final static int durationMax = 480;
    private Paint circleDark;
    private Paint circleLight;

    private ValueAnimator animation;

    public SleepProgressSmall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SleepProgressSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SleepProgressSmall(Context context) {
        super(context);
        init();
    }

    private void init() {
        int color_sleep_high = getResources().getColor(R.color.sleep_high_color);
        int color_sleep_low = getResources().getColor(R.color.sleep_low_color);
        circleDark = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleDark.setStyle(Paint.Style.FILL);
        circleDark.setColor(color_sleep_high);

        circleLight = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleLight.setStyle(Paint.Style.FILL);
        circleLight.setColor(color_sleep_low);
    }

    public void SetDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Fill fraction read by draw; it stays 0.5 until either StartShow method runs.
     */
    private float percentquality = 0.5f;

    public void StartShowStatic() {
        // Example: 120 minutes gives 0.25. Anything above 480 is capped at 1.
        percentquality = duration / (float) durationMax;
        if (percentquality > 1) percentquality = 1;
        invalidate();
    }

    public void StartShowAnimation() {
        initAnimation();
        StartAnimation();
    }

    /**
     * A new animator is built per call, so every animated show starts from an empty circle.
     */
    private void initAnimation() {
        float target_steps_s;
        target_steps_s = duration / (float) durationMax;
        if (target_steps_s > 1) target_steps_s = 1;
        animation = ValueAnimator.ofFloat(0, target_steps_s);
        animation.setDuration(700L);
        animation.addUpdateListener(update_anim_value);
    }

    private void StartAnimation() {
        if (animation != null) {
            animation.start();
        }
    }

    private ValueAnimator.AnimatorUpdateListener update_anim_value = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            percentquality = (float) animation.getAnimatedValue();
            invalidate();
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        float cx = getWidth() * 0.5f;
        float cy = getHeight() * 0.5f;
        // The circle is centred with a 10 dp margin above and below, and its size follows the
        // height only.
        float radius = cy - Util.dpToPx(getResources(), 10);

        final float heightCircle = radius * 2;
        // Fill line y is the circle top plus the empty share of the diameter. Example: a height of
        // 100 with a 20 px margin gives radius 30 and top 20, and a fraction of 0.25 puts pro at
        // 20 + 45 = 65.
        float pro = (cy - radius) + ((heightCircle) - (percentquality * (heightCircle)));

        //draw big circle light
        canvas.drawCircle(cx, cy, radius, circleLight);
        //clip path %
        RectF rectclip = new RectF(cx - radius, pro, cx + radius, cy + radius);
        // Clipping to the strip below pro makes the dark circle show only the filled part.
        canvas.clipRect(rectclip);
        //draw big circle dark
        canvas.drawCircle(cx, cy, radius, circleDark);

    }


}
