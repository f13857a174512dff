/*
 * Turns a slider position into a discrete selection and reports it to listeners. onSizeChanged
 * sets the maximum to the view width, so progress is in pixels, and for the mode set by
 * setModeType builds evenly spaced stops inside a 9.5dp inset at each end. When a drag ends, or
 * setProgressAuto runs with isStop, ProcessPredictIndex maps progress to the nearest stop or, in
 * week mode, to one of seven ranges, then notifies the listeners.
 */
package com.caldavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.caldavan.uilib.GestureSelectDataInterface;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.Util;

import java.util.Calendar;

public class SlideSeekBar extends SeekBar {
    private int mode=0;// one of the SLIDE_SEEK_* constants
    private int countDAY=30;
    private int index_month;
    /**
     * Stop x positions in pixels, built only in onSizeChanged for modes 1, 3 and 4; mode 2 uses
     * perBarWeek instead.
     */
    private float[] pixel_x;
    private float gabStartStop=0;
    private float perBarWeek,allWidth=0;
    private int year;
    /**
     * Reused in month mode to build the chosen date; Calendar months count from zero, so
     * index_month must too.
     */
    private Calendar CAL=Calendar.getInstance();
    private GestureSelectDataInterface.SlideSelectDataListener mSlideSelectDataListener=null;
    private GestureSelectDataInterface.SlideSelectDateListener mSlideSelectDateListener=null;
    public static final int SLIDE_SEEK_HOUR24=1;
    public static final int SLIDE_SEEK_WEEK7=2;
    public static final int SLIDE_SEEK_MONTH30DAY=3;
    public static final int SLIDE_SEEK_HOUR12=4;
    public void setOnSlideSelectDataListener(GestureSelectDataInterface.SlideSelectDataListener lis)
    {
        mSlideSelectDataListener=lis;
    }
    public void setOnSlideSelectDateListener(GestureSelectDataInterface.SlideSelectDateListener lis)
    {
        mSlideSelectDateListener=lis;
    }
	public SlideSeekBar(Context context) {
		super(context);
		init();
	}

	public SlideSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SlideSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
    private void init()
    {
        setOnSeekBarChangeListener(seekBarLis);
    }
    public void setSlide()
    {
        setProgress(100);
    }
    public void setModeType(int mode,int countDayIfMonth,int index_month,int year)
    {
        this.mode=mode;
        this.countDAY=countDayIfMonth;
        this.index_month=index_month;
        this.year=year;
    }
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
        // Max equals width so progress values are pixel offsets, which the index mapping below
        // relies on.
        setMax(w);
        gabStartStop=Util.dpToPx(getResources(),9.5f);
        allWidth=w-(gabStartStop*2);
		switch(mode)
		{
		case 1:
			pixel_x=new float[24];
			// With w 1000 and a 20px inset, each of the 23 gaps is 960/23 ≈ 41.74 and the last
			// stop sits at 980.
			float per_bar23=(w-(gabStartStop*2))/23;
            for (int i = 0; i < pixel_x.length; i++) {
                if (i == 0) {
                    pixel_x[i] = gabStartStop;
                } else {
                    pixel_x[i] = gabStartStop+(i * per_bar23);
                }
           }
			break;
        case 2:
            // Only one inset is subtracted here; with w 1000 and a 20px inset each range is 980/7
            // = 140 pixels.
            perBarWeek=(getMax()-gabStartStop)/7;
            break;
        case 3:
            pixel_x=new float[countDAY];
            // The first day lands at the inset and the last at w minus the inset.
            float per_barDay=(w-(gabStartStop*2))/(countDAY-1);
            for (int i = 0; i < pixel_x.length; i++) {
                if (i == 0) {
                    pixel_x[i] = gabStartStop;
                } else {
                    pixel_x[i] = gabStartStop+(i * per_barDay);
                }
            }
            break;
        case 4:
            pixel_x=new float[49];
            float per_bar48=(w-(gabStartStop*2))/48;
            for (int i = 0; i < pixel_x.length; i++) {
                if (i == 0) {
                    pixel_x[i] = gabStartStop;
                } else {
                    pixel_x[i] = gabStartStop+(i * per_bar48);
                }
            }
            break;
		}
	}
    public void setProgressByIndex(int index)
    {
        switch (mode)
        {
            case 1:
                // Scales the stop by width over the last stop; with the numbers above, index 23
                // gives 1000 and index 0 gives 20. Other modes leave the thumb unchanged.
                int pro=Math.round(((pixel_x[index]*getWidth())/pixel_x[pixel_x.length-1]));
                setProgress(pro);
                break;
        }

    }
    public void setProgressAuto(int prog,boolean isStop)
    {
        // With isStop the selection is reported without moving the thumb; otherwise the thumb
        // moves and no listener fires, since onProgressChanged does nothing.
        if(isStop){
            ProcessPredictIndex(prog);
        }
        else
        {
            setProgress(prog);
        }
    }
    private void ProcessPredictIndex(int progress)
    {
        int indexR=0;
        switch (mode) {
            case 2:
                indexR = predictRangeIndex(progress);
                break;
            case 3:
                // Turns the nearest index into a day of month from 1 to countDAY, which the data
                // listener also receives in this mode.
                indexR = predictArrayIndex(progress)+1;
                CAL.set(year,index_month,indexR);
                if (mSlideSelectDateListener != null)
                    mSlideSelectDateListener.OnSlidedDate(ConvertDateTime.ConvertDateToString(CAL.getTime()));
                break;
            default:
                indexR = predictArrayIndex(progress);
                break;
        }
        if(mSlideSelectDataListener!=null)
            mSlideSelectDataListener.OnSlidedSelect(indexR);
    }
    private int predictRangeIndex(int progressW)
    {
                int gab=Util.dpToPx(this.getResources(),9.5f);
                float res;
                int newProg = progressW;
                // Clamping to the insets keeps the result between 0 and 7.
                if((progressW-gab)<0)
                {
                    newProg=0;
                }
                else if(progressW>(getMax()-gab))
                {
                    newProg=getMax()-gab;
                }
                res = newProg / perBarWeek;
                if(res>7){
                    res=(float)Math.floor(res);
                }
                else
                {
                    // Rounds up, so with 140-pixel ranges progress 300 gives 2.14, then 3.
                    res=(float)Math.ceil(res);
                }
                return (int)res;

    }
    private int predictArrayIndex(int progressW)
    {
        // Starting at the width means the first stop closer than that becomes the best so far.
        int betweenMin=getWidth();
        int res=0;
        int gab;
        // nearest point in pixel_x to the progress position
        float progressR=gabStartStop+(progressW*(allWidth/getWidth()));
        // With width 1000 and a 20px inset, progress 250 maps to 260, whose nearest 24-hour stop
        // is index 6 at about 270.4.
        for(int i=0;i<pixel_x.length;i++)
        {
            // Distances are truncated to int and compared strictly, so on a tie the lower index is
            // kept.
            gab=(int)Math.abs(progressR-pixel_x[i]);
            if(gab<betweenMin)
            {
                betweenMin=gab;
                res=i;
            }
        }
        return res;

    }
    private SeekBar.OnSeekBarChangeListener seekBarLis=new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The selection is reported only when the drag ends.
            ProcessPredictIndex(getProgress());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
        }
    };
}
