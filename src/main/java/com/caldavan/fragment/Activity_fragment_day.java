/*
 * Shows today's activity hour by hour: a bar graph of steps and cardio steps per hour, a slider,
 * and text fields for the selected hour's steps, distance, calories and cardio steps. onCreateView
 * binds the views, then UpdateUI fetches today's data through the host's shared factory and fills
 * the graph and texts for index_hour. The graph and the slider share one listener: selecting an
 * hour on either refreshes the texts, and scrolling the graph moves the slider. A post delayed by
 * 100 ms then moves the slider to index_hour. The unit mode and demo flag come from the host's
 * static fields.
 */
package com.caldavan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import com.caldavan.R;
import com.caldavan.data.Activity_day;
import com.caldavan.data.Caldavan_data;
import com.caldavan.uilib.DidotTextView;
import com.caldavan.uilib.GestureSelectDataInterface;
import com.caldavan.util.ConvertUnit;
import com.caldavan.util.DinLightTextView;
import com.caldavan.view.ActivityHourBarGraph2;
import com.caldavan.view.SlideThumbView;
import com.caldavan.view.View_Activity_day_week_holder;

public class Activity_fragment_day extends Fragment {
    private ActivityHourBarGraph2 activity_graph_day;
    private View_Activity_day_week_holder holder;
    /**
     * Set by UpdateUI; its per-hour arrays are indexed by the same hour index that the graph and
     * slider report.
     */
    private Activity_day data_day;
    private SlideThumbView slideData;
    private GestureSelectDataInterface.SlideSelectDataListener slideLis = new GestureSelectDataInterface.SlideSelectDataListener() {

        @Override
        public void OnSlidedSelect(int index) {
            // The title updates even when no data is loaded yet; the value fields need data_day.
            holder.title_day_week.setText(getTitleDay(index));
            if (data_day != null) {
                holder.steps_this.setText("" + data_day.steps_hour[index]);
                // Passes unit flag 1 when mode_unit is 2 (labelled Km), otherwise 0 (Miles);
                // calories are floored to a whole number.
                holder.distance_this.setText(ConvertUnit.ConvertDistance(data_day.distance_hour[index], Activity_fragment.mode_unit != 2 ? 0 : 1, false)+"");
                holder.calories_this.setText((int) Math.floor(data_day.calories_hour[index]) + "");
                holder.cardiosteps_this.setText(data_day.steps_cardio_hour[index] + "");
            }
        }

        @Override
        public void OnScroll(float posiotion_x) {
            // Moves the slider thumb to follow the graph's scroll position.
            slideData.setProgressAuto(posiotion_x);
        }

    };
    /**
     * Cleared by the host's onDestroy.
     */
    public static boolean isStart;
    
    public Activity_fragment_day()
    {
        super();
    }

    public static Activity_fragment_day getInstance() {
        Activity_fragment_day fragment = new Activity_fragment_day();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_activity_day_layout, container, false);
        holder = new View_Activity_day_week_holder();
        activity_graph_day = (ActivityHourBarGraph2) view.findViewById(R.id.activty_day);
        activity_graph_day.setOnSlideSelectDataListener(slideLis);
        holder.steps_this = (DinLightTextView) view.findViewById(R.id.activity_day_step);
        holder.distance_this = (DinLightTextView) view.findViewById(R.id.activity_day_distance);
        holder.calories_this = (DinLightTextView) view.findViewById(R.id.activity_day_calories);
        holder.cardiosteps_this = (DinLightTextView) view.findViewById(R.id.activity_day_cardio_steps);
        holder.title_day_week = (DidotTextView) view.findViewById(R.id.activity_day_title);
        holder.trendSentense = (DidotTextView) view.findViewById(R.id.activity_day_sentense);
        slideData = (SlideThumbView) view.findViewById(R.id.activity_day_slide);
        slideData.setModeType(11, 1, 0, Caldavan_data.CALENDAR_NOW.get(Calendar.MONTH),
                Caldavan_data.CALENDAR_NOW.get(Calendar.YEAR), null);
        slideData.setParentFragmentRef(this.getParentFragment());
        slideData.setOnSlideSelectDataListener(slideLis);
        holder.distance_unit = (DidotTextView) view.findViewById(R.id.activity_day_distance_unit);
        holder.distance_unit.setText(Activity_fragment.mode_unit == 2 ? "Km" : "Miles");
        // UpdateUI must run before the delayed post below, because that post reads data_day.
        UpdateUI();
        // After 100 ms, moves the slider to data_day.index_hour, using 0 when that index is
        // negative.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slideData.setProgressByIndex(data_day.index_hour < 0 ? 0 : data_day.index_hour);
            }
        }, 100L);
        return view;
    }

    /**
     * Turns a 0-23 hour index into a 12-hour label, e.g. 0 gives "12 AM, Today", 12 gives "12 PM,
     * Today" and 15 gives "3 PM, Today".
     */
    private String getTitleDay(int index) {
        String show_hour;
        if (index < 12) {
            show_hour = (index == 0 ? 12 : index) + " AM";
        } else {
            if (index == 12) {
                show_hour = "12 PM";
            } else {
                show_hour = (index - 12) + " PM";
            }
        }
        show_hour += ", Today";
        return show_hour;
    }

    private void UpdateUI() {
        Context context = this.getActivity().getApplicationContext();
        // Keyed by today's date key and the demo flag; every field below reads from this result.
        data_day = Activity_fragment.factory_activity.lookUp_day(context, Caldavan_data.KEY_DATE_NOW, Activity_fragment.is_demo);
        activity_graph_day.setParameterGraph(data_day.steps_hour, data_day.steps_cardio_hour, Activity_fragment.is_demo);
        // The first texts show the hour at index_hour, the same hour the slider is later moved to.
        holder.steps_this.setText(data_day.steps_hour[data_day.index_hour] + "");
        holder.distance_this.setText(ConvertUnit.ConvertDistance(data_day.distance_hour[data_day.index_hour],
                Activity_fragment.mode_unit != 2 ? 0 : 1,
                false) + "");
        holder.calories_this.setText((int) Math.floor(data_day.calories_hour[data_day.index_hour]) + "");
        holder.cardiosteps_this.setText(data_day.steps_cardio_hour[data_day.index_hour] + "");
        holder.title_day_week.setText(this.getTitleDay(data_day.index_hour));
        holder.trendSentense.setText("\u201cHourly average is " +data_day.avg_per_hour_steps+" steps.\u201d");
    }

}
