/*
 * Draws a radio button as one segment of a segmented control. onSizeChanged computes the text's
 * horizontal center, a white background and an outline rectangle. onDraw then paints either a
 * white fill with bold text in the welcome_bg_button color when checked, or white light text when
 * unchecked, with the white outline in both cases. onDraw never calls super.onDraw, so the stock
 * radio circle and text are not drawn. It relies on onSizeChanged having run first, because bg and
 * rect are only created there.
 */
package com.caldavan.uilib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.caldavan.R;
import com.caldavan.util.Util;

public class SegmentedControlButton extends RadioButton {

    private ColorDrawable bg;
    private float mX;
    private Paint textPaint = new Paint();
    private Paint paintStroke = new Paint();
    private RectF rect;
    /**
     * When true, the fill and the outline both stop 2.5dp short of the right edge.
     */
    private boolean isMarginRight;

    public SegmentedControlButton(Context context) {
        super(context);
        if (!this.isInEditMode()) {
            if (!isInEditMode()) {
                this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    public SegmentedControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            if (!isInEditMode()) {
                this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            // Only this constructor reads the attribute, so views built with the other
            // constructors keep isMarginRight false.
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.SegmentRadioButton,
                    0, 0);

            try {
                // Reads index 0 of the SegmentRadioButton styleable, defaulting to false; recycle
                // in finally returns the TypedArray even if reading throws.
                isMarginRight = a.getBoolean(0,
                        false);
            } finally {
                a.recycle();
            }
        }


    }

    public SegmentedControlButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!this.isInEditMode()) {
            if (!isInEditMode()) {
                this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (!this.isInEditMode()) {

            String text = getText().toString();

            // Paint settings are reapplied on every draw: the light face is the default and is
            // swapped for bold only in the checked branch.
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(getResources().getDimension(R.dimen.txt_welcome_medium));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(OpenDinLightTypeFace.getInstance(getContext()).getTypeFace());

            if (isChecked()) {
                // Fill bounds are the full width, minus 2.5dp on the right when isMarginRight, and
                // the height minus 2.5dp at the bottom; for a 100x48 px view where dpToPx gives 5
                // px, the fill spans 0,0 to 95,43.
                bg.setBounds(0, 0, getWidth() - (isMarginRight ? Util.dpToPx(getResources(), 2.5f) : 0), getHeight() - Util.dpToPx(getResources(), 2.5f));
                bg.draw(canvas);
                textPaint.setTypeface(OpenDinBoldTypeFace.getInstance(getContext()).getTypeFace());
                textPaint.setColor(getContext().getResources().getColor(R.color.welcome_bg_button));
            } else {
                textPaint.setColor(Color.WHITE);
            }

            /***
             * Calculate Y Coordinate for Text Drawing
             */
            float mY = (getHeight() / 1.5f);
            // With center alignment, mX is the middle of the text, and the baseline sits at two
            // thirds of the height raised by 2.5dp; a 48 px tall view gives 32 minus that pixel
            // value.
            canvas.drawText(text, mX, mY - Util.dpToPx(getResources(), 2.5f), textPaint);
            paintStroke.setColor(Color.WHITE);
            paintStroke.setStyle(Paint.Style.STROKE);
            // The outline uses the same bounds as the checked fill and is drawn in both states.
            canvas.drawRect(rect, paintStroke);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        if (!this.isInEditMode()) {

        /*
         * Get the center for the text.
         */
            mX = w * 0.5f;

        /*
         * Create a white background
         */
            bg = new ColorDrawable(Color.WHITE);

        /*
         * Create a stroke
         */
            rect = new RectF(0, 0, getWidth() - (isMarginRight ? Util.dpToPx(getResources(), 2.5f) : 0), getHeight() - Util.dpToPx(getResources(), 2.5f));
        }
    }
}
