/*
 * Draws a 24-hour bar chart of hourly step counts, with a cardio-step bar over each hour's column,
 * hour labels and ticks, and a marker for the current hour. Data comes in through
 * setParameterGraph or the four-argument constructor. onSizeChanged then works out column x
 * positions and the vertical scale, and setGraphStatic turns each count into a bar-top y that draw
 * reads. Data must therefore be set before the first size change. In demo mode every hour is drawn
 * and hour 17 is marked; otherwise only hours up to the current hour of Caldavan_data.CALENDAR_NOW
 * are drawn.
 */
package com.caldavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.caldavan.R;
import com.caldavan.data.Caldavan_data;
import com.caldavan.uilib.OpenDIDOTitalicFontTypeface;
import com.caldavan.uilib.OpenDinLightTypeFace;
import com.caldavan.util.Util;

import java.util.Arrays;
import java.util.Calendar;

public class ActivityHourBarGraph2 extends CustomView {

	private int[] array_steps;
	private int[] array_cardio_step;
	
	private int color_act_step;
	private int color_act_cardio_steps;

	/**
	 * X centre of each of the 24 hour columns, filled in onSizeChanged.
	 */
	private float[] pixel_X_array;
	/**
	 * Pixels of bar height per step, derived from the graph span and the day's maximum.
	 */
	private float per_y;
	private float baseScaleGraph;
	private float startGraphTop;
	private float stopGraphTop;
	private float baseTimeGraph;

	/**
	 * Bar-top y per hour for total steps, and below for cardio steps, both computed by
	 * setGraphStatic.
	 */
	private float[] valueAnimate;
	private float[] valueAnimateCardio;
	/**
	 * Half the bar stroke width; used as the radius of the dot capping each bar and as the offset
	 * applied to bar tops.
	 */
	private float margin_start_end ;
	private boolean isDemo = false;
	private RectF oval;
	
	private Paint bar_graph = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private Paint bar_graph_cardio = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint bar_graph_thishour = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint line_base = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint txtThisHourIndi = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint txt_array = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint rect_base_line = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private Paint indicator = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private Paint half_circle = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ActivityHourBarGraph2(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			init();
	}

	public ActivityHourBarGraph2(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			init();
	}

