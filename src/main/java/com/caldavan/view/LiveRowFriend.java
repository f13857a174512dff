/*
 * Draws one row of a live list: a coloured progress bar, a name line and a line of step figures,
 * all from state stored by SetParameter. Callers push values through SetParameter, which also
 * picks the bar colour and invalidates; draw then reads that stored state and lays everything out
 * relative to the view's height and width. The paints are set up once at construction, outside
 * edit mode.
 */
package com.caldavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.caldavan.R;
import com.caldavan.data.Caldavan_data;
import com.caldavan.uilib.OpenDIDOTitalicFontTypeface;
import com.caldavan.uilib.OpenDinLightTypeFace;

public class LiveRowFriend extends View {

    private String name = "ME";
    private String steps = "0";
    private int heartRate = 0;
    private Paint paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintProgressBar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintTextName = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintTextSteps = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Percentage of the view width the bar reaches, e.g. 50 on a 400 px wide view puts the bar's
     * right edge at 200.
     */
    private int progress_steps;
    private boolean isMe;
	private boolean isDeveloperUSER;
	private boolean isDaily;

    public LiveRowFriend(Context context) {
        super(context);
        if (!isInEditMode()) init();
    }

    public LiveRowFriend(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) init();
    }

    public LiveRowFriend(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) init();
    }

    /**
     * Runs only outside edit mode, so in a layout preview the paints keep their defaults and draw
     * skips everything.
     */
    private void init() {
            paintProgressBar.setStyle(Paint.Style.FILL);
            int txt_step_size = getContext().getResources().getDimensionPixelSize(R.dimen.txt_card_small);

            paintTextName.setTypeface(OpenDIDOTitalicFontTypeface.getInstance(getContext()).getTypeFace());
            paintTextName.setTextSize(txt_step_size);
            paintTextName.setStyle(Paint.Style.FILL);
            paintTextName.setTextAlign(Paint.Align.LEFT);
            paintTextName.setColor(Color.BLACK);

            paintTextSteps.setTypeface(OpenDinLightTypeFace.getInstance(getContext()).getTypeFace());
            paintTextSteps.setTextSize(txt_step_size);
            paintTextSteps.setStyle(Paint.Style.FILL);
            paintTextSteps.setTextAlign(Paint.Align.LEFT);
            paintTextSteps.setColor(Color.BLACK);

            paintCircle.setStyle(Paint.Style.FILL);
            paintCircle.setColor(getResources().getColor(R.color.bg2_all_light));
    }

  
    /**
     * Steps arrive as ready-made text and are shown as given; hr and progress are stored for draw
     * to use.
     */
    public void SetParameter(String name,
                             String steps,
                             int hr,
                             int progress,
                             boolean isMe,
                             boolean isOnline,
                             boolean isDeveloperUSER,
                             boolean isDaily) {
        this.name = name;
        this.steps = steps;
        this.heartRate = hr;
        this.progress_steps = progress;
        this.isDeveloperUSER = isDeveloperUSER;
        this.isDaily = isDaily;

        // Being "me" takes priority, so isOnline only matters for other rows and picks between the
        // friend and offline colours.
        if (isMe) {
            paintProgressBar.setColor(getResources().getColor(R.color.live_color_row_me));
        } else {
            paintProgressBar.setColor(getResources().getColor(isOnline ? R.color.live_color_row_friend : R.color.offline_color));
        }

        this.isMe = isMe;

        // Forces a redraw so the new values and colour appear without waiting for a layout pass.
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {

        if (!isInEditMode()) {
            super.draw(canvas);
            int width = getWidth();
            int height = getHeight();

            //draw Bar
            Rect rect = new Rect(height / 2, 0, progress_steps * width / 100, height);
            // Integer maths multiplies before dividing, so only the final result is truncated;
            // with height 60, width 400 and progress 50 the bar spans x 30 to 200 over the full
            // height.
            canvas.drawRect(rect, paintProgressBar);

            //draw txt Name
            int posY1 = (int) ((height / 3) - ((paintTextName.descent() + paintTextName.ascent()) / 2.0f));
            // Subtracting the mean of ascent and descent centres the glyphs on the line at one
            // third of the height; x = height + 20 leaves a square area of the row's height, plus
            // 20 px, free on the left.
            canvas.drawText(name, height + 20, posY1, paintTextName);

            //draw Value Steps
            int posY2 = (int) ((height * 2 / 3) - ((paintTextSteps.descent() + paintTextSteps.ascent()) / 2.0f));
            String show_score = ""+steps;
            // Only developer users in daily mode get the extended line. A heart rate of 0 or less
            // shows as "-", and the battery level from the shared data holder is added only on
            // one's own row, e.g. "1200 Steps, - BPM, 80% Batt".
            if (isDeveloperUSER && isDaily){
                show_score = steps+" Steps, "+(heartRate > 0 ? heartRate : "-")+" BPM"+(isMe ? ", "+ Caldavan_data.BatteryLiveLevel+"% Batt" : "");
            }
            canvas.drawText(show_score, height + 20, posY2, paintTextSteps);
        }
    }
}
