/*
 * Draws a session pace chart on a canvas: five horizontal grid lines with a 0–20 pace scale, the
 * start and stop time along the bottom, the date at the top, and a line through each sample's pace
 * plotted against its time. setParameter stores the samples and labels and requests a redraw.
 * onSizeChanged turns the view size and the current samples into the layout scale, the horizontal
 * step and the line's colour gradient. draw then reads those values, so the horizontal scale and
 * gradient reflect the data present at the last size change, not necessarily the latest
 * setParameter call.
 */
package com.caldavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.caldavan.R;
import com.caldavan.data.SessionDataGraph;
import com.caldavan.uilib.OpenDIDOTitalicFontTypeface;
import com.caldavan.uilib.OpenDinLightTypeFace;
import com.caldavan.util.Util;

import java.util.ArrayList;

public class SessionsGraph extends View {

    /**
     * Labels for the five grid lines from top to bottom; the empty first entry leaves the zero
     * line unlabelled, and the last entry is replaced in draw by a km or mi variant.
     */
    private static final String[] y_axis_text_pace = {"", "5", "10", "15", "20min/mi"};
    private static final int MAX_PACE = 0;
    /**
     * Placeholder times shown until setParameter supplies real ones.
     */
    private String stopTime = "17.49";
    private String startTime = "17.05";
    private String date = "";

    private Paint graph;

    private Paint label_x_left;

    private Paint label_x_left_pmam;

    private Paint label_x_left_didot;

    private Paint label_x_right;

    private Paint label_x_right_pmam;

    private Paint label_date;

    private Paint label_y_scale;

    private Paint dash_paint;

    private Path path = new Path();

    private int color_txt_x_axis;
    private int color_txt_y_axis;

    /**
     * Baseline of the date and top edge of the grid area, set from the view height in
     * onSizeChanged.
     */
    private float startGraphTop;
    private float stopGraphTop;
    /**
     * Height of one of the five vertical bands between startGraphTop and stopGraphTop.
     */
    private float per_y_5;

    private ArrayList<SessionDataGraph> workout_data_table = new ArrayList<SessionDataGraph>();

    private int width_graph;
    /**
     * Pixels per unit of sample time; derived from countSpeed so that time countSpeed - 1 lands on
     * the right edge.
     */
    private float per_pixel_x;
    /**
     * Pixels per pace unit, one fifth of a band, so a pace of 5 spans exactly one band.
     */
    private float per_pixel_y;
    private float basetime_graph;
    private int mode_unit;
	private int countSpeed;


    /**
     * Each constructor skips setup in the layout editor, where draw and onSizeChanged also skip
     * their work.
     */
    public SessionsGraph(Context context) {
        super(context);
        if (!isInEditMode()) {
            checkDeviceFeatures();
            init();
        }
    }

