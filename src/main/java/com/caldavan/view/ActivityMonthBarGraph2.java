/*
 * Draws one month of daily step counts as vertical bars with round caps, a cardio overlay bar, a
 * stepped filled area for weekly averages, a dashed goal line, day ticks and week-start day
 * labels. setParameterGraph stores the data and sizes the per-day arrays from the current calendar
 * month. onSizeChanged lays out the vertical bands, each day's x position and the steps-to-pixels
 * scale. setGraphStatic turns counts into bar-top y values and requests a redraw, which draw
 * renders. onSizeChanged and setGraphStatic read the arrays that setParameterGraph creates, so
 * data must be set before the view is first laid out.
 */
package com.caldavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.caldavan.R;
import com.caldavan.data.Caldavan_data;
import com.caldavan.uilib.OpenDIDOTitalicFontTypeface;
import com.caldavan.uilib.OpenDinLightTypeFace;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.Util;

import java.util.Arrays;
import java.util.Calendar;

/**
 * build view on Activity Fragment month
 */

public class ActivityMonthBarGraph2 extends CustomView {

    /**
     * Steps per day, index 0 being day 1; draw reads count_day entries, so it must hold at least
     * that many.
     */
    private int[] array_steps;
    /**
     * Cardio steps per day, same indexing; a day whose cardio count equals its total gets the
     * highest-intensity cap colour.
     */
    private int[] array_cardio_steps ;
    /**
     * Weekly averages for the filled area: one per start_day_week entry, or one more when the
     * first week does not start on day 1.
     */
    private int[] array_avg_stepsWeek;
    /**
     * Pixel x centre of each day's bar, rebuilt in onSizeChanged.
     */
    private float[] pixel_X_array;


    /**
     * 1-based day numbers on which weeks start; these days get a text label and a thicker tick.
     */
    private int[] start_day_week;

    private Paint bar_graph = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bar_graph_cardio = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint line_base = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint txt_array = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint txt_header = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint rect_base_line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint rectAvgWeek = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint line_dash = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path pathDash = new Path();
    private Path pathAvg = new Path();
    /**
     * Vertical bands in pixels, set as fractions of the height; margin_start_end is half the bar
     * stroke width, the radius of the cap disc.
     */
    private float startGraphTop, stopGraphTop, baseScaleGraph, baseTimeGraph, margin_start_end;
    private String head_month;
    /**
     * per_y is pixels per step; y_title is the baseline of the month title.
     */
    private float per_y,y_title;
    private int color_act_high, color_act_hightest;
    private int GoalSteps;
    /**
     * Days in the displayed month; sizes the x positions and bar-top arrays.
     */
    private int count_day = 0;

    /**
     * Precomputed y of each day's total and cardio bar tops, filled by setGraphStatic.
     */
    private float [] valueAnimate,valueAnimate2;

    private Paint half_circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Single rectangle reused for every cap disc, created in onSizeChanged.
     */
    private RectF oval;

    /**
     * When true every day is drawn; otherwise only days up to today.
     */
    private boolean isDemoMode;


