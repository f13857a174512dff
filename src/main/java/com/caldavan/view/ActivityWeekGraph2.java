/*
 * Draws a seven-day step chart. Each day is a filled triangle whose apex height is that day's
 * steps, and the cardio steps are the lower trapezoid of that triangle in a second colour. Behind
 * the triangles sit a filled rectangle for the weekly average and a dashed line for the step goal.
 * setParameter stores the data, and StartGraphStatic turns counts into y coordinates using the
 * scale that onSizeChanged derives. onSizeChanged also reads the step array, so setParameter has
 * to run before the view is first sized. onDraw labels the days from the configured first weekday
 * and draws bars only up to today, or all seven in demo mode.
 */
package com.caldavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.caldavan.R;
import com.caldavan.data.Caldavan_data;
import com.caldavan.uilib.OpenDIDOTitalicFontTypeface;
import com.caldavan.util.Util;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class ActivityWeekGraph2 extends CustomView {

    /**
     * The plot runs from startGraphTop (highest count) down to stopGraphTop (zero).
     * marginStartStop is the horizontal inset on both sides.
     */
    private float startGraphTop, stopGraphTop, marginStartStop;
    /**
     * per_y is pixels per step. y_title is the baseline of the "Today" label, centred in the band
     * above the plot.
     */
    private float per_y, y_title, baseScaleGraph, baseTimeGraph;
    /**
     * pixel_x holds the centre x of each of the seven day slots. gab is half a slot width, so a
     * triangle's base fills its whole slot.
     */
    private float gab, pixel_x[];
    private int[] value, valueCardio;

    private Paint triangle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint triangleCardio = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint rectAVG = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint line_dash = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint line_base = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint line_today = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Screen y of each day's apex for steps (valueAnimate) and cardio (valueAnimate2), recomputed
     * by StartGraphStatic.
     */
    private float valueAnimate[], valueAnimate2[];
    private Path path = new Path(), pathDash = new Path(), path_cardio = new Path();
    private boolean isDemo;
    /**
     * start_day_week is a Calendar day-of-week value for the first slot.
     */
    private int start_day_week, AverageStepsWeek, GoalSteps;
    private RectF rectAvg = new RectF();
    private Paint txt_day = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ActivityWeekGraph2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(!isInEditMode()){
            init();
        }
    }

    public ActivityWeekGraph2(Context context, AttributeSet attr) {
        super(context, attr, 0);
        if(!isInEditMode()){
            init();
        }
    }

    public ActivityWeekGraph2(Context context) {
        super(context, null, 0);
        if(!isInEditMode()){
            init();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        startGraphTop = 0.25f * h;
        stopGraphTop = 0.91f * h;

        baseScaleGraph = 0.93f * h;
        baseTimeGraph = 0.99f * h;
        marginStartStop = Util.dpToPx(getResources(), 9.5f);

        // Splits the inner width into seven equal slots and places each x at a slot centre. For
        // example, w = 720 and a 10 px margin give per_bar = 100 and centres 60, 160, ..., 660.
        // The i == 0 branch yields the same value as the general formula.
        float per_bar = (w - (marginStartStop * 2)) / 7;
        float marginFirst = per_bar / 2;

        pixel_x = new float[7];
        for (int i = 0; i < pixel_x.length; i++) {
            if (i == 0) {
                pixel_x[i] = marginStartStop + marginFirst;
            } else {
                pixel_x[i] = (marginStartStop + marginFirst) + (i * per_bar);
            }
        }

        // the vertical scale covers at least 12000 steps
        int tempMAX=12000;
        // Sorts a copy so the caller's array, which is held by reference, keeps its day order; the
        // last element of the copy is the week's maximum. value must already be set and non-empty
        // here.
        int[] temp = Arrays.copyOf(value, value.length);
        Arrays.sort(temp);

        if (temp[temp.length - 1] > tempMAX || GoalSteps > tempMAX) {
            tempMAX =Math.max(temp[temp.length - 1],GoalSteps);
        }

        // Maps tempMAX steps to the full plot height. For example, h = 400 gives a plot from 100
        // to 364 and per_y = 264 / 12000 = 0.022 px per step.
        per_y = (stopGraphTop - startGraphTop) / tempMAX;
        gab = marginFirst;
        // Since tempMAX * per_y equals the plot height, this is startGraphTop / 2, the middle of
        // the band above the plot (50 px when h = 400).
        y_title = (stopGraphTop - tempMAX*per_y)/2f;
        StartGraphStatic();
    }

    private void init() {
        valueAnimate = new float[7];
        valueAnimate2 = new float[7];

        int color_activity_highest = getContext().getResources().getColor(R.color.activity_highest_color);
        int color_activity_high = getContext().getResources().getColor(R.color.activity_high_color);
        int color_activity_low = getContext().getResources().getColor(R.color.activity_low_color);
        int color_line_base = getContext().getResources().getColor(R.color.line_color);
        float txt_day_size = getContext().getResources().getDimensionPixelSize(R.dimen.txt_card_small);

        Typeface type = OpenDIDOTitalicFontTypeface.getInstance(getContext()).getTypeFace();
        txt_day.setTypeface(type);
        txt_day.setTextSize(txt_day_size);
        txt_day.setStyle(Paint.Style.FILL);
        txt_day.setTextAlign(Align.CENTER);
        txt_day.setColor(Color.BLACK);

        line_base.setStyle(Style.STROKE);
        line_base.setStrokeWidth(Util.dpToPx(getResources(), 1f));
        line_base.setColor(color_line_base);

        line_today.setStyle(Style.STROKE);
        line_today.setStrokeWidth(Util.dpToPx(getResources(), 0.5f));
        line_today.setColor(color_activity_high);

        line_dash.setStyle(Style.STROKE);
        line_dash.setStrokeWidth(Util.dpToPx(getResources(), 0.5f));
        line_dash.setPathEffect(new DashPathEffect(new float[]{5, 10}, 0));
        line_dash.setColor(color_activity_high);

        triangle.setStrokeWidth(3f);
        triangle.setStyle(Style.FILL);
        triangle.setAntiAlias(true);
        triangle.setColor(color_activity_high);

        triangleCardio.setStrokeWidth(3f);
        triangleCardio.setStyle(Style.FILL);
        triangleCardio.setAntiAlias(true);
        triangleCardio.setColor(color_activity_highest);

        rectAVG.setStyle(Style.FILL);
        rectAVG.setAntiAlias(true);
        rectAVG.setColor(color_activity_low);
    }

    /**
     * Stores the seven daily step and cardio counts (indexed from the first weekday), the weekly
     * average and the goal, then rebuilds the apex positions. Before the first size change per_y
     * and stopGraphTop are 0, so every apex sits at y 0 until onSizeChanged rescales.
     */
    public void setParameter(int[] value_step7,int[] value_cardiostep7, int start_day_week, boolean isDemo,int AvgStepsWeek,int StepsGoal) {
        this.value = value_step7;
        this.valueCardio = value_cardiostep7;
        this.start_day_week = start_day_week;
        this.isDemo = isDemo;
        this.AverageStepsWeek = AvgStepsWeek;
        this.GoalSteps = StepsGoal;
        StartGraphStatic();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isInEditMode()) {
            // Walks the week from start_day_week, labelling each slot and finding which slot holds
            // the current day of week. If no slot matches, index_day_now stays 6.
            Calendar cal_temp = Calendar.getInstance();
            cal_temp.setMinimalDaysInFirstWeek(start_day_week);
            cal_temp.setFirstDayOfWeek(start_day_week);
            cal_temp.set(Calendar.DAY_OF_WEEK, start_day_week);
            int index_day_now = 6;

            for (int i = 0; i < 7; i++) {
                // Each label is the first two letters of the English short day name, with the
                // first letter upper-cased.
                String ee = cal_temp.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH).substring(0, 2);
                String Ee = Character.toUpperCase(ee.charAt(0)) + (ee.length() > 1 ? ee.substring(1) : "");
                canvas.drawText(Ee, pixel_x[i], baseTimeGraph, txt_day);

                if (cal_temp.get(Calendar.DAY_OF_WEEK) == Caldavan_data.CALENDAR_NOW.get(Calendar.DAY_OF_WEEK)) {
                    index_day_now = i;
                }
                cal_temp.add(Calendar.DAY_OF_WEEK, 1);
            }

            // The average band spans from the left margin to the right edge of today's slot (the
            // last slot in demo mode). Its height is AverageStepsWeek * per_y above the baseline.
            rectAvg.set(marginStartStop, stopGraphTop - (AverageStepsWeek * per_y), pixel_x[isDemo ? 6 : index_day_now] + gab, stopGraphTop);
            canvas.drawRect(rectAvg, rectAVG);

            pathDash.reset();
            // The goal line runs across all seven slots at the goal height.
            pathDash.moveTo(marginStartStop, stopGraphTop - (GoalSteps * per_y));
            pathDash.lineTo(pixel_x[pixel_x.length - 1] + gab, stopGraphTop - (GoalSteps * per_y));
            canvas.drawPath(pathDash, line_dash);

            for (int i = 0; i < pixel_x.length; i++) {
                // Draws a tick below the baseline at each slot's left edge, plus one at the right
                // margin to close the last slot.
                canvas.drawLine(pixel_x[i] - gab, stopGraphTop, pixel_x[i] - gab, baseScaleGraph, line_base);
            }
            canvas.drawLine((getWidth() - marginStartStop), stopGraphTop, (getWidth() - marginStartStop), baseScaleGraph, line_base);

            cal_temp = Calendar.getInstance();
            cal_temp.setMinimalDaysInFirstWeek(start_day_week);
            cal_temp.setFirstDayOfWeek(start_day_week);
            cal_temp.set(Calendar.DAY_OF_WEEK, start_day_week);

            for (int i = 0; i < pixel_x.length; i++) {
                path.reset();
                // Step triangle: its base spans the whole slot and its apex sits at the step
                // height over the slot centre.
                path.moveTo(pixel_x[i] - gab, stopGraphTop);
                path.lineTo(pixel_x[i], valueAnimate[i]);
                path.lineTo(pixel_x[i] + gab, stopGraphTop);
                path.moveTo(pixel_x[i] - gab, stopGraphTop);

                // cardio part is the lower trapezoid of the step triangle, cut at the cardio height
                path_cardio.reset();
                path_cardio.moveTo(pixel_x[i] - gab, stopGraphTop);
                // b and _b are the step and cardio heights in pixels above the baseline. By
                // similar triangles, at height _b each side of the step triangle has moved _a =
                // (_b / b) * gab inward, so the trapezoid's top corners lie on those sides. For
                // example, gab = 50, b = 200 and _b = 80 give _a = 20 and a top edge 30 px either
                // side of the centre.
                float b= stopGraphTop - valueAnimate[i];
                float _b= stopGraphTop - valueAnimate2[i];
                float _a= (_b/b)*gab;

                path_cardio.lineTo(pixel_x[i] - gab +_a, stopGraphTop -_b);
                path_cardio.lineTo(pixel_x[i] + gab -_a, stopGraphTop -_b);
                path_cardio.lineTo(pixel_x[i] + gab, stopGraphTop);
                path_cardio.moveTo(pixel_x[i] - gab, stopGraphTop);

                if (isDemo) {
                    canvas.drawPath(path, triangle);
                    // The cardio shape is drawn only when its apex is not above the step apex,
                    // that is, when cardio steps do not exceed steps.
                    if (valueAnimate2[i] >= valueAnimate[i]) {
                        canvas.drawPath(path_cardio, triangleCardio);
                    }
                    if (i == 6) {
                        // Today marker: a line from the apex up to just below the label, then the
                        // label centred on the slot.
                        canvas.drawLine(pixel_x[i], valueAnimate[i], pixel_x[i], y_title+txt_day.descent(), line_today);
                        canvas.drawText("Today", pixel_x[i], y_title, txt_day);
                    }
                } else {
                    // Outside demo mode, slots after today's are left empty.
                    if (i <= index_day_now) {
                        canvas.drawPath(path, triangle);
                        if (valueAnimate2[i] >= valueAnimate[i]) {
                            canvas.drawPath(path_cardio, triangleCardio);
                        }
                        if (i == index_day_now) {
                            canvas.drawLine(pixel_x[i], valueAnimate[i], pixel_x[i], y_title+txt_day.descent(), line_today);
                            canvas.drawText("Today", pixel_x[i], y_title, txt_day);
                        }
                    }
                }

                cal_temp.add(Calendar.DAY_OF_WEEK, 1);
            }
        }
    }

    /**
     * Converts each count to a screen y as stopGraphTop minus count * per_y, then requests a
     * redraw. postInvalidate may be called from any thread. Both count arrays need at least seven
     * entries.
     */
    public void StartGraphStatic() {
        path.reset();
        if(valueAnimate!=null) {
            for (int i = 0; i < valueAnimate.length; i++) {
                valueAnimate[i] = stopGraphTop - (value[i] * per_y);
            }
        }
        if(valueAnimate2!=null) {
            for (int i = 0; i < valueAnimate2.length; i++) {
                valueAnimate2[i] = stopGraphTop - (valueCardio[i] * per_y);
            }
        }
        postInvalidate();
    }
}
