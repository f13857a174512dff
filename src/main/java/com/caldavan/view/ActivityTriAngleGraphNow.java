/*
 * Draws a step-progress graphic: a triangle in the low color, filled from its base upward by two
 * trapezoids whose heights are the normal-step and cardio-step fractions of the goal, with guide
 * lines and text labels at each level. Callers pass counts through SetParameter, which shows the
 * fractions at once, or call StartShowAnimation after the counts are set, which grows both
 * fractions from 0 over 700 ms. Either way the two fraction fields are the shared state that draw
 * reads. onSizeChanged must run first to place the triangle's corners, and both fractions are
 * capped at 1 so the fills never rise past the apex.
 */
package com.caldavan.view;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.caldavan.R;
import com.caldavan.uilib.OpenDIDOTitalicFontTypeface;
import com.caldavan.uilib.OpenDinLightTypeFace;
import com.caldavan.util.Util;

public class ActivityTriAngleGraphNow extends View {
	private float startTop;
	private float stopRight;
	private float startLeft;
	private float stopBottom;

	/**
	 * Vertical gap of 4 dp between a guide line and the percentage text drawn just above it.
	 */
	private float gabTxt;
	private Paint lineP;

	/**
	 * Stroke width of the guide lines (0.5 dp), also used as an offset so each line sits wholly on
	 * one side of the level it marks.
	 */
	private float heightLinePX;

	private Paint txtNumberAlignLeft;
	private Paint txtNumberAlignRight;
	private Paint txtWordingAlignLeft;
	private Paint txtWordingAlignRight;

	private Path pathLow = new Path();
	private Paint triLow = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Path pathHigh = new Path();
	private Paint triHigh = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Path pathHightest = new Path();
	private Paint triHightest = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float baseGraphWidth;

	/**
	 * Denominator of both fractions; initAnimation replaces a non-positive goal with 10000, and
	 * draw then prints that replaced value under 100%.
	 */
	private int GoalSteps;
	private int CurrentSteps;
	private int CurrentCardioSteps;

	/**
	 * Fractions of the goal, capped at 1, read by draw; written by StartShowStatic or, frame by
	 * frame, by the animator's update listener.
	 */
	private float percentStepNormal = 0;
	private float percentStepCardio = 0;

	private ValueAnimator animation;

	public ActivityTriAngleGraphNow(Context context) {
		super(context);
		init();
	}

	public ActivityTriAngleGraphNow(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the editor preview this constructor skips setup, matching draw, which paints nothing
		// there.
		if (!isInEditMode())
			init();
	}

	public ActivityTriAngleGraphNow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		gabTxt = Util.dpToPx(getResources(), 4);

		triLow.setStyle(Paint.Style.FILL);
		triLow.setAntiAlias(true);
		triLow.setColor(getResources().getColor(R.color.activity_low_color));

		triHigh.setStyle(Paint.Style.FILL);
		triHigh.setAntiAlias(true);
		triHigh.setColor(getResources().getColor(R.color.activity_high_color));

		triHightest.setStyle(Paint.Style.FILL);
		triHightest.setAntiAlias(true);
		triHightest.setColor(getResources().getColor(R.color.activity_highest_color));

		lineP = new Paint(Paint.ANTI_ALIAS_FLAG);
		heightLinePX = Util.dpToPx(getResources(), 0.5f);
		lineP.setStyle(Paint.Style.STROKE);
		lineP.setStrokeWidth(heightLinePX);
		lineP.setColor(getResources().getColor(R.color.activity_high_color));

		int txtSize = getContext().getResources().getDimensionPixelSize(R.dimen.txt_card_small);

		txtNumberAlignLeft = new Paint(Paint.ANTI_ALIAS_FLAG);

		Typeface opendin_demi = OpenDinLightTypeFace.getInstance(getContext()).getTypeFace();
		txtNumberAlignLeft.setTypeface(opendin_demi);
		txtNumberAlignLeft.setTextSize(txtSize);
		txtNumberAlignLeft.setStyle(Paint.Style.FILL);
		txtNumberAlignLeft.setTextAlign(Paint.Align.LEFT);
		txtNumberAlignLeft.setColor(Color.BLACK);

		txtWordingAlignLeft = new Paint(Paint.ANTI_ALIAS_FLAG);

		Typeface opendid_o_itailic = OpenDIDOTitalicFontTypeface.getInstance(getContext()).getTypeFace();
		txtWordingAlignLeft.setTypeface(opendid_o_itailic);
		txtWordingAlignLeft.setTextSize(txtSize);
		txtWordingAlignLeft.setStyle(Paint.Style.FILL);
		txtWordingAlignLeft.setTextAlign(Paint.Align.LEFT);
		txtWordingAlignLeft.setColor(Color.BLACK);

