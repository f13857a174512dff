/*
 * Draws a seven-day chart of daily step counts, each day a triangle whose apex height scales
 * linearly up to a 12000-step cap, over a 2000-step grid and a row of weekday labels starting at
 * the chosen first day. setParameter stores the counts, onSizeChanged lays out the chart and
 * resets it through ClearGraph, and StartGraphStatic or StartAnimation then fills valueAnimate,
 * the apex positions onDraw reads. A start request made while the chart is not in the cleared
 * state is recorded in Error_draw and Error_draw_type and run by the next onDraw that finds it
 * cleared. The current weekday is drawn in the high color and, outside demo mode, later days in
 * the week are left empty.
 */
package com.caldavan.view;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.caldavan.R;
import com.caldavan.fragment.Activity_fragment_week;
import com.caldavan.uilib.OpenDinLightTypeFace;
import com.caldavan.util.Util;

import java.util.Calendar;
import java.util.Locale;

public class ActivityWeekGraph extends CustomView{
	
	/**
	 * state_draw starts idle, so a start request made before the first layout is deferred until
	 * onSizeChanged calls ClearGraph.
	 */
	private static final int STATE_IDLE_DRAW = 0;
	private static final int STATE_CLEAR_DRAW = 9;
	
	/**
	 * Set when StartGraphStatic or StartAnimation is called outside the cleared state;
	 * Error_draw_type records which of the two to rerun.
	 */
	private boolean Error_draw ;
	private int Error_draw_type;
	
	private static final int ERROR_ANIMATION_DRAW = 1;
	private static final int ERROR_STATIC_DRAW = 2;
	
	
	private int state_draw = STATE_IDLE_DRAW;
	
	private float txt_step_size;
	private Paint txt_scale_stepweek = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint txt_scale_stepweek_right = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint line_day = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint line_base = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	
	/**
	 * Grid labels from top to bottom, one per sixth of the graph height; onDraw skips index 0 and
	 * prints 12K MAX at the top instead.
	 */
	private static final String[] y_axis_2 = new String[]{"12K","10K","8K","6K","4K","2K"};
	
	
	
	private int start_day_week;
	
	/**
	 * onDraw walks cal_week one day at a time to name each column and find today; cal_now is read
	 * only for its weekday, fixed when the view is created.
	 */
	private Calendar cal_week = Calendar.getInstance();
	private Calendar cal_now = Calendar.getInstance();
	
	private Paint txt_day = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color_act_txt;
	
	private float per_y; // pixel per 1/100 of graph height
	
	/**
	 * Centre x of each day's triangle, set by onSizeChanged.
	 */
	private float []pixel_x;
	
	private Path path = new Path();
	private Paint triangle = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint triangle_now = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Half of each triangle's base, equal to half the space per day, so neighbouring bases touch.
	 */
	private float gab;
	
	private int color_hr_now ;
	private int color_hr_other;
	
	private float startLeft;
	
	private int []value;
	private float startGraphTop;
	private float stopGraphTop;
	private float stopGraphLeft;
	private float startGraphLeft;
	
	private float margin_left_right;
	private float baseTimeGraph; // base line of day time in week
	/**
	 * Current apex y of each day's triangle; stopGraphTop means a flat, empty day.
	 */
	private float []valueAnimate;
	
	private ValueAnimator animation1;
	
	private boolean isDemo ;
	
	
	private float txt_day_size;
	
	/**
	 * Step count that reaches full graph height; larger counts are capped to it.
	 */
	private static final int MAX_STEP_2 = 12000;
	
	
	private int color_line_scale ;
	private int color_line_base;

