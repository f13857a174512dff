/*
 * Draws a heart picture that fills with the dark bitmap from the bottom up in proportion to cardio
 * minutes out of 30, capped at full, with a level line and labels. SetParameter stores the minutes
 * and shows the fill at once, and StartShowAnimation grows it from empty over 700 ms. Both write
 * percentCardioTime, which draw turns into the level line's y using the box laid out in
 * onSizeChanged. On the left, a fixed mark at the picture top carries the full-scale labels. The
 * current percentage and minutes sit at the right end of the level line.
 */
package com.caldavan.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.caldavan.R;
import com.caldavan.uilib.OpenDIDOTitalicFontTypeface;
import com.caldavan.uilib.OpenDinLightTypeFace;
import com.caldavan.util.Util;

public class HeartrateProgressScore extends CustomView {

    /**
     * Minutes that count as a full heart. The fraction is minutes divided by this, so 15 gives
     * 0.5.
     */
    private static final int minuteMaxCardioTime = 30;
    private static final float RATIO_IMG = 1.1736f; // w : h
    private Paint txtNumberL, txtNumberR, txtMinL, txtMinR, paitnrectWhile;
    private Paint line;

    private int minuteCurrentCardioTime;
    /**
     * Fill fraction from 0 to 1, starting at half until a value is set. The animation writes it
     * each frame.
     */
    private float percentCardioTime = .5f;
    /**
     * rectDummy is a box painted in the background colour over the upper right of the heart,
     * covering the level line there.
     */
    private RectF rectImg, rectDummy;
    private float startTop, startLeft, stopBottom, stopRight;
    private Bitmap bmpLight, bmpDark;
    private int gabTxt;

    private ValueAnimator animation;

    public HeartrateProgressScore(Context context) {
        super(context);
        init();
    }

