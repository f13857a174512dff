/*
 * Draws a month of daily cardio minutes as vertical bars with round caps, over a filled area of
 * daily readiness percentages. It also draws week-start day labels, the month name, and a base
 * strip with tick lines. setParameterGraph takes the data and sizes per-day arrays to the days in
 * the month of Caldavan_data.CALENDAR_NOW. onSizeChanged turns the view size into vertical bands,
 * per-day x positions and scale factors. setGraphStatic, called from both, converts minutes into
 * bar top y values that draw reads. draw indexes pixel_X_array without checks, so
 * setParameterGraph has to run before the first size change.
 */
package com.caldavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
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

public class HeartrateBarGraphWithAvg extends CustomView {
	private Paint bar_graph = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint line_base = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint txt_array = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint txt_header = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint rect_base_line = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint rectAvgWeek = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint half_circle = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color_hr_high, count_day;
	private float startGraphTop, stopGraphTop, baseScaleGraph;
	/**
	 * Pixels per cardio minute (30 minutes fill the graph band) and pixels per readiness percent
	 * (100 fills it).
	 */
	private float per_y, per_y_PERCENT;
	private int[] array_cardio_min;
	/**
	 * pixel_X_array holds each day's x position, and valueAnimate holds each day's bar top y,
	 * filled by setGraphStatic.
	 */
	private float[] pixel_X_array, valueAnimate;
	/**
	 * Half the bar stroke width. It serves as the cap disc radius and as the base strip's depth
	 * below the baseline.
	 */
	private float margin_start_end; // pixel
	private String head_month;
	private boolean isDemo = false;
	private int[] start_day_week;

	private float baseTimeGraph;
	private static final int MAX_PERCENT = 100;
	private static final int MAX_CARDIO_MIN = 30;
	private RectF oval;
	private int[] array_readiness;
	private Path pathAvg = new Path();

