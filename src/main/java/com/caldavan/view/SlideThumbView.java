/*
 * Draws an arrow bitmap that slides along a horizontal strip and snaps to discrete bar positions
 * for hourly, weekly, monthly or sleep-session charts. setModeType stores the mode, chart type,
 * month details and recorded-data indices, and picks the arrow image; onSizeChanged then builds
 * pixel_x, the bar x-coordinates for the current mode, so the mode must be set before layout for
 * the positions to match. While dragging, the GestureDetector moves the arrow freely between 0 and
 * max_x. On ACTION_UP the touch handler predicts a bar index, reports it to the listeners and
 * animates the arrow onto that bar, while down/up events tell the owning fragment to block and
 * unblock pager swipes.
 */
package com.caldavan.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.caldavan.R;
import com.caldavan.fragment.Activity_fragment;
import com.caldavan.fragment.Heart_fragment;
import com.caldavan.fragment.SleepFragment;
import com.caldavan.uilib.GestureSelectDataInterface;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.Util;

import java.util.Calendar;

public class SlideThumbView extends View {

	// ************USE AS MODE VARIABLE************
	public static final int SLIDE_SEEK_HOUR24 =  1;
	public static final int SLIDE_SEEK_WEEK7 = 2;
	public static final int SLIDE_SEEK_MONTH30DAY = 3;
	public static final int SLIDE_SEEK_HOUR12 = 4;
	public static final int SLIDE_SEEK_WEEKOFMONTH = 5;
	
	public static final int TYPE_ACTIVITY = 11;
	public static final int TYPE_HEART = 12;
	public static final int TYPE_SLEEP = 13;
	
	private GestureSelectDataInterface.SlideSelectDataListener mSlideSelectDataListener = null;
	private GestureSelectDataInterface.SlideSelectDateListener mSlideSelectDateListener = null;
	private GestureDetector mDetector;
	private Bitmap img;
	private RectF rectImg = new RectF();
	/**
	 * Left edge of the drawn arrow, shared by draw, the gesture listener, the animator and the
	 * setters; bar positions become left edges by subtracting gabStartStop.
	 */
	private float x;
	/**
	 * Bar coordinates built in onSizeChanged; stays null until the first layout in a handled mode,
	 * and the setters do nothing while it is null.
	 */
	private float[] pixel_x;
	private int mode = 0, type = TYPE_ACTIVITY;
	private float perBarWeek;
	private Fragment parentFragment;
	private int countDAY = 30;
	private int index_month;
	private int year;
	/**
	 * Inset in pixels (9.5 dp) from each side where the first and last bars sit.
	 */
	private float gabStartStop = 0;
	private float max_x = 0;
	/**
	 * Indices that have recorded data; the week and sleep predictors snap to entries of this
	 * array, and for the week predictor a later entry wins only if the array is ascending.
	 */
	private int[] index_sleep_and_weekdata;
	/**
	 * Reused for every heart-month date; only year, month and day are set, so other fields keep
	 * their value from getInstance.
	 */
	private Calendar CAL = Calendar.getInstance();
	
	// ************constructor***********
	public SlideThumbView(Context context) {
		super(context);
		init();
	}

	public SlideThumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlideThumbView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	// ************SETTER************
	public void setOnSlideSelectDataListener(GestureSelectDataInterface.SlideSelectDataListener lis) {
		mSlideSelectDataListener = lis;
	}
	
	public void setOnSlideSelectDateListener(GestureSelectDataInterface.SlideSelectDateListener lis) {
		mSlideSelectDateListener = lis;
	}

	// ************initiate variable************
	private void init() {
		mDetector = new GestureDetector(getContext(), new mListener());
		img = BitmapFactory.decodeResource(getResources(),
				R.drawable.arrow_activity);
	}