    public HeartrateProgressScore(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeartrateProgressScore(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        rectImg = new RectF();
        rectDummy = new RectF();
        bmpDark = BitmapFactory.decodeResource(getResources(),
                R.drawable.heart_big_dark);
        bmpLight = BitmapFactory.decodeResource(getResources(),
                R.drawable.heart_big_light);

        gabTxt = Util.dpToPx(getResources(), 4);

        int color_hr_high = getResources().getColor(R.color.hr_high_color);

        line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        line.setColor(color_hr_high);
        line.setStrokeWidth(Util.dpToPx(getResources(), 0.5f));

        int txtSize = getContext().getResources().getDimensionPixelSize(R.dimen.txt_card_small);

        txtNumberL = new Paint(Paint.ANTI_ALIAS_FLAG);
        Typeface typeLightDin = OpenDinLightTypeFace.getInstance(getContext())
                .getTypeFace();
        txtNumberL.setTypeface(typeLightDin);
        txtNumberL.setTextSize(txtSize);
        txtNumberL.setStyle(Paint.Style.FILL);
        txtNumberL.setTextAlign(Paint.Align.LEFT);
        txtNumberL.setColor(Color.BLACK);

        txtNumberR = new Paint(Paint.ANTI_ALIAS_FLAG);
        txtNumberR.setTypeface(typeLightDin);
        txtNumberR.setTextSize(txtSize);
        txtNumberR.setStyle(Paint.Style.FILL);
        txtNumberR.setTextAlign(Paint.Align.RIGHT);
        txtNumberR.setColor(Color.BLACK);

        txtMinL = new Paint(Paint.ANTI_ALIAS_FLAG);
        Typeface typeDidot = OpenDIDOTitalicFontTypeface.getInstance(
                getContext()).getTypeFace();
        txtMinL.setTypeface(typeDidot);
        txtMinL.setTextSize(txtSize);
        txtMinL.setStyle(Paint.Style.FILL);
        txtMinL.setTextAlign(Paint.Align.LEFT);
        txtMinL.setColor(Color.BLACK);

        txtMinR = new Paint(Paint.ANTI_ALIAS_FLAG);
        txtMinR.setTypeface(typeDidot);
        txtMinR.setTextSize(txtSize);
        txtMinR.setStyle(Paint.Style.FILL);
        txtMinR.setTextAlign(Paint.Align.RIGHT);
        txtMinR.setColor(Color.BLACK);

        paitnrectWhile = new Paint(Paint.ANTI_ALIAS_FLAG);
        paitnrectWhile.setStyle(Paint.Style.FILL);
        paitnrectWhile.setColor(getResources().getColor(R.color.bg2_all_light));
    }

    public void SetParameter(int minuteCardio) {
        this.minuteCurrentCardioTime = minuteCardio;
        StartShowStatic();
    }

    public void StartShowStatic() {
        // Float division: 20 min gives 0.667, and 45 min gives 1.5, which is clamped to 1.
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
        // Starts from 0 on each call, so the fill grows from empty. minuteCurrentCardioTime is 0
        // until SetParameter runs.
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
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the same 25% to 83% vertical band as the percentile view, but the half-width is
        // exactly half the ratio width, so the heart keeps its proportions.
        stopBottom = h * .83f;
        startTop = h * .25f;

        float wTarget = (stopBottom - startTop) * (RATIO_IMG);

        float cenX = w / 2f;
        float gabX = wTarget / 2f;

        startLeft = cenX - gabX;
        stopRight = cenX + gabX;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        rectImg.set(startLeft, startTop, stopRight, stopBottom);
        // rectDummy runs from the heart's horizontal middle to three quarters across, and from 10
        // px above its top down to its vertical middle.
        rectDummy.set(stopRight - ((stopRight - startLeft) * .5f), startTop
                        - 10, stopRight - ((stopRight - startLeft) * .25f),
                stopBottom - ((stopBottom - startTop) * .5f));

        float heightHeart = stopBottom - startTop;
        // Level y is height times (1 - fraction) below the top. For example, top 50, height 116
        // and fraction 0.667 give 88.7. The line then runs from the view's right edge to the
        // heart's middle.
        float pro = startTop + (heightHeart - percentCardioTime * heightHeart);
        canvas.drawLine(getWidth(), pro, stopRight - ((stopRight - startLeft)
                * .5f), pro, line);

        // Painted after the line and before the light bitmap, so it hides the line inside that box
        // wherever the bitmap leaves the background visible.
        canvas.drawRect(rectDummy, paitnrectWhile);

        canvas.drawBitmap(bmpLight, null, rectImg, null);

        // Top-of-scale mark, from the view's left edge to a quarter of the way into the heart.
        canvas.drawLine(0, startTop, startLeft + ((stopRight - startLeft) * .25f), startTop, line);

        // ascent is negative, so subtracting it moves a baseline down one text height. Each mark
        // gets one label above it and two stacked below.
        float as1 = txtNumberL.ascent();
        canvas.drawText("100%", 0, startTop - gabTxt, txtNumberL);
        // The "30" is a literal and does not follow minuteMaxCardioTime.
        canvas.drawText("30", 0, startTop - as1, txtNumberL);
        canvas.drawText("Min.", 0, startTop - (2 * as1), txtMinL);

        // The percentage is floored (0.667 shows as 66%) and follows the animated value. The
        // minutes below it show the stored value at once and are not capped, so 45 appears beside
        // 100%.
        canvas.drawText(String.format("%.0f",
                Math.floor(percentCardioTime * 100f)) + "%", getWidth(), pro
                - gabTxt, txtNumberR);
        canvas.drawText("" + minuteCurrentCardioTime, getWidth(), pro - as1,
                txtNumberR);
        canvas.drawText("Min.", getWidth(), pro - (2 * as1), txtMinR);

        // Clipping from the level line down leaves the dark bitmap visible only under the fill. It
        // comes last because the clip holds for the rest of this draw.
        canvas.clipRect(startLeft, pro, stopRight, stopBottom);
        canvas.drawBitmap(bmpDark, null, rectImg, null);

    }

}
