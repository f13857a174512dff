/*
 * Draws a chart of seven monthly values ending at the month of Caldavan_data.CALENDAR_NOW.
 * Setparameter builds the values and month labels and picks colours by mode. onSizeChanged derives
 * the seven grid x positions and the vertical scale from that data. draw then fills a band, draws
 * grid lines, writes a value and a month label in each of the six columns, and traces a smoothed
 * curve through all seven values. Setparameter has to run before the size is known, because
 * nothing else computes the positions and scale.
 */
package com.caldavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.caldavan.R;
import com.caldavan.data.TrendGraphData;
import com.caldavan.data.Caldavan_data;
import com.caldavan.uilib.OpenDIDOTitalicFontTypeface;
import com.caldavan.uilib.OpenDinLightTypeFace;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class TrendGraphMonth extends CustomView
{

	/**
	 * The mode chooses the colours, the vertical range and the value format; any other value keeps
	 * the activity colours, uses the largest value as the range and draws only "-"-free month
	 * labels with no value text.
	 */
	public static final int MODE_TREND_ACTIVITY = 0;
	public static final int MODE_TREND_HEART = 1;
	public static final int MODE_TREND_SLEEP = 2;

	private TrendGraphData trendData;

	private Path pathTREND = new Path();
	private RectF rectAvg = new RectF();

	private Paint paintTrend = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paintRectF = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paintTxt = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paintTxtMonth = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paintNumber = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * X positions of the seven grid lines, i * width / 6, so index 0 is the left edge and index 6
	 * the right edge; stays null until onSizeChanged runs with data present.
	 */
	private float[] pixel_x_7;

	/**
	 * Half a column width; a grid line's x plus gab is the centre of the column to its right.
	 */
	private float gab;

	public TrendGraphMonth(Context context)
	{
		super(context,null,0);
		if(!isInEditMode())
		{
			init();
		}
	}

	public TrendGraphMonth(Context context, AttributeSet attrs)
	{
		super(context, attrs,0);
		init();
	}

	public TrendGraphMonth(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		if(!isInEditMode())
		{
			init();
		}
	}

	/**
	 * Top and bottom of the filled band, at 30% and 70% of the height; the band is also the plot
	 * area of the trend curve.
	 */
	private float startTopRect;
	private float stopTopRect;

	/**
	 * Baselines for the value text (20% of the height) and the month labels; draw reassigns
	 * stopTopTXT per mode.
	 */
	private float startTopTXT;
	private float stopTopTXT;

	/**
	 * Pixels per data unit: a value v is plotted at stopTopRect - v * per_y, so a value equal to
	 * the range reaches the top of the band.
	 */
	private float per_y;

	/**
	 * Month label formats; the full name is used for Calendar months 4 to 6.
	 */
	private SimpleDateFormat formatM = new SimpleDateFormat("MMM.", Locale.ENGLISH);
	private SimpleDateFormat formatMFull = new SimpleDateFormat("MMMM", Locale.ENGLISH);

	private int mode;

	private void init()
	{
		paintLine.setStyle(Paint.Style.STROKE);
		float lineDp = 0.5f;
		int lineDpPx = Util.dpToPx(getResources(), lineDp);
		paintLine.setStrokeWidth(lineDpPx);

		paintRectF.setStyle(Paint.Style.FILL);

		// paintTxt
		Typeface type = OpenDIDOTitalicFontTypeface.getInstance(getContext()).getTypeFace();
		int txt_day_size = getContext().getResources().getDimensionPixelSize(R.dimen.txt_card_small);

		paintTxt.setTypeface(type);
		paintTxt.setTextSize(txt_day_size);
		paintTxt.setStyle(Paint.Style.FILL);
		paintTxt.setTextAlign(Align.LEFT);
		paintTxt.setColor(Color.BLACK);

		paintNumber.setTypeface(OpenDinLightTypeFace.getInstance(getContext()).getTypeFace());
		paintNumber.setTextSize(txt_day_size);
		paintNumber.setStyle(Paint.Style.FILL);
		paintNumber.setTextAlign(Align.LEFT);
		paintNumber.setColor(Color.BLACK);

		paintTxtMonth.setTypeface(type);
		paintTxtMonth.setTextSize(txt_day_size);
		paintTxtMonth.setStyle(Paint.Style.FILL);
		paintTxtMonth.setTextAlign(Align.CENTER);
		paintTxtMonth.setColor(Color.BLACK);

		// paintTrend
		paintTrend.setStyle(Paint.Style.STROKE);
		float trend_stroke_Size_DP = 3;
		int trend_stroke_Size = Util.dpToPx(getResources(), trend_stroke_Size_DP);
		paintTrend.setStrokeWidth(trend_stroke_Size);

	}

	/**
	 * Builds the seven-month data and sets the mode's colours: the high colour for grid lines and
	 * curve, the low colour for the band. It neither rescales nor invalidates, so data set after
	 * layout is not positioned.
	 */
	public void Setparameter(int mode, HashMap<String,Integer> mapListValueMonthLast7)
	{
		

		trendData = PrepareArrayLast6(mapListValueMonthLast7);

		int color_high = getResources().getColor(R.color.activity_high_color);
		int color_low = getResources().getColor(R.color.activity_low_color);

		this.mode = mode;
		switch (mode)
		{

		case MODE_TREND_ACTIVITY:
			color_high = getResources().getColor(R.color.activity_high_color);
			color_low = getResources().getColor(R.color.activity_low_color);
			break;
		case MODE_TREND_HEART:
			color_high = getResources().getColor(R.color.hr_medium_color);
			color_low = getResources().getColor(R.color.hr_low_color);
			break;
		case MODE_TREND_SLEEP:
			color_high = getResources().getColor(R.color.sleep_high_color);
			color_low = getResources().getColor(R.color.sleep_low_color);
			break;
		default:
			break;
		}

		paintLine.setColor(color_high);
		paintRectF.setColor(color_low);
		paintTrend.setColor(color_high);

	}

	/** get array last 7 month */
	private TrendGraphData PrepareArrayLast6(HashMap<String,Integer> mapListValueMonthLast7)
	{

	

		// Takes the date from Caldavan_data.CALENDAR_NOW; the time-of-day fields keep the current
		// clock's values.
		Calendar NOW = Calendar.getInstance();
		NOW.set(Caldavan_data.CALENDAR_NOW.get(Calendar.YEAR), Caldavan_data.CALENDAR_NOW.get(Calendar.MONTH),
				Caldavan_data.CALENDAR_NOW.get(Calendar.DAY_OF_MONTH));
		int[] sum_value_arr = new int[7];
		String[] listDayDisplay = new String[7];
		int max = 0;
		// Fills the arrays backwards, moving one month earlier on each pass, so index 6 is the
		// current month and index 0 is six months earlier. Example: in March, indices 0 to 6 hold
		// September through March.
		for (int i = sum_value_arr.length - 1; i >= 0; i--)
		{
			String key = ConvertDateTime.ConvertDateToStringMonth(NOW.getTime());

			// A null map or a missing month key gives 0, which draw shows as "-".
			if (mapListValueMonthLast7 != null)
			{

				if (mapListValueMonthLast7.get(key) != null)
				{

					sum_value_arr[i] = mapListValueMonthLast7.get(key);
				}
				else
				{
					sum_value_arr[i] = 0;
				}

			}
			else
			{
				sum_value_arr[i] = 0;
			}

			// max starts at 0, so data that is all zero or negative leaves max at 0.
			if (sum_value_arr[i] > max)
			{
				max = sum_value_arr[i];
			}

			int indexM = NOW.get(Calendar.MONTH);
			if (indexM == 4 || indexM == 5 || indexM == 6)
			{
				listDayDisplay[i] = formatMFull.format(NOW.getTime());
			}
			else
			{
				listDayDisplay[i] = formatM.format(NOW.getTime());
			}

			NOW.add(Calendar.MONTH, -1);
		}

		return new TrendGraphData(sum_value_arr, listDayDisplay, max);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		startTopRect = h * 0.3f;
		stopTopRect = h * 0.7f;

		startTopTXT = h * 0.2f;
		stopTopTXT = h * 0.89f;

		if (trendData != null)
		{

			// Six columns lie between seven lines; for example, a width of 600 gives per_6 = 100,
			// gab = 50 and x = 0, 100, ..., 600.
			float per_6 = ((float) w) / 6.0f;
			gab = per_6 / 2;
			pixel_x_7 = new float[7];

			for (int i = 0; i < pixel_x_7.length; i++)
			{

				pixel_x_7[i] = (i * (per_6));

			}

			int range = trendData.maxValue;

			// Heart uses a fixed 100, since its values are shown as percentages. Sleep uses at
			// least 480 minutes: a maximum of 300 gives a range of 480, and with a 160 px band
			// per_y is about 0.33.
			switch (mode)
			{
			case MODE_TREND_ACTIVITY:
				range = trendData.maxValue;
				break;
			case MODE_TREND_HEART:
				range = 100;
				break;
			case MODE_TREND_SLEEP:

				// at least 480 min
				if (trendData.maxValue > 480)
				{
					range = trendData.maxValue;

				}
				else
				{
					range = 480;
				}

				break;
			default:
				break;
			}
			per_y = (stopTopRect - startTopRect) / range;

		}

		invalidate();

	}

	@Override
	public void draw(Canvas canvas)
	{

		super.draw(canvas);

		// draw Rect Fill
		rectAvg.set(0, startTopRect, getWidth(), stopTopRect);

		canvas.drawRect(rectAvg, paintRectF);

		// scale positions are only known once data was set before layout
		if (pixel_x_7 == null)
		{
			return;
		}

		// start draw line
		float gab_Hscale = Util.dpToPx(getResources(), 5);

		for (int i = 0; i < pixel_x_7.length; i++)
		{

			float x = pixel_x_7[i];
			// Only the top end of the first and last lines moves 0.5 dp inward, so those two lines
			// lean slightly.
			if (i == 0)
			{
				x = x + Util.dpToPx(getResources(), 0.5f);
			}
			else if (i == pixel_x_7.length - 1)
			{
				x = x - Util.dpToPx(getResources(), 0.5f);
			}

			canvas.drawLine(x, startTopRect - gab_Hscale, pixel_x_7[i], stopTopRect + gab_Hscale, paintLine);

		}

		if (trendData != null)
		{
			
			Calendar Month = Calendar.getInstance();
			// Starts at 1 because value i is centred in the column between lines i-1 and i. Month
			// 0 gets no text and only anchors the left end of the curve.
			for (int i = 1; i < pixel_x_7.length; i++)
			{

				switch (mode)
				{
				case MODE_TREND_ACTIVITY:
					stopTopTXT = (getHeight()) * 0.89f;

					// Values over 1000 are shown as whole thousands plus an italic "k"; 12345
					// becomes "12k". startD centres the text using the width of the number and "k"
					// together.
					if (trendData.SummaryValueLast7Month[i] > 1000)
					{
						String number = "" + (int) trendData.SummaryValueLast7Month[i] / 1000;
						float ms1 = paintNumber.measureText(number + "k");

						float startD = (2f * gab - (ms1)) * 0.5f;
						canvas.drawText(number, (pixel_x_7[i - 1] + startD), startTopTXT, paintNumber);
						float ks = paintNumber.measureText(number);
						canvas.drawText("k", (pixel_x_7[i - 1] + startD + ks), startTopTXT, paintTxt);

					}
					else if (trendData.SummaryValueLast7Month[i] > 0)
					{

						float ms1 = paintNumber.measureText(trendData.SummaryValueLast7Month[i] + "");

						float startD = (2f * gab - (ms1)) * 0.5f;

						canvas.drawText("" + trendData.SummaryValueLast7Month[i], (pixel_x_7[i - 1] + startD),
								startTopTXT, paintNumber);

					}
					else
					{

						canvas.drawText("-", pixel_x_7[i - 1] + gab, startTopTXT, paintTxtMonth);
					}
					break;


				case MODE_TREND_HEART:
					// The month baseline moves to 92% only when a value is shown. Otherwise it
					// keeps the value of its last assignment.
					if (trendData.SummaryValueLast7Month[i] > 0)
					{
						stopTopTXT = (getHeight()) * 0.92f;

						String number = trendData.SummaryValueLast7Month[i] + "%";
						float ms1 = paintNumber.measureText(number);

						float startD = (2f * gab - (ms1)) * 0.5f;

						canvas.drawText(number, (pixel_x_7[i - 1] + startD), startTopTXT, paintNumber);

					}
					else
					{
						canvas.drawText("-", pixel_x_7[i - 1] + gab, startTopTXT, paintTxtMonth);

					}
					break;
				case MODE_TREND_SLEEP:
					stopTopTXT = (getHeight()) * 0.89f;
					if (trendData.SummaryValueLast7Month[i] > 0)
					{

						// Minutes are formatted by ConvertTimeFromMinFormatHH_MM and followed by
						// an italic "h".
						String number = ConvertDateTime.ConvertTimeFromMinFormatHH_MM(trendData.SummaryValueLast7Month[i]);
						float ms1 = paintNumber.measureText(number+"h");

						float startD = (2f * gab - (ms1)) * 0.5f;
						
						float ms = paintNumber.measureText(number);
						canvas.drawText(number, (pixel_x_7[i - 1] + startD), startTopTXT, paintNumber);
						canvas.drawText("h", (pixel_x_7[i - 1] + startD + ms), startTopTXT, paintTxt);

					}
					else
					{
						canvas.drawText("-", pixel_x_7[i - 1] + gab, startTopTXT, paintTxtMonth);

					}
					break;
				default:
					break;
				}

				
				// draw text month
				canvas.drawText(trendData.ListMonth[i], pixel_x_7[i - 1] + gab, stopTopTXT, paintTxtMonth);
				Month.add(Calendar.MONTH, -1);
			}

			// draw trend line
			pathTREND.reset();

			// Each pair of neighbouring points gets two quadratic segments that meet at their
			// midpoint. The control points are level with each end, so the curve is flat at every
			// data point. A value of 0 sits on the bottom edge of the band.
			for (int i = 0; i < pixel_x_7.length - 1; i++)
			{
				PointF mid = new PointF();
				PointF S = new PointF(pixel_x_7[i], stopTopRect - (trendData.SummaryValueLast7Month[i] * per_y));// start
				PointF T = new PointF(pixel_x_7[i + 1], stopTopRect - (trendData.SummaryValueLast7Month[i + 1] * per_y));// stop

				mid.set((S.x + T.x) / 2, (S.y + T.y) / 2);

				pathTREND.moveTo(S.x, S.y);
				pathTREND.quadTo((S.x + mid.x) / 2, S.y, mid.x, mid.y);
				pathTREND.quadTo((mid.x + T.x) / 2, T.y, T.x, T.y);

			}

			canvas.drawPath(pathTREND, paintTrend);

		}

	}

}
