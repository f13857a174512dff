/*
 * Draws an animated 24-bar chart of hourly step counts on a fixed scale of 0 to 2500 steps.
 * onSizeChanged works out the plot bounds and the bar x positions from the view size, then clears
 * the graph. StartAnimation or setGraphStatic then computes each bar's top y into valueAnimate,
 * and draw renders the scale, bars, end dots and baseline from that array. A small state flag lets
 * draw remember and replay a bar request that arrives before the graph is cleared.
 * setParameterGraph must supply the step array before the view is sized.
 */
package com.caldavan.view;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.caldavan.R;
import com.caldavan.fragment.Activity_fragment_day;
import com.caldavan.uilib.OpenDinLightTypeFace;
import com.caldavan.util.Util;

import java.util.Arrays;
import java.util.Calendar;

public class ActivityHourBarGraph extends CustomView{

	/**
	 * Only indexes 1 to 4 label the inner gridlines; index 0 is never drawn, because the top line
	 * gets its own "2500  MAX" label in draw.
	 */
	private static final String[] y_axis_day = {"2500","2000","1500","1000","500"};

	private boolean isDemo = false;

	private float margin_left_right;
	private RectF oval ;
	/**
	 * Half the bar stroke width. It is the radius of the dot drawn on each bar top and the amount
	 * bar tops are lowered by.
	 */
	private float margin_start_end;
	/**
	 * One hundredth of the plot height. A step count times per_y / 25 gives its bar height, so
	 * 2500 steps fill the whole plot.
	 */
	private float per_y;
	private float startGraphLeft; 
	private float stopGraphLeft;
	private float baseTimeGraph;
	private float startGraphTop,stopGraphTop;
	private float startLeft;

	/**
	 * X centre of each of the 24 hourly bars. It is built only in onSizeChanged, and only when
	 * array_cal was already set.
	 */
	private float[] pixel_X_array;

	/**
	 * Step count per hour; draw and the bar builders read entries 0 to 23.
	 */
	private int[] array_cal;

	private int color_act_now ;
	private int color_act_other;

	private int color_line_base ;
	private int color_line_scale ;
	private int color_act_txt ;
	private int color_act_start_week;
	private int width_bar_day ;


	private Paint bg_graph_scale = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bar_graph = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bar_graph_now = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bar_graph_start_week = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint line_base = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint txt_step_word = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint txt_array = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint txt_scale_step = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint txt_scale_step_right = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint rect_base_line		= new Paint (Paint.ANTI_ALIAS_FLAG);
	private Paint half_circle		= new Paint (Paint.ANTI_ALIAS_FLAG);
	private final static int 	ERROR_ANIMATION_DRAW	= 1;
	private final static int 	ERROR_STATIC_DRAW		= 2;
	private final static int STATE_CLEAR_DRAW = 9;
	private final static int STATE_IDLE_DRAW = 0;

	private final static int MAX_STEP_DAY = 2500;

	/**
	 * Set when StartAnimation or setGraphStatic is called outside the cleared state; draw then
	 * replays the request named by Error_draw_type.
	 */
	private boolean Error_draw;
	private int Error_draw_type;

	/**
	 * STATE_CLEAR_DRAW after ClearGraph, and back to STATE_IDLE_DRAW once bar heights are set; the
	 * bar builders act only in the cleared state.
	 */
	private int state_draw = STATE_IDLE_DRAW; 

	private ValueAnimator animation;
	/**
	 * Current y of each bar top in pixels; stopGraphTop means a zero-height bar.
	 */
	private float[] valueAnimate;

