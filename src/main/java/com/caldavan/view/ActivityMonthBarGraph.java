/*
 * Draws a month of daily step counts as a vertical bar chart, with up to one bar per day on a
 * 0–12,000 step scale, plus grid lines, labels at each week-start day and a month header.
 * setParameterGraph stores the counts and calendar data. onSizeChanged or RefreshView then turns
 * the view size into bar x positions and a per-unit height, and draw paints the result. Bar tops
 * live in valueAnimate: ClearGraph drops them to the baseline, and StartAnimation or
 * setGraphStatic raise them to their targets. The two raise calls act only from the cleared state;
 * otherwise they leave a pending request that draw replays once the graph is cleared.
 */
package com.caldavan.view;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.caldavan.R;
import com.caldavan.fragment.Activity_fragment_month;
import com.caldavan.uilib.OpenDinBoldTypeFace;
import com.caldavan.uilib.OpenDinLightTypeFace;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Geometry fields below are pixel values that stay zero until onSizeChanged runs.
 */
public class ActivityMonthBarGraph extends CustomView {

    /**
     * When true, setParameterGraph shows a fixed demo month, and draw treats every day as past,
     * with the last day highlighted as today.
     */
    private boolean isDemo = false;

    /**
     * Grid labels from top to bottom, one per sixth of the plot height; draw skips index 0 and
     * writes "12K MAX" in its place.
     */
    private static final String[] y_axis_MONTH2 = {"12K", "10K", "8K", "6K", "4K", "2K"};
    private RectF oval;
    private Paint bg_graph_scale = new Paint(Paint.ANTI_ALIAS_FLAG), bar_graph = new Paint(Paint.ANTI_ALIAS_FLAG),
            bar_graph_now = new Paint(Paint.ANTI_ALIAS_FLAG), bar_graph_start_week = new Paint(Paint.ANTI_ALIAS_FLAG),
            line_base = new Paint(Paint.ANTI_ALIAS_FLAG), txt_step_word = new Paint(Paint.ANTI_ALIAS_FLAG),
            txt_array = new Paint(Paint.ANTI_ALIAS_FLAG), txt_scale_step = new Paint(Paint.ANTI_ALIAS_FLAG),
            txt_scale_step_right = new Paint(Paint.ANTI_ALIAS_FLAG), txt_header = new Paint(Paint.ANTI_ALIAS_FLAG),
            rect_base_line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count_day = 0;
    private float txt_day_size, txt_step_size;
    private Paint half_circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Current y coordinate of each day's bar top; a value equal to stopGraphTop means a
     * zero-height bar.
     */
    private float[] valueAnimate;
    private int[] array_cal, start_day_week;
    private float startGraphLeft, stopGraphLeft, startLeft, startGraphTop, stopGraphTop, baseTimeGraph, baseDayGraph, per_y;
    private float margin_left_right;
    private int width_bar_month;
    private ValueAnimator animation;
    /**
     * STATE_CLEAR_DRAW means the bars sit at the baseline and may be raised; STATE_IDLE_DRAW means
     * they have been raised or are animating.
     */
    private static final int STATE_IDLE_DRAW = 0, STATE_CLEAR_DRAW = 9;
    private int color_act_now, color_act_other, color_line_scale, color_act_start_week, color_line_base, color_act_txt;
    /**
     * Set when StartAnimation or setGraphStatic is called outside the cleared state;
     * Error_draw_type records which of the two draw should replay.
     */
    private boolean Error_draw;
    private int Error_draw_type;
    private static final int ERROR_ANIMATION_DRAW = 1, ERROR_STATIC_DRAW = 2;
    private String head_month, _FirstDayDisplay;
    /**
     * Center x of each day's bar, with index 0 for day 1; rebuilt from the width whenever
     * onSizeChanged or RefreshView runs.
     */
    private float[] pixel_X_array;
    /**
     * Half the bar stroke width, used as the radius of the round cap drawn on each bar top.
     */
    private float margin_start_end;
    private int state_draw = STATE_IDLE_DRAW, year, index_month;

    /**
     * Step count that fills the whole plot height; larger counts are clipped to it.
     */
    private static final int MAX_STEP_MONTH2 = 12000;