	/**
	 * 
	 * @param type = type of data shown, one of the constants TYPE_XXX <br>
	 * like a <code> <b>TYPE_ACTIVITY</b> </code>
	 * @param mode = mode that use with activity, sleep and heart data, one of the constants SLIDE_SEEK_XXX<br>
	 * like a <code> <b> SLIDE_SEEK_HOUR24 </b> </code>
	 * @param countDayIfMonth = just for month query such as 30 days or 31 days
	 * @param index_month = index of month 0-11
	 * @param year = year of the shown month
	 * @param data_index = integer array of index that has data recorded
	 * @return void 
	 */
	public void setModeType(int type, int mode, int countDayIfMonth,
			int index_month, int year, int[] data_index) {
		this.type = type;
		this.mode = mode;
		this.countDAY = countDayIfMonth;
		this.index_month = index_month;
		this.year = year;
		this.index_sleep_and_weekdata = data_index;

		// Only the arrow image depends on type; types other than the three constants keep the
		// previous bitmap.
		switch (this.type) {
		case TYPE_ACTIVITY:
			img = BitmapFactory.decodeResource(getResources(),
					R.drawable.arrow_activity);
			break;
		case TYPE_HEART:
			img = BitmapFactory.decodeResource(getResources(),
					R.drawable.arrow_heart);
			break;
		case TYPE_SLEEP:
			img = BitmapFactory.decodeResource(getResources(),
					R.drawable.arrow_sleep);
			break;
		}
	}

	/**
	 * set reference object of fragment that has touch event block
	 * @param frag fragment object
	 * @return void
	 */
	public void setParentFragmentRef(Fragment frag) {
		this.parentFragment = frag;
	}

	/**
	 * set progress to slider by given parameter index <br>
	 * arrow moves without animation; week and month modes use an index offset of one.
	 * @param index bar index, out-of-range values are ignored
	 * @return void
	 */
	public void setProgressByIndex(int index) {
		// Local copy is only for the null check; out-of-range indices throw inside the try and
		// leave the arrow where it was.
		float[] pixel_x = this.pixel_x;
		try {
			if (pixel_x != null) {
				switch (mode) {
				case SLIDE_SEEK_HOUR24:
					// Moves the arrow directly without calling ProcessPredictIndex, so no listener
					// is notified.
					UpdateArrow(this.pixel_x[index] - gabStartStop);
					break;
				case SLIDE_SEEK_MONTH30DAY:
					// Month and week indices are 1-based here, so day 1 maps to pixel_x[0].
					UpdateArrow(this.pixel_x[index - 1] - gabStartStop);
					break;
				case SLIDE_SEEK_HOUR12:
					UpdateArrow(this.pixel_x[index] - gabStartStop);
					break;
				case SLIDE_SEEK_WEEK7:
					UpdateArrow(this.pixel_x[index - 1] - gabStartStop);
					break;
				}
			}
		} catch (IndexOutOfBoundsException e) {
		}
	}

