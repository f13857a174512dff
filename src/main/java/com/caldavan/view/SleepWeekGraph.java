/*
 * Draws one week of sleep as a chart with seven columns, each holding a filled half-oval whose
 * height is that day's minutes of sleep, with two-letter weekday labels below. onSizeChanged works
 * out the layout (column centres, baseline, pixels per minute), and onDraw reads it, so the view
 * must be sized and setParameter called before the first draw. onDraw steps a Calendar field
 * forward from the configured first day to label the columns and to find yesterday's column. That
 * column gets a marker line with "Last Night" text, a weekly-average band that reaches it, and a
 * dashed 480-minute line. ClearGraph and the animator listener fill per-day animation values and
 * ask for a redraw.
 */
package com.caldavan.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.caldavan.R;
import com.caldavan.WLG_Account;
import com.caldavan.data.SleepDataWeek;
import com.caldavan.data.Caldavan_data;
import com.caldavan.uilib.OpenDIDOTitalicFontTypeface;
import com.caldavan.util.Util;

import java.util.Calendar;
import java.util.Locale;

public class SleepWeekGraph extends CustomView {
    private Paint circle=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint rectAVG=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint line_dash=new Paint(Paint.ANTI_ALIAS_FLAG),line_base=new Paint(Paint.ANTI_ALIAS_FLAG),line_today=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint txt_day=new Paint(Paint.ANTI_ALIAS_FLAG);
    private float baseScaleGraph;
    private float baseTimeGraph;
    private Path path_dash=new Path(),pathOval=new Path();
    private RectF rectAvg=new RectF(),rectOval=new RectF();
    /**
     * Pixels per minute of sleep, set so MAX_DURATION_SLEEP_MIN (720) rises from stopGraphTop to
     * startGraphTop.
     */
    private float per_y;
    /**
     * Centre x of each of the seven columns, filled in onSizeChanged.
     */
    private float[] pixel_x;
    private float[] valueAnimate;
    private int color_sleep_high,color_sleep_low,color_line_base;
    private float stopGraphTop;
    private float startGraphTop;
    /**
     * Half a column width; centre plus or minus gab gives a column's edges.
     */
    private float gab;
    private ValueAnimator animation1;
    private SleepDataWeek data_week;
    private int start_day_week;
    private float txt_day_size;
    private final static int MAX_DURATION_SLEEP_MIN=720;

