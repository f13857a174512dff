/*
 * Draws a one-month heart-rate chart. Each day gets a vertical bar from resting to maximum rate
 * with a heart icon at the average, over a row of ticks where week-start days are thicker and
 * numbered, under a centred month name. setParameter sizes the arrays to the days of the current
 * month, and onSizeChanged spreads that many x positions across the width, so setParameter needs
 * to run before the view is sized. StartDrawGraphAll, called from both, turns rates into y
 * coordinates on a fixed 0 to 220 scale. list_hr_month must hold an entry for every day of the
 * month.
 */
package com.caldavan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.caldavan.R;
import com.caldavan.data.HeartRate_data;
import com.caldavan.data.Caldavan_data;
import com.caldavan.uilib.OpenDIDOTitalicFontTypeface;
import com.caldavan.uilib.OpenDinLightTypeFace;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.Util;

import java.util.Calendar;

public class HeartBarGraphMonth extends CustomView {

	private float _gab; // inset applied to both ends of each bar

	private float startTop, stopTop;
	/**
	 * Pixels per beat per minute, so that 220 bpm fills the plot from startTop to stopTop.
	 */
	private float per_y;
	private float bar_graph_width_month;
	/**
	 * marginFirst is half of w / count_day and serves as the half-size of the heart icon.
	 */
	private float baseScaleGraph, baseTimeGraph, marginFirst;
	private float[] pixel_x;

	private Paint line_base = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final float radius_corner = 2.5f;
	private Paint bar_graph = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint txt_day_array = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint txt_header_month = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String header_month;
	private float[] valueAnimate_max, valueAnimate_min;

	private boolean isDemo;
	private static final int max_hr_all = 220;
    /**
     * Day-of-month numbers (1-based) on which a week starts.
     */
    private int[] list_start_day_week;

	private Bitmap hr_bmp;
	private RectF rectHeartAvg = new RectF();
	private int count_day;
	private HeartRate_data[] list_hr_month;

    public HeartBarGraphMonth(final Context context, HeartRate_data[] list_hr_week, boolean isDemo) {
		super(context);
		if(!isInEditMode()){
			decelerate();
			init();
			setParameter(list_hr_week, isDemo);
		}
	}

	public HeartBarGraphMonth(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(!isInEditMode()){
			decelerate();
			init();
		}
	}

	public HeartBarGraphMonth(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(!isInEditMode()){
			decelerate();
			init();
		}
	}

	private void init() {

		hr_bmp = BitmapFactory.decodeResource(getResources(),R.drawable.ic_menu_heart_2);
		int color_hr_low =getContext().getResources().getColor(R.color.hr_low_color);
		int color_line_scale = getContext().getResources().getColor(R.color.line_color);

		bar_graph_width_month = Util.dpToPx(getResources(), 3f);
		line_base.setStyle(Style.STROKE);
		line_base.setStrokeWidth(Util.dpToPx(getResources(), 1f));
		line_base.setColor(color_line_scale);
		float txt_hr_size =getContext().getResources().getDimensionPixelSize(R.dimen.txt_card_small);

		Typeface type= OpenDIDOTitalicFontTypeface.getInstance(getContext()).getTypeFace();
		this.txt_header_month.setTypeface(type);
		this.txt_header_month.setTextSize(txt_hr_size);
		this.txt_header_month.setStyle(Paint.Style.FILL);
		this.txt_header_month.setTextAlign(Align.CENTER);
		this.txt_header_month.setColor(Color.BLACK);

		type = OpenDinLightTypeFace.getInstance(getContext()).getTypeFace();
		this.txt_day_array.setTypeface(type);
		this.txt_day_array.setTextSize(txt_hr_size);
		this.txt_day_array.setStyle(Paint.Style.FILL);
		this.txt_day_array.setTextAlign(Align.CENTER);
		this.txt_day_array.setColor(Color.BLACK);

		bar_graph.setStyle(Style.STROKE);
		bar_graph.setPathEffect(new CornerPathEffect(radius_corner));
		bar_graph.setStrokeCap(Cap.ROUND);
		bar_graph.setStrokeJoin(Join.ROUND);
		bar_graph.setColor(color_hr_low);
	}