	/**
	 * animate the arrow from the given position to the nearest bar
	 * @param prog can be any numeric value
	 * @return void
	 */
	public void setProgressAuto(float prog) {
		float x = prog;

		if (this.pixel_x != null) {

			// Also fires the data listener, and for heart month mode the date listener, before the
			// arrow animates.
			int index = ProcessPredictIndex(x);
			try {
				switch (mode) {
				case SLIDE_SEEK_HOUR24:
					StartSlide(x, this.pixel_x[index] - gabStartStop);
					break;
				case SLIDE_SEEK_MONTH30DAY:
					StartSlide(x, this.pixel_x[index - 1] - gabStartStop);
					break;
				case SLIDE_SEEK_HOUR12:
					StartSlide(x, this.pixel_x[index] - gabStartStop);
					break;
				case SLIDE_SEEK_WEEK7:
					StartSlide(x, this.pixel_x[index - 1] - gabStartStop);
					break;
				}
			} catch (IndexOutOfBoundsException e) {
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Positions are rebuilt on every size change, but only for the mode set at that time, so
		// changing mode later needs a new layout.
		this.gabStartStop = Util.dpToPx(getResources(), 9.5f);
		this.max_x = w - this.gabStartStop * 2;

		switch (mode) {
		case SLIDE_SEEK_HOUR24:
			pixel_x = new float[24];
			// Example with w = 240 and gabStartStop = 10: per_bar23 = 220/23 ≈ 9.57, so pixel_x
			// runs from 10 to 230, the last bar sitting gabStartStop from the right edge.
			float per_bar23 = (w - this.gabStartStop * 2) / 23;
			for (int i = 0; i < pixel_x.length; i++) {
				if (i == 0)
					pixel_x[i] = this.gabStartStop;
				else
					pixel_x[i] = this.gabStartStop + i * per_bar23;
			}
			break;
		case SLIDE_SEEK_MONTH30DAY:
			pixel_x = new float[this.countDAY];
			// Divides by countDAY - 1, so countDAY must exceed 1 for finite spacing; a 30-day
			// month gives 29 equal gaps.
			float per_barDay = (w - this.gabStartStop * 2) / (this.countDAY - 1);
			for (int i = 0; i < pixel_x.length; i++) {
				if (i == 0)
					pixel_x[i] = this.gabStartStop;
				else
					pixel_x[i] = this.gabStartStop + i * per_barDay;
			}
			break;
		case SLIDE_SEEK_HOUR12:
			// 49 positions spaced one 48th of the usable width apart, both ends included.
			pixel_x = new float[49];
			float per_bar48 = (w - this.gabStartStop * 2) / 48;
			for (int i = 0; i < pixel_x.length; i++) {
				if (i == 0)
					pixel_x[i] = this.gabStartStop;
				else
					pixel_x[i] = this.gabStartStop + i * per_bar48;
			}
			break;
		case SLIDE_SEEK_WEEK7:

			// Example with w = 290 and gabStartStop = 10: perBarWeek ≈ 38.57 and marginFirst ≈
			// 19.29, so bars sit at the centres of seven equal slots, from about 29.3 to 260.7.
			perBarWeek = (w - this.gabStartStop * 2) / 7;
			float marginFirst = perBarWeek / 2;
			pixel_x = new float[7];
			for (int i = 0; i < pixel_x.length; i++) {
				if (i == 0)
					pixel_x[i] = this.gabStartStop + marginFirst;
				else
					pixel_x[i] = this.gabStartStop + marginFirst + i
							* perBarWeek;
			}
			break;

		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// rectImg is reused so each frame allocates nothing; the arrow is drawn at its natural
		// size from the top edge.
		rectImg.set(x, 0, x + img.getWidth(), img.getHeight());
		canvas.drawBitmap(img, null, rectImg, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int w = widthMeasureSpec;
		int h = heightMeasureSpec;
		// height follows the arrow image once it is loaded
		if (img != null) {
			h = img.getHeight();
		}
		setMeasuredDimension(w | MeasureSpec.EXACTLY, h | MeasureSpec.EXACTLY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// parentFragment is cast by type, so the fragment passed to setParentFragmentRef must
		// match type or the cast throws; a null reference skips the snapping but still feeds the
		// detector.
		switch (this.type) {
		case TYPE_ACTIVITY:
			Activity_fragment parent = (Activity_fragment) parentFragment;
			if (parent != null) {
				int index;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					parent.HandleBlockSwipePager(true);
					break;

				case MotionEvent.ACTION_UP:
					performClick();
					parent.HandleBlockSwipePager(false);
					float x = event.getX();

					index = ProcessPredictIndex(x);
					// Activity has no HOUR12 case, so in that mode the arrow stays wherever the
					// drag left it.
					switch (mode) {
					case SLIDE_SEEK_HOUR24:
						StartSlide(x, pixel_x[index] - this.gabStartStop);
						break;
					case SLIDE_SEEK_MONTH30DAY:
						StartSlide(x, pixel_x[index - 1] - this.gabStartStop);
						break;
					case SLIDE_SEEK_WEEK7:
						StartSlide(x, pixel_x[index - 1] - this.gabStartStop);
						break;
					}

					break;
				}
			}
			break;
		case TYPE_HEART:
			Heart_fragment parentA = (Heart_fragment) parentFragment;
			if (parentA != null) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					parentA.HandleBlockSwipePager(true);
					break;

				case MotionEvent.ACTION_UP:
					performClick();
					parentA.HandleBlockSwipePager(false);
					float x = event.getX();

					int index = ProcessPredictIndex(x);
					// Heart snaps only in month mode; other modes just report nothing and leave
					// the arrow in place.
					switch (mode) {
					case SLIDE_SEEK_MONTH30DAY:
						StartSlide(x, pixel_x[index - 1] - this.gabStartStop);
						break;
					}

					break;
				}
			}
			break;
		case TYPE_SLEEP:
			SleepFragment parentB = (SleepFragment) parentFragment;
			if (parentB != null) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					parentB.HandleBlockSwipePager(true);
					break;

				case MotionEvent.ACTION_UP:
					performClick();
					parentB.HandleBlockSwipePager(false);
					float x = event.getX();

					int index = ProcessPredictIndex(x);
					switch (mode) {
					case SLIDE_SEEK_MONTH30DAY:
						StartSlide(x, pixel_x[index - 1] - this.gabStartStop);
						break;
					case SLIDE_SEEK_HOUR12:
						StartSlide(x, pixel_x[index] - this.gabStartStop);
						break;
					case SLIDE_SEEK_WEEK7:
						StartSlide(x, pixel_x[index - 1] - this.gabStartStop);
						break;
					}

					break;
				}
			}
			break;
		}

		// Every event, including down and up, also reaches the detector, which drives the live
		// drag through onScroll.
		return mDetector.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		// Calls the super implementation, which generates an AccessibilityEvent
		// and calls the onClick() listener on the view, if any
		super.performClick();

		return true;
	}