    private int[] data_sleep_min_w;
    private Calendar cal_week=Calendar.getInstance();
	public SleepWeekGraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
		{
			init();
		}
	}
	public SleepWeekGraph(Context context, AttributeSet attrs)
	{
		super(context,attrs,0);
		if (!isInEditMode())
		{
			init();
		}
	}
	public SleepWeekGraph(Context context)
	{
		super(context,null,0);
		if (!isInEditMode())
		{
			init();
		}
	}
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);

        // Vertical bands as fractions of height: the bars grow up from 91% toward 25%, tick marks
        // run down to 93%, and day labels sit on the bottom edge.
        startGraphTop=0.25f*h;
        stopGraphTop=0.91f*h;
        baseScaleGraph=0.93f*h;
        baseTimeGraph=1f*h;
        // Each column is w/7 wide and centred at margin + i*per_7; for w=700 this gives margin 50,
        // centres 50, 150, ... 650, and gab 50.
        float margin=w/14f;
        float per_7=margin*2;
        pixel_x=new float[7];
        for(int i=0;i<pixel_x.length;i++)
		{
	    	if(i==0){
	    		pixel_x[i]=margin;
	    	}
	    	else
	    	{
	    		pixel_x[i]=(i*per_7)+margin;
	    	}
	    }
        per_y=(stopGraphTop-startGraphTop)/MAX_DURATION_SLEEP_MIN;
        gab=per_7*0.5f;
        // Resets the animation values to the new baseline and requests a redraw.
        ClearGraph();
    }

	/**
	 * Reads colours, text size and typeface from resources and sets up every Paint once; it runs
	 * only outside edit mode.
	 */
	private void init() {
        valueAnimate=new float[7];

        color_sleep_high=this.getContext().getResources().getColor(R.color.sleep_high_color);
        color_sleep_low=this.getContext().getResources().getColor(R.color.sleep_low_color);
        color_line_base=this.getContext().getResources().getColor(R.color.line_color);
        txt_day_size=this.getContext().getResources().getDimensionPixelSize(R.dimen.txt_card_small);
        Typeface type= OpenDIDOTitalicFontTypeface.getInstance(this.getContext()).getTypeFace();
        txt_day.setTypeface(type);
        txt_day.setTextSize(txt_day_size);
        txt_day.setStyle(Paint.Style.FILL);
        txt_day.setTextAlign(Paint.Align.CENTER);
        txt_day.setColor(Color.BLACK);
        line_base.setStyle(Paint.Style.STROKE);
        line_base.setStrokeWidth(Util.dpToPx(this.getResources(),1));
        line_base.setColor(color_line_base);
        line_today.setStyle(Paint.Style.STROKE);
        line_today.setStrokeWidth(Util.dpToPx(this.getResources(),0.5f));
        line_today.setColor(color_sleep_high);
        line_dash.setStyle(Paint.Style.STROKE);
        line_dash.setStrokeWidth(Util.dpToPx(this.getResources(),0.5f));
    	// Dashes are 5 px on and 10 px off.
    	line_dash.setPathEffect(new DashPathEffect(new float[] { 5, 10 }, 0));
        line_dash.setColor(color_sleep_high);
        rectAVG.setStyle(Paint.Style.FILL);
        rectAVG.setAntiAlias(true);
        rectAVG.setColor(color_sleep_low);
        circle.setAntiAlias(true);
        circle.setStyle(Paint.Style.FILL);
        circle.setAntiAlias(true);
        circle.setColor(color_sleep_high);
	}
	/**
	 * Stores references without copying; duration_sleep_week must hold at least seven minute
	 * values, indexed by column.
	 */
	public void setParameter(SleepDataWeek data_w,int start_day_week,int[] duration_sleep_week)
	{
        data_week=data_w;
        this.start_day_week=start_day_week;
        data_sleep_min_w=duration_sleep_week;
	}

	@Override
	public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		if(!isInEditMode()){

        // Sets cal_week back to the start of the week for the three supported start days; any
        // other value leaves cal_week where the last draw left it.
        switch (start_day_week)
        {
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
            case Calendar.SATURDAY:
                cal_week.setMinimalDaysInFirstWeek(Calendar.SATURDAY);
                cal_week.setFirstDayOfWeek(Calendar.SATURDAY);
                cal_week.set(Calendar.DAY_OF_WEEK,Calendar.SATURDAY);
                break;
        }
        // Each of the seven consecutive days below has a different weekday, so this default is
        // always replaced by yesterday's column.
        int index_day_now=6;
        Calendar YESTERDAY=Calendar.getInstance();
        YESTERDAY.set(Caldavan_data.CALENDAR_NOW.get(Calendar.YEAR),
                Caldavan_data.CALENDAR_NOW.get(Calendar.MONTH),
                Caldavan_data.CALENDAR_NOW.get(Calendar.DAY_OF_MONTH));
        YESTERDAY.add(Calendar.DAY_OF_MONTH,-1);
        for(int i=0;i<7;i++)
        {
            // Takes the first two letters of the English short day name and uppercases the first
            // letter for the label under each column.
            String ee = cal_week.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH).substring(0,2);
            String Ee = Character.toUpperCase(ee.charAt(0)) + (ee.length() > 1 ? ee.substring(1) : "");
            canvas.drawText(Ee, pixel_x[i], baseTimeGraph, txt_day);
            if(cal_week.get(Calendar.DAY_OF_WEEK)==YESTERDAY.get(Calendar.DAY_OF_WEEK))
            {
                index_day_now=i;
            }
            cal_week.add(Calendar.DAY_OF_WEEK,1);
        }
        // When the account's first day of the week is today, the highlight, average band and
        // dashed line are all skipped.
        if(WLG_Account.getInstance(this.getContext()).getStartDayWeek()==Caldavan_data.CALENDAR_NOW.get(Calendar.DAY_OF_WEEK))
        {
            index_day_now=-1;
        }
        if(index_day_now>=0) {
            // The band fills from the left edge to the right edge of yesterday's column; for index
            // 2 with w=700 that is 250+50=300 px, at the weekly average height.
            rectAvg.set(0, stopGraphTop - (data_week.duration_avg_min_week* per_y), pixel_x[index_day_now]+gab, stopGraphTop);
            canvas.drawRect(rectAvg, rectAVG);
            //dashed reference line at 480 minutes of sleep
            path_dash.reset();
            path_dash.moveTo(0, stopGraphTop - (480 * per_y));
            // The line runs to the right edge of the last column, which is the full width.
            path_dash.lineTo(pixel_x[pixel_x.length - 1] + gab, stopGraphTop - (480 * per_y));
            canvas.drawPath(path_dash, line_dash);
        }
		for(int i=0;i<7;i++)
        {
            float spLR=Util.dpToPx(this.getResources(),5);
            float centerP_x=pixel_x[i];
            float centerP_y=stopGraphTop;
            //upper half of an oval whose height is the day's sleep duration
            rectOval.set(centerP_x-gab+spLR, centerP_y-(data_sleep_min_w[i]* per_y),centerP_x+gab-spLR,centerP_y+(data_sleep_min_w[i]* per_y));
            pathOval.reset();
            // Sweeping -180 degrees from 0 draws counterclockwise over the top, and filling the
            // open arc closes it along the chord, which leaves a dome on the baseline.
            pathOval.addArc(rectOval, 360, -180);
            canvas.drawPath(pathOval, circle);
            if(i==index_day_now){
                // Runs from the top of yesterday's dome up to just under the two label lines;
                // ascent is negative, so "Last" sits above "Night", both above startGraphTop.
                canvas.drawLine(pixel_x[i], stopGraphTop-(data_sleep_min_w[i]* per_y), pixel_x[i], startGraphTop+txt_day.ascent()+(2*txt_day.descent()), line_today);
                canvas.drawText("Last",pixel_x[i],startGraphTop+(2*txt_day.ascent()),txt_day);
                canvas.drawText("Night",pixel_x[i],startGraphTop+txt_day.ascent(),txt_day);
            }
            // This advances cal_week a second week in the same draw.
            cal_week.add(Calendar.DAY_OF_WEEK,1);
        }
        for(int i=0;i<pixel_x.length;i++)
        {
            // Tick marks sit on each column's left edge, and the line after the loop adds the
            // closing right edge.
            canvas.drawLine(pixel_x[i]-gab,stopGraphTop,pixel_x[i]-gab,baseScaleGraph,line_base);
        }
        canvas.drawLine(getWidth(),stopGraphTop,getWidth(), baseScaleGraph,line_base);
        }
    }
	public void ClearGraph()
	{
        // valueAnimate is null only before init, which runs outside edit mode.
        if(valueAnimate!=null){
        for(int i=0;i<valueAnimate.length;i++)
        {
            valueAnimate[i]=stopGraphTop;
        }
        }
		// postInvalidate can be called from any thread, unlike invalidate.
		this.postInvalidate();
	}
    public void StopAnimation()
    {
        if(animation1!=null)
            animation1.cancel();
    }

    ValueAnimator.AnimatorUpdateListener update_listener_anim=new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            for (int i=0; i<valueAnimate.length;i++)
            {
                // The animator must carry float values named day1 to day7, one per column, or the
                // cast fails.
                valueAnimate[i]=(Float)animation.getAnimatedValue("day"+(i+1));
            }
            postInvalidate();
        }
    };
}
