/*
 * Draws a horizontal two-tone progress bar across the bottom quarter of the view, with a marker
 * line and percentage label at the fill boundary and a small icon above each end of the bar.
 * setProgress stores the value as a fraction and requests a redraw, onSizeChanged records the
 * bar's vertical band and width, and draw combines both. init prepares the colours and paints; it
 * is skipped in edit mode, as is all drawing.
 */
package com.caldavan.view;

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
import com.caldavan.uilib.OpenDinLightTypeFace;
import com.caldavan.util.Util;

public class PercentBarReadiness extends CustomView {
    private int color_sleep_dark;
    private int color_sleep_light;
    private int width;

    private float startRectTop;
    private float stopRectTop;
    private float percent;

    private Paint rectProgressDark = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint rectProgressLight = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint lineIndicator = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintTxt = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF rectDark = new RectF();
    private RectF rectLight = new RectF();
    private RectF rectRightImg = new RectF();
    private RectF rectWrongImg = new RectF();

    public PercentBarReadiness(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        percent = 0f;
        if (!isInEditMode()) init();
    }

    public PercentBarReadiness(Context context, AttributeSet set) {
        super(context, set);
        percent = 0f;
        if (!isInEditMode()) init();
    }

    public PercentBarReadiness(Context context) {
        super(context);
        percent = 0f;
        if (!isInEditMode()) init();
    }

    private void init() {
        color_sleep_dark = getResources().getColor(R.color.sleep_high_color);
        color_sleep_light = getResources().getColor(R.color.sleep_low_color);
        lineIndicator.setStyle(Paint.Style.STROKE);
        lineIndicator.setStrokeWidth(Util.dpToPx(getResources(), 1));
        lineIndicator.setColor(color_sleep_dark);

        rectProgressDark.setStyle(Paint.Style.FILL);
        rectProgressDark.setColor(color_sleep_dark);

        rectProgressLight.setStyle(Paint.Style.FILL);
        rectProgressLight.setColor(color_sleep_light);

        Typeface type = OpenDinLightTypeFace.getInstance(getContext()).getTypeFace();
        int txt_day_size = getContext().getResources().getDimensionPixelSize(R.dimen.txt_card_small);

        paintTxt.setTypeface(type);
        paintTxt.setTextSize(txt_day_size);
        paintTxt.setStyle(Paint.Style.FILL);
        paintTxt.setTextAlign(Paint.Align.RIGHT);
        paintTxt.setColor(Color.BLACK);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bar spans from 75% of the height down to the bottom edge; for h = 200 that is y 150
        // to 200.
        startRectTop = 0.75f * h;
        stopRectTop = h;
        width = w;
    }

    public void setProgress(int _percent) {
        // Turns a whole percentage into a fraction, so 40 becomes 0.4; no clamping is applied, so
        // values outside 0 to 100 put the boundary past the view's edges.
        this.percent = _percent / (float) 100.0;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isInEditMode()) {

            // The boundary sits at percent times width: 0.4 with a 500 px width gives dark x 0 to
            // 200 and light 200 to the right edge.
            rectDark.set(0, startRectTop, percent * width, stopRectTop);
            rectLight.set(percent * width, startRectTop, getWidth(), stopRectTop);

            canvas.drawRect(rectDark, rectProgressDark);
            canvas.drawRect(rectLight, rectProgressLight);
            // At zero progress neither marker nor label is drawn.
            if (percent > 0) {
                canvas.drawLine(percent * width, 0, percent * width, stopRectTop, lineIndicator);
                // Right alignment makes the label end 10 px left of the marker, with its baseline
                // at half height: "40%" ends at x 190, y 100 for a 200 px tall view.
                canvas.drawText(String.format("%.0f", percent * 100) + "%", percent * width - 10, stopRectTop / 2, paintTxt);
            }

            // Each icon is a 30 px square whose bottom edge sits 5 dp above the bar, flush with
            // the left or right edge.
            float wrongImgPosY = startRectTop - Util.dpToPx(getResources(), 5);
            rectWrongImg.set(0, wrongImgPosY - 30, 30, wrongImgPosY);
            Bitmap pic1 = BitmapFactory.decodeResource(getResources(), R.drawable.cross64_64);
            canvas.drawBitmap(pic1, null, rectWrongImg, null);

            rectRightImg.set(getWidth() - 30, wrongImgPosY - 30, getWidth(), wrongImgPosY);
            Bitmap pic2 = BitmapFactory.decodeResource(getResources(), R.drawable.tick_64_64);
            canvas.drawBitmap(pic2, null, rectRightImg, null);

        }
    }

}