	/**
	 * Calls init before setParameterGraph so the paints and data are both ready when the first
	 * onSizeChanged arrives.
	 */
	public ActivityHourBarGraph2(Context context, int[] cal_array, boolean isDemo,int[] cardio_step_array) {
		super(context);

		if (!isInEditMode()) {
			init();
			setParameterGraph(cal_array, cardio_step_array, isDemo);
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (!isInEditMode()) {

			// Vertical layout as fractions of height; for h = 200 the graph spans y 50 to 182,
			// tick marks end at 186 and hour labels sit on the bottom edge at 200.
			startGraphTop = h * 0.25f;
			stopGraphTop = h * 0.91f;
			baseScaleGraph = h * 0.93f;
			baseTimeGraph = h * 1.0f;

			if (array_steps != null && array_cardio_step!=null) {

				pixel_X_array = new float[24];

				// Spreads 24 columns across the width minus a 9.5dp margin on each side, giving 23
				// gaps; with w = 480 and a 20 px margin the gap is 440/23 ≈ 19.1, so column 23
				// lands at 460.
				float marginStartEnd = Util.dpToPx(getResources(), 9.5f);
				float per_bar23 = (float) (w - 2 * marginStartEnd)
						/ ((float) 23);
				for (int i = 0; i < pixel_X_array.length; i++) {

					if (i == 0) {
						pixel_X_array[i] = marginStartEnd;
					} else {
						pixel_X_array[i] = (float) ((per_bar23 * i) + marginStartEnd);
					}
				}


				int width_bar_day = Util.dpToPx(getResources(), 3);
				bar_graph.setStrokeWidth(width_bar_day);
				bar_graph_cardio.setStrokeWidth(width_bar_day);
				bar_graph_thishour.setStrokeWidth(Util.dpToPx(getResources(), 0.5f));


				margin_start_end = bar_graph.getStrokeWidth() / 2;
				
			}
			 
			// The scale tops out at 2500 steps unless an hour exceeds it; for example a peak of
			// 4000 over a 132 px span gives per_y = 0.033.
			int MAX_STEP_DAY = 2500;
			
			int[] temp = Arrays.copyOf(array_steps, array_steps.length);
			
			Arrays.sort(temp);
			
			if(temp[temp.length-1] > MAX_STEP_DAY){
				MAX_STEP_DAY = temp[temp.length-1];
			}
			
			per_y = ((float) (stopGraphTop - startGraphTop) / (float) MAX_STEP_DAY);
			
			oval = new RectF();
			
			setGraphStatic();
		}
	}

	/**
	 * Both arrays are kept by reference, replacing the freshly allocated ones. draw and
	 * setGraphStatic index them from 0 to 23, so each needs at least 24 entries.
	 */
	public void setParameterGraph(int[] steps_array, int[] cardio_steps_array,
			boolean isDemo) {

		this.isDemo = isDemo;

		array_steps = new int[steps_array.length];

		if (steps_array != null) {
			array_steps = steps_array;
		}
		
		array_cardio_step = new int[cardio_steps_array.length];
		if(cardio_steps_array!=null){
			array_cardio_step = cardio_steps_array;
		}

		valueAnimate = new float[24];
		valueAnimateCardio = new float[24];

	}

	/**
	 * Resolves colours and typefaces once and configures every Paint; stroke widths that depend on
	 * size are set later in onSizeChanged.
	 */
	private void init() {

		if (!isInEditMode()) {

			color_act_step = getContext().getResources().getColor(
					R.color.activity_high_color);
			
			color_act_cardio_steps = getContext().getResources().getColor(
					R.color.activity_highest_color);
			
			int color_line_scale = getContext().getResources().getColor(
					R.color.line_color);
		    
			half_circle.setStyle(Paint.Style.FILL);
			half_circle.setAntiAlias(true);


			line_base.setStyle(Paint.Style.STROKE);
			line_base.setStrokeWidth(Util.dpToPx(getResources(), 1));
			line_base.setColor(color_line_scale);

			Typeface type = OpenDinLightTypeFace.getInstance(getContext())
					.getTypeFace();
			float txt_day_size = getContext().getResources()
					.getDimensionPixelSize(R.dimen.txt_card_small);
			txt_array.setTypeface(type);
			txt_array.setTextSize(txt_day_size);
			txt_array.setStyle(Paint.Style.FILL);
			txt_array.setTextAlign(Paint.Align.CENTER);
			txt_array.setColor(Color.BLACK);

			Typeface typeDido = OpenDIDOTitalicFontTypeface.getInstance(
					getContext()).getTypeFace();
			txtThisHourIndi.setTypeface(typeDido);
			txtThisHourIndi.setTextSize(txt_day_size);
			txtThisHourIndi.setStyle(Paint.Style.FILL);
			txtThisHourIndi.setTextAlign(Paint.Align.CENTER);
			txtThisHourIndi.setColor(Color.BLACK);

			bar_graph.setStyle(Paint.Style.STROKE);
			bar_graph.setColor(color_act_step);
			
			bar_graph_cardio.setStyle(Paint.Style.STROKE);
			bar_graph_cardio.setColor(color_act_cardio_steps);

			bar_graph_thishour.setStyle(Paint.Style.STROKE);
			bar_graph_thishour.setColor(color_act_step);

			rect_base_line.setStyle(Paint.Style.FILL);
			rect_base_line.setColor(getResources().getColor(
					R.color.bg2_all_light));
			
			
			indicator.setStyle(Paint.Style.FILL);
			indicator.setColor(color_act_step);

		}
		

	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (!isInEditMode()) {

			// Labels sit under columns 0, 6, 12, 18 and 23, with "24" placed under the last
			// column.
			canvas.drawText("0", (float) pixel_X_array[0], baseTimeGraph,
					txt_array);
			canvas.drawText("6", (float) pixel_X_array[6], baseTimeGraph,
					txt_array);
			canvas.drawText("12", (float) pixel_X_array[12], baseTimeGraph,
					txt_array);
			canvas.drawText("18", (float) pixel_X_array[18], baseTimeGraph,
					txt_array);
			canvas.drawText("24", (float) pixel_X_array[23], baseTimeGraph,
					txt_array);
			
			int now_hours = Caldavan_data.CALENDAR_NOW.get(Calendar.HOUR_OF_DAY);

			for (int i = 0; i < pixel_X_array.length; i++) {
				// draw item
				
				if(array_steps[i]>0){
					// The cap dot takes the cardio colour only when all of that hour's steps were
					// cardio steps.
					half_circle.setColor(array_steps[i] == array_cardio_step[i] ? color_act_cardio_steps : color_act_step);
					if (isDemo) {
						canvas.drawLine(pixel_X_array[i], stopGraphTop, pixel_X_array[i],
								valueAnimate[i], bar_graph);
						
						if(array_cardio_step[i]>0){
							canvas.drawLine(pixel_X_array[i], stopGraphTop, pixel_X_array[i],
									valueAnimateCardio[i], bar_graph_cardio);
						}
						
					} else {
						// Hours later than the current hour are left empty outside demo mode.
						if (i <= now_hours ) {
							canvas.drawLine(pixel_X_array[i], stopGraphTop,
									pixel_X_array[i], valueAnimate[i], bar_graph);
							
							if(array_cardio_step[i]>0){
								canvas.drawLine(pixel_X_array[i], stopGraphTop, pixel_X_array[i],
										valueAnimateCardio[i], bar_graph_cardio);
							}
						} 
					}
					
					
					
					
					//draw circle indicator need value
					if (isDemo) {
						// A full circle of radius margin_start_end centred on the bar top rounds
						// off the end of the stroke.
						float mid_width = margin_start_end;
						float left_x = pixel_X_array[i];
						float top_y = valueAnimate[i];
						oval.set(left_x - mid_width, top_y - mid_width, left_x + mid_width, top_y + mid_width);

					    canvas.drawArc(oval, 0, 360, true,half_circle);
					}else {
						if (i <= now_hours ) {
						    float mid_width = margin_start_end;
							float left_x = pixel_X_array[i];
							float top_y = valueAnimate[i];
							oval.set(left_x - mid_width, top_y - mid_width, left_x + mid_width, top_y + mid_width);
					        canvas.drawArc(oval, 0, 360, true,half_circle);
						}
						
						
					}
					
				}
				

				if (isDemo) {
					if (i == 17) {

						// The current-hour marker is a thin line rising above the graph top, with
						// "This" and "Hour" stacked above it. ascent() is negative, so adding it
						// moves the text upward.
						canvas.drawLine(pixel_X_array[i], stopGraphTop,
								pixel_X_array[i], startGraphTop
										+ txtThisHourIndi.ascent()
										+ txtThisHourIndi.descent(),
								bar_graph_thishour);
						canvas.drawText("This", pixel_X_array[i], startGraphTop
								+ txtThisHourIndi.ascent() * 2,
								txtThisHourIndi);
						canvas.drawText("Hour", pixel_X_array[i], startGraphTop
								+ txtThisHourIndi.ascent(), txtThisHourIndi);

					}
				} else {
					// compare time system now
					if (i == now_hours ) {						

						canvas.drawLine(pixel_X_array[i], stopGraphTop,
								pixel_X_array[i], startGraphTop
										+ txtThisHourIndi.ascent()
										+ txtThisHourIndi.descent(),
								bar_graph_thishour);
						canvas.drawText("This", pixel_X_array[i], startGraphTop
								+ txtThisHourIndi.ascent() * 2,
								txtThisHourIndi);
						canvas.drawText("Hour", pixel_X_array[i], startGraphTop
								+ txtThisHourIndi.ascent(), txtThisHourIndi);

					}

				}

			}

			// Base strip thickness: 1dp on medium and high density screens, 0.5dp otherwise. The
			// strip runs from that offset below stopGraphTop down to half a bar width below it.
			float width_base = 0.5f;
			switch (getResources().getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_MEDIUM:

				width_base = 1;

				break;
			case DisplayMetrics.DENSITY_HIGH:

				width_base = 1;

				break;
			case DisplayMetrics.DENSITY_XHIGH:

				width_base = 0.5f;

				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				width_base = 0.5f;
				break;

			default:
				width_base = 0.5f;
				break;
			}

			
			RectF r_base = new RectF(0, stopGraphTop+Util.dpToPx(getResources(), width_base), getWidth(), stopGraphTop + (margin_start_end));
			canvas.drawRect(r_base, rect_base_line);

			for (int i = 0; i < pixel_X_array.length; i++) {
				// Labelled columns get 1.5dp ticks and the others 0.5dp, all drawn from the graph
				// bottom to baseScaleGraph.
				line_base.setStrokeWidth(Util.dpToPx(getResources(), i == 0
						|| i == 6 || i == 12 || i == 18 || i == 23 ? 1.5f
						: 0.5f));

				canvas.drawLine(pixel_X_array[i], stopGraphTop,
						pixel_X_array[i], baseScaleGraph, line_base);
			}

		}
		

	}

	

	/**
	 * Converts counts to y: top = stopGraphTop − steps·per_y. For bars at least one stroke width
	 * tall, it is then pushed down by the cap radius so the dot's upper edge meets the true value.
	 * For example, 1200 steps at 0.033 gives 39.6, top = 182 − 39.6 = 142.4, and with a 3 px
	 * radius the result is 145.4. Shorter bars are not shifted.
	 */
	public void setGraphStatic() {
		
		for (int i = 0; i < valueAnimate.length; i++) {
			float val = array_steps[i] * per_y;
			float total_float = stopGraphTop - val;
			valueAnimate[i] = total_float
					+ (val >= margin_start_end * 2 ? margin_start_end : 0);
		}
		
		for (int i = 0; i < valueAnimateCardio.length; i++) {
			float val = array_cardio_step[i] * per_y;
			float total_float = stopGraphTop - val;
			valueAnimateCardio[i] = total_float
					+ (val >= margin_start_end * 2 ? margin_start_end : 0);
		}
		
		// postInvalidate requests a redraw so draw picks up the new bar tops, and it can be called
		// off the UI thread.
		postInvalidate();

	}
	
	
}
