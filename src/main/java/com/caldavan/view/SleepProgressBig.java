/*
 * Shows a sleep duration as a circle that fills from the bottom, full at 480 minutes, with an 8.00
 * h mark at the top and the actual duration printed beside the fill level. SetParameter only
 * stores the minutes; StartShowStatic or StartShowAnimation then turns them into percentduration
 * and requests redraws, and the animated path steps the fraction from 0 to the target over 700 ms.
 * onSizeChanged sets the radius from the height, and draw derives every position from that radius
 * and percentduration.
 */
package com.caldavan.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.caldavan.R;
import com.caldavan.uilib.OpenDIDOTitalicFontTypeface;
import com.caldavan.uilib.OpenDinLightTypeFace;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.Util;

public class SleepProgressBig extends CustomView {

    /**
     * Minutes of sleep. They drive both the fill fraction and the printed text, and the text is
     * not capped at durationMax.
     */
    private int durationSleep = 240;
    /**
     * Minutes for a full circle, matching the fixed 8.00 label.
     */
    private final static int durationMax = 480;

    private Paint circleDark;
    private Paint circleLight;
    private Paint line;

    private ValueAnimator animation;
    private Paint txtNumberR;
    private Paint txtStrR;
    private Paint txtNumberL;
    private Paint txtStrL;
    /**
     * Vertical gap in px between a guide line and the text baseline above it.
     */
    private int gabTxt;
    private float radius;

    public SleepProgressBig(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SleepProgressBig(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SleepProgressBig(Context context) {
        super(context);
        init();
    }

    private void init() {
        this.gabTxt = Util.dpToPx(getResources(), 4);
        int color_sleep_high = getResources().getColor(R.color.sleep_high_color);
        int color_sleep_low = getResources().getColor(R.color.sleep_low_color);
        circleDark = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleDark.setStyle(Paint.Style.FILL);
        circleDark.setColor(color_sleep_high);

        circleLight = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleLight.setStyle(Paint.Style.FILL);
        circleLight.setColor(color_sleep_low);

        line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        line.setColor(color_sleep_high);
        line.setStrokeWidth(Util.dpToPx(getResources(), 0.5f));


        int txt_day_size = getContext().getResources().getDimensionPixelSize(R.dimen.txt_card_small);
        txtNumberL = new Paint(Paint.ANTI_ALIAS_FLAG);
        txtNumberL.setTypeface(OpenDinLightTypeFace.getInstance(getContext()).getTypeFace());
        txtNumberL.setTextSize(txt_day_size);
        txtNumberL.setStyle(Paint.Style.FILL);
        txtNumberL.setTextAlign(Paint.Align.LEFT);
        txtNumberL.setColor(Color.BLACK);

        txtStrL = new Paint(Paint.ANTI_ALIAS_FLAG);
        txtStrL.setTypeface(OpenDIDOTitalicFontTypeface.getInstance(getContext()).getTypeFace());
        txtStrL.setTextSize(txt_day_size);
        txtStrL.setStyle(Paint.Style.FILL);
        txtStrL.setTextAlign(Paint.Align.LEFT);
        txtStrL.setColor(Color.BLACK);


        txtNumberR = new Paint(Paint.ANTI_ALIAS_FLAG);
        txtNumberR.setTypeface(OpenDinLightTypeFace.getInstance(getContext()).getTypeFace());
        txtNumberR.setTextSize(txt_day_size);
        txtNumberR.setStyle(Paint.Style.FILL);
        txtNumberR.setTextAlign(Paint.Align.RIGHT);
        txtNumberR.setColor(Color.BLACK);

        txtStrR = new Paint(Paint.ANTI_ALIAS_FLAG);
        txtStrR.setTypeface(OpenDIDOTitalicFontTypeface.getInstance(getContext()).getTypeFace());
        txtStrR.setTextSize(txt_day_size);
        txtStrR.setStyle(Paint.Style.FILL);
        txtStrR.setTextAlign(Paint.Align.RIGHT);
        txtStrR.setColor(Color.BLACK);
    }

    public void SetParameter(int duration) {
        this.durationSleep = duration;
    }

    /**
     * Fill fraction read by draw; it stays 0.5 until one of the StartShow methods runs.
     */
    private float percentduration = 0.5f;

    public void StartShowStatic() {
        // Example: 360 minutes gives 0.75. Anything above 480 is capped at 1, so the fill never
        // passes the top.
        percentduration = durationSleep / (float) durationMax;
        if (percentduration > 1) percentduration = 1;
        invalidate();
    }

    public void StartShowAnimation() {
        initAnimation();
        StartAnimation();
    }

    /**
     * A new animator is built on every call, so each StartShowAnimation starts again from an empty
     * circle.
     */
    private void initAnimation() {
        float target_steps_s;
        target_steps_s = durationSleep / (float) durationMax;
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
            // Each frame stores the animated fraction and requests a redraw; draw does the rest.
            percentduration = (float) animation.getAnimatedValue();
            invalidate();
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius is 31% of the height. draw puts the circle bottom at 87% of the height, so
        // the top is at 25%, which leaves room above for the 8.00 label.
        radius = 0.31f * h;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        float cx = getWidth() / 2;
        float cy = getHeight() * 0.87f - radius;

        final float heightCircle = radius * 2;
        // Fill line y is the circle top plus the empty part of the diameter. Example: h = 200
        // gives radius 62, cy 112 and top 50, and a fraction of 0.5 puts pro at 112, the centre.
        float pro = (cy - radius) + ((heightCircle) - (percentduration * (heightCircle)));

        //line max circle
        canvas.drawLine(0, cy - radius, cx, cy - radius, line);
        // The max label sits at the left end of the top guide line, with its unit drawn right
        // after the measured number.
        float ms1 = txtNumberL.measureText("8.00");
        canvas.drawText("8.00", 0, cy - radius - gabTxt, txtNumberL);
        canvas.drawText("h", ms1, cy - radius - gabTxt, txtStrL);
        //draw big circle light
        canvas.drawCircle(cx, cy, radius, circleLight);

        // line % circle light
        float pxThinLine = Util.dpToPx(getResources(), 0.5f);
        // The guide at the fill level runs from the right edge to the centre, drawn 0.5 dp below
        // pro.
        canvas.drawLine(getWidth(), pro + pxThinLine, cx, pro + pxThinLine, line);
        //draw text duration sleep
        String showT = ConvertDateTime.ConvertTimeFromMinFormatHH_MM(durationSleep);
        // Right-aligned pair: "h" ends at the right edge, and the number ends where "h" begins.
        float ms11 = txtStrR.measureText("h");
        canvas.drawText("h", getWidth(), pro - gabTxt, txtStrR);
        canvas.drawText(showT, getWidth() - ms11, pro - gabTxt, txtNumberR);
        //clip path %
        RectF rectclip = new RectF(cx - radius, pro, radius + cx, radius + cy);
        canvas.clipRect(rectclip);
        //draw big circle dark
        canvas.drawCircle(cx, cy, radius, circleDark);

    }


}
