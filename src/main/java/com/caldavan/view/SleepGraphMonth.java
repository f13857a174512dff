/*
 * Draws a one-month sleep chart on a canvas: a bar with a round cap for each day's value, a
 * stepped filled area for the weekly averages, a dashed reference line at STANDARD_DURATION_MONTH,
 * and week-start labels and tick marks along a baseline. setParameterGraph stores the day and week
 * arrays and sizes them from Caldavan_data.CALENDAR_NOW. onSizeChanged then works out the vertical
 * bands, one x position per day and the pixels-per-unit scale. setGraphStatic turns each value
 * into the bar-top y that draw reads. setParameterGraph has to run before the view is first laid
 * out, because onSizeChanged and draw index the arrays it fills.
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
import android.util.DisplayMetrics;

import com.caldavan.R;
import com.caldavan.data.Caldavan_data;
import com.caldavan.uilib.OpenDIDOTitalicFontTypeface;
import com.caldavan.uilib.OpenDinLightTypeFace;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.Util;

import java.util.Calendar;

public class SleepGraphMonth extends CustomView {

	/**
	 * Height of the dashed reference line, on the same scale as the values in the day array.
	 */
	private final static int STANDARD_DURATION_MONTH = 480;
	/**
	 * Value that reaches startGraphTop; per_y is the bar band divided by it, and setGraphStatic
	 * clips larger day values to it.
	 */
	private final static int MAX_DURATION_MONTH = 720;
	/**
	 * When true, every day with a value gets a bar; otherwise days after today's date stay empty.
	 */
	private boolean isDemo = false;

	public SleepGraphMonth(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!this.isInEditMode()) {
			init();
		}
	}

	public SleepGraphMonth(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!this.isInEditMode()) {
			init();
		}
	}

	// Size Start Graph top
	private float startGraphTop = 0;
	/**
	 * Baseline the bars grow up from, at 91% of the height; startGraphTop (25%) is where a
	 * MAX_DURATION_MONTH bar ends.
	 */
	private float stopGraphTop = 0;
	/**
	 * Tick marks end at baseScaleGraph (93%), and baseTimeGraph (the full height) is the text
	 * baseline for the day labels.
	 */
	private float baseScaleGraph = 0;
	private float baseTimeGraph = 0;

	private Paint bar_graph = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint line_base = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint txt_array = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint txt_header = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint rect_base_line = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint rectAvgWeek = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint line_dash = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path pathDash = new Path();
	private Path pathAvg = new Path();

	private float per_y;
	private int count_day = 0;
	private Paint half_circle = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Half the bar stroke width, used as the cap circle radius and as the lower edge of the base
	 * strip.
	 */
	private float margin_start_end;
	private RectF oval;

	// color
	private int color_sleep_high;
	private int color_sleep_low;
	private int color_line_base;
	// text size
	private float txt_day_size;
	private String head_month;

	/**
	 * Colours, stroke widths, the dash pattern and fonts are set once here; draw only changes
	 * half_circle's colour and line_base's stroke width.
	 */
	private void init() {
		if (!isInEditMode()) {
			color_sleep_high = getContext().getResources().getColor(R.color.sleep_high_color);
			color_sleep_low = getContext().getResources().getColor(R.color.sleep_low_color);
			color_line_base = getContext().getResources().getColor(R.color.line_color);

			half_circle.setStyle(Style.FILL);
			half_circle.setAntiAlias(true);

			line_base.setStyle(Style.STROKE);
			line_base.setStrokeWidth(Util.dpToPx(getResources(), 1));
			line_base.setColor(color_line_base);

			line_dash.setStyle(Style.STROKE);
			line_dash.setStrokeWidth(Util.dpToPx(getResources(), 0.5f));
			// Dash pattern of 5 px on and 10 px off, in raw pixels rather than dp.
			line_dash.setPathEffect(new DashPathEffect(new float[]{5, 10}, 0));
			line_dash.setColor(color_sleep_high);

			Typeface type = OpenDinLightTypeFace.getInstance(getContext()).getTypeFace();
			txt_day_size = getContext().getResources().getDimensionPixelSize(R.dimen.txt_card_small);

			txt_array.setTypeface(type);
			txt_array.setTextSize(txt_day_size);
			txt_array.setTextAlign(Align.CENTER);
			txt_array.setColor(Color.BLACK);

			txt_header.setTypeface(OpenDIDOTitalicFontTypeface.getInstance(getContext()).getTypeFace());
			txt_header.setTextSize(txt_day_size);
			txt_header.setStyle(Style.FILL);
			txt_header.setTextAlign(Align.CENTER);
			txt_header.setColor(Color.BLACK);

			bar_graph.setStyle(Style.STROKE);
			bar_graph.setColor(color_sleep_high);

			rect_base_line.setStyle(Style.FILL);
			rect_base_line.setColor(getResources().getColor(R.color.bg2_all_light));

			rectAvgWeek.setStyle(Style.FILL);
			rectAvgWeek.setColor(color_sleep_low);
		}
	}

	/**
	 * Code-built variant that loads the data at once, so the arrays exist before the first size
	 * change.
	 */
	public SleepGraphMonth(Context context, int[] cal_array, boolean isDemo, int[] avg_week_Array) {
		super(context);
		if (!isInEditMode()) {
			init();
			setParameterGraph(cal_array, isDemo, avg_week_Array);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		startGraphTop = h * 0.25f;
		stopGraphTop = h * 0.91f;
		baseTimeGraph = h;
		baseScaleGraph = h * .93f;

		// The x positions need count_day, so they are built only after setParameterGraph has
		// supplied the day array.
		if (array_duration_sleep != null) {
			// Days are spread evenly between 9.5dp margins: with w = 320 px, a 9.5 px margin and
			// 31 days, the step is (320 - 19) / 30 ≈ 10.03 px, so day 1 sits at 9.5 and day 31 at
			// 310.5.
			pixel_X_array = new float[count_day];
			float marginStartEnd = Util.dpToPx(getResources(), 9.5f);
			float per_barDay = (w - (marginStartEnd * 2)) / (count_day - 1);
			for (int i = 0; i < pixel_X_array.length; i++) {
				if (i == 0) {
					pixel_X_array[i] = marginStartEnd;
				} else {
					pixel_X_array[i] = (per_barDay * i) + marginStartEnd;
				}
			}
			bar_graph.setStrokeWidth(Util.dpToPx(getResources(), 3));
			// Half of the 3dp stroke, reused as the radius of the cap circle.
			margin_start_end = bar_graph.getStrokeWidth() * 0.5f;

		}
		// Scale chosen so that MAX_DURATION_MONTH spans exactly from stopGraphTop up to
		// startGraphTop.
		per_y = (stopGraphTop - startGraphTop) / ((float) MAX_DURATION_MONTH);
		oval = new RectF();
		// Bar tops are recomputed because per_y and stopGraphTop change with the height.
		setGraphStatic();
	}

	private float[] pixel_X_array;

	public void setParameterGraph(int[] sleep_duration_array, boolean isDemo, int[] avg_duration_week_Array) {
		this.isDemo = isDemo;

		// The month name and the day count both come from the shared CALENDAR_NOW, so the arrays
		// match that month.
		head_month = ConvertDateTime.getMonthFullFormat(Caldavan_data.CALENDAR_NOW);

		count_day = Caldavan_data.CALENDAR_NOW.getActualMaximum(Calendar.DAY_OF_MONTH);

		// A null argument leaves a zero-filled array of count_day entries; a non-null array is
		// kept as passed, whatever its length.
		array_duration_sleep = new int[count_day];
		if (sleep_duration_array != null) {
			array_duration_sleep = sleep_duration_array;

		}

		// Weekly averages get the same handling, with one slot per week from
		// Caldavan_data.countweekinmonth.
		array_avg_duration_sleep = new int[Caldavan_data.countweekinmonth];
		if (avg_duration_week_Array != null) {
			array_avg_duration_sleep = avg_duration_week_Array;

		}

		// 1-based days of the month on which each week starts; draw uses them for labels, average
		// steps and thick ticks.
		start_day_week = Caldavan_data.start_day_week;
		valueAnimate = new float[count_day];
	}

	private int[] array_duration_sleep;
	private int[] array_avg_duration_sleep;
	private int[] start_day_week;
	private float[] valueAnimate;
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (!isInEditMode()) {
			int dd = 0;

			// Each week-start day is labelled under its column, and the month's last day is nudged
			// 1dp left.
			for (dd = 0; dd < start_day_week.length; dd++) {
				int now_day_2 = start_day_week[dd];
				canvas.drawText(now_day_2 + "", pixel_X_array[(now_day_2 - 1)]
						- ((now_day_2 != count_day) ? 0 : Util.dpToPx(getResources(), 1)), baseTimeGraph, txt_array); // อยู่ตรงเส้น
			}

			// top
			int now_day = Caldavan_data.CALENDAR_NOW.get(Calendar.DAY_OF_MONTH);
			// stopGraphTop - MAX_DURATION_MONTH * per_y equals startGraphTop, so the title is
			// centred vertically in the band above the bars.
			canvas.drawText(head_month, (getWidth() / 2), (stopGraphTop - (MAX_DURATION_MONTH * per_y)) / 2, txt_header);

			// draw avg week
			pathAvg.reset();
			// The filled step shape starts on the baseline under day 1.
			pathAvg.moveTo(pixel_X_array[0], stopGraphTop);

			// When the month begins on a week start, week i is a flat step at average i, from its
			// start day to the next week start, or to the last day for the final week. It is drawn
			// only when there is exactly one average per week start.
			if (start_day_week[0] == 1) {
				if (start_day_week.length == array_avg_duration_sleep.length) {
					for (int i = 0; i < start_day_week.length; i++) {
						// start
						pathAvg.lineTo(pixel_X_array[start_day_week[i] - 1], stopGraphTop - (array_avg_duration_sleep[i] * per_y));
						// end
						if (i == start_day_week.length - 1) {
							pathAvg.lineTo(pixel_X_array[pixel_X_array.length - 1], stopGraphTop - (array_avg_duration_sleep[i] * per_y));
						} else {
							pathAvg.lineTo(pixel_X_array[start_day_week[i + 1] - 1], stopGraphTop - (array_avg_duration_sleep[i] * per_y));
						}
					}
				}
			} else {
				// Otherwise the days before the first week start form a partial week drawn at
				// average 0.
				pathAvg.lineTo(pixel_X_array[0], stopGraphTop - (array_avg_duration_sleep[0] * per_y)); // first
				pathAvg.lineTo(pixel_X_array[start_day_week[0] - 1], stopGraphTop - (array_avg_duration_sleep[0] * per_y));
				for (int i = 0; i < start_day_week.length; i++) {
					int indexOfWeek;
					// Week i then uses average i + 1, clamped to the last index: with four
					// averages and four week starts, the weeks use averages 1, 2, 3 and 3.
					indexOfWeek = (i + 1 > (array_avg_duration_sleep.length) - 1) ? i : i + 1;

					// start
					pathAvg.lineTo(pixel_X_array[start_day_week[i] - 1], stopGraphTop - (array_avg_duration_sleep[indexOfWeek] * per_y));

					// end
					if (i == start_day_week.length - 1) {
						pathAvg.lineTo(pixel_X_array[pixel_X_array.length - 1], stopGraphTop - (array_avg_duration_sleep[indexOfWeek] * per_y));
					} else {
						pathAvg.lineTo(pixel_X_array[start_day_week[indexOfWeek] - 1], stopGraphTop - (array_avg_duration_sleep[indexOfWeek] * per_y));
					}

				}

			}

			// The path drops back to the baseline and runs left to x = 0 so the fill closes along
			// the bottom.
			pathAvg.lineTo(pixel_X_array[pixel_X_array.length - 1], stopGraphTop);
			pathAvg.lineTo(0, stopGraphTop);
			canvas.drawPath(pathAvg, rectAvgWeek);

			// END week

			float stopLeft = getWidth() - Util.dpToPx(getResources(), 9.5f);
			pathDash.reset();
			pathDash.moveTo(pixel_X_array[0], stopGraphTop - (STANDARD_DURATION_MONTH * per_y));
			pathDash.lineTo(stopLeft, stopGraphTop - (STANDARD_DURATION_MONTH * per_y));
			canvas.drawPath(pathDash, line_dash);

			// draw
			for (int i = 0; i < pixel_X_array.length; i++) {
				// Days with zero or negative values get no bar; non-demo mode also skips days
				// after today, with i + 1 being the day of the month.
				if (array_duration_sleep[i] > 0) {
					half_circle.setColor(color_sleep_high);
					if (isDemo) {
						canvas.drawLine(pixel_X_array[i], stopGraphTop, pixel_X_array[i], valueAnimate[i], bar_graph);
						// top dot circle
						float radius = margin_start_end;
						float center_x = pixel_X_array[i];
						float center_y = valueAnimate[i];
						oval.set(center_x - radius, center_y - radius, center_x + radius, center_y + radius);
						canvas.drawArc(oval, 0, 360, true, half_circle);
					} else {
						if ((i + 1) <= now_day) {
							canvas.drawLine(pixel_X_array[i], stopGraphTop, pixel_X_array[i], valueAnimate[i], bar_graph);
							// top dot circle
							float radius = margin_start_end;
							float center_x = pixel_X_array[i];
							float center_y = valueAnimate[i];
							oval.set(center_x - radius, center_y - radius, center_x + radius, center_y + radius);
							canvas.drawArc(oval, 0, 360, true, half_circle);
						}
					}
				}
			}

			// Gap between the baseline and the top of the base strip: 1dp on medium and high
			// density, 0.5dp otherwise.
			float stRect;
			int density = getResources().getDisplayMetrics().densityDpi;
			switch (density) {
			case DisplayMetrics.DENSITY_MEDIUM:
				stRect = 1.0f;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				stRect = 1.0f;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				stRect = 0.5f;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				stRect = 0.5f;
				break;
			default:
				stRect = 0.5f;
			}

			// base
			RectF r_base = new RectF(0, (stopGraphTop + Util.dpToPx(getResources(), stRect)), stopLeft, (stopGraphTop + margin_start_end));
			canvas.drawRect(r_base, rect_base_line);

			for (int i = 0; i < pixel_X_array.length; i++) {
				// Week-start days get 1.5dp ticks and other days 0.5dp ones, drawn from the
				// baseline down to baseScaleGraph.
				line_base.setStrokeWidth(Util.dpToPx(getResources(), (Util.containsIntArray(start_day_week, i + 1)) ? 1.5f : 0.5f));
				canvas.drawLine(pixel_X_array[i], stopGraphTop, pixel_X_array[i], baseScaleGraph, line_base);
			}

		}
	}

	/**
	 * Converts each day's value into the y of its bar top. The value is clipped at
	 * MAX_DURATION_MONTH, scaled by per_y and measured up from stopGraphTop. The top then moves
	 * down by half the stroke when the bar is at least a stroke tall, so the cap circle ends at
	 * the value's height. With per_y = 0.5 and a 3 px stroke, 480 gives val = 240 and a top at
	 * stopGraphTop - 238.5.
	 */
	public void setGraphStatic() {
		for (int i = 0; i < valueAnimate.length; i++) {
			float val = (array_duration_sleep[i] > MAX_DURATION_MONTH) ? (MAX_DURATION_MONTH * per_y) : (array_duration_sleep[i] * per_y);
			valueAnimate[i] = stopGraphTop - val;
			valueAnimate[i] += (val >= (2 * margin_start_end)) ? margin_start_end : 0;
		}
		// postInvalidate schedules a redraw and may also be called off the UI thread.
		postInvalidate();
	}
}