    public SessionsGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            checkDeviceFeatures();
            init();
        }
    }

    public SessionsGraph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            checkDeviceFeatures();
            init();
        }
    }

    /**
     * Forces software rendering on API levels below 18.
     */
    private void checkDeviceFeatures() {
        if (!isInEditMode() && Build.VERSION.SDK_INT < 18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void init() {
        setBackgroundColor(getResources().getColor(R.color.drawer_menu_bg));
        color_txt_x_axis = getResources().getColor(R.color.session_graph_x_axis);
        color_txt_y_axis = getResources().getColor(R.color.session_graph_y_axis);
        int txt_size = getContext().getResources().getDimensionPixelSize(R.dimen.txt_session_small);
        graph = new Paint(Paint.ANTI_ALIAS_FLAG);
        graph.setStyle(Paint.Style.STROKE);
        graph.setStrokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.session_stroke_width_graph));
        // Rounds the corners between consecutive samples with a 10 px radius instead of sharp
        // joins.
        graph.setPathEffect(new CornerPathEffect(10));
        graph.setStrokeCap(Paint.Cap.ROUND);
        graph.setStrokeJoin(Paint.Join.ROUND);

        dash_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dash_paint.setStyle(Paint.Style.STROKE);
        dash_paint.setStrokeWidth(Util.dpToPx(getResources(), 0.5f));
        dash_paint.setColor(color_txt_y_axis);

        Typeface type = OpenDinLightTypeFace.getInstance(getContext()).getTypeFace();

        label_x_left = new Paint(Paint.ANTI_ALIAS_FLAG);
        label_x_left.setColor(color_txt_x_axis);
        label_x_left.setStyle(Paint.Style.FILL);
        label_x_left.setTextSize(txt_size);
        label_x_left.setTextAlign(Paint.Align.LEFT);
        label_x_left.setTypeface(type);

        label_x_left_didot = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Uses the y axis colour because it draws the unit suffix of the last scale label.
        label_x_left_didot.setColor(color_txt_y_axis);
        label_x_left_didot.setStyle(Paint.Style.FILL);
        label_x_left_didot.setTextSize(txt_size);
        label_x_left_didot.setTextAlign(Paint.Align.LEFT);
        label_x_left_didot.setTypeface(OpenDIDOTitalicFontTypeface.getInstance(getContext()).getTypeFace());


        label_x_right = new Paint(Paint.ANTI_ALIAS_FLAG);
        label_x_right.setColor(color_txt_x_axis);
        label_x_right.setStyle(Paint.Style.FILL);
        label_x_right.setTextSize(txt_size);
        label_x_right.setTextAlign(Paint.Align.RIGHT);
        label_x_right.setTypeface(type);

        label_x_left_pmam = new Paint(Paint.ANTI_ALIAS_FLAG);
        label_x_left_pmam.setColor(color_txt_x_axis);
        label_x_left_pmam.setTextSize(txt_size);
        label_x_left_pmam.setTextAlign(Paint.Align.LEFT);
        label_x_left_pmam.setTypeface(OpenDIDOTitalicFontTypeface.getInstance(getContext()).getTypeFace());

        label_x_right_pmam = new Paint(Paint.ANTI_ALIAS_FLAG);
        label_x_right_pmam.setColor(color_txt_x_axis);
        label_x_right_pmam.setTextSize(txt_size);
        label_x_right_pmam.setTextAlign(Paint.Align.RIGHT);
        label_x_right_pmam.setTypeface(OpenDIDOTitalicFontTypeface.getInstance(getContext()).getTypeFace());

        label_date = new Paint(Paint.ANTI_ALIAS_FLAG);
        label_date.setColor(color_txt_x_axis);
        label_date.setStyle(Paint.Style.FILL);
        label_date.setTextSize(txt_size);
        label_date.setTextAlign(Paint.Align.CENTER);
        label_date.setTypeface(OpenDIDOTitalicFontTypeface.getInstance(getContext()).getTypeFace());

        label_y_scale = new Paint(Paint.ANTI_ALIAS_FLAG);
        label_y_scale.setColor(color_txt_y_axis);
        label_y_scale.setStyle(Paint.Style.FILL);
        label_y_scale.setTextSize(txt_size);
        label_y_scale.setTextAlign(Paint.Align.LEFT);
        label_y_scale.setTypeface(type);

        // draw path

        path.setFillType(Path.FillType.EVEN_ODD);
    }

    /**
     * Replaces the samples and labels and requests a redraw; the scale and gradient are recomputed
     * only by onSizeChanged.
     */
    public void setParameter(String start_time, String stop_time, String date,
                             int count_speed,
                             ArrayList<SessionDataGraph> w_data_table,
                             int mode_unit,
                             boolean isPace) {
        workout_data_table = w_data_table;
        startTime = start_time;
        stopTime = stop_time;
        this.date = date;
        this.countSpeed = count_speed;
        this.mode_unit = mode_unit;

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (!isInEditMode()) {
            // For h = 500: grid top 60, grid bottom 420, time labels at 460, one band 72 px and
            // one pace unit 14.4 px.
            startGraphTop = 0.12f * h;
            stopGraphTop = 0.84f * h;
            basetime_graph = 0.92f * h;

            width_graph = w;
            per_y_5 = (stopGraphTop - startGraphTop) / 5f;
            // Four bands across 20 pace units places pace 0 on the first grid line and pace 20 on
            // the last, one band below the top.
            per_pixel_y = 4 * per_y_5 / 20f;

            int[] activity_mode_color = new int[workout_data_table.size()];
            for (int i = 0; i < activity_mode_color.length; i++) {
                activity_mode_color[i] = workout_data_table.get(i).color;
            }

            if (countSpeed > 0) {
                // With countSpeed 5 and width 400, each time unit is 100 px and time 4 reaches x =
                // 400; a count of 1 uses divisor 1 to avoid dividing by zero.
                per_pixel_x = width_graph / (float) ((countSpeed > 1) ? countSpeed - 1 : 1);

                // The gradient runs horizontally from x = 0 to the last sample's x at the grid's
                // vertical middle, spacing the sample colours evenly and mirroring beyond; with
                // one sample or none the paint keeps no new shader.
                if (activity_mode_color.length > 1) {
                    graph.setShader(new LinearGradient(0, (stopGraphTop + startGraphTop) / 2, workout_data_table
                            .get(workout_data_table.size() - 1).time * per_pixel_x, (stopGraphTop + startGraphTop) / 2,
                            activity_mode_color, null, Shader.TileMode.MIRROR));
                }
            }

        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isInEditMode()) {

            for (int i = 0; i < y_axis_text_pace.length; i++) {

                // Line i sits i + 1 bands below the grid top, so the fifth line lies on
                // stopGraphTop; each label sits 3 dp above its line.
                canvas.drawLine(0, startGraphTop + (i + 1) * per_y_5, width_graph, startGraphTop + (i + 1) * per_y_5,
                        dash_paint);
                if (i != y_axis_text_pace.length - 1){
                    canvas.drawText(y_axis_text_pace[i], 0, startGraphTop + (i + 1) * per_y_5 - Util.dpToPx(getResources(), 3), label_y_scale);
                } else {
                    // Unit mode 2 selects kilometres; the string is split after two characters so
                    // "20" uses the scale paint and the unit text follows in the italic paint at
                    // the measured width of "20".
                    final String s = (mode_unit == 2) ? "20min/km" : "20min/mi";

                    String scale = s.substring(0,2);
                    String unit = s.substring(2);
                    canvas.drawText(scale, 0, startGraphTop + (i + 1) * per_y_5 - Util.dpToPx(getResources(), 3), label_y_scale);
                    canvas.drawText(unit, label_y_scale.measureText(scale), startGraphTop + (i + 1) * per_y_5 - Util.dpToPx(getResources(), 3), label_x_left_didot);
                }

            }

            // Times are split on a space; for "5:05 PM" the left label draws "5:05" followed by
            // the italic lowercase "p".
            String[] sT = startTime.split(" ");
            if (sT.length>0) canvas.drawText(sT[0], 0, basetime_graph, label_x_left);
            if (sT.length>1) canvas.drawText(""+sT[1].toLowerCase().charAt(0), label_x_left.measureText(sT[0]), basetime_graph, label_x_left_pmam);
            String[] sTop = stopTime.split(" ");
            String p = "";
            if (sTop.length>1) p = ""+sTop[1].toLowerCase().charAt(0);
            // Both stop labels are right aligned: the suffix ends at the right edge and the time
            // ends where the suffix begins, which is the right edge when there is no suffix.
            canvas.drawText(p, width_graph, basetime_graph, label_x_right_pmam);
            canvas.drawText(sTop[0], width_graph - label_x_right_pmam.measureText(p), basetime_graph, label_x_right);
            canvas.drawText(date, width_graph / 2, startGraphTop, label_date);

            // With no samples the axes and labels still appear but no line is drawn.
            if (workout_data_table.size() <= 0) return;

                // pace is clamped to the 0..20 range of the y axis
                float pace = workout_data_table.get(0).pace;
                // Offset below the grid top, starting one band down because the zero line is the
                // first grid line.
                float point_y;

                if (pace > 20) {
                    point_y = per_y_5 + 20 * per_pixel_y;
                } else if (pace < 0) {
                    point_y = per_y_5 + 0 * per_pixel_y;
                } else {
                    point_y = per_y_5 + pace * per_pixel_y;
                }

                // The shared path is cleared each frame so points from earlier draws are not kept.
                path.reset();
                // Sample time is scaled by per_pixel_x, so x depends on the count used at the last
                // size change.
                path.moveTo(workout_data_table.get(0).time * per_pixel_x, startGraphTop + point_y);

                for (int i = 1; i < workout_data_table.size(); i++) {
                    pace = workout_data_table.get(i).pace;

                    // Same clamping as the first sample: pace above 20 pins to the bottom line and
                    // negative pace pins to the zero line.
                    if (pace > 20) {
                        point_y = per_y_5 + 20 * per_pixel_y;
                    } else if (pace < 0) {
                        point_y = per_y_5 + 0 * per_pixel_y;
                    } else {
                        point_y = per_y_5 + pace * per_pixel_y;
                    }

                    path.lineTo(workout_data_table.get(i).time * per_pixel_x, startGraphTop + point_y);

                }

                // Strokes the line with the rounded, gradient-shaded graph paint.
                canvas.drawPath(path, graph);
        }
    }
}
