/*
 * Draws one night of sleep as a strip of 49 time slots, four per hour, so the axis spans 12 hours
 * labelled 0, 3, 6, 9 and 12. Data comes in through SetArraySleepType or the data constructor: one
 * stage code per slot, the slots where sessions start, and the slot where the shaded target area
 * ends. onSizeChanged turns the height into fixed vertical levels and the width into the 49 slot x
 * positions, and draw reads both, so a layout pass must run before the first draw. Paints are set
 * up once in init, and line_base is changed again on every draw.
 */
package com.caldavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.caldavan.R;
import com.caldavan.uilib.OpenDIDOTitalicFontTypeface;
import com.caldavan.uilib.OpenDinLightTypeFace;
import com.caldavan.util.Util;

public class SleepLastNightGraph extends CustomView {

    /**
     * Slot indexes of whole hours, every fourth slot; hourArra[i] / 4 gives the hour label, and
     * these slots get the thicker grey tick.
     */
    private static final int[] hourArra = new int[]{0, 4, 8, 12, 16, 20, 24, 28, 32, 36, 40, 44, 48};
    /**
     * Corner radius for the bar path effect, also used as the pixel inset at both ends of each
     * stage bar.
     */
    private final static float radius = 2.5f;
    private Paint bar_graph = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint line_base = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint txt_array = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint txt_array_right = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint txt_hour = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint txt_session_sleep = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint rectTargetSleep = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint line_dash = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint line_session_sleep = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rectBG = new RectF();

    private Path pathDash = new Path();

    private float width_bar;
    /**
     * Vertical levels set in onSizeChanged as fractions of the height; a smaller y is higher on
     * screen, so awake sits at the top and deep at the bottom.
     */
    private float scale_y_wakeup;
    private float scale_y_startSleep;
    private float scale_y_rem;
    private float scale_y_light;
    private float scale_y_deep;
    private float stopGraphTop;
    /**
     * Baseline for the hour labels, the bottom edge of the view.
     */
    private float baseTimeGraph;
    private float baseScaleGraph;
    /**
     * Half of one forty-ninth of the width; used only to push the last hour label to the right.
     */
    private float marginFirst;

    /**
     * Stage code per slot: 0 awake, 1 light, 2 deep, 3 rem. Its length must not exceed 49 because
     * each index selects an x position.
     */
    private int[] array_sleep;
    /**
     * Slots where sleep sessions start; each must be in 0..48, and the array order sets the number
     * printed above each marker.
     */
    private int[] SleepSessionIndexHour;
    /**
     * Slot where the shaded target rectangle ends; values past 48 are clamped to the last slot.
     */
    private int index_avg_sleep;
    /**
     * X position of each of the 49 slots, rebuilt on every size change.
     */
    private float[] pixel_X_array;

    private int color_line_base;
    private float txt_day_size;