	@SuppressWarnings("ConstantConditions")
	public void setParameter(HeartRate_data[] list_hr_month, boolean isDemo) {
        this.list_hr_month = list_hr_month;
		this.isDemo = isDemo;
		this._gab = Util.dpToPx(getResources(), 1.875f);
		header_month = ConvertDateTime.getMonthFullFormat(Caldavan_data.CALENDAR_NOW);
		// count_day is the number of days in the current month and fixes the length of every
		// per-day array.
		count_day =Caldavan_data.CALENDAR_NOW.getActualMaximum(Calendar.DAY_OF_MONTH) ;
		valueAnimate_max =new float[count_day] ;
		valueAnimate_min = new float[count_day];

        list_start_day_week =Caldavan_data.start_day_week;

		StartDrawGraphAll();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
        if (!isInEditMode()) {
            startTop = 0.25f * h;
            stopTop = 0.91f * h;

            baseScaleGraph = 0.93f * h;
            baseTimeGraph = (float) h;

            // For example, w = 320 and 31 days give marginFirst = 320 / 31 / 2, about 5.2 px, so
            // the heart icon is about 10.3 px square.
            float per_bar = (float) w / count_day;
            marginFirst = per_bar / 2f;

            pixel_x = new float[count_day];
            float marginStartEnd = Util.dpToPx(getResources(), 9.5f);
            // Days are spaced so the first sits on the left margin and the last on the right. For
            // example, w = 320, a 10 px margin and 31 days give 300 / 30 = 10 px steps, with x
            // running from 10 to 310.
            float per_barDay = (w - (marginStartEnd * 2)) / (count_day - 1);

            for (int i = 0; i < pixel_x.length; i++) {
                if (i == 0) {
                    pixel_x[i] = marginStartEnd;
                } else {
                    pixel_x[i] = (i * per_barDay) + marginStartEnd;
                }
            }

            bar_graph.setStrokeWidth(bar_graph_width_month);

            // For example, h = 400 gives a plot from 100 to 364 and per_y = 264 / 220 = 1.2.
            per_y = (stopTop - startTop) / max_hr_all;
            StartDrawGraphAll();
        }
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if(!isInEditMode()){
			boolean isDayStart;
			for (int i = 0; i < pixel_x.length; i++) {
				// Week-start days (day number i + 1) get a 2 dp tick and other days 1 dp. The
				// shared paint's width is reset for every tick.
				isDayStart = Util.containsIntArray(list_start_day_week, i+1);
				line_base.setStrokeWidth(Util.dpToPx(getResources(),isDayStart ?2f:1f));
				canvas.drawLine(pixel_x[i], stopTop, pixel_x[i],baseScaleGraph, line_base);
			}

			// the label of the last day of the month is shifted slightly left
			for(int i = 0; i< list_start_day_week.length; i++) {
				canvas.drawText(""+list_start_day_week[i],
						pixel_x[list_start_day_week[i] - 1]-
								(list_start_day_week[i]!= count_day ? 0: Util.dpToPx(getResources(), 1f)),
						baseTimeGraph, txt_day_array);
			}

			// Since max_hr_all * per_y is the plot height, this y is startTop / 2, the middle of
			// the band above the plot.
			canvas.drawText(header_month, getWidth()/2, (stopTop-(max_hr_all*per_y))/2f, txt_header_month);

			int now_day =Caldavan_data.CALENDAR_NOW.get(Calendar.DAY_OF_MONTH);
			for (int i = 0; i < pixel_x.length; i++) {
				// Days with no maximum rate draw nothing. Outside demo mode, days after today's
				// day of month are also skipped.
				if(list_hr_month[i].max>0){
					if (isDemo) {
						canvas.drawLine(pixel_x[i], valueAnimate_min[i], pixel_x[i],valueAnimate_max[i],bar_graph);
						// The heart icon is a square of side 2 * marginFirst, centred on the day's
						// x at the average rate.
						rectHeartAvg.set(pixel_x[i] - marginFirst,
								stopTop - (list_hr_month[i].average * per_y) - marginFirst, pixel_x[i] + marginFirst,
								stopTop - (list_hr_month[i].average * per_y) + marginFirst);

						canvas.drawBitmap(hr_bmp, null, rectHeartAvg, null);
					}else {
						if (i + 1 <= now_day) {
							canvas.drawLine(pixel_x[i], valueAnimate_min[i], pixel_x[i],valueAnimate_max[i],bar_graph);
							rectHeartAvg.set(pixel_x[i] - marginFirst,
									stopTop - (list_hr_month[i].average * per_y) - marginFirst, pixel_x[i] + marginFirst,
									stopTop - (list_hr_month[i].average * per_y) + marginFirst);

							canvas.drawBitmap(hr_bmp, null, rectHeartAvg, null);
						}
					}
				}
			}
		}
	}

	public void StartDrawGraphAll() {
		if(valueAnimate_max!=null) {
			for (int i = 0; i < valueAnimate_max.length; i++) {
                // The maximum is capped at 220, and negative resting rates count as 0. For
                // example, with per_y = 1.2 and stopTop = 364, a maximum of 150 maps to 184 and a
                // resting rate of 60 maps to 292. Both ends then move toward each other by _gab,
                // which is slightly more than the half-width each round cap of the 3 dp stroke
                // adds.
                valueAnimate_max[i] = stopTop - ((list_hr_month[i].max > max_hr_all ? max_hr_all * per_y : (list_hr_month[i].max * per_y)))+_gab;
                valueAnimate_min[i] = stopTop - (list_hr_month[i].resting < 0 ? 0 : (list_hr_month[i].resting * per_y))-_gab;
			}
		}
        postInvalidate();
	}
}