	public HeartrateBarGraphWithAvg(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init();
		}
	}

	public HeartrateBarGraphWithAvg(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			init();
		}
	}

	public HeartrateBarGraphWithAvg(Context context, int[] cal_array,
			int[] avg_week_Array, boolean isDemod) {
		super(context);
		if (!isInEditMode()) {
			init();
			setParameterGraph(cal_array, avg_week_Array, isDemod);
		}
	}

	private void init() {
		if (!isInEditMode()) {
			color_hr_high = getContext().getResources().getColor(
					R.color.hr_high_color);
			int color_hr_low = getContext().getResources().getColor(
					R.color.hr_low_color);
			int color_line_base = getContext().getResources().getColor(
					R.color.line_color);

			half_circle.setStyle(Style.FILL);
			half_circle.setAntiAlias(true);

			line_base.setStyle(Style.STROKE);
			line_base.setStrokeWidth(Util.dpToPx(getResources(), 1));
			line_base.setColor(color_line_base);

			Typeface type = OpenDinLightTypeFace.getInstance(getContext())
					.getTypeFace();
			float txt_day_size = getContext().getResources()
					.getDimensionPixelSize(R.dimen.txt_card_small);
			txt_array.setTypeface(type);
			txt_array.setTextSize(txt_day_size);
			txt_array.setStyle(Style.FILL);
			txt_array.setTextAlign(Align.CENTER);
			txt_array.setColor(Color.BLACK);

			Typeface type2 = OpenDIDOTitalicFontTypeface.getInstance(
					getContext()).getTypeFace();

			txt_header.setTypeface(type2);
			txt_header.setTextSize(txt_day_size);
			txt_header.setStyle(Style.FILL);
			txt_header.setTextAlign(Align.CENTER);
			txt_header.setColor(Color.BLACK);

			bar_graph.setStyle(Style.STROKE);
			bar_graph.setColor(color_hr_high);

			rect_base_line.setStyle(Style.FILL);
			rect_base_line.setColor(getResources()
					.getColor(R.color.bg2_all_light));

			rectAvgWeek.setStyle(Style.FILL);
			rectAvgWeek.setColor(color_hr_low);
			rectAvgWeek.setPathEffect(new CornerPathEffect(10));
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Bands are fractions of the height. For h = 400, the graph runs from y 100 down to the
		// baseline at 364, day labels sit at 400, and tick lines end at 372.
		startGraphTop = h * 0.25f;
		stopGraphTop = h * 0.91f;
		baseTimeGraph = h;
		baseScaleGraph = h * 0.93f;

		if (array_cardio_min != null) {

			pixel_X_array = new float[count_day];
			float marginStartEnd = Util.dpToPx(getResources(), 9.5f);
			// Days are spread evenly between two 9.5 dp margins. For w = 600 with 19 px margins
			// and 30 days, the step is 562 / 29 ≈ 19.4 px, so day 1 sits at 19 and day 30 at 581.
			float per_barDay = (w - (0 + (2 * marginStartEnd)))
					/ (count_day - 1);

			for (int i = 0; i < pixel_X_array.length; i++) {
				if (i == 0) {
					pixel_X_array[i] = 0 + marginStartEnd;
				} else {
					pixel_X_array[i] = (i * per_barDay) + marginStartEnd;
				}
			}
			bar_graph.setStrokeWidth(Util.dpToPx(getResources(), 3));
			margin_start_end = bar_graph.getStrokeWidth() / 2;
		}
		per_y = (stopGraphTop - startGraphTop) / MAX_CARDIO_MIN;
		per_y_PERCENT = (stopGraphTop - startGraphTop) / MAX_PERCENT;

		oval = new RectF();
		this.setGraphStatic();
	}

	public void setParameterGraph(int[] cardioM_array, int[] avg_week_Array,
			boolean isDemod) {

		this.isDemo = isDemod;

		head_month = ConvertDateTime.getMonthFullFormat(Caldavan_data.CALENDAR_NOW);
		count_day = Caldavan_data.CALENDAR_NOW
				.getActualMaximum(Calendar.DAY_OF_MONTH);

		// Null arrays become zero-filled arrays of the month's length, and given arrays are kept
		// by reference. setGraphStatic reads cardio values for every day, and draw maps each
		// readiness entry to a day's x. So the cardio array needs at least count_day entries, and
		// the readiness array needs from 1 to count_day.
		array_cardio_min = new int[count_day];
		if (cardioM_array != null) {
			array_cardio_min = cardioM_array;
		}

		array_readiness = new int[count_day];
		if (avg_week_Array != null) {
			array_readiness = avg_week_Array;
		}

		start_day_week = Caldavan_data.start_day_week;

		valueAnimate = new float[count_day];

		// Before the first size change every scale is still 0, so each bar top lands on y 0.
		// onSizeChanged later calls setGraphStatic again with the real scales.
		this.setGraphStatic();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (!isInEditMode()) {
			for (int i = 0; i < start_day_week.length; i++) {
				// The label for the month's last day is shifted 1 dp left of its tick.
				float diff = start_day_week[i] == count_day ? (Util
						.dpToPx(getResources(), 1)) : 0;
				canvas.drawText("" + (start_day_week[i]),
						pixel_X_array[start_day_week[i] - 1] - diff,
						baseTimeGraph, txt_array);
			}

			// (stopGraphTop - 30 * per_y) equals startGraphTop, so the month name is centred in
			// the band above the graph. For h = 400 that is y 50.
			canvas.drawText(head_month, this.getWidth() / 2,
					(stopGraphTop - (MAX_CARDIO_MIN * per_y)) / 2, txt_header);

			// draw rectangle ReadinessAvgWeek
			pathAvg.reset();
			// The readiness area is closed on the baseline at both ends, so its fill reaches the
			// bars' base. The CornerPathEffect(10) set in init rounds its corners.
			pathAvg.moveTo(pixel_X_array[0], stopGraphTop);
			pathAvg.lineTo(pixel_X_array[0], stopGraphTop
					- (array_readiness[0] * per_y_PERCENT));
			for (int i = 0; i < array_readiness.length; i++) {
				pathAvg.lineTo(pixel_X_array[i], stopGraphTop
						- (array_readiness[i] * per_y_PERCENT));
			}
			pathAvg.lineTo(pixel_X_array[pixel_X_array.length - 1],
					stopGraphTop);
			pathAvg.lineTo(pixel_X_array[0], stopGraphTop);
			canvas.drawPath(pathAvg, this.rectAvgWeek);

			int now_day = Caldavan_data.CALENDAR_NOW.get(Calendar.DAY_OF_MONTH);
			for (int i = 0; i < pixel_X_array.length; i++) {
				if (array_cardio_min[i] > 0) {
					half_circle.setColor(color_hr_high);
					if (isDemo) {
						canvas.drawLine(pixel_X_array[i], stopGraphTop,
								pixel_X_array[i], valueAnimate[i], bar_graph);

						float radius = margin_start_end;
						float center_x = pixel_X_array[i];
						float center_y = valueAnimate[i];

						oval.set(center_x - radius, center_y - radius,
								center_x + radius, center_y + radius);
						// A full 360° arc that includes its centre fills a disc, which caps the
						// bar.
						canvas.drawArc(oval, 0, 360, true, half_circle);
					} else {
						// outside demo mode, only days up to today are drawn
						if ((i + 1) <= now_day) {
							canvas.drawLine(pixel_X_array[i], stopGraphTop,
									pixel_X_array[i], valueAnimate[i],
									bar_graph);

							float radius = margin_start_end;
							float center_x = pixel_X_array[i];
							float center_y = valueAnimate[i];

							oval.set(center_x - radius, center_y - radius,
									center_x + radius, center_y + radius);
							canvas.drawArc(oval, 0, 360, true, half_circle);
						}
					}

				}
			}

			// DRAW REC BASE
			float dp;
			// Sets the top edge of the base strip: 1 dp below the baseline on medium and high
			// density, and 0.5 dp on every other density.
			switch (getResources().getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_MEDIUM:
				dp = 1f;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				dp = 1f;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				dp = 0.5f;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				dp = 0.5f;
				break;
			default:
				dp = 0.5f;
				break;
			}
			RectF rectF_base = new RectF(0, stopGraphTop
					+ Util.dpToPx(getResources(), dp), this.getWidth(),
					stopGraphTop + margin_start_end);
			canvas.drawRect(rectF_base, rect_base_line);

			for (int i = 0; i < pixel_X_array.length; i++) {

				// Ticks are 2 dp wide on days that Util.containsIntArray matches in
				// start_day_week, and 1 dp on other days.
				line_base.setStrokeWidth(Util.dpToPx(getResources(),
						Util.containsIntArray(start_day_week, (i + 1)) ? 2 : 1));

				canvas.drawLine(pixel_X_array[i], stopGraphTop,
						pixel_X_array[i], baseScaleGraph, line_base);

			}

		}

	}

	public void setGraphStatic() {
		for (int i = 0; i < this.valueAnimate.length; i++) {

			float temp_value_year;

			// Minutes above 30 are capped at the top of the graph band.
			if (array_cardio_min[i] > MAX_CARDIO_MIN) {
				temp_value_year = (MAX_CARDIO_MIN * per_y);
			} else {
				temp_value_year = (array_cardio_min[i] * per_y);
			}

			// When the bar is at least one cap diameter tall, its top drops by the cap radius so
			// the disc's upper edge meets the value. With per_y 8.8, 15 minutes and a 3 px radius,
			// the top is 364 - 132 + 3 = 235 and the disc top is 232. Shorter bars keep the disc
			// centre on the value.
			this.valueAnimate[i] = (stopGraphTop - temp_value_year)
					+ (temp_value_year >= (2f * margin_start_end) ? margin_start_end
							: 0);
		}
		postInvalidate();

	}

}
