/*
 * Draws a horizontal rule one third of the way down the view, with up to three lines of text
 * anchored to it. The constructors run init() to set up the line and text paints.
 * ConfigAlignTextAndStr then supplies the strings, the alignment, the line colour and the cardio
 * layout flag. onSizeChanged places the rule. Both onSizeChanged and ConfigAlignTextAndStr
 * recompute the text baselines, so they can be called in either order, and draw() renders
 * everything from that cached state.
 */
package com.caldavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.caldavan.R;
import com.caldavan.uilib.OpenDIDOTitalicFontTypeface;
import com.caldavan.uilib.OpenDinLightTypeFace;
import com.caldavan.util.Util;

public class LineProgressIndicator extends CustomView {

    public enum LineProgressType {
        lineIndicatorHeart, lineIndicatorActivity, lineIndicatorSleep,
    }

    /**
     * Stroke paint for the rule; each constructor creates it before init() so that init() can
     * style it.
     */
    private Paint lineP;
    /**
     * The rule's y position and the three text baselines, all in pixels and derived in
     * updateTextBaselines.
     */
    private float gabTxt, hLine, y_txt1, y_txt2, y_txt3;
    private Paint txtNumber, txtLine2, txtLine3;
    private String wording1 = "", wording2 = "", wording3 = "";
    private boolean isCardio;

    private Align alignTxt;

    public LineProgressIndicator(Context context) {
        super(context);
        lineP = new Paint(Paint.ANTI_ALIAS_FLAG);
        init();
    }

    public LineProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineP = new Paint(Paint.ANTI_ALIAS_FLAG);
        init();
    }

    public LineProgressIndicator(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lineP = new Paint(Paint.ANTI_ALIAS_FLAG);
        init();
    }

    private void init() {
        gabTxt = Util.dpToPx(getResources(), 4);

        lineP.setStyle(Paint.Style.STROKE);
        lineP.setStrokeWidth(Util.dpToPx(getResources(), 1));
        lineP.setColor(getResources().getColor(R.color.activity_high_color));

        int txtSize = getContext().getResources().getDimensionPixelSize(R.dimen.txt_card_small);

        txtNumber = new Paint(Paint.ANTI_ALIAS_FLAG);
        Typeface typeLightDin = OpenDinLightTypeFace.getInstance(getContext())
                .getTypeFace();
        txtNumber.setTypeface(typeLightDin);
        txtNumber.setTextSize(txtSize);
        txtNumber.setStyle(Paint.Style.FILL);
        txtNumber.setTextAlign(Paint.Align.LEFT);
        txtNumber.setColor(Color.BLACK);

        txtLine2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        txtLine2.setTypeface(typeLightDin);
        txtLine2.setTextSize(txtSize);
        txtLine2.setStyle(Paint.Style.FILL);
        txtLine2.setTextAlign(Paint.Align.LEFT);
        txtLine2.setColor(Color.BLACK);

        txtLine3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        Typeface typeDidot = OpenDIDOTitalicFontTypeface.getInstance(
                getContext()).getTypeFace();
        txtLine3.setTypeface(typeDidot);
        txtLine3.setTextSize(txtSize);
        txtLine3.setStyle(Paint.Style.FILL);
        txtLine3.setTextAlign(Paint.Align.LEFT);
        txtLine3.setColor(Color.BLACK);

    }

    /**
     * Stores the strings and sets one alignment on all three text paints so draw() can anchor
     * every line at the same x. The cardio flag switches the second line between the italic and
     * light typefaces, and the enum picks the rule colour.
     */
    public void ConfigAlignTextAndStr(LineProgressType lineProgressType,
                                      Align alignTxt, boolean isCardio_, String str1, String str2, String str3) {
        txtNumber.setTextAlign(alignTxt);
        txtLine2.setTextAlign(alignTxt);
        txtLine3.setTextAlign(alignTxt);

        this.alignTxt = alignTxt;
        wording1 = str1;
        wording2 = str2;
        wording3 = str3;

        this.isCardio = isCardio_;

        txtLine2.setTypeface(isCardio_ ? OpenDIDOTitalicFontTypeface
                .getInstance(getContext()).getTypeFace() : OpenDinLightTypeFace
                .getInstance(getContext()).getTypeFace());

        switch (lineProgressType) {
            case lineIndicatorActivity:
                lineP.setColor(getResources().getColor(R.color.activity_high_color));
                break;
            case lineIndicatorHeart:
                lineP.setColor(getResources().getColor(R.color.hr_high_color));
                break;
            case lineIndicatorSleep:
                lineP.setColor(getResources().getColor(R.color.sleep_high_color));
                break;
        }


        updateTextBaselines();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sets the rule at 33% of the height; for example, a height of 300 gives 99.
        hLine = h * .33f;

        updateTextBaselines();
    }

    /**
     * Ascent is negative, so subtracting it moves a baseline down by one text height. With hLine
     * 99 and each ascent -30, the cardio layout stacks all three lines below the rule at 129, 159
     * and 189. Otherwise the first line sits gabTxt above the rule, and the other two sit below it
     * at 129 and 159.
     */
    private void updateTextBaselines() {
        float as1 = txtNumber.ascent();
        float as2 = txtLine2.ascent();
        float as3 = txtLine3.ascent();

        if (isCardio) {
            y_txt1 = hLine - as1;
            y_txt2 = hLine - as1 - as2;
            y_txt3 = hLine - as1 - as2 - as3;
        } else {
            y_txt1 = hLine - gabTxt;
            y_txt2 = hLine - as2;
            y_txt3 = hLine - as2 - as3;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawLine(0, hLine, getWidth(), hLine, lineP);

        // A left alignment anchors at x 0, and any other value, including an unset one, anchors at
        // the right edge.
        int start = alignTxt == Align.LEFT ? 0 : getWidth();
        canvas.drawText(wording1, start, y_txt1, txtNumber);
        canvas.drawText(wording2, start, y_txt2, txtLine2);
        canvas.drawText(wording3, start, y_txt3, txtLine3);

    }

}