    /**
     * Used when inflating from XML; setParameterGraph must then be called before the view is
     * drawn, since draw reads the arrays it fills.
     */
    public ActivityMonthBarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            init();
    }

    public ActivityMonthBarGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode())
            init();
    }

    public ActivityMonthBarGraph(Context context, int[] cal_array, int month, int year, int FirstDay, boolean isDemo, boolean isHeaderBold) {
        super(context);
        if (!isInEditMode()) {
            init();
            setParameterGraph(cal_array, month, year, FirstDay, isDemo, isHeaderBold);
        }

    }

    /**
     * Resolves colors, sizes and typefaces into the paints; skipped under isInEditMode, like the
     * body of draw.
     */
    private void init() {
        if (!isInEditMode()) {
            width_bar_month = (int) Util.dpToPx(getResources(), 5);
            color_act_now = getContext().getResources().getColor(R.color.activity_high_color);
            color_act_other = getContext().getResources().getColor(R.color.activity_low_color);
            color_line_scale = getContext().getResources().getColor(R.color.line_color);
            color_act_start_week = getContext().getResources().getColor(R.color.line_color);
            color_act_txt = getContext().getResources().getColor(R.color.line_color);
            color_line_base = getContext().getResources().getColor(R.color.line_color);
            half_circle.setStyle(Style.FILL);
            half_circle.setAntiAlias(true);
            line_base.setStyle(Style.STROKE);
            line_base.setStrokeWidth(Util.dpToPx(getResources(), 1));
            line_base.setColor(color_line_base);
            bg_graph_scale.setAntiAlias(true);
            bg_graph_scale.setStyle(Style.STROKE);
            bg_graph_scale.setStrokeWidth(Util.dpToPx(getResources(), 1));
            bg_graph_scale.setColor(color_line_scale);
            Typeface type = OpenDinLightTypeFace.getInstance(getContext()).getTypeFace();
            txt_day_size = getContext().getResources().getDimensionPixelSize(R.dimen.txt_card_small);
            txt_array.setTypeface(type);
            txt_array.setTextSize(txt_day_size);
            txt_array.setStyle(Style.FILL);
            txt_array.setTextAlign(Align.CENTER);
            txt_array.setColor(color_act_txt);
            txt_step_word.setTypeface(type);
            txt_step_word.setTextSize(txt_day_size);
            txt_step_word.setStyle(Style.FILL);
            txt_step_word.setTextAlign(Align.LEFT);
            txt_step_word.setColor(color_act_txt);
            txt_step_size = getContext().getResources().getDimensionPixelSize(R.dimen.txt_card_small);
            txt_scale_step.setTypeface(type);
            txt_scale_step.setTextSize(txt_step_size);
            txt_scale_step.setStyle(Style.FILL);
            txt_scale_step.setTextAlign(Align.LEFT);
            txt_scale_step.setColor(color_line_scale);
            txt_header.setTypeface(type);
            txt_header.setTextSize(txt_step_size);
            txt_header.setStyle(Style.FILL);
            txt_header.setTextAlign(Align.CENTER);
            txt_scale_step_right.setTypeface(type);
            txt_scale_step_right.setTextSize(txt_step_size);
            txt_scale_step_right.setStyle(Style.FILL);
            txt_scale_step_right.setTextAlign(Align.RIGHT);
            txt_scale_step_right.setColor(color_line_scale);
            bar_graph.setStyle(Style.STROKE);
            bar_graph.setColor(color_act_other);
            bar_graph_now.setStyle(Style.STROKE);
            bar_graph_now.setColor(color_act_now);
            bar_graph_start_week.setStyle(Style.STROKE);
            bar_graph_start_week.setColor(color_act_start_week);
            rect_base_line.setStyle(Style.FILL);
            rect_base_line.setColor(Color.WHITE);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The plot spans 15%–95% of the width and 10%–85% of the height, and the two label rows
        // sit at 90% and 94% of the height. For a 1000 x 400 view the plot runs over x 150–950 and
        // y 40–340.
        margin_left_right = 0.05F * w;
        startLeft = margin_left_right;
        startGraphLeft = (0.15F * w);
        stopGraphLeft = (w - startLeft);
        startGraphTop = 0.1F * h;
        stopGraphTop = 0.85F * h;
        baseTimeGraph = 0.9F * h;
        baseDayGraph = 0.94F * h;
        if (array_cal != null) {
            // half the spacing between two day bars
            float margin = (stopGraphLeft - startGraphLeft) / ((count_day + 1) * 2);
            float per_30 = margin * 2;
            // Bars are evenly spaced with half a gap at each end. For 31 days over 800 px, margin
            // is 800/64 = 12.5, so day 1 sits 12.5 px in, each later day 25 px further, and day 31
            // at 762.5 px past startGraphLeft.
            pixel_X_array = new float[count_day];
            for (int i = 0; i < pixel_X_array.length; i++) {
                if (i == 0)
                    pixel_X_array[i] = startGraphLeft + margin;
                else
                    pixel_X_array[i] = startGraphLeft + margin + (per_30 * i);
            }
            bar_graph.setStrokeWidth(width_bar_month);
            bar_graph_now.setStrokeWidth(width_bar_month);
            bar_graph_start_week.setStrokeWidth(width_bar_month);
            // Half of the 5dp stroke, reused as the cap radius and as the offset that keeps a cap
            // inside its bar's height.
            margin_start_end = bar_graph.getStrokeWidth() / 2;
        }
        // Pixels per 1% of plot height. At per_y/120 pixels per step, 12,000 steps give exactly
        // 100 * per_y, the full plot; for a 300 px plot per_y is 3.
        per_y = (stopGraphTop - startGraphTop) / 100;
        oval = new RectF();
        // Earlier bar positions no longer fit the new size, so the bars return to the baseline in
        // the cleared state, ready for StartAnimation or setGraphStatic.
        ClearGraph();
    }
    /**
     * Recomputes bar positions, sets every bar straight to its final height without animation, and
     * marks the graph idle; unlike setGraphStatic it works in any state. It needs
     * setParameterGraph to have run, so that valueAnimate and array_cal match count_day.
     */
    public void RefreshView() {
        if (array_cal != null) {
            // half the spacing between two day bars
            float margin = (stopGraphLeft - startGraphLeft) / ((count_day + 1) * 2);
            float per_30 = margin * 2;
            pixel_X_array = new float[count_day];
            for (int i = 0; i < pixel_X_array.length; i++) {
                if (i == 0)
                    pixel_X_array[i] = startGraphLeft + margin;
                else
                    pixel_X_array[i] = startGraphLeft + margin + (per_30 * i);
            }
            bar_graph.setStrokeWidth(width_bar_month);
            bar_graph_now.setStrokeWidth(width_bar_month);
            bar_graph_start_week.setStrokeWidth(width_bar_month);
            margin_start_end = bar_graph.getStrokeWidth() / 2;
            for (int i = 0; i < valueAnimate.length; i++) {
                float val = 0;
                if (array_cal[i] > MAX_STEP_MONTH2)
                    val = (MAX_STEP_MONTH2 * per_y) / 120;
                else
                    val = (array_cal[i] * per_y) / 120;
                valueAnimate[i] = stopGraphTop - val;
                // A bar at least one cap diameter tall is lowered by the cap radius, so the top of
                // its round cap lands on the true value. With per_y 3, 6,000 steps give val 150
                // and a top at 340 - 150 = 190; with a 5 px stroke the cap center moves to 192.5.
                if (val >= margin_start_end * 2) {
                    valueAnimate[i] += (margin_start_end);
                }
            }
            // set state draw in to state_idle
            state_draw = STATE_IDLE_DRAW;
        }
        postInvalidate();
    }

    /**
     * Stores the month to show and derives the header, day count and week-start days. Positions
     * are not computed here, so onSizeChanged or RefreshView must follow before draw. When
     * cal_array is given it replaces the zero-filled default and is read at indices 0 to count_day
     * - 1. FirstDay is a Calendar day-of-week constant.
     */
    public void setParameterGraph(int[] cal_array, int index_month, int year, int FirstDay, boolean isDemo, boolean isHeaderBold) {
        // header style font
        if (isHeaderBold) {
            txt_header.setColor(color_line_base);
            txt_header.setTypeface(OpenDinBoldTypeFace.getInstance(getContext()).getTypeFace());
        } else {
            txt_header.setColor(color_line_scale);
            txt_header.setTypeface(OpenDinLightTypeFace.getInstance(getContext()).getTypeFace());
        }
        this.year = year;
        this.index_month = index_month;
        this.isDemo = isDemo;
        Calendar cal_month = Calendar.getInstance();
        // set month to show
        if (isDemo)
            cal_month.set(2014, 5, 27);
        else
            cal_month.set(year, index_month, 1);
        // get head month for show
        head_month = ConvertDateTime.getMonthFullFormat(cal_month);
        // get max day of month
        count_day = cal_month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // set week start
        cal_month.setFirstDayOfWeek(FirstDay);
        cal_month.setMinimalDaysInFirstWeek(FirstDay);
        // get max week of month
        int count_week = cal_month.getActualMaximum(Calendar.WEEK_OF_MONTH);
        ArrayList<Integer> listFirstDayWeek = new ArrayList<Integer>();
        // array cal
        array_cal = new int[count_day];
        if (cal_array != null) {
            array_cal = cal_array;
        }
        // /// reset again
        cal_month.setFirstDayOfWeek(FirstDay);
        cal_month.setMinimalDaysInFirstWeek(FirstDay);
        // set day first to 1
        cal_month.set(Calendar.DAY_OF_MONTH, 1);
        // Walks week by week from day 1, recording the day-of-month of each date that falls on
        // FirstDay. After each step the date is moved onto FirstDay of the next week, so day 1
        // counts only if the month starts on FirstDay.
        for (int i = 0; i < count_week; i++) {
            if ((cal_month.get(Calendar.DAY_OF_WEEK)) == FirstDay)
                listFirstDayWeek.add(cal_month.get(Calendar.DAY_OF_MONTH));
            cal_month.add(Calendar.WEEK_OF_MONTH, 1);
            cal_month.set(Calendar.DAY_OF_WEEK, FirstDay);
        }
        cal_month.set(Calendar.DAY_OF_WEEK, FirstDay);
        // Short English weekday name in upper case, such as "MON" for Calendar.MONDAY, printed
        // under every week-start label.
        _FirstDayDisplay = (cal_month.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH)).toUpperCase();
        // convert list to array
        start_day_week = Util.convertIntegers(listFirstDayWeek);
        // Zero-filled, so until ClearGraph or a raise call runs, the bar tops sit at y 0 rather
        // than on the baseline.
        valueAnimate = new float[count_day];
    }


    /**
     * Paints the axes and labels, then a bar and a round cap for each day with steps, then the
     * baseline and a white band under it. In the cleared state, the first day with steps also
     * triggers any pending raise request.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isInEditMode()) {
            // set left align
            txt_scale_step.setTextAlign(Align.LEFT);
            // set alpha for bg
            bg_graph_scale.setAlpha(128);

            // Six equal bands of 2,000 steps each under the 12,000-step scale, so the line at
            // index i sits at 12K - 2K * i.
            float per_6 = (stopGraphTop - startGraphTop) / 6;

            canvas.drawText("12K MAX", stopGraphLeft, startGraphTop, txt_scale_step_right);
            for (int i = 1; i < y_axis_MONTH2.length; i++) {
                canvas.drawLine(startLeft, (per_6 * i) + startGraphTop, stopGraphLeft, (per_6 * i) + startGraphTop,
                        bg_graph_scale);
                canvas.drawText(y_axis_MONTH2[i], startLeft, startGraphTop + (per_6 * i) - Util.dpToPx(getResources(), 3),
                        txt_scale_step);
            }
            canvas.drawText("STEPS", startLeft, stopGraphTop - Util.dpToPx(getResources(), 3), txt_scale_step);
            // center
            txt_scale_step.setTextAlign(Align.CENTER);
            for (int i = 0; i < start_day_week.length; i++) {
                // Week-start labels use pixel_X_array[day - 1], so each label shares its x
                // position with that day's bar.
                canvas.drawText("" + start_day_week[i], pixel_X_array[start_day_week[i] - 1], baseTimeGraph, txt_array);
                canvas.drawText(_FirstDayDisplay, pixel_X_array[start_day_week[i] - 1], baseDayGraph, txt_scale_step);

            }
            // let now day
            int now_day = 32;
            Calendar month = Calendar.getInstance();
            month.set(year, index_month, 1);
            Calendar today = Calendar.getInstance();
            if (month.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && month.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
                now_day = today.get(Calendar.DAY_OF_MONTH);
            }
            // Draw Header Text
            canvas.drawText((isDemo) ? "JUNE '14" : head_month, getWidth() / 2, (stopGraphTop - (MAX_STEP_MONTH2 * per_y) / 120) / 2, txt_header);

            for (int i = 0; i < pixel_X_array.length; i++) {

                // Days with zero steps get neither a bar nor a cap.
                if (array_cal[i] > 0) {
                    // Week-start days use their own paint; outside demo mode they are skipped when
                    // they come after today.
                    if (Util.containsIntArray(start_day_week, i + 1)) {
                        if (isDemo) {
                            half_circle.setColor(color_act_start_week);
                            canvas.drawLine(pixel_X_array[i], stopGraphTop, pixel_X_array[i], valueAnimate[i],
                                    bar_graph_start_week);
                        } else if (now_day >= (i + 1)) {
                            half_circle.setColor(color_act_start_week);
                            canvas.drawLine(pixel_X_array[i], stopGraphTop, pixel_X_array[i], valueAnimate[i],
                                    bar_graph_start_week);
                        }
                    } else {
                        if (isDemo) {
                            if (i == (pixel_X_array.length - 1)) {
                                half_circle.setColor(color_act_now);
                                canvas.drawLine(pixel_X_array[i], stopGraphTop, pixel_X_array[i], valueAnimate[i], bar_graph_now);
                            } else {
                                half_circle.setColor(color_act_other);
                                canvas.drawLine(pixel_X_array[i], stopGraphTop, pixel_X_array[i], valueAnimate[i], bar_graph);
                            }
                        } else {
                            // Today is highlighted, earlier days use the normal paint, and later
                            // days are not drawn.
                            if (now_day == (i + 1)) {
                                half_circle.setColor(color_act_now);
                                canvas.drawLine(pixel_X_array[i], stopGraphTop, pixel_X_array[i], valueAnimate[i], bar_graph_now);
                            } else if (now_day > (i + 1)) {
                                half_circle.setColor(color_act_other);
                                canvas.drawLine(pixel_X_array[i], stopGraphTop, pixel_X_array[i], valueAnimate[i], bar_graph);
                            }
                        }
                    }
                    // half_circle was just set to the bar's color, so the cap matches its bar;
                    // days after today keep a stale color, but the day check below skips their
                    // caps.
                    switch (state_draw) {
                        case STATE_CLEAR_DRAW:
                            // Replays the call refused earlier. The replay moves the state to
                            // idle, so the remaining days in this frame get their caps.
                            if (Error_draw) {
                                Error_draw = false;
                                switch (Error_draw_type) {
                                    case ERROR_ANIMATION_DRAW:
                                        StartAnimation();
                                        break;
                                    case ERROR_STATIC_DRAW:
                                        setGraphStatic();
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;

                        default:
                            // round cap on top of the bar
                            if (isDemo) {
                                float radius = margin_start_end;
                                float _x0 = pixel_X_array[i];
                                float _y0 = valueAnimate[i];
                                oval.set(_x0 - radius, _y0 - radius, _x0 + radius, _y0 + radius);
                                canvas.drawArc(oval, 0, 360, true, half_circle);
                            } else if ((i + 1) <= now_day) {
                                float radius = margin_start_end;
                                float _x0 = pixel_X_array[i];
                                float _y0 = valueAnimate[i];
                                oval.set(_x0 - radius, _y0 - radius, _x0 + radius, _y0 + radius);
                                canvas.drawArc(oval, 0, 360, true, half_circle);
                            }
                            break;
                    }
                }
            }
            canvas.drawLine(startLeft, stopGraphTop, stopGraphLeft, stopGraphTop, line_base);

            // Offset in dp below the baseline where the white band starts: 1 for mdpi and hdpi,
            // 0.5 for every other density.
            float dp=0;
            switch (getResources().getDisplayMetrics().densityDpi) {
                case DisplayMetrics.DENSITY_MEDIUM: // mdpi
                    dp=1f;
                    break;
                case DisplayMetrics.DENSITY_HIGH: // hdpi
                    dp=1f;
                    break;
                case DisplayMetrics.DENSITY_XHIGH: // xhdpi
                    dp=0.5f;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH: // xxhdpi
                    dp=0.5f;
                    break;
                default:
                    dp=0.5f;
                    break;
            }

            // White band from just under the baseline down by half the bar width; it is drawn
            // last, so it covers whatever lies in that strip.
            RectF r_base = new RectF(margin_left_right,stopGraphTop+ Util.dpToPx(getResources(), dp) , stopGraphLeft,stopGraphTop+margin_start_end);
            canvas.drawRect(r_base,rect_base_line);
        }
    }

    /**
     * Drops every bar to the baseline and enters the cleared state, the only state in which
     * StartAnimation and setGraphStatic take effect at once.
     */
    public void ClearGraph() {
        if (valueAnimate != null)
            for (int i = 0; i < valueAnimate.length; i++) {
                valueAnimate[i] = stopGraphTop;
            }// end for
        state_draw = STATE_CLEAR_DRAW;
        postInvalidate();
    }// end method

    /**
     * Animates every bar from the baseline to its target over 700 ms, using one
     * PropertyValuesHolder per day keyed "bar" plus the index, and returns true. Outside the
     * cleared state it returns false and records the request, which draw replays after the next
     * ClearGraph. Targets match RefreshView: clipped at 12,000 steps and lowered by the cap radius
     * when the bar is tall enough.
     */
    public boolean StartAnimation() {
        boolean result = true;
        if (state_draw == STATE_CLEAR_DRAW) {
            state_draw = STATE_IDLE_DRAW;
            PropertyValuesHolder[] list_value_anim = new PropertyValuesHolder[count_day];
            for (int i = 0; i < list_value_anim.length; i++) {
                float val = 0;
                if (array_cal[i] > MAX_STEP_MONTH2)
                    val = (MAX_STEP_MONTH2 * per_y) / 120;
                else
                    val = (array_cal[i] * per_y) / 120;
                list_value_anim[i] = PropertyValuesHolder.ofFloat("bar" + i, stopGraphTop, stopGraphTop - val + (val >= (2 * margin_start_end) ? margin_start_end : 0));

            }// end for
            animation = ValueAnimator.ofPropertyValuesHolder(list_value_anim);
            animation.setDuration(700);
            animation.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    for (int i = 0; i < valueAnimate.length; i++) {
                        // Each frame copies the animated values into valueAnimate and redraws;
                        // these keys must match the ones built above.
                        valueAnimate[i] = (Float) animation.getAnimatedValue("bar" + i);
                    }// end for
                    postInvalidate();
                }// end method
            });
            animation.start();
            // Sets the month fragment's static isStart flag once the animation has begun.
            Activity_fragment_month.isStart = true;
        } else {
            Error_draw = true;
            Error_draw_type = ERROR_ANIMATION_DRAW;
            result = false;
        }
        return result;
    }// end method

    /**
     * Cancels the animator built by StartAnimation; the field is assigned only there, so a
     * successful StartAnimation must come first.
     */
    public void StopAnimation() {
        animation.cancel();
    }

    /**
     * Applies the same targets as StartAnimation at once; outside the cleared state it records a
     * pending request for draw to replay instead.
     */
    public void setGraphStatic() {
        if (state_draw == STATE_CLEAR_DRAW) {
            state_draw = STATE_IDLE_DRAW;
            for (int i = 0; i < valueAnimate.length; i++) {
                float val = 0;
                if (array_cal[i] > MAX_STEP_MONTH2)
                    val = (MAX_STEP_MONTH2 * per_y) / 120;
                else
                    val = (array_cal[i] * per_y) / 120;
                valueAnimate[i] = stopGraphTop - val;
                if (val >= (2 * margin_start_end)) {
                    valueAnimate[i] += (margin_start_end);
                }
            }
            postInvalidate();
        } else {
            Error_draw = true;
            Error_draw_type = ERROR_STATIC_DRAW;
        }
    }// end method

    /**
     * Sorts the caller's array in place, because the binary search needs sorted input; the array's
     * order changes as a result.
     */
    public boolean contains(int[] array, final int key) {
        Arrays.sort(array);
        return Arrays.binarySearch(array, key) != -1;
    }

}