	private int ProcessPredictIndex(float progress) {
		int indexR = 0;
		switch (mode) {
		case SLIDE_SEEK_HOUR24:
		default:
			indexR = this.predictArrayIndex(progress);
			break;
		case SLIDE_SEEK_WEEK7:
			indexR = this.predictRangeIndex(progress);
			break;
		case SLIDE_SEEK_HOUR12:
			indexR = this.predictSleepSessionIndex(progress);
			break;
		case SLIDE_SEEK_MONTH30DAY:

			// Heart month view snaps to the nearest day, turns it into a 1-based day of month and
			// reports that date as a string.
			if (type == TYPE_HEART) {
				indexR = this.predictArrayIndex(progress)+1;
				this.CAL.set(year, index_month, indexR);
				
				if(mSlideSelectDateListener !=null){
					mSlideSelectDateListener.OnSlidedDate(ConvertDateTime.ConvertDateToString(this.CAL.getTime()));
				}
						
			} else {
				// Other month views snap to a recorded day instead of any day.
				indexR = this.predictWeekIndex(progress);
			}
			break;
		}
		
		// Called on each snap, so listeners hear both touch releases and setProgressAuto.
		if (mSlideSelectDataListener != null)
			mSlideSelectDataListener.OnSlidedSelect(indexR);

		return indexR;
	}

	private int predictRangeIndex(float progressW) {
		// Adding gabStartStop turns the arrow's left edge back into bar coordinates.
		progressW = progressW + this.gabStartStop;
		// Gives a 1-based slot. Example: perBarWeek = 38.57, gabStartStop = 10, touch at 50 gives
		// 60/38.57 ≈ 1.56, ceil 2, and the caller uses pixel_x[1]; anything under 1 becomes 1.
		float res = progressW / perBarWeek;
		if (res > 7)
			res = (int) Math.floor(res);
		else
			res = (int) Math.ceil(res);

		return res < 1 ? 1 : (int) res;
	}

