/*
 * Draws a heart-rate range chart on a canvas, with one rounded vertical bar per day running from a
 * low value up to a high value, either for seven weekdays (mode 0) or for every day of a month
 * (mode 1). setParameter stores the data and mode, sizes the per-bar arrays and, in month mode,
 * works out which days of the month start a week. onSizeChanged or RefershGraph then lays out the
 * x positions and the vertical scale and clears the bars down to the base line. StartAnimation
 * grows the bars over 700 ms, while StartDrawGraphAll jumps straight to the final heights; on
 * every frame draw reads the shared valueAnimate_min and valueAnimate_max arrays. Both start
 * methods act only from the cleared state; otherwise they record the request, and draw replays it
 * the next time the view is cleared.
 */
package com.caldavan.view;

import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.caldavan.R;
import com.caldavan.data.HeartRate_data;
import com.caldavan.fragment.Heart_fragment_Exercise;
import com.caldavan.fragment.Heart_fragment_Month;
import com.caldavan.uilib.OpenDinBoldTypeFace;
import com.caldavan.uilib.OpenDinLightTypeFace;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HeartrateBarGraph extends CustomView {
	/**
	 * Per-day values indexed from 0. It must hold at least 7 entries in week mode and count_day
	 * entries in month mode, because draw and the start methods index it up to those lengths.
	 */
	private HeartRate_data[] list_hr_month;
	private int year;
	private int indexMonth;
	private int[] list_start_day_week;
	private float margin_start_y_axis;
	/**
	 * 0 selects the seven-bar week layout; any other value takes the month branches in
	 * onSizeChanged, RefershGraph and draw.
	 */
	private int mode_display;
	/**
	 * Horizontal centre of each bar in pixels, rebuilt by onSizeChanged and RefershGraph.
	 */
	private float[] pixel_x;
	private float startTop;
	private float base_line;
	private float base_day;
	private float base_day_week;
	private float startLeft;
	private float startGLeft;
	private float stopGLeft;
	private float bar_graph_width_week;
	private float bar_graph_width_month;
	/**
	 * Pixels per data unit on the vertical axis. The top of the chart, startTop, equals base_line
	 * minus max_hr_all times per_y.
	 */
	private float per_y;
	private String header_month;
	private int count_day;
	private boolean isDemo;

	private Paint txt_day_array;
	private Paint line_base = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint line_day = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bar_graph_now = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bar_graph_start_weekday = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color_hr_now;
	private int color_hr_other;
	private int color_line_scale;
	private int color_hr_txt;
	private int color_hr_startweek;
	/**
	 * Bar stroke width truncated to int, used as extra spacing between a bar end and its number
	 * label.
	 */
	private int gab;
	private Paint txt_scale_hr;
	private Paint txt_scale_hr_right;
	private Paint txt_hr;
	private float txt_hr_size;
	private float txt_day_size;
	private Paint bar_graph = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color_day_hr_maxmin;
	/**
	 * Set when a start method is called while the graph is not cleared. Error_draw_type remembers
	 * which method to replay from draw once the state is STATE_CLEAR_DRAW again.
	 */
	private boolean Error_draw;
	private int Error_draw_type;
	private Paint txt_header_month;
	private Paint txt_day_weekbottom;
	private static final int ERROR_ANIMATION_DRAW = 1;
	private static final int ERROR_STATIC_DRAW = 2;
	private static final int STATE_IDLE_DRAW = 0;
	private static final int STATE_CLEAR_DRAW = 9;
	private static final String[] scale_hr_text = { "130 MAX", "115", "100",
			"85", "70", "55" };
	/**
	 * Cap on a day's max value; anything larger is drawn at this height, the top of the plot area.
	 */
	private static final int max_hr_all = 90;
	private static final float radius_corner = 2.5f;
	/**
	 * STATE_CLEAR_DRAW means the bars are collapsed and waiting for a start call; any other value
	 * means draw paints the bars.
	 */
	private int state_draw = STATE_IDLE_DRAW;
	/**
	 * Only the weekday of this calendar is read when drawing, so the date it drifts to from frame
	 * to frame does not affect the labels.
	 */
	private Calendar cal_week = Calendar.getInstance();
	/**
	 * Inset in pixels that pulls both ends of each bar inward. For example, in week mode it is
	 * 2.75 × 2.5 = 6.875 dp, close to half the 13 dp round-capped stroke that extends past each
	 * end.
	 */
	private float _gab;
	private AnimatorSet set_anim;
	private Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	/**
	 * Inflation constructor; it does not call setParameter, so setParameter must run before the
	 * first draw, which reads list_hr_month.
	 */
	public HeartrateBarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			decelerate();
			init();
		}
	}

	public HeartrateBarGraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			decelerate();
			init();
		}
	}

	/**
	 * Programmatic constructor that also applies all parameters, so the view is ready for
	 * onSizeChanged and drawing.
	 */
	public HeartrateBarGraph(Context context, int mode, int start_day_week,
			HeartRate_data[] list_hr_month, boolean isDemo, int index_month,
			int year, boolean isBold) {
		super(context);
		if (!isInEditMode()) {
			decelerate();
			init();
			setParameter(start_day_week, list_hr_month, mode, isDemo,
					index_month, year, isBold);
		}
	}

	/**
	 * Loads colours and creates every Paint once. The bar stroke widths for bar_graph and
	 * bar_graph_now are set later by layout, because they depend on the display mode.
	 */
	private void init() {
		color_hr_now = getContext().getResources().getColor(
				R.color.hr_high_color);
		color_hr_other = getContext().getResources().getColor(
				R.color.hr_medium_color);
		color_line_scale = getContext().getResources().getColor(
				R.color.line_color);
		color_hr_startweek = getContext().getResources().getColor(
				R.color.line_color);
		color_hr_txt = getContext().getResources().getColor(R.color.line_color);
		color_day_hr_maxmin = getContext().getResources().getColor(
				R.color.line_color);
		bar_graph_width_week = Util.dpToPx(getResources(), 13.0f);
		bar_graph_width_month = Util.dpToPx(getResources(), 5.0f);

		line_base.setStyle(Paint.Style.STROKE);
		line_base.setStrokeWidth(Util.dpToPx(getResources(), 1.0f));
		line_base.setColor(color_hr_txt);

		line_day.setStyle(Paint.Style.STROKE);
		line_day.setStrokeWidth(Util.dpToPx(getResources(), 1.0f));
		line_day.setColor(color_line_scale);

		Typeface type = OpenDinLightTypeFace.getInstance(getContext())
				.getTypeFace();

		txt_day_array = new Paint(Paint.ANTI_ALIAS_FLAG);
		txt_day_array.setTypeface(type);
		txt_day_size = getContext().getResources().getDimensionPixelSize(
				R.dimen.txt_card_small);
		txt_day_array.setTextSize(txt_day_size);
		txt_day_array.setStyle(Paint.Style.FILL);
		txt_day_array.setTextAlign(Paint.Align.CENTER);
		txt_day_array.setColor(color_day_hr_maxmin);

		txt_hr = new Paint(Paint.ANTI_ALIAS_FLAG);
		txt_hr.setTypeface(type);
		txt_hr_size = getContext().getResources().getDimensionPixelSize(
				R.dimen.txt_card_small);
		txt_hr.setTextSize(txt_hr_size);
		txt_hr.setStyle(Paint.Style.FILL);
		txt_hr.setTextAlign(Paint.Align.CENTER);
		txt_hr.setColor(color_day_hr_maxmin);

		txt_scale_hr = new Paint(Paint.ANTI_ALIAS_FLAG);
		txt_scale_hr.setTypeface(type);
		txt_scale_hr.setTextSize(txt_hr_size);
		txt_scale_hr.setStyle(Paint.Style.FILL);
		txt_scale_hr.setTextAlign(Paint.Align.LEFT);
		txt_scale_hr.setColor(color_line_scale);

		txt_scale_hr_right = new Paint(Paint.ANTI_ALIAS_FLAG);
		txt_scale_hr_right.setTypeface(type);
		txt_scale_hr_right.setTextSize(txt_hr_size);
		txt_scale_hr_right.setStyle(Paint.Style.FILL);
		txt_scale_hr_right.setTextAlign(Paint.Align.RIGHT);
		txt_scale_hr_right.setColor(color_line_scale);

		txt_header_month = new Paint(Paint.ANTI_ALIAS_FLAG);
		txt_header_month.setTypeface(type);
		txt_header_month.setTextSize(txt_hr_size);
		txt_header_month.setStyle(Paint.Style.FILL);
		txt_header_month.setTextAlign(Paint.Align.CENTER);

		txt_day_weekbottom = new Paint(Paint.ANTI_ALIAS_FLAG);
		txt_day_weekbottom.setTypeface(type);
		txt_day_weekbottom.setTextSize(txt_hr_size);
		txt_day_weekbottom.setStyle(Paint.Style.FILL);
		txt_day_weekbottom.setTextAlign(Paint.Align.CENTER);
		txt_day_weekbottom.setColor(color_line_scale);

		// Bars are drawn as single thick lines with round caps, which gives each bar its rounded
		// ends.
		bar_graph.setStyle(Paint.Style.STROKE);
		bar_graph.setPathEffect(new CornerPathEffect(2.5f));
		bar_graph.setStrokeCap(Paint.Cap.ROUND);
		bar_graph.setStrokeJoin(Paint.Join.ROUND);
		bar_graph.setColor(color_hr_other);

		bar_graph_now.setStyle(Paint.Style.STROKE);
		bar_graph_now.setPathEffect(new CornerPathEffect(2.5f));
		bar_graph_now.setStrokeCap(Paint.Cap.ROUND);
		bar_graph_now.setStrokeJoin(Paint.Join.ROUND);
		bar_graph_now.setColor(color_hr_now);

		// Used only in month mode, so its width is fixed to the month bar width here rather than
		// in the layout code.
		bar_graph_start_weekday.setStyle(Paint.Style.STROKE);
		bar_graph_start_weekday.setPathEffect(new CornerPathEffect(2.5f));
		bar_graph_start_weekday.setStrokeCap(Paint.Cap.ROUND);
		bar_graph_start_weekday.setStrokeJoin(Paint.Join.ROUND);
		bar_graph_start_weekday.setColor(color_hr_startweek);
		bar_graph_start_weekday.setStrokeWidth(bar_graph_width_month);

		circle.setStyle(Paint.Style.FILL);
		circle.setColor(Color.WHITE);
	}

	/**
	 * Calendar weekday constant (for example Calendar.SUNDAY) on which weeks begin.
	 */
	private int start_day = 1;

	/**
	 * Stores the data and the mode. It must be called before layout, because onSizeChanged and
	 * RefershGraph read mode_display and count_day, and the per-bar arrays are created here.
	 */
	public void setParameter(int start_day_week,
			HeartRate_data[] list_hr_month, int mode, boolean isDemo,
			int index_month, int year, boolean isBold) {
		// isBold selects both the colour and the bold or light typeface of the month header.
		txt_header_month.setColor(isBold ? color_hr_txt : color_line_scale);
		txt_header_month
				.setTypeface(isBold ? OpenDinBoldTypeFace.getInstance(
						getContext()).getTypeFace() : OpenDinLightTypeFace
						.getInstance(getContext()).getTypeFace());
		this.list_hr_month = list_hr_month;
		this.start_day = start_day_week;
		this.mode_display = mode;
		this.isDemo = isDemo;
		this.indexMonth = index_month;
		this.year = year;

		// Inset size for the chosen mode: 6.875 dp for the week bars and 1.875 dp for the thinner
		// month bars.
		_gab = Util.dpToPx(getResources(), (mode_display == 0 ? 2.75f : 0.75f)
				* 2.5f);

		Calendar cal_month = Calendar.getInstance();

		// Demo mode uses a fixed date and a literal header instead of year and index_month.
		if (isDemo) {
			cal_month.set(2014, 5, 27);
			cal_week.set(2014, 5, 27);

		} else
			cal_month.set(year, index_month, 1);

		header_month = isDemo ? "JUNE '14" : ConvertDateTime
				.getMonthFullFormat(cal_month);

		// Number of days in the month chosen above, for example 30; it sets the bar count in month
		// mode.
		count_day = cal_month.getActualMaximum(Calendar.DATE);

		// One animated top and one animated bottom y value per bar: 7 in week mode, count_day in
		// month mode.
		valueAnimate_max = new float[mode_display == 0 ? 7
				: count_day];
		valueAnimate_min = new float[mode_display == 0 ? 7
				: count_day];

		// Collects the day-of-month numbers on which a week begins. For a 30-day month starting on
		// a Wednesday with Sunday as start_day, there are 5 weeks and the list is 5, 12, 19, 26;
		// day 1 is skipped because it is not a Sunday.
		if (mode == 1) {
			cal_month.setFirstDayOfWeek(start_day);
			cal_month.setMinimalDaysInFirstWeek(1);
			cal_month.set(Calendar.DAY_OF_MONTH, 1);
			int count_week = cal_month.getActualMaximum(Calendar.WEEK_OF_MONTH);
			List<Integer> listFirstDayWeek = new ArrayList<Integer>();
			for (int i = 0; i < count_week; i++) {
				if (cal_month.get(Calendar.DAY_OF_WEEK) == start_day)
					listFirstDayWeek.add(cal_month.get(Calendar.DAY_OF_MONTH));
				// Jumping a week and then snapping to start_day lands on the first start_day of
				// the following week, even when the month's first day falls mid-week.
				cal_month.add(Calendar.WEEK_OF_YEAR, 1);
				cal_month.set(Calendar.DAY_OF_WEEK, start_day);
			}
			list_start_day_week = Util.convertIntegers(listFirstDayWeek);
		}
	}

	private float[] valueAnimate_max;
	private float[] valueAnimate_min;

	/**
	 * Derives the whole layout from the view size. For w=1000 and h=500 this gives startTop=50,
	 * base_line=425, startLeft=50, startGLeft=150 and stopGLeft=950.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		margin_start_y_axis = w * 0.15f;
		startTop = h * 0.1f;
		base_line = h * 0.85f;
		base_day = h * 0.9f;
		base_day_week = h * 0.94f;
		startLeft = w * 0.05f;
		startGLeft = margin_start_y_axis;
		stopGLeft = w - startLeft;

		float margin;
		float per;
		// Week mode splits the 800 px plot width into 14 half-slots. margin=57.14 and per=114.29,
		// so the bars sit at 207.14, 321.43, … up to 892.86.
		if (mode_display == 0) {
			margin = (stopGLeft - startGLeft) / 14;
			per = margin * 2;
			pixel_x = new float[7];
			for (int i = 0; i < pixel_x.length; i++) {
				if (i == 0)
					pixel_x[i] = margin_start_y_axis + margin;
				else
					pixel_x[i] = margin_start_y_axis + margin + i * per;
			}
			gab = (int) bar_graph_width_week;
			bar_graph.setStrokeWidth(bar_graph_width_week);
			bar_graph_now.setStrokeWidth(bar_graph_width_week);
		} else {
			// Month mode uses (count_day+1)*2 half-slots. For 30 days, margin=800/62≈12.9, so the
			// first bar is at ≈162.9 and the bars are ≈25.8 px apart.
			margin = (stopGLeft - startGLeft) / ((count_day + 1) * 2);
			per = margin * 2;
			pixel_x = new float[count_day];
			for (int i = 0; i < pixel_x.length; i++) {
				if (i == 0)
					pixel_x[i] = margin_start_y_axis + margin;
				else
					pixel_x[i] = margin_start_y_axis + margin + i * per;
			}
			gab = (int) bar_graph_width_month;
			bar_graph.setStrokeWidth(bar_graph_width_month);
			bar_graph_now.setStrokeWidth(bar_graph_width_month);
		}
		// With the sizes above, per_y=(425-50)/90≈4.17 px per unit, so a value of 90 reaches
		// exactly startTop.
		per_y = (base_line - startTop) / max_hr_all;
		// Collapses all bars to the base line and enters the cleared state, so a start call is
		// needed to show the data again.
		ClearGraph();
	}

	/**
	 * Repeats the x layout of onSizeChanged using the stored sizes, for use after setParameter
	 * changes the mode or day count. It relies on onSizeChanged having already run.
	 */
	public void RefershGraph() {
		float margin;
		float per;
		if (mode_display == 0) {
			margin = (stopGLeft - startGLeft) / 14;
			per = margin * 2;
			pixel_x = new float[7];
			for (int i = 0; i < pixel_x.length; i++) {
				if (i == 0)
					pixel_x[i] = margin_start_y_axis + margin;
				else
					pixel_x[i] = margin_start_y_axis + margin + i * per;
			}
			gab = (int) bar_graph_width_week;
			bar_graph.setStrokeWidth(bar_graph_width_week);
			bar_graph_now.setStrokeWidth(bar_graph_width_week);
		} else {
			margin = (stopGLeft - startGLeft) / ((count_day + 1) * 2);
			per = margin * 2;
			pixel_x = new float[count_day];
			for (int i = 0; i < pixel_x.length; i++) {
				if (i == 0)
					pixel_x[i] = margin_start_y_axis + margin;
				else
					pixel_x[i] = margin_start_y_axis + margin + i * per;
			}
			gab = (int) bar_graph_width_month;
			bar_graph.setStrokeWidth(bar_graph_width_month);
			bar_graph_now.setStrokeWidth(bar_graph_width_month);
		}
		per_y = (base_line - startTop) / max_hr_all;
		ClearGraph();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (!isInEditMode()) {
			canvas.drawLine(startLeft, base_line, stopGLeft, base_line,
					line_base);
			// The unit label sits 3 dp above the base line; the grid below skips index 0, whose
			// label is drawn right-aligned at the top instead.
			canvas.drawText("BPM", startLeft, base_line
					- Util.dpToPx(getResources(), 3f), txt_scale_hr);

			int i = 0;
			// Splits the plot height into 6 bands, one per scale label. Grid lines are drawn at
			// bands 1 to 5.
			float per_y_txt = (base_line - startTop) / (scale_hr_text.length);
			line_day.setAlpha(128);
			for (i = 1; i < scale_hr_text.length; i++) {
				canvas.drawLine(startLeft, startTop + i * per_y_txt, stopGLeft,
						startTop + i * per_y_txt, line_day);
				float lasttop = startTop + i * per_y_txt;
				canvas.drawText(scale_hr_text[i], startLeft, lasttop
						- Util.dpToPx(getResources(), 3f), txt_scale_hr);
			}
			canvas.drawText(scale_hr_text[0], stopGLeft, startTop,
					txt_scale_hr_right);

			String eee;
			// Week mode: moves cal_week to the chosen start weekday, then walks seven days to
			// label each column.
			if (mode_display == 0) {
				switch (start_day) {
				case Calendar.SATURDAY: // Sat
					cal_week.setMinimalDaysInFirstWeek(Calendar.SATURDAY);
					cal_week.setFirstDayOfWeek(Calendar.SATURDAY);
					cal_week.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
					break;

				case Calendar.SUNDAY:
					cal_week.setMinimalDaysInFirstWeek(Calendar.SUNDAY);
					cal_week.setFirstDayOfWeek(Calendar.SUNDAY);
					cal_week.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
					break;

				case Calendar.MONDAY:
					cal_week.setMinimalDaysInFirstWeek(Calendar.MONDAY);
					cal_week.setFirstDayOfWeek(Calendar.MONDAY);
					cal_week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
					break;

				default:
					break;
				}
				// Lowered to today's column index when today is found, so columns after today get
				// no bar and no average mark or labels.
				int limit_index = 6;
				final Calendar NOW = Calendar.getInstance();
				for (i = 0; i < 7; i++) {
					eee = cal_week.getDisplayName(Calendar.DAY_OF_WEEK,
							Calendar.SHORT, Locale.ENGLISH);
					canvas.drawText(eee.toUpperCase(), pixel_x[i], base_day,
							txt_day_array);

					// Demo mode draws every day with data and highlights the last column as the
					// current day.
					if (isDemo) {
						if (i == 6) {
							if (list_hr_month[i].max > 0) {
								canvas.drawLine(pixel_x[i], valueAnimate_min[i],
										pixel_x[i], valueAnimate_max[i],
										bar_graph_now);
							}
						} else {
							if (list_hr_month[i].max > 0) {
								canvas.drawLine(pixel_x[i], valueAnimate_min[i],
										pixel_x[i], valueAnimate_max[i],
										bar_graph);
							}
						}
					} else {
						// Only the column whose weekday matches today uses the highlight paint.
						// Columns before it use the normal bar paint.
						if (i <= limit_index) {
							if (cal_week.get(Calendar.DAY_OF_WEEK) == NOW
									.get(Calendar.DAY_OF_WEEK)) {
								limit_index = i;
								if (list_hr_month[i].max > 0) {
									canvas.drawLine(pixel_x[i],
											valueAnimate_min[i], pixel_x[i],
											valueAnimate_max[i], bar_graph_now);
								}
							} else {
								if (list_hr_month[i].max > 0) {
									canvas.drawLine(pixel_x[i],
											valueAnimate_min[i], pixel_x[i],
											valueAnimate_max[i], bar_graph);
								}
							}
						}
					}
					// Seven one-day steps bring cal_week back to the same weekday, so the next
					// frame starts from the same label.
					cal_week.add(Calendar.DAY_OF_WEEK, 1);
				}
				float radius_temp = 0, center_x_temp = 0, center_y_temp = 0;
				// In the cleared state no bars are decorated, and any start request that arrived
				// earlier is replayed from here.
				switch (state_draw) {
				case STATE_CLEAR_DRAW:
					if (Error_draw) {
						Error_draw = false;
						switch (Error_draw_type) {
						case ERROR_ANIMATION_DRAW:
							StartAnimation();
							break;
						case ERROR_STATIC_DRAW:
							StartDrawGraphAll();
							break;
						}
					}
					break;
				default:
					// Decorates each drawn week bar with a white mark at the day's average and,
					// once the bar is fully grown, with its number labels.
					for (i = 0; i < 7; i++) {
						if (i <= limit_index) {
							radius_temp = bar_graph_width_week / 2;
							center_x_temp = pixel_x[i];
							// Average level in pixels, placed 10 px higher than the exact value.
							center_y_temp = base_line
									- list_hr_month[i].average * per_y - 10;
							if (list_hr_month[i].max > 0) {
								// The white mark is a thin rectangle a quarter of the bar width
								// tall; it is slightly wider than the bar on both sides, by 3 dp
								// on the left and 5 px on the right.
								oval.set(center_x_temp - radius_temp
										- Util.dpToPx(getResources(), 3f),
										center_y_temp - bar_graph_width_week
												/ 8.0f, center_x_temp
												+ radius_temp + 5,
										(bar_graph_width_week / 8.0f)
												+ center_y_temp);
								canvas.drawRect(oval, circle);
								int vaM = (int) Math
										.floor(valueAnimate_max[i]);
								// Recomputes the final top y exactly as StartDrawGraphAll does.
								// Both values are floored, so a mid-animation frame differs and is
								// skipped.
								int vaN = (int) Math
										.floor(base_line
												- ((list_hr_month[i].max > max_hr_all ? max_hr_all
														* per_y
														: list_hr_month[i].max
																* per_y))
												+ _gab);
								// labels appear only once the bar has reached its final height
								if (vaM == vaN) {
									// Both labels show the stored value plus 40. The resting label
									// sits below the bar and the max label above it, with gab plus
									// 10 px of spacing.
									canvas.drawText("" + (list_hr_month[i].resting + 40), 
											pixel_x[i], valueAnimate_min[i] + 10 + gab	+ (txt_hr_size / 2), txt_hr);
									canvas.drawText("" + (list_hr_month[i].max + 40), pixel_x[i],valueAnimate_max[i] - 10 - gab+ (txt_hr_size / 2), txt_hr);
								}
							}
						}
					}
					break;
				}
			} else {
				// Month mode labels each week-start day with its date and, underneath, the start
				// weekday's short English name.
				Calendar calMonth = Calendar.getInstance();
				calMonth.set(year, indexMonth, 1);
				calMonth.set(Calendar.DAY_OF_WEEK, start_day);
				String f_d = calMonth.getDisplayName(Calendar.DAY_OF_WEEK,
						Calendar.SHORT, Locale.ENGLISH).toUpperCase();

				for (i = 0; i < list_start_day_week.length; i++) {
					canvas.drawText("" + list_start_day_week[i],
							pixel_x[list_start_day_week[i] - 1], base_day,
							txt_day_array);
					canvas.drawText(f_d, pixel_x[list_start_day_week[i] - 1],
							base_day_week, txt_day_weekbottom);
				}
				// max_hr_all*per_y equals base_line minus startTop, so the header is centred at
				// startTop/2, which is 5% of the height.
				canvas.drawText(header_month, getWidth() / 2, (base_line
						- (max_hr_all * per_y)) / 2.0f, txt_header_month);

				switch (state_draw) {
				case STATE_CLEAR_DRAW:
					if (Error_draw) {
						Error_draw = false;
						switch (Error_draw_type) {
						case ERROR_ANIMATION_DRAW:
							StartAnimation();
							break;
						case ERROR_STATIC_DRAW:
							StartDrawGraphAll();
							break;
						}
					}
					break;
				default:
					// 32 exceeds any day of the month, so in a month other than the current one
					// every day counts as past and is drawn.
					int now_day = 32;
					Calendar month = Calendar.getInstance();
					month.set(year, indexMonth, 1);
					if (month.get(Calendar.MONTH) == (Calendar.getInstance()
							.get(Calendar.MONTH) + 0)
							&& month.get(Calendar.YEAR) == Calendar
									.getInstance().get(Calendar.YEAR))
						now_day = Calendar.getInstance().get(
								Calendar.DAY_OF_MONTH);

					// Today's bar uses the highlight paint, and week-start days use
					// bar_graph_start_weekday. Days after today are left empty, and days with max
					// 0 or less are never drawn.
					for (i = 0; i < pixel_x.length; i++) {
						if (list_hr_month[i].max > 0) {
							if (isDemo) {
								if (i == pixel_x.length - 1) {
									canvas.drawLine(pixel_x[i],
											valueAnimate_min[i], pixel_x[i],
											valueAnimate_max[i], bar_graph_now);
								} else if (Util.containsIntArray(
										list_start_day_week, i + 1)) {
									canvas.drawLine(
											pixel_x[i],
											valueAnimate_min[i],
											pixel_x[i],
											valueAnimate_max[i],
											bar_graph_start_weekday);
								} else {
									canvas.drawLine(pixel_x[i],
											valueAnimate_min[i], pixel_x[i],
											valueAnimate_max[i], bar_graph);
								}
							} else {
								if (now_day == i + 1) {
									canvas.drawLine(pixel_x[i],
											valueAnimate_min[i], pixel_x[i],
											valueAnimate_max[i], bar_graph_now);
								} else if (i + 1 < now_day) {
									if (Util.containsIntArray(
											list_start_day_week, i + 1)) {
										canvas.drawLine(
												pixel_x[i],
												valueAnimate_min[i],
												pixel_x[i],
												valueAnimate_max[i],
												bar_graph_start_weekday);
									} else {
										canvas.drawLine(pixel_x[i],
												valueAnimate_min[i],
												pixel_x[i], valueAnimate_max[i],
												bar_graph);
									}
								}
							}
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * this method used when don't want animation graph
	 */
	public void StartDrawGraphAll() {
		// Only the cleared state accepts this call; otherwise the request is deferred until draw
		// sees STATE_CLEAR_DRAW.
		if (state_draw == STATE_CLEAR_DRAW) {
			state_draw = STATE_IDLE_DRAW;
			if (valueAnimate_max != null)
				for (int i = 0; i < valueAnimate_max.length; i++) {
					// Final top y: the max is capped at max_hr_all, then moved in by _gab. For
					// max=60 and per_y≈4.17, that is 425-250+_gab.
					valueAnimate_max[i] = base_line
							- (list_hr_month[i].max > max_hr_all ? max_hr_all
									* per_y : list_hr_month[i].max * per_y)
							+ _gab;
					// Final bottom y: a negative resting value is drawn at the base line, then
					// moved up by _gab.
					valueAnimate_min[i] = base_line
							- (list_hr_month[i].resting < 0 ? 0
									: list_hr_month[i].resting * per_y) - _gab;
				}
			postInvalidate();

		} else {
			Error_draw = true;
			Error_draw_type = ERROR_STATIC_DRAW;
		}
	}

	/**
	 * Resets every bar to zero height at the base line and marks the graph cleared. The following
	 * redraw also runs any start request deferred earlier.
	 */
	public void ClearGraph() {
		state_draw = STATE_CLEAR_DRAW;
		if (valueAnimate_max != null)
			for (int i = 0; i < valueAnimate_max.length; i++) {
				valueAnimate_max[i] = base_line;
				valueAnimate_min[i] = base_line;
			}
		postInvalidate();
	}

	/**
	 * Returns true when the animation starts. It returns false when the graph is not cleared, in
	 * which case the request is queued for the next cleared draw.
	 */
	public boolean StartAnimation() {
		boolean isSuccess = false;
		if (state_draw == STATE_CLEAR_DRAW) {
			state_draw = STATE_IDLE_DRAW;
			set_anim = new AnimatorSet();
			// Both child animators run for 700 ms.
			set_anim.setDuration(700);
			PropertyValuesHolder[] list_value_anim_min;
			PropertyValuesHolder[] list_value_anim_max;
			int index = 0;
			list_value_anim_min = new PropertyValuesHolder[mode_display == 0 ? 7
					: count_day];
			list_value_anim_max = new PropertyValuesHolder[mode_display == 0 ? 7
					: count_day];

			for (index = 0; index < list_value_anim_min.length; index++) {
				// Each bar's bottom end starts just below the day's average (average minus _gab)
				// and moves down to the resting level, clamped at 0 like StartDrawGraphAll.
				list_value_anim_min[index] = PropertyValuesHolder
						.ofFloat(
								"hr_min" + index,
								base_line
										- list_hr_month[index].average
										* per_y - _gab, base_line
										- (list_hr_month[index].resting < 0 ? 0
												: list_hr_month[index].resting
														* per_y) - _gab);

				// Each bar's top end starts just above the average and moves up to the capped max,
				// so the bar grows outward from its average. The per-bar property name lets one
				// animator carry every bar.
				list_value_anim_max[index] = PropertyValuesHolder
						.ofFloat(

								"hr_max" + index,
								base_line
										- list_hr_month[index].average
										* per_y + _gab,
								base_line
										- (list_hr_month[index].max > max_hr_all ? max_hr_all
												* per_y
												: list_hr_month[index].max
														* per_y) + _gab);
			}

			ValueAnimator animation1 = ValueAnimator
					.ofPropertyValuesHolder(list_value_anim_min);
			animation1.addUpdateListener(update_listener_anim_min);
			ValueAnimator animation2 = ValueAnimator
					.ofPropertyValuesHolder(list_value_anim_max);
			animation2.addUpdateListener(update_listener_anim_max);
			// Playing both animators together keeps the two ends of every bar in step.
			set_anim.playTogether(animation1, animation2);
			set_anim.start();
			// Mode 0 sets the static isStart flag on Heart_fragment_Month; month mode sets it on
			// Heart_fragment_Exercise.
			if (mode_display == 0)
				Heart_fragment_Month.isStart = true;
			else
				Heart_fragment_Exercise.isStart = true;
			isSuccess = true;
		} else {
			Error_draw = true;
			Error_draw_type = ERROR_ANIMATION_DRAW;
		}
		return isSuccess;
	}

	/**
	 * Copies each bar's animated bottom value by its property name and requests a redraw on every
	 * frame.
	 */
	ValueAnimator.AnimatorUpdateListener update_listener_anim_min = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			for (int i = 0; i < valueAnimate_min.length; i++)
				valueAnimate_min[i] = (Float) animation.getAnimatedValue("hr_min" + i);
			postInvalidate();
		}
	};

	/**
	 * Same as the bottom listener but for the top ends; both arrays are created with equal length
	 * in setParameter.
	 */
	ValueAnimator.AnimatorUpdateListener update_listener_anim_max = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			for (int i = 0; i < valueAnimate_min.length; i++)
				valueAnimate_max[i] = (Float) animation.getAnimatedValue("hr_max" + i);
			postInvalidate();
		}
	};
}