		txtNumberAlignRight = new Paint(Paint.ANTI_ALIAS_FLAG);
		txtNumberAlignRight.setTypeface(OpenDinLightTypeFace.getInstance(getContext()).getTypeFace());
		txtNumberAlignRight.setTextSize(txtSize);
		txtNumberAlignRight.setStyle(Paint.Style.FILL);
		txtNumberAlignRight.setTextAlign(Paint.Align.RIGHT);
		txtNumberAlignRight.setColor(Color.BLACK);

		txtWordingAlignRight = new Paint(Paint.ANTI_ALIAS_FLAG);
		txtWordingAlignRight.setTypeface(OpenDIDOTitalicFontTypeface.getInstance(getContext()).getTypeFace());
		txtWordingAlignRight.setTextSize(txtSize);
		txtWordingAlignRight.setStyle(Paint.Style.FILL);
		txtWordingAlignRight.setTextAlign(Paint.Align.RIGHT);
		txtWordingAlignRight.setColor(Color.BLACK);
	}

	public void SetParameter(int GoalSteps, int CurrentSteps, int CurrentCardioSteps) {
		this.GoalSteps = GoalSteps;
		this.CurrentSteps = CurrentSteps;
		this.CurrentCardioSteps = CurrentCardioSteps;
		StartShowStatic();
	}

	public void StartShowStatic() {
		// With a non-positive goal the fractions keep their previous values, so only the text
		// changes. For example, 7500 of 10000 steps gives 0.75, while 15000 would be capped at 1.
		if (GoalSteps > 0) {
			percentStepNormal = (float) CurrentSteps / GoalSteps;
			percentStepCardio = (float) CurrentCardioSteps / GoalSteps;

			if (percentStepNormal > 1)
				percentStepNormal = 1;

			if (percentStepCardio > 1)
				percentStepCardio = 1;
		}
		invalidate();
	}

	public void StartShowAnimation() {
		initAnimation();
		StartAnimation();
	}

	private void initAnimation() {
		// A zero goal would make the divisions below divide by zero, so a default of 10000 is
		// written back into the field.
		if (GoalSteps <= 0)
			GoalSteps = 10000;

		float target_steps_n = (float) CurrentSteps / GoalSteps;
		float target_steps_c = (float) CurrentCardioSteps / GoalSteps;

		if (target_steps_n > 1)
			target_steps_n = 1;

		if (target_steps_c > 1)
			target_steps_c = 1;

		// update_anim_value reads each animated fraction back through the names step_now and
		// step_cardio; both start at 0 so the fills rise from the base.
		PropertyValuesHolder[] list_value_anim = {
				PropertyValuesHolder.ofFloat("step_now", 0, target_steps_n),
				PropertyValuesHolder.ofFloat("step_cardio", 0, target_steps_c) };

		// Each call builds a fresh animator, and StartAnimation starts whichever one was built
		// last.
		animation = ValueAnimator.ofPropertyValuesHolder(list_value_anim);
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

		// The triangle spans from 25% to 83% of the view height; for example, h = 300 gives apex y
		// 75, base y 249 and a height of 174.
		stopBottom = 0.83f * h;

		startTop = 0.25f * h;

		float hOfH = stopBottom - startTop;
		float cenX = (w / 2f);

		/**
		 * The triangle is equilateral with height h,
		 * so half of its base is sqrt(h^2/3).
		 */		
		double temp = Math.pow(hOfH, 2) / 3.0;
		// Continuing h = 300: 174² / 3 = 10092, whose root is about 100.5, so the base runs 100.5
		// px either side of the centre, about 201 px in all.
		float gabX = (float) Math.sqrt(temp);

		startLeft = cenX - gabX;
		stopRight = cenX + gabX;

		baseGraphWidth = stopRight - startLeft;
	}

	@Override
	public void draw(Canvas canvas) {
		// In the editor preview nothing is painted, not even the background from super.draw.
		if (!isInEditMode()) {
			super.draw(canvas);

			// The full triangle in the low color is the background that the two fills cover from
			// the base up.
			pathLow.reset();
			pathLow.moveTo(startLeft, stopBottom);
			pathLow.lineTo(getWidth() / 2, startTop);
			pathLow.lineTo(stopRight, stopBottom);
			pathLow.lineTo(startLeft, stopBottom);
			canvas.drawPath(pathLow, triLow);

			pathHigh.reset();
			pathHigh.moveTo(startLeft, stopBottom);

			// Each fill is a trapezoid of height _b = fraction × triangle height. The sides slope
			// inward by half the base over the full height, so the top corners move in by res =
			// fraction × base / 2. For example, fraction 0.5 with height 174 and base 201 gives _b
			// = 87 and res ≈ 50. At fraction 1 the two top corners meet at the apex.
			float b = stopBottom - startTop;
			float _b = percentStepNormal * b;
			float res = (_b / b) * (baseGraphWidth / 2f);

			pathHigh.lineTo(startLeft + res, stopBottom - (_b));
			pathHigh.lineTo(startLeft + baseGraphWidth - res, (stopBottom - _b));
			pathHigh.lineTo(stopRight, stopBottom);
			pathHigh.lineTo(startLeft, stopBottom);
			canvas.drawPath(pathHigh, triHigh);

			// The cardio fill uses the same geometry with its own fraction and is drawn last, so
			// it lies over the normal fill.
			pathHightest.reset();
			pathHightest.moveTo(startLeft, stopBottom);

			float b2 = stopBottom - startTop;
			float _b2 = percentStepCardio * b2;
			float res2 = (_b2 / b2) * (baseGraphWidth / 2f);

			pathHightest.lineTo(startLeft + res2, stopBottom - (_b2));
			pathHightest.lineTo(startLeft + baseGraphWidth - res2, (stopBottom - _b2));
			pathHightest.lineTo(stopRight, stopBottom);
			pathHightest.lineTo(startLeft, stopBottom);
			canvas.drawPath(pathHightest, triHightest);

			// Horizontal centre of the view, where the guide lines meet the triangle's axis.
			float rearPointL = 0.5f * getWidth();

			// The top guide runs from the left edge to the centre at apex level, marking 100%.
			canvas.drawLine(0, startTop + heightLinePX, rearPointL, startTop + heightLinePX, lineP);

			// The normal-step guide runs from the centre to the right edge just below its level.
			// At a zero fraction it would lie on the base, so there it starts at the right corner
			// and sits just above the base instead.
			float hStepsNormalLine = stopBottom - (percentStepNormal * (stopBottom - startTop));
			canvas.drawLine(percentStepNormal == 0 ? stopRight : rearPointL,
					hStepsNormalLine + (percentStepNormal == 0 ? -heightLinePX : heightLinePX),
					getWidth(),
					hStepsNormalLine + (percentStepNormal == 0 ? -heightLinePX : heightLinePX), lineP);

			// The cardio guide runs from the left edge toward the centre, one stroke width above
			// its level; it stops at the left base corner when the normal fraction is zero.
			float hStepsCardioLine = stopBottom - (percentStepCardio * (stopBottom - startTop));
			canvas.drawLine(0, hStepsCardioLine - heightLinePX,
					percentStepNormal == 0 ? startLeft : rearPointL, hStepsCardioLine - heightLinePX,
					lineP);

			// ascent() is negative, so subtracting it moves a baseline down one text line; the
			// numbers and wording under each guide are stacked this way.
			float as1 = txtNumberAlignLeft.ascent();
			float as2 = txtWordingAlignLeft.ascent();

			// Left labels: 100% above the top guide, then the goal and the word Steps on the two
			// lines beneath it.
			canvas.drawText("100%", 0, startTop + heightLinePX - gabTxt, txtNumberAlignLeft);
			canvas.drawText(GoalSteps + "", 0, startTop + heightLinePX - as2, txtNumberAlignLeft);
			canvas.drawText("Steps", 0, startTop + heightLinePX - 2 * as2, txtWordingAlignLeft);

			// The cardio count sits just under the cardio guide with its caption on the next line,
			// both aligned to the left edge.
			canvas.drawText(CurrentCardioSteps + "", 0, hStepsCardioLine - as1, txtNumberAlignLeft);
			canvas.drawText("Cardio Steps", 0, hStepsCardioLine - as1 - as2, txtWordingAlignLeft);

			float width = getWidth();
			// The percentage is floored, so 0.876 shows as 87%; it sits above the normal guide,
			// with the step count and Steps below, all right-aligned at the view's right edge.
			canvas.drawText(String.format("%.0f", Math.floor(percentStepNormal * 100)) + "%", width, hStepsNormalLine + heightLinePX - gabTxt,
					txtNumberAlignRight);
			canvas.drawText(CurrentSteps + "", width, hStepsNormalLine + heightLinePX - as2, txtNumberAlignRight);
			canvas.drawText("Steps", width, hStepsNormalLine + heightLinePX - 2 * as2, txtWordingAlignRight);
		}
	}

	/**
	 * Copies the animated fractions into the fields draw reads and redraws on each frame.
	 */
	private ValueAnimator.AnimatorUpdateListener update_anim_value = new ValueAnimator.AnimatorUpdateListener() {

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {

			percentStepNormal = (Float) animation.getAnimatedValue("step_now");
			percentStepCardio = (Float) animation.getAnimatedValue("step_cardio");

			invalidate();
		}
	};
}
