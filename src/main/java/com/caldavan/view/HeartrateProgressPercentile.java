/*
 * Draws a bell-curve picture in two bitmaps: the dark one covers the picture from its left edge to
 * a marker at the given percentile, and the light one shows beyond the marker. The percentile
 * number and a "%tile" label sit beside the marker. SetParameter stores the percentile and shows
 * it at once, and StartShowAnimation sweeps the marker in from the left edge over 700 ms. Both
 * paths turn the percentile into a fraction of the image width through PositionNormal and store it
 * in percentileFloat. draw multiplies that fraction by the drawn width that onSizeChanged
 * computed.
 */
package com.caldavan.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.caldavan.R;
import com.caldavan.uilib.OpenDIDOTitalicFontTypeface;
import com.caldavan.uilib.OpenDinLightTypeFace;
import com.caldavan.util.Util;

public class HeartrateProgressPercentile extends CustomView {

    /**
     * Multiplies the band height in onSizeChanged to get the base drawn width.
     */
    private static final float RATIO_IMG = 1.848f; // w : h
    private Paint txtNumberL, txtTileL, line;

    private int percentile;
    /**
     * Marker position as a fraction of the drawn width, from 0 to 1. draw reads it, and
     * StartShowStatic and each animation frame write it. It sits at the middle until a value is
     * set.
     */
    private float percentileFloat = .5f;

    private RectF rectImg;
    private float startLeft, startTop, stopBottom, stopRight;
    private Bitmap bmpLight, bmpDark;
    /**
     * widthImage is the decoded bitmap's pixel width, the scale PositionNormal works in. gabTxt is
     * the 4 dp gap between the marker line and its text.
     */
    private int widthImage, gabTxt;

    private ValueAnimator animation;

    public HeartrateProgressPercentile(Context context) {
        super(context);
        init();
    }