    public ActivityMonthBarGraph2(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init();
        }
    }

    public ActivityMonthBarGraph2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init();
        }
    }

    /**
     * Constructor have parameter
     *
     * @param context           Application context
     * @param cal_array         Array Activity (steps array)
     * @param cardio_steps_array  Array Activity Cardio (dart intensity density)
     * @param year              Year of date selected
     * @param index_month       Index of month selected
     * @param FirstDay          First day of month get day of week (index)
     * @param arrWeekSteps      Array Activity week
     * @param step_goal         Goal of steps to Dash line
     * @param isDemoMode        Demo mode animation
     */
    public ActivityMonthBarGraph2(Context context, int[] cal_array,int[] cardio_steps_array ,
                                  int year, int index_month, int FirstDay, int[] arrWeekSteps
            , int step_goal,boolean isDemoMode) {
        super(context);
        if (!isInEditMode()) {
            init();
            // Paints must be configured before the data is stored, because setGraphStatic ends by
            // requesting a redraw.
            setParameterGraph(cal_array,cardio_steps_array, year, index_month, FirstDay, arrWeekSteps, step_goal,isDemoMode);
        }
    }

    /**
     * Configures colours, fonts and styles only; the bar stroke width is set in onSizeChanged
     * together with the cap radius derived from it.
     */
    private void init() {
        if (!isInEditMode()) {
            color_act_hightest = getContext().getResources().getColor(R.color.activity_highest_color);
            color_act_high = getContext().getResources().getColor(R.color.activity_high_color);
            int color_act_low = getContext().getResources().getColor(R.color.activity_low_color);

            int color_line_base = getContext().getResources().getColor(R.color.line_color);
            this.half_circle.setStyle(Paint.Style.FILL);
            this.half_circle.setAntiAlias(true);
            this.line_base.setStyle(Paint.Style.STROKE);
            this.line_base.setStrokeWidth(Util.dpToPx(getResources(), 1f));
            this.line_base.setColor(color_line_base);


            this.line_dash.setStyle(Paint.Style.STROKE);
            this.line_dash.setStrokeWidth(Util.dpToPx(getResources(), 0.5f));

            // Dash of 5 px and gap of 10 px, given in raw pixels rather than dp.
            this.line_dash.setPathEffect(new DashPathEffect(new float[]{5, 10}, 0));
            this.line_dash.setColor(color_act_high);

            Typeface type = OpenDinLightTypeFace.getInstance(getContext()).getTypeFace();
            float txt_day_size = getContext().getResources().getDimensionPixelSize(R.dimen.txt_card_small);
            this.txt_array.setTypeface(type);
            this.txt_array.setTextSize(txt_day_size);
            this.txt_array.setStyle(Paint.Style.FILL);
            this.txt_array.setTextAlign(Paint.Align.CENTER);
            this.txt_array.setColor(Color.BLACK);

            this.txt_header.setTypeface(OpenDIDOTitalicFontTypeface.getInstance(getContext()).getTypeFace());
            this.txt_header.setTextSize(txt_day_size);
            this.txt_header.setStyle(Paint.Style.FILL);
            this.txt_header.setTextAlign(Paint.Align.CENTER);
            this.txt_header.setColor(Color.BLACK);

            this.bar_graph.setStyle(Paint.Style.STROKE);
            this.bar_graph.setColor(color_act_high);

            this.bar_graph_cardio.setStyle(Paint.Style.STROKE);
            this.bar_graph_cardio.setColor(color_act_hightest);


            this.rect_base_line.setStyle(Paint.Style.FILL);
            this.rect_base_line.setColor(getResources().getColor(R.color.bg2_all_light));


            this.rectAvgWeek.setStyle(Paint.Style.FILL);
            this.rectAvgWeek.setColor(color_act_low);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For h = 200: bars span y 50 to 182, ticks end at 186 and day labels sit on a baseline of
        // 200.
        this.startGraphTop = h * 0.25f;
        this.stopGraphTop = h * 0.91f;
        this.baseScaleGraph = h * 0.93f;
        this.baseTimeGraph = h * 1.00f;

        int MAX_STEP_MONTH;

        if (this.array_steps != null) {
            this.pixel_X_array = new float[count_day];
            float marginStartEnd = Util.dpToPx(getResources(), 9.5f);
            // First bar sits at the margin and the last at w minus the margin; for w = 320, margin
            // 19 and 31 days, spacing is 282 / 30 = 9.4, so day 31 lands at 301.
            float per_barDay = ((w - (2 * marginStartEnd)) / (count_day - 1));
            for (int i = 0; i < pixel_X_array.length; i++) {
                if (i == 0)
                    this.pixel_X_array[i] = marginStartEnd;
                else
                    this.pixel_X_array[i] = (i * per_barDay) + marginStartEnd;

            }
            int width_bar_month = Util.dpToPx(getResources(), 3f);
            this.bar_graph.setStrokeWidth(width_bar_month);
            this.bar_graph_cardio.setStrokeWidth(width_bar_month);

            // Half the stroke width becomes the cap radius, e.g. 3 dp at 2x density gives 6 px and
            // a radius of 3.
            this.margin_start_end = this.bar_graph.getStrokeWidth() / 2f;
        }

        MAX_STEP_MONTH = 12000;

        // Scale up when the largest day or the goal exceeds the default maximum
        int[] temp = Arrays.copyOf(array_steps, array_steps.length);
        // Sorting a copy leaves array_steps in day order; the last element is the month's largest
        // day.
        Arrays.sort(temp);
        if (temp[temp.length - 1] > MAX_STEP_MONTH || GoalSteps > MAX_STEP_MONTH) {
            MAX_STEP_MONTH = Math.max(temp[temp.length - 1], GoalSteps);
        }

        // With bands 50 to 182 and the default 12000, per_y is 132 / 12000 = 0.011 px per step, so
        // the tallest value exactly fills the band.
        per_y = (stopGraphTop - startGraphTop) / MAX_STEP_MONTH;

        oval = new RectF();


        // MAX_STEP_MONTH * per_y equals the band height, so this reduces to startGraphTop / 2,
        // centring the title in the top margin (25 for h = 200).
        y_title =(stopGraphTop - (MAX_STEP_MONTH * per_y))/2f;

        // Recomputes bar tops with the real scale; the earlier call from setParameterGraph ran
        // with per_y and stopGraphTop still zero.
        setGraphStatic();


    }

    /**
     * Set Parameter of Graph
     *
     * @param steps_array        Array Activity (steps array)
     * @param cardio_steps_array  Array Activity Cardio (dart intensity density)
     * @param year               Year of date selected
     * @param index_month        Index of month selected
     * @param FirstDay           First day of month get day of week (index)
     * @param avg_week_Array     Array Activity week
     * @param step_goal          Goal of steps to Dash line
     * @param isDemoMode         Demo mode animation
     */
    public void setParameterGraph(int[] steps_array, int[] cardio_steps_array,
                                  int year, int index_month, int FirstDay, int[] avg_week_Array, int step_goal,boolean isDemoMode) {


        this.isDemoMode = isDemoMode;
        this.GoalSteps = step_goal;
        head_month = ConvertDateTime
                .getMonthFullFormat(Caldavan_data.CALENDAR_NOW);

        // The day count comes from Caldavan_data.CALENDAR_NOW; a 30-day month gives 30 bars.
        count_day = Caldavan_data.CALENDAR_NOW.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Null inputs fall back to all-zero arrays of the right length, drawing no bars and a flat
        // average.
        this.array_steps = new int[this.count_day];
        if (steps_array != null)
            this.array_steps = steps_array;

        this.array_cardio_steps = new int[this.count_day];
        if (cardio_steps_array != null)
            this.array_cardio_steps = cardio_steps_array;

        this.array_avg_stepsWeek = new int[Caldavan_data.countweekinmonth];
        if (avg_week_Array != null)
            this.array_avg_stepsWeek = avg_week_Array;

        // Holds the same array object as Caldavan_data, so later changes there show on the next
        // draw.
        this.start_day_week = Caldavan_data.start_day_week;

        this.valueAnimate = new float[this.count_day];
        // Allocated here rather than in onSizeChanged, so setGraphStatic can always index them by
        // day.
        this.valueAnimate2 = new float[this.count_day];

        setGraphStatic();


    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isInEditMode()) {
            // Each week-start label is centred under its day; the label for the last day is nudged
            // 1 dp left to stay inside the view.
            for (int i = 0; i < start_day_week.length; i++) {
                canvas.drawText("" + start_day_week[i], pixel_X_array[start_day_week[i] - 1]
                                - (start_day_week[i] == count_day ? Util.dpToPx(getResources(), 1f) : 0),
                        baseTimeGraph, txt_array);
            }
            // Used only outside demo mode to hide days after today.
            int now_day = Caldavan_data.CALENDAR_NOW.get(Calendar.DAY_OF_MONTH);
            canvas.drawText(head_month, getWidth() * 0.5f, y_title, this.txt_header);

            pathAvg.reset();

            // The average area starts at the bottom-left corner and is closed back there after the
            // steps are traced.
            pathAvg.moveTo(pixel_X_array[0], stopGraphTop);
            // Each week is a flat segment from its start day to the next week's start; e.g. starts
            // {1,8,15,22,29} give days 1–8 at avg[0], 8–15 at avg[1] and 29–31 at avg[4].
            if (start_day_week[0] == 1) {
                for (int i = 0; i < start_day_week.length; i++) {
                    pathAvg.lineTo(pixel_X_array[start_day_week[i] - 1], stopGraphTop - (array_avg_stepsWeek[i] * per_y));
                    if (i == start_day_week.length - 1) {
                        pathAvg.lineTo(pixel_X_array[pixel_X_array.length - 1], stopGraphTop - (array_avg_stepsWeek[i] * per_y));
                    } else {
                        pathAvg.lineTo(pixel_X_array[start_day_week[i + 1] - 1], stopGraphTop - (array_avg_stepsWeek[i] * per_y));
                    }


                }
            } else {

                // A leading partial week (days 1 up to the first start) uses avg[0], so every
                // later week i reads avg[i + 1].
                pathAvg.lineTo(pixel_X_array[0], stopGraphTop - (array_avg_stepsWeek[0] * per_y));
                pathAvg.lineTo(pixel_X_array[start_day_week[0] - 1], stopGraphTop - (array_avg_stepsWeek[0] * per_y));

                for (int i = 0; i < start_day_week.length; i++) {
                    pathAvg.lineTo(pixel_X_array[start_day_week[i] - 1], stopGraphTop - (array_avg_stepsWeek[i + 1] * per_y));
                    if (i == start_day_week.length - 1) {
                        pathAvg.lineTo(pixel_X_array[pixel_X_array.length - 1], stopGraphTop - (array_avg_stepsWeek[i + 1] * per_y));
                    } else {
                        pathAvg.lineTo(pixel_X_array[start_day_week[i + 1] - 1], stopGraphTop - (array_avg_stepsWeek[i + 1] * per_y));
                    }


                }
            }
            // Dropping to the baseline and back to the first x closes the shape so the FILL paint
            // shades under the steps.
            pathAvg.lineTo(pixel_X_array[pixel_X_array.length - 1], stopGraphTop);
            pathAvg.lineTo(pixel_X_array[0], stopGraphTop);
            canvas.drawPath(pathAvg, rectAvgWeek);
            float stopLeft = (getWidth());
            pathDash.reset();
            // Goal line spans the full width at its scaled height, e.g. goal 10000 with per_y
            // 0.011 gives y = 182 − 110 = 72.
            pathDash.moveTo(0, stopGraphTop - (this.GoalSteps * per_y));
            pathDash.lineTo(stopLeft, stopGraphTop - (this.GoalSteps * per_y));
            canvas.drawPath(pathDash, line_dash);
            for (int i = 0; i < pixel_X_array.length; i++) {
                // Days with no steps get neither bar nor cap.
                if (this.array_steps[i] > 0) {
                    // Cap is the highest-intensity colour only when every step that day was
                    // cardio.
                    this.half_circle.setColor(array_steps[i] == array_cardio_steps[i] ? color_act_hightest : color_act_high);
                // Demo mode draws all days regardless of today's date.
                if (isDemoMode){
                    canvas.drawLine(pixel_X_array[i], stopGraphTop, pixel_X_array[i],
                            valueAnimate[i], bar_graph);

                    if(array_cardio_steps[i] > 0) {
                        canvas.drawLine(pixel_X_array[i], stopGraphTop, pixel_X_array[i],
                                valueAnimate2[i], bar_graph_cardio);
                    }
                    // A full 360° arc with useCenter is a disc of radius margin_start_end centred
                    // on the bar top, giving a rounded end.
                    this.oval.set(pixel_X_array[i] - margin_start_end,
                            valueAnimate[i] - margin_start_end,
                            pixel_X_array[i] + margin_start_end, valueAnimate[i] + margin_start_end);
                    canvas.drawArc(this.oval, 0f, 360f, true, half_circle);
                }else {
                    // i is 0-based, so day i + 1 is drawn only up to today's day of month.
                    if (i + 1 <= now_day) {
                        canvas.drawLine(pixel_X_array[i], stopGraphTop, pixel_X_array[i],
                                valueAnimate[i], bar_graph);

                        if(array_cardio_steps[i] > 0) {
                            canvas.drawLine(pixel_X_array[i], stopGraphTop, pixel_X_array[i],
                                    valueAnimate2[i], bar_graph_cardio);
                        }
                        this.oval.set(pixel_X_array[i] - margin_start_end,
                                valueAnimate[i] - margin_start_end,
                                pixel_X_array[i] + margin_start_end, valueAnimate[i] + margin_start_end);
                        canvas.drawArc(this.oval, 0f, 360f, true, half_circle);

                    }

                }
                }


            }


            // Offset of the base strip below the graph, thinner on high densities
            float dp ;
            switch (getResources().getDisplayMetrics().densityDpi) {
                case DisplayMetrics.DENSITY_MEDIUM://MDPI
                    dp = 1;
                    break;
                case DisplayMetrics.DENSITY_HIGH://HDPI
                    dp = 1;
                    break;
                case DisplayMetrics.DENSITY_XHIGH://XHDPI
                    dp = 0.5f;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH://XXHDPI
                    dp = 0.5f;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH://XXXHDPI
                default:
                    dp = 0.5f;
                    break;
            }

            // Strip runs the full width from just below the baseline down to one cap radius below
            // it.
            RectF r_base = new RectF(0, stopGraphTop + Util.dpToPx(getResources(), dp),
                    stopLeft, stopGraphTop + margin_start_end);

            canvas.drawRect(r_base, rect_base_line);
            for (int i = 0; i < pixel_X_array.length; i++) {

                // Week-start days (1-based, hence i + 1) get a 2 dp tick; other days get 1 dp.
                this.line_base.setStrokeWidth(
                        Util.dpToPx(getResources(), Util.containsIntArray(start_day_week, i + 1) ? 2f : 1f)
                );
                canvas.drawLine(pixel_X_array[i], stopGraphTop, pixel_X_array[i], baseScaleGraph, line_base);

            }

        }

    }

    /**
     * Converts counts to bar-top y values and schedules a redraw; postInvalidate can be called
     * from any thread.
     */
    public void setGraphStatic(){
        for (int i = 0; i < valueAnimate.length; i++) {
            float val = (array_steps[i]*per_y);
            // Bars at least one cap diameter tall are lowered by the radius so the disc's top edge
            // meets the true value: radius 3, 5000 steps, val 55 gives 130, disc top 127 = 182 −
            // 55; shorter bars keep the disc centred on the value.
            valueAnimate[i] = stopGraphTop - val + (val>=margin_start_end*2?margin_start_end:0) ;
        }
        for (int i = 0; i < valueAnimate2.length; i++) {
            float val = (array_cardio_steps[i]*per_y);
            valueAnimate2[i] = stopGraphTop - val  + (val>=margin_start_end*2?margin_start_end:0);
        }
        postInvalidate();
    }

}