    /**
     * In the layout editor the paints stay unset, which is harmless because draw returns before
     * using them.
     */
    public SleepLastNightGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            init();
    }

    public SleepLastNightGraph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode())
            init();
    }

    /**
     * Builds the view in code with its data already stored; the arrays are kept by reference.
     */
    public SleepLastNightGraph(Context context, int[] sleack, int[] keySessionSleep, int index_avg_sleep) {
        super(context);
        if (!isInEditMode()) {
            init();
            SetArraySleepType(sleack, keySessionSleep, index_avg_sleep);
        }
    }

    private void init() {
        if (isInEditMode())
            return;
        // Stroke width of the stage bars; it is applied to bar_graph in onSizeChanged, not here.
        width_bar = Util.dpToPx(getResources(), 3);
        int color_sleep_high = getContext().getResources().getColor(R.color.sleep_high_color);
        int color_sleep_low = getContext().getResources().getColor(R.color.sleep_low_color);

        color_line_base = getContext().getResources().getColor(R.color.line_color);

        line_base.setStyle(Paint.Style.STROKE);
        line_base.setStrokeWidth(Util.dpToPx(getResources(), 1));
        line_base.setColor(color_line_base);

        line_session_sleep.setStyle(Paint.Style.STROKE);
        line_session_sleep.setStrokeWidth(Util.dpToPx(getResources(), 0.5f));
        line_session_sleep.setColor(color_sleep_high);

        line_dash.setStyle(Paint.Style.STROKE);
        line_dash.setStrokeWidth(Util.dpToPx(getResources(), 0.5f));
        // Dashes of 5 px with 10 px gaps, used for the guide line at slot 32.
        line_dash.setPathEffect(new DashPathEffect(new float[]{5, 10}, 0));
        line_dash.setColor(color_sleep_high);


        Typeface type = OpenDinLightTypeFace.getInstance(getContext()).getTypeFace();
        txt_day_size = getContext().getResources().getDimensionPixelSize(R.dimen.txt_card_small);

        txt_array.setTypeface(type);
        txt_array.setTextSize(txt_day_size);
        txt_array.setStyle(Paint.Style.FILL);
        txt_array.setTextAlign(Paint.Align.CENTER);
        txt_array.setColor(Color.BLACK);


        txt_session_sleep.setTypeface(OpenDIDOTitalicFontTypeface.getInstance(getContext()).getTypeFace());
        txt_session_sleep.setTextSize(txt_day_size);
        txt_session_sleep.setStyle(Paint.Style.FILL);
        txt_session_sleep.setTextAlign(Paint.Align.CENTER);
        txt_session_sleep.setColor(Color.BLACK);

        txt_array_right.setTypeface(type);
        txt_array_right.setTextSize(txt_day_size);
        txt_array_right.setStyle(Paint.Style.FILL);
        txt_array_right.setTextAlign(Paint.Align.RIGHT);
        txt_array_right.setColor(Color.BLACK);

        txt_hour.setTypeface(OpenDIDOTitalicFontTypeface.getInstance(getContext()).getTypeFace());
        txt_hour.setTextSize(txt_day_size);
        txt_hour.setStyle(Paint.Style.FILL);
        txt_hour.setTextAlign(Paint.Align.CENTER);
        txt_hour.setColor(color_line_base);

        bar_graph.setStyle(Paint.Style.STROKE);
        // The round caps extend each bar by half its stroke width past its end points.
        bar_graph.setPathEffect(new CornerPathEffect(radius));
        bar_graph.setStrokeCap(Paint.Cap.ROUND);
        bar_graph.setStrokeJoin(Paint.Join.ROUND);
        bar_graph.setColor(color_sleep_high);

        rectTargetSleep.setStyle(Paint.Style.FILL);
        rectTargetSleep.setColor(color_sleep_low);

    }

    /**
     * Only stores the references; the change shows on the next draw.
     */
    public void SetArraySleepType(int[] arraysleep, int[] key_session, int index_avg_sleep) {
        this.array_sleep = arraysleep;
        this.SleepSessionIndexHour = key_session;
        this.index_avg_sleep = index_avg_sleep;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stage levels from top to bottom: awake 25%, sleep start 42%, rem 59%, light 76%, deep
        // 91%. Deep equals stopGraphTop, the top of the tick row.
        this.scale_y_wakeup = h * 0.25f;
        this.scale_y_startSleep = h * 0.42f;
        this.scale_y_rem = h * 0.59f;
        this.scale_y_light = h * 0.76f;
        this.scale_y_deep = h * 0.91f;

        this.stopGraphTop = h * 0.91f;
        this.baseTimeGraph = h;
        this.baseScaleGraph = h * 0.93f;

        // Example: w = 490 gives per_bar 10 and marginFirst 5.
        float per_bar = w / (float) 49;
        this.marginFirst = per_bar / 2;
        pixel_X_array = new float[49];

        float marginStartEnd = Util.dpToPx(getResources(), 9.5f);
        // There are 48 gaps across the width minus both side margins, so slot 0 sits at the left
        // margin and slot 48 at w minus the margin. With w = 500 and a 20 px margin the step is
        // 460 / 48 ≈ 9.58, and slot 48 lands at 480.
        float per_bar48 = (w - (marginStartEnd * 2)) / 48f;

        for (int i = 0; i < pixel_X_array.length; i++) {
            if (i == 0) {
                pixel_X_array[i] = marginStartEnd;
            } else {
                pixel_X_array[i] = marginStartEnd + (i * per_bar48);
            }
        }

        bar_graph.setStrokeWidth(width_bar);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isInEditMode())
            return;

        //draw line base
        for (int i = 0; i < pixel_X_array.length; i++) {
            // Each slot gets one tick between 91% and 93% of the height: black 1.5 dp at session
            // starts, grey 1.5 dp on whole hours, grey 0.5 dp elsewhere. Both branches set color
            // and width because line_base carries over from the previous iteration.
            if (Util.containsIntArray(SleepSessionIndexHour, i)) {
                line_base.setStrokeWidth(Util.dpToPx(getResources(), 1.5f));
                line_base.setColor(Color.BLACK);
                canvas.drawLine(pixel_X_array[i], stopGraphTop, pixel_X_array[i], baseScaleGraph, line_base);
            } else {
                line_base.setColor(color_line_base);
                line_base.setStrokeWidth(Util.dpToPx(getResources(), Util.containsIntArray(hourArra, i) ? 1.5f : 0.5f));
                canvas.drawLine(pixel_X_array[i], stopGraphTop, pixel_X_array[i], baseScaleGraph, line_base);
            }
        }

        //draw time
        for (int i = 0; i < hourArra.length; i++) {
            // Only hours 0, 3, 6, 9 and 12 (slots 0, 12, 24, 36, 48) are labelled. The last label
            // uses the right-aligned paint shifted by marginFirst, so its text ends at that x.
            if (hourArra[i] % 3 == 0)
                canvas.drawText("" + hourArra[i] / 4, pixel_X_array[hourArra[i]] + (i != hourArra.length - 1 ? 0 : marginFirst), baseTimeGraph, i != hourArra.length - 1 ? txt_array : txt_array_right);

            // The unit label sits one two-digit text width to the right of the first slot.
            if (i == 0)
                canvas.drawText("hr", pixel_X_array[i] + txt_array.measureText("01"), baseTimeGraph, txt_hour);
        }

        //Draw BG rect and session markers
        if (SleepSessionIndexHour != null && SleepSessionIndexHour.length > 0) {
            // The target rect spans from the awake level down to the tick row, and from the left
            // edge of the first bar to the index_avg_sleep slot. It is drawn only when session
            // markers exist.
            rectBG.set(pixel_X_array[0] - width_bar / 2, scale_y_wakeup, pixel_X_array[index_avg_sleep < pixel_X_array.length ? index_avg_sleep : pixel_X_array.length - 1], stopGraphTop);
            canvas.drawRect(rectBG, rectTargetSleep);
            for (int i = 0; i < SleepSessionIndexHour.length; i++) {
                // ascent() is negative, so the number's baseline sits two ascents above the awake
                // level, and the marker line ends 2 dp below that baseline to leave a gap under
                // the number.
                canvas.drawLine(pixel_X_array[SleepSessionIndexHour[i]], stopGraphTop, pixel_X_array[SleepSessionIndexHour[i]], scale_y_wakeup + txt_session_sleep.ascent() * 2 + (Util.dpToPx(getResources(), 2)), line_session_sleep);
                canvas.drawText("" + (i + 1), pixel_X_array[SleepSessionIndexHour[i]], scale_y_wakeup + txt_session_sleep.ascent() * 2, txt_session_sleep);
            }
        }

        // 0 = awake bar, 1 = light, 2 = deep, 3 = rem
        if (array_sleep != null)
            for (int i = 0; i < array_sleep.length; i++) {
                // Awake bars rise from the rem level to the awake level. All other bars hang from
                // the sleep start level down to their stage level, with each end pulled in by
                // radius.
                if (array_sleep[i] == 0)
                    canvas.drawLine(pixel_X_array[i], scale_y_rem - radius, pixel_X_array[i], scale_y_wakeup + radius, bar_graph);
                else {
                    float tar = scale_y_startSleep;
                    switch (array_sleep[i]) {
                        case 1:
                            tar = scale_y_light;
                            break;
                        case 2:
                            tar = scale_y_deep;
                            break;
                        case 3:
                            tar = scale_y_rem;
                            break;
                        // An unknown code makes tar equal to the start level, which gives a 5 px
                        // stub that draws as a dot.
                        default:
                            tar = scale_y_startSleep;
                            break;
                    }
                    canvas.drawLine(pixel_X_array[i], tar - radius, pixel_X_array[i], scale_y_startSleep + radius, bar_graph);
                }
            }


        // Vertical dashed guide at slot 32 (hour 8 on the axis), running from the tick row up to
        // the awake level; it is drawn last, so it lies over the bars.
        pathDash.reset();
        pathDash.moveTo(pixel_X_array[32], stopGraphTop);
        pathDash.lineTo(pixel_X_array[32], scale_y_wakeup);
        canvas.drawPath(pathDash, line_dash);

    }


}