    public HeartrateProgressPercentile(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeartrateProgressPercentile(Context context, AttributeSet attrs,
                                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        rectImg = new RectF();
        // Both bitmaps are decoded once here and stretched into rectImg at draw time. widthImage
        // is read from the dark bitmap only.
        bmpDark = BitmapFactory.decodeResource(getResources(),
                R.drawable.bell_big_dark);
        bmpLight = BitmapFactory.decodeResource(getResources(),
                R.drawable.bell_big_light);
        widthImage = bmpDark.getWidth();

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

        txtTileL = new Paint(Paint.ANTI_ALIAS_FLAG);
        Typeface typeDidot = OpenDIDOTitalicFontTypeface.getInstance(
                getContext()).getTypeFace();
        txtTileL.setTypeface(typeDidot);
        txtTileL.setTextSize(txtSize);
        txtTileL.setStyle(Paint.Style.FILL);
        txtTileL.setTextAlign(Paint.Align.LEFT);
        txtTileL.setColor(Color.BLACK);
    }

    private ValueAnimator.AnimatorUpdateListener update_anim_value = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Each frame replaces the stored value, so while an animation runs it overrides any
            // later StartShowStatic until it ends.
            percentileFloat = (Float) animation.getAnimatedValue();
            invalidate();
        }
    };

    /**
     * Call this before StartShowAnimation, which reads percentile. Until then percentile is 0, and
     * the animation ends at the left edge.
     */
    public void SetParameter(int percentile_first) {
        percentile = percentile_first;
        StartShowStatic();
    }

    public void StartShowStatic() {
        int target_width = PositionNormal(widthImage, percentile);
        // Equals target_width / widthImage. For example, percentile 40 on a 600 px bitmap gives
        // 273 / 600 = 0.455. The clamp keeps the marker inside the picture.
        percentileFloat = target_width * 100f / widthImage / 100f;

        if (percentileFloat > 1f)
            percentileFloat = 1f;
        invalidate();
    }

    public void StartShowAnimation() {
        initAnimation();
        StartAnimation();
    }

    private void initAnimation() {
        int target_width = PositionNormal(widthImage, percentile);
        // Kept as a percentage here and clamped to 100, then divided back to a fraction for the
        // animator's end value.
        float target_steps_s = target_width * 100f / widthImage;
        if (target_steps_s > 100f)
            target_steps_s = 100f;
        // Each call builds a fresh animator that starts at 0, so the marker sweeps in from the
        // left edge.
        animation = ValueAnimator.ofFloat(0f, target_steps_s / 100f);
        animation.setDuration(700);
        animation.addUpdateListener(update_anim_value);
    }

    // Maps a percentile to a horizontal position on the bell curve image,
    // interpolating linearly within each segment of the image width.
    private int PositionNormal(int ImageWidth, int percentile) {
        // Breakpoints 2, 7, 16, 31, 50, 69, 84 and 93 each begin a twelfth of the width, and the
        // outer segments span a sixth, so extreme percentiles get more pixels per point than
        // middle ones. The base offsets use integer division, so they truncate. For example, with
        // W=600 and percentile 40: 250 + 50*9/19 = 273.
        float pos = 0;
        if (percentile <= 2)
            pos = ImageWidth / 6f * percentile / 2f;
        if (percentile > 2 && percentile <= 7)
            pos = ImageWidth / 6 + (ImageWidth / 12f) * (percentile - 2) / 5f;
        if (percentile > 7 && percentile <= 16)
            pos = ImageWidth * 3 / 12 + (ImageWidth / 12f) * (percentile - 7)
                    / 9f;
        if (percentile > 16 && percentile <= 31)
            pos = ImageWidth * 4 / 12 + (ImageWidth / 12f) * (percentile - 16)
                    / 15f;
        if (percentile > 31 && percentile <= 50)
            pos = ImageWidth * 5 / 12 + (ImageWidth / 12f) * (percentile - 31)
                    / 19f;
        if (percentile > 50 && percentile <= 69)
            pos = ImageWidth / 2 + (ImageWidth / 12f) * (percentile - 50) / 19f;
        if (percentile > 69 && percentile <= 84)
            pos = ImageWidth * 7 / 12 + (ImageWidth / 12f) * (percentile - 69)
                    / 15f;
        if (percentile > 84 && percentile <= 93)
            pos = ImageWidth * 8 / 12 + (ImageWidth / 12f) * (percentile - 84)
                    / 9f;
        if (percentile > 93 && percentile <= 98)
            pos = ImageWidth * 9 / 12 + (ImageWidth / 12f) * (percentile - 93)
                    / 5f;
        if (percentile > 98)
            pos = ImageWidth * 5 / 6 + (ImageWidth / 6f) * (percentile - 98) / 2f;
        // Any result above W-1, such as percentile 100 (500 + 100 = 600), is pinned to the full
        // width.
        if (pos + 1 > ImageWidth)
            pos = ImageWidth;
        return (int) pos;
    }

    private void StartAnimation() {
        if (animation != null)
            animation.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The picture occupies the band from 25% to 83% of the view height, which leaves room
        // above it for the text. The half-width is 0.6 of the ratio-based width, so the box is 1.2
        // times wider and the bitmap is stretched horizontally. For example, h=200 and w=400 give
        // top 50, bottom 166, base width 214.4, left 71.4 and right 328.6.
        stopBottom = h * .83f;
        startTop = h * .25f;

        float wTarget = (stopBottom - startTop) * (RATIO_IMG);

        float cenX = w / 2f;
        float gabX = wTarget * .6f;

        startLeft = cenX - gabX;
        stopRight = cenX + gabX;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        rectImg.set(startLeft, startTop, stopRight, stopBottom);
        canvas.drawBitmap(bmpLight, null, rectImg, null);

        float widthHeart = stopRight - startLeft;
        // Marker x in view pixels: the fraction times the drawn width, measured from the picture's
        // left edge.
        float pro = startLeft + (percentileFloat * widthHeart);

        String showP = "" + percentile;
        Rect rect = new Rect();
        txtNumberL.getTextBounds(showP, 0, showP.length(), rect);
        // The number's baseline sits halfway between the view top and the picture. The line runs
        // from the picture bottom up to one text height above that baseline.
        float startL = startTop * .5f;

        canvas.drawLine(pro, stopBottom, pro, startL - rect.height(), line);

        canvas.drawText(showP, pro + gabTxt, startL, txtNumberL);
        // The label sits one text height plus descent below the number, and both are left-aligned
        // gabTxt to the right of the line.
        canvas.drawText("%tile", pro + gabTxt, startL + rect.height()
                + txtNumberL.descent(), txtTileL);

        // The clip stays in force for the rest of this draw, which is why it comes after the text.
        // The dark bitmap then shows only left of the marker, over the light one.
        canvas.clipRect(startLeft, startTop, pro, stopBottom);
        canvas.drawBitmap(bmpDark, null, rectImg, null);

    }

}