	public ActivityWeekGraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if(!isInEditMode()){
			init();
		}
	}
	
	public ActivityWeekGraph(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		
		if(!isInEditMode()){
			init();
		}
	}

	public ActivityWeekGraph(Context context) {
		
		super(context, null, 0);
		
		if(!isInEditMode()){
			init();
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Layout as fractions of the view: grid labels from 5% of the width and triangles from 15%
		// to 95%; the graph spans 10% to 85% of the height, with day names at 90%.
		margin_left_right = 0.05f*w;
		
		startLeft = margin_left_right;
		
		startGraphLeft = 0.15f*w;
		stopGraphLeft = w-startLeft;
		
		startGraphTop = 0.1f*h;
		stopGraphTop = 0.85f*h;
		
		baseTimeGraph = 0.9f*h;
		
		
		// all 7 day week
		
		float margin = (stopGraphLeft-startGraphLeft)/14f;
		// The drawing width is split into 14 halves, two per day, and each centre sits between its
		// pair. For example, w = 700 gives 560 px, a margin of 40 and centres at 145, 225, …, 625.
		float per_7 = 2*margin;
		pixel_x= new float[7];
		
		for (int i = 0; i < pixel_x.length; i++) {
			
			if(i==0){
				pixel_x[i] = startGraphLeft+margin;
			}else{
				pixel_x[i] = startGraphLeft+margin+(i)*per_7;
			}
		}
		
		
		// A count maps to (count × per_y) / 120 px, which is the graph height × count / 12000.
		per_y = (stopGraphTop-startGraphTop)/100f;
		gab = per_7/2.0f;
		
		// Every resize flattens all days and enters the cleared state, so the next onDraw runs any
		// deferred start request.
		ClearGraph();
	}
	
	private void init() {
		valueAnimate = new float[7];
		
		color_hr_now = getContext().getResources().getColor(R.color.activity_high_color);
		color_hr_other = getContext().getResources().getColor(R.color.activity_low_color);
		color_line_scale = getContext().getResources().getColor(R.color.line_color);
		color_act_txt = getContext().getResources().getColor(R.color.line_color); 
		color_line_base = getContext().getResources().getColor(R.color.line_color);
		
		
		
		// set parameter for day alphabet
		txt_day_size = getContext().getResources().getDimensionPixelSize(R.dimen.txt_card_small);
		Typeface type = OpenDinLightTypeFace.getInstance(getContext()).getTypeFace();
		
		txt_day.setTypeface(type);
		txt_day.setTextSize(txt_day_size);
		txt_day.setStyle(Paint.Style.FILL);
		txt_day.setTextAlign(Paint.Align.CENTER);
		txt_day.setColor(color_act_txt);
		
		// scale of step week & steps day
		txt_step_size = getContext().getResources().getDimensionPixelSize(R.dimen.txt_card_small);
		txt_scale_stepweek.setTypeface(type);
		txt_scale_stepweek.setTextSize(txt_step_size);
		txt_scale_stepweek.setStyle(Paint.Style.FILL);
		txt_scale_stepweek.setTextAlign(Paint.Align.LEFT);
		txt_scale_stepweek.setColor(color_line_scale);
		
		txt_scale_stepweek_right.setTypeface(type);
		txt_scale_stepweek_right.setTextSize(txt_step_size);
		txt_scale_stepweek_right.setStyle(Paint.Style.FILL);
		txt_scale_stepweek_right.setTextAlign(Paint.Align.RIGHT);
		txt_scale_stepweek_right.setColor(color_line_scale);
		
		
		// line of scale step week
		line_day.setStyle(Paint.Style.STROKE);
		line_day.setStrokeWidth(Util.dpToPx(getResources(), 1.0f));
		line_day.setColor(color_line_scale);
		
		line_base.setStyle(Paint.Style.STROKE);
		line_base.setStrokeWidth(Util.dpToPx(getResources(), 1.0f));
		line_base.setColor(color_line_base);
		
		
		// ploygon of graph
	    triangle.setStrokeWidth(3);  
	    triangle.setStyle(Paint.Style.FILL);
	    triangle.setAntiAlias(true);
	    triangle.setColor(color_hr_other);
	    
	    triangle_now.setStrokeWidth(3);  
	    triangle_now.setStyle(Paint.Style.FILL);
	    triangle_now.setAntiAlias(true);
	    triangle_now.setColor(color_hr_now);
	}
	
	
	/**
	 * Keeps a reference to value_arr, which must hold at least seven counts; nothing is redrawn
	 * until StartGraphStatic or StartAnimation runs.
	 */
	public void setParameter(int [] value_arr,int start_day_week,boolean isDemo){
		this.value = value_arr;
		
		this.start_day_week=start_day_week; 
		
		this.isDemo = isDemo;
    }
	@Override
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if (!isInEditMode()) {
			
			// Grid lines are drawn at half opacity.
			line_day.setAlpha(128);
			float per_6 = (stopGraphTop-startGraphTop)/6f;
			// draw scale of step per day
			canvas.drawText("12K MAX", stopGraphLeft, startGraphTop, txt_scale_stepweek_right);
			
			// Grid line i lies i sixths below the top, each sixth worth 2000 steps, so i = 1 is
			// 10K and i = 5 is 2K; the 12K level is marked by text alone, and the baseline is
			// drawn last.
			int i = 1;
			for ( ; i<y_axis_2.length;i++) {
				
				
				canvas.drawLine(startLeft, i*per_6+startGraphTop, stopGraphLeft,i*per_6+startGraphTop, line_day);
				canvas.drawText(y_axis_2[i],startLeft, (startGraphTop+i*per_6)-Util.dpToPx(getResources(), 3.0f), txt_scale_stepweek);
			}
			
			// draw scale
			canvas.drawText("STEPS", startLeft, stopGraphTop-Util.dpToPx(getResources(), 3.0f), txt_scale_stepweek);
			
			// draw day time
			switch (start_day_week) {
			// Moves cal_week to the chosen first weekday within its current week; for any other
			// start_day_week value it keeps the date left by the previous draw.
			case Calendar.SUNDAY:
				 cal_week.setMinimalDaysInFirstWeek(Calendar.SUNDAY);
				 cal_week.setFirstDayOfWeek(Calendar.SUNDAY); // day start
				 cal_week.set(Calendar.DAY_OF_WEEK,  Calendar.SUNDAY);
				break;
			case Calendar.MONDAY:
				cal_week.setMinimalDaysInFirstWeek(Calendar.MONDAY);
				cal_week.setFirstDayOfWeek(Calendar.MONDAY); // day start
				cal_week.set(Calendar.DAY_OF_WEEK,  Calendar.MONDAY);
				break;
				
			case Calendar.SATURDAY:
				cal_week.setMinimalDaysInFirstWeek(Calendar.SATURDAY);
				cal_week.setFirstDayOfWeek(Calendar.SATURDAY); // day start
				cal_week.set(Calendar.DAY_OF_WEEK,  Calendar.SATURDAY);
				break;
			}
			
			
			int index_today;

			// After seven labels cal_week is one week on and back on the first weekday, so the
			// triangle loop below walks the same weekdays.
			for (i = 0; i < 7; i++) {
			
				String eee = cal_week.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.SHORT, Locale.ENGLISH);
	 			
	 			canvas.drawText(eee.toUpperCase(), pixel_x[i], baseTimeGraph,txt_day);
	 			
	 			cal_week.add(Calendar.DAY_OF_WEEK, 1); // next day
	 		}
			
			/*   draw graph act   */
			switch(state_draw){
			
				// In the cleared state no triangles are drawn; a pending start request runs here,
				// which leaves the cleared state and leads to further redraws.
				case STATE_CLEAR_DRAW:
					
					if(Error_draw){
						
						Error_draw = false;
						
						switch(Error_draw_type){
							case ERROR_ANIMATION_DRAW:
								StartAnimation();
								break;	
								
							case ERROR_STATIC_DRAW:
								StartGraphStatic();
								break;
								default:
									break;
						}
					}
					
					break;
					default:
			
						/* fill in day have data */
						
						index_today = 6;
				 		// index_today starts at the last column. Once a column's weekday equals
				 		// today's, it drops to that column, so the i <= index_today test skips
				 		// every later day.
				 		for (i = 0; i < 7; i++) {
				 			
								 path.reset();
						     	 path.moveTo(pixel_x[i]-gab,stopGraphTop);
								 path.lineTo(pixel_x[i],valueAnimate[i]);
								 path.lineTo(pixel_x[i]+gab, stopGraphTop);
								 path.moveTo(pixel_x[i]-gab, stopGraphTop);
								
								
									// Demo mode draws all seven days and highlights the last one.
									if(isDemo){
										if(i==6){
											canvas.drawPath(path, triangle_now);
										}else{
											canvas.drawPath(path, triangle);
										}
									}else{
										if(i<=index_today){									
												
											if(cal_week.get(Calendar.DAY_OF_WEEK) == cal_now.get(Calendar.DAY_OF_WEEK)){
												index_today = i;
												canvas.drawPath(path, triangle_now);
												
												
											}else{
												canvas.drawPath(path, triangle);
												
											}
										}
									}
							
								
								
									cal_week.add(Calendar.DAY_OF_WEEK, 1); // next day
								 
				 		}
						break;
					}
			
			
			/* draw LINE BASE */
			
			
			canvas.drawLine(startLeft, stopGraphTop,stopGraphLeft, stopGraphTop, line_base);
			
			
		}
	
		
	}

	/**
	 * Flattens every day to the baseline. The cleared state makes onDraw skip the triangles and
	 * lets the next start request proceed.
	 */
	public void ClearGraph() {
		
		path.reset();
		
		if(valueAnimate!=null){
			for (int i = 0; i < valueAnimate.length; i++) {
				
				valueAnimate[i] = stopGraphTop;
			}
		}
		state_draw = STATE_CLEAR_DRAW;	
		
		postInvalidate();
	}

	
	
	public void StartGraphStatic() {
		if(state_draw==STATE_CLEAR_DRAW){
			state_draw = STATE_IDLE_DRAW;
			
			
			path.reset();
			
			
			
			if(valueAnimate!=null){
				for (int i = 0; i < valueAnimate.length; i++) {
					
					// For example, with per_y = 2 (graph 200 px high), 6000 steps rise 6000 × 2 /
					// 120 = 100 px, half the height; 15000 is capped at 12000 and reaches the top.
					float step = value[i]>MAX_STEP_2 ? (MAX_STEP_2*per_y)/120.0f : (value[i]*per_y)/120.0f;
					
					valueAnimate[i] = stopGraphTop - step;
				}
			}
			
			postInvalidate();
		}else{
			// Outside the cleared state the request is only recorded, for onDraw to run after the
			// next ClearGraph.
			Error_draw =true;
			Error_draw_type = ERROR_STATIC_DRAW;
		}

		
		
	}
	
	public boolean StartAnimation(){
		boolean isStartAnim = true;
		if(state_draw == STATE_CLEAR_DRAW){
			
			state_draw = STATE_IDLE_DRAW;
			
			// set up layout
			PropertyValuesHolder[] list_value_anim = new PropertyValuesHolder[7]; 
			
			float step;
			
			for (int i = 0; i < list_value_anim.length; i++) {
				
				// Uses the same capped scaling as StartGraphStatic; each day animates from the
				// baseline up to its apex under the name day1 to day7.
				step = value[i]>MAX_STEP_2 ? (MAX_STEP_2*per_y)/120.0f : (value[i]*per_y)/120.0f;

				list_value_anim[i] = PropertyValuesHolder.ofFloat("day"+(i+1), stopGraphTop, stopGraphTop-step);
			}
			
			
			animation1 = ValueAnimator.ofPropertyValuesHolder(list_value_anim);
			animation1.setDuration(700);
			animation1.addUpdateListener(update_listener_anim);

			animation1.start();
			// Sets the static isStart flag of Activity_fragment_week once the animation is
			// running.
			Activity_fragment_week.isStart = true;
	    }else{
			Error_draw =true;
			Error_draw_type = ERROR_ANIMATION_DRAW;
			// False tells the caller the animation was deferred rather than started.
			isStartAnim = false;
		}
		
		return isStartAnim;
	}
	
	public void StopAnimation(){
		// animation1 is assigned only by a StartAnimation call made in the cleared state.
		animation1.cancel();
	}

	ValueAnimator.AnimatorUpdateListener update_listener_anim = new ValueAnimator.AnimatorUpdateListener() {

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {

			for (int i = 0; i < valueAnimate.length; i++) {
				// Reads day1 to day7 back into valueAnimate, the apex positions onDraw uses, then
				// requests a redraw.
				valueAnimate[i]=(float) animation.getAnimatedValue("day" + (i + 1));
			}

			postInvalidate();
		}
	};
	
}