	public ActivityHourBarGraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			init();	
		}
	}

	public ActivityHourBarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init();	
		}
	}

	/**
	 * Only this constructor supplies the data itself, so views built through the other
	 * constructors need setParameterGraph before they are sized.
	 */
	public ActivityHourBarGraph(Context context,int[] array_cal , boolean isDemo) {
		super(context);

		if (!isInEditMode()) {
			init();	
			setParameterGraph(array_cal,isDemo);
		}


	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// For a 1000 by 400 view, labels start at x 50, the plot spans x 150 to 950 and y 40 to
		// 340, and the hour labels sit at y 360.
		margin_left_right	 	= w * 0.05f;
		startLeft				= margin_left_right;
		startGraphLeft 	 		= w * 0.15f;
		stopGraphLeft			= w - startLeft;
		startGraphTop 	 		= h * 0.1f;
		stopGraphTop			= h * 0.85f;
		baseTimeGraph 			= h * 0.9f;



		if(array_cal != null){

			// The plot width is split into 48 half slots so that each bar sits in the middle of a
			// pair. With a width of 800 a slot is about 16.7, which puts bar 0 at x 166.7 and bar
			// 23 at 933.3.
			float center = stopGraphLeft - startGraphLeft;
			float margin	= center/48F;
			float per_24 = margin*2;

			pixel_X_array =new float[24];
			for (int i = 0; i < pixel_X_array.length; i++) {
				if(i == 0){
					pixel_X_array[i] = startGraphLeft + margin ;	
				}
				else{
					pixel_X_array[i] = startGraphLeft + margin + per_24 *  i;	

				}


			}



			// Bar widths are applied here, after init has set width_bar_day, and the dot radius
			// follows from them.
			bar_graph.setStrokeWidth(width_bar_day);
			bar_graph_now.setStrokeWidth(width_bar_day);
			bar_graph_start_week.setStrokeWidth(width_bar_day);

			margin_start_end 		= bar_graph.getStrokeWidth()/2;
		}

		// With the 400-high example, per_y is 3.
		per_y = (stopGraphTop - startGraphTop) / 100F	;
		oval =new RectF();

		// A resize drops every bar to zero height and enters the cleared state, so the bars must
		// be rebuilt with StartAnimation or setGraphStatic.
		ClearGraph();

	}

	/**
	 * Stores the caller's array itself, not a copy, so later changes to it show on the next draw
	 * or rebuild. It also allocates a fresh 24-entry valueAnimate.
	 */
	public void setParameterGraph(int[] array,boolean isDemo){

		this.isDemo = isDemo;
		array_cal = new int[array.length];
		if(array != null){
			array_cal = array;
		}
		valueAnimate = new float[24];
	}

	/**
	 * Loads the colours, bar width and shared typeface into the paints that onSizeChanged and draw
	 * rely on.
	 */
	private void init() {

		if (!isInEditMode()) {

			width_bar_day = Util.dpToPx(getResources(),7);
			color_act_now = getContext().getResources().getColor(R.color.activity_high_color);
			color_act_other = getContext().getResources().getColor(R.color.activity_low_color);
			color_line_scale = getContext().getResources().getColor(R.color.line_color);
			color_act_start_week = getContext().getResources().getColor(R.color.line_color);
			color_act_txt = getContext().getResources().getColor(R.color.line_color);
			color_line_base =getContext().getResources().getColor(R.color.line_color);


			half_circle.setStyle(Paint.Style.FILL);
			half_circle.setAntiAlias(true);  


			line_base.setStyle(Paint.Style.STROKE);
			line_base.setStrokeWidth(Util.dpToPx(getResources(),1));
			line_base.setColor(color_line_base);

			bg_graph_scale.setAntiAlias(true);
			bg_graph_scale.setStyle(Paint.Style.STROKE);
			bg_graph_scale.setStrokeWidth(Util.dpToPx(getResources(),1));
			bg_graph_scale.setColor(color_line_scale);
			
    		Typeface type = OpenDinLightTypeFace.getInstance(getContext()).getTypeFace();
			float txt_day_size =  getContext().getResources().
					getDimensionPixelSize(R.dimen.txt_card_small); 
		

			txt_array.setTypeface(type);
			txt_array.setTextSize(txt_day_size);
			txt_array.setStyle(Paint.Style.FILL);
			txt_array.setTextAlign(Paint.Align.CENTER);
			txt_array.setColor(color_act_txt);

			txt_step_word.setTypeface(type);
			txt_step_word.setTextSize(txt_day_size);
			txt_step_word.setStyle(Paint.Style.FILL);
			txt_step_word.setTextAlign(Paint.Align.LEFT);
			txt_step_word.setColor(color_act_txt);

			txt_scale_step.setTypeface(type);
			txt_scale_step.setTextSize(txt_day_size);
			txt_scale_step.setStyle(Paint.Style.FILL);
			txt_scale_step.setTextAlign(Paint.Align.LEFT);
			txt_scale_step.setColor(color_line_scale);


			txt_scale_step_right.setTypeface(type);
			txt_scale_step_right.setTextSize(txt_day_size);
			txt_scale_step_right.setStyle(Paint.Style.FILL);
			txt_scale_step_right.setTextAlign(Paint.Align.RIGHT);
			txt_scale_step_right.setColor(color_line_scale);


			bar_graph.setStyle(Paint.Style.STROKE);
			bar_graph.setColor(color_act_other);


			bar_graph_now.setStyle(Paint.Style.STROKE);
			bar_graph_now.setColor(color_act_now);

			bar_graph_start_week.setStyle(Paint.Style.STROKE);
			bar_graph_start_week.setColor(color_act_start_week);

			rect_base_line.setStyle(Paint.Style.FILL);
			rect_base_line.setColor(Color.WHITE);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (!isInEditMode()) {

			txt_scale_step.setTextAlign(Paint.Align.LEFT);


			bg_graph_scale.setAlpha(128);

			// One fifth of the plot height. With the 300-pixel example plot, gridlines fall at y
			// 100, 160, 220 and 280 for 2000 down to 500 steps, which matches the per_y / 25 bar
			// scale.
			float per_day_5 = (stopGraphTop - startGraphTop) / 5F;


			canvas.drawText("2500  MAX",stopGraphLeft , startGraphTop,txt_scale_step_right);

			for (int i = 1; i < y_axis_day.length; i++)  {
				canvas.drawLine(startLeft, startGraphTop + i * per_day_5, stopGraphLeft, startGraphTop + i * per_day_5, bg_graph_scale);
				canvas.drawText(y_axis_day[i] ,startLeft, startGraphTop + i * per_day_5 - Util.dpToPx(getResources(), 3), txt_scale_step);
			}
			canvas.drawText("STEPS", startLeft, stopGraphTop - Util.dpToPx(getResources(), 3), txt_scale_step);
			canvas.drawText("HRS",startLeft, baseTimeGraph, txt_step_word);
			// The 0, 12 and 24 labels sit under bars 0, 12 and 23, so the 24 is centred on the
			// last hourly bar.
			canvas.drawText("0",pixel_X_array[0],baseTimeGraph,txt_array);
			canvas.drawText("12",pixel_X_array[12],baseTimeGraph,txt_array);
			canvas.drawText("24",pixel_X_array[23],baseTimeGraph,txt_array);

			// The hour of day from the device clock picks the highlighted bar outside demo mode.
			int now_hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
					
			for (int i = 0; i < pixel_X_array.length; i++) {

				// Only hours with a positive count get a bar, a dot, or a pass through the state
				// switch below.
				if(array_cal[i] > 0) 
				{  
					// In demo mode every such hour is drawn and hour 19 is highlighted. Otherwise
					// the current hour is highlighted, earlier hours use the normal colour and
					// later hours get no bar.
					if(isDemo){
						if(i==19)
						{
							// The dot colour chosen next to each bar is the one the default branch
							// below uses for that bar's dot.
							half_circle.setColor(color_act_now);
							canvas.drawLine(pixel_X_array[i], stopGraphTop, pixel_X_array[i], valueAnimate[i], bar_graph_now);	
						}
						else
						{
							half_circle.setColor(color_act_other);
							canvas.drawLine(pixel_X_array[i], stopGraphTop, pixel_X_array[i], valueAnimate[i], bar_graph);	
						}
					}else{
						if(i == now_hours){
							half_circle.setColor(color_act_now);
							canvas.drawLine(pixel_X_array[i], stopGraphTop, pixel_X_array[i], valueAnimate[i], bar_graph_now);	
						}else if(i < now_hours){
							half_circle.setColor(color_act_other);
							canvas.drawLine(pixel_X_array[i], stopGraphTop, pixel_X_array[i], valueAnimate[i], bar_graph);	
						}
					}

				
		
				// Runs once for each drawn bar. In the cleared state no dots are drawn, and a
				// pending request is replayed at the first bar; that replay sets the idle state,
				// so later bars in the same pass do draw dots.
				switch (state_draw) {
				case STATE_CLEAR_DRAW:

					// a draw request that came in before the graph was cleared is run now
					if(Error_draw){

						// Cleared before replaying, so the request runs only once even though this
						// switch is reached for each bar.
						Error_draw = false;
						switch (Error_draw_type) {
						case ERROR_ANIMATION_DRAW:
							StartAnimation();

							break;

						case ERROR_STATIC_DRAW:
							setGraphStatic();
							break;

						}

					}
					break;

				default:
					// The dot is a full circle centred on the bar top. Because bar tops are
					// lowered by the dot radius, the dot's upper edge marks the bar's true height.
					if (isDemo) {
						float center_x = pixel_X_array[i];
						float center_y = valueAnimate[i];
						float margin = margin_start_end;
						oval.set(center_x - margin, center_y - margin,
								center_x + margin, center_y + margin);
						canvas.drawArc(oval, 0, 360, true, half_circle);
					} else {

						// Outside demo mode, dots stop at the current hour, matching the bars
						// drawn above.
						if(i <= now_hours){

							float center_x = pixel_X_array[i];
							float center_y = valueAnimate[i];
							float margin = margin_start_end;
							oval.set(center_x - margin, center_y - margin,
									center_x + margin, center_y + margin);
							canvas.drawArc(oval, 0, 360, true, half_circle);
						}

					}

					break;
				}

			}
		}


			float temp_dp_screen;
			// On medium and high density screens the white strip starts 1dp below the baseline; on
			// all others it starts 0.5dp below.
			switch(getResources().getDisplayMetrics().densityDpi)
			{
			case DisplayMetrics.DENSITY_MEDIUM: 
				temp_dp_screen = 1.0f;
				break;
			case DisplayMetrics.DENSITY_HIGH: 
				temp_dp_screen = 1.0f;

				break;
			case DisplayMetrics.DENSITY_XHIGH: 
				temp_dp_screen = 0.5f;

				break;
			case DisplayMetrics.DENSITY_XXHIGH: 
				temp_dp_screen = 0.5f;

				break;
			default:
				temp_dp_screen = 0.5f;

				break;
			}



		// The strip spans the plot width, from just below the baseline down to one dot radius
		// under it, and is drawn after the baseline.
		RectF r_base = new RectF(startGraphLeft,stopGraphTop + Util.dpToPx(getResources(),temp_dp_screen),stopGraphLeft, stopGraphTop + margin_start_end);


		canvas.drawLine(startLeft, stopGraphTop, stopGraphLeft, stopGraphTop, line_base);
		canvas.drawRect(r_base, rect_base_line);


		}


	}



	/**
	 * Drops every bar to zero height and enters the cleared state, which is the only state in
	 * which StartAnimation and setGraphStatic build bars. Before setParameterGraph, valueAnimate
	 * is null and only the state changes.
	 */
	public void ClearGraph(){

		if(valueAnimate != null){
			for (int i = 0; i < valueAnimate.length; i++) {

				valueAnimate[i] = stopGraphTop;

			}	
		}

		state_draw = STATE_CLEAR_DRAW;
		postInvalidate();


	}

	/**
	 * Sorts the caller's array in place because binarySearch needs sorted input, so the caller's
	 * original order is lost.
	 */
	public boolean contains(int [] array, int key) {
		Arrays.sort(array);
		return Arrays.binarySearch(array, key) >= 0;
	}

	/**
	 * Returns true when the animation starts. Outside the cleared state it returns false and
	 * records the request for draw to replay.
	 */
	public boolean StartAnimation(){

		boolean anim_state = false;

		if(state_draw == STATE_CLEAR_DRAW){

			state_draw = STATE_IDLE_DRAW;
			PropertyValuesHolder[] list_value_anim	= new PropertyValuesHolder[24];



			for (int i = 0; i < list_value_anim.length; i++) {
				float cal;
				// Counts above 2500 are capped at full height. With per_y 3 and a 7-pixel bar
				// width, 1000 steps give cal 120 and a target y of 340 - 120 + 3.5 = 223.5. Bars
				// at least one dot diameter tall are lowered by the dot radius; shorter bars are
				// not.
				if(array_cal[i] > 2500){
					cal	= MAX_STEP_DAY*per_y / 25f;
				}else{
					cal = array_cal[i] * per_y / 25f;

				}
				// Each bar gets its own property, named bar plus its index, animated from the
				// baseline to its target y.
				list_value_anim[i] = PropertyValuesHolder.ofFloat("bar" + i, stopGraphTop,stopGraphTop - (cal) + (cal>=2f*margin_start_end?margin_start_end:0f));
			}

			animation = ValueAnimator.ofPropertyValuesHolder(list_value_anim);
			animation.setDuration(700);

			animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {


					// On every frame, copies each bar's current value into valueAnimate and asks
					// for a redraw.
					for (int i = 0; i < valueAnimate.length; i++) {

						valueAnimate[i] = (Float) animation.getAnimatedValue("bar" + i);

					}
					postInvalidate();
				}
			});

			animation.start();

			Activity_fragment_day.isStart = true;

			anim_state = true;


		} else{

			Error_draw = true;
			Error_draw_type = ERROR_ANIMATION_DRAW;

		}


		return anim_state;

	}


	/**
	 * Needs StartAnimation to have run first, since the animator is only created there.
	 */
	public void StopAnimation(){
		animation.cancel();
	}


	/**
	 * Sets the same target heights as StartAnimation, but all at once with no animation. Outside
	 * the cleared state the request is recorded for draw to replay instead.
	 */
	public void setGraphStatic  (){

		if(state_draw == STATE_CLEAR_DRAW){
			state_draw = STATE_IDLE_DRAW;

			for (int i = 0; i < valueAnimate.length; i++) {
				float cal;
				if(array_cal[i] > 2500){
					cal = MAX_STEP_DAY*per_y  / 25f; 

				}else{
					cal = array_cal[i] * per_y / 25f ;

				}

				valueAnimate[i] = stopGraphTop - (cal) +(cal>=2f*margin_start_end?margin_start_end:0f);

			}


			postInvalidate();

		}
		else{

			Error_draw = true;
			Error_draw_type = ERROR_STATIC_DRAW;

		}



	}




}