	private int predictArrayIndex(float progressW) {
		// Starting min at the view width means any bar within that distance can win; strict
		// less-than keeps the lower index on ties.
		int gab, min = getWidth(), indexResult = 0;
		progressW = progressW + this.gabStartStop;
		for (int index = 0; index < pixel_x.length; index++) {

			// Distances are truncated to whole pixels before comparing.
			gab = (int) Math.abs((progressW - pixel_x[index]));

			if (gab < min) {
				min = gab;
				indexResult = index;
			}
		}

		return indexResult;
	}
	
	private int predictWeekIndex(float progressW){
		int gab, min = getWidth(), indexResult48 = 0, indexWeek = 0;
		progressW = progressW + this.gabStartStop;
		
		for (int index = 0; index < pixel_x.length; index++) {

			gab = (int) Math.abs((progressW - pixel_x[index]));

			if (gab < min) {
				min = gab;
				indexResult48 = index;
			}
		}
		
		// Converts the nearest 0-based day to a 1-based day number.
		indexResult48++;
		if(index_sleep_and_weekdata !=null){
			
			// Scans from the end for the first entry not above the day. Example: data {3, 10, 17}
			// and nearest index 11 give day 12, which returns 10.
			for (int i = index_sleep_and_weekdata.length-1; i >= 0; i--) {
			
				if(indexResult48 >= index_sleep_and_weekdata[i]){
					indexWeek = index_sleep_and_weekdata[i];
					return indexWeek;
				}
			}
			
			// If every entry is later than the chosen day, the first entry is used; a null or
			// empty array yields 0.
			if(index_sleep_and_weekdata.length>0)
				indexWeek = index_sleep_and_weekdata[0];
		}
		
		
		return indexWeek;
	}

	private int predictSleepSessionIndex(float progressW) {
		int gab, min = getWidth(), indexResult48 = 0, indexSleep = 0;
		progressW = progressW + this.gabStartStop;
		for (int index = 0; index < pixel_x.length; index++) {

			gab = (int) Math.abs((progressW - pixel_x[index]));

			if (gab < min) {
				min = gab;
				indexResult48 = index;
			}
		}

		if (index_sleep_and_weekdata != null) {
			// Returns the first entry at or after the nearest of the 49 positions. Example: data
			// {4, 20, 36} and nearest 22 return 36; if none qualifies, the first entry is used,
			// and a null or empty array yields 0.
			for (int index : index_sleep_and_weekdata) {
				if (indexResult48 <= index) {
					return index;
				}

			}
			if (index_sleep_and_weekdata.length > 0) {
				indexSleep = index_sleep_and_weekdata[0];
			}
		}
		return indexSleep;
	}

	private class mListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true claims the gesture so later scroll and tap-up events arrive.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// The raw coordinate is stored first, then UpdateArrow overwrites x with the value
			// clamped to 0..max_x.
			x = e2.getX();
			if (x < 0)
				UpdateArrow(0);
			else if (x > max_x)
				UpdateArrow(max_x);
			else
				UpdateArrow(x);

			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			x = e.getX();

			if (x < 0)
				UpdateArrow(0);
			else if (x > max_x)
				UpdateArrow(max_x);
			else
				UpdateArrow(x);

			return super.onSingleTapUp(e);
		}

	}

	private void StartSlide(float from, float to) {
		ValueAnimator animation = ValueAnimator.ofFloat(from, to);
		// A 100 ms animation; each frame moves the arrow and redraws.
		animation.setDuration(100);
		animation
				.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float valueAnimate = (Float) animation
								.getAnimatedValue();
						UpdateArrow(valueAnimate);

					}
				});
		animation.start();
	}

	private void UpdateArrow(float pos_x) {
		this.x = pos_x;

		// Only schedules a redraw; draw reads x on the next frame.
		invalidate();
	}

}
