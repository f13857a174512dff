/*
 * Shows the current month's activity: a bar graph of daily steps, a trend graph, and one week's
 * title, total steps and distance. onCreateView binds the views and sets up the slider with the
 * number of days in the month. It then loads month data through the host's shared factory, feeds
 * both graphs, and calls UpdateUI to show the week for index 0. The bar graph and the slider share
 * one listener, which loads the selected week's data and refreshes the texts. A post delayed by
 * 100 ms then moves the slider to a start_day_week entry picked from IndexWeekInMONTH.
 */
package com.caldavan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import com.caldavan.R;
import com.caldavan.data.Activity_month;
import com.caldavan.data.Activity_week;
import com.caldavan.data.WeekDay;
import com.caldavan.data.Caldavan_data;
import com.caldavan.uilib.DidotTextView;
import com.caldavan.uilib.GestureSelectDataInterface;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.ConvertUnit;
import com.caldavan.util.DinLightTextView;
import com.caldavan.view.ActivityMonthBarGraph2;
import com.caldavan.view.SlideThumbView;
import com.caldavan.view.TrendGraphMonth;

public class Activity_fragment_month extends Fragment {

    private ViewActivityMonth holder;
    private SlideThumbView slideData;
    /**
     * Cleared by the host's onDestroy.
     */
    public static boolean isStart;
    /**
     * Holds the view references bound in onCreateView, which the listener and UpdateUI then
     * update.
     */
    private class ViewActivityMonth {
        public ActivityMonthBarGraph2 activity_month;
        public TrendGraphMonth TrendActivityMonth;
        public DinLightTextView activity_steps_sumweek;
        public DinLightTextView activity_distance_sumweek;
        public DidotTextView activity_month_title;
        public DidotTextView activity_distance_unit;
    }
    public Activity_fragment_month()
    {
        super();
    }
    public static Activity_fragment_month getInstance() {
        Activity_fragment_month fragment = new Activity_fragment_month();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_activity_month_layout, container, false);
        holder = new ViewActivityMonth();
        holder.activity_month = (ActivityMonthBarGraph2) view.findViewById(R.id.activty_month);
        holder.activity_month.setOnSlideSelectDataListener(slideLis);
        holder.TrendActivityMonth = (TrendGraphMonth) view.findViewById(R.id.activityTrendmonth);
        holder.activity_steps_sumweek = (DinLightTextView) view.findViewById(R.id.activity_month_step);
        holder.activity_distance_sumweek = (DinLightTextView) view.findViewById(R.id.activity_month_distance);
        holder.activity_distance_unit = (DidotTextView) view.findViewById(R.id.activity_month_distance_unit);
        holder.activity_month_title = (DidotTextView) view.findViewById(R.id.activity_month_title);
        // Number of days in the current month, e.g. 28 to 31, handed to the slider setup.
        int count = Caldavan_data.CALENDAR_NOW.getActualMaximum(Calendar.DAY_OF_MONTH);
        slideData = (SlideThumbView) view.findViewById(R.id.activity_month_slide);
        slideData.setParentFragmentRef(this.getParentFragment());
        slideData.setModeType(11, 3, count, Caldavan_data.CALENDAR_NOW.get(Calendar.MONTH),
                Caldavan_data.CALENDAR_NOW.get(Calendar.YEAR), Caldavan_data.start_day_week);
        slideData.setOnSlideSelectDataListener(slideLis);
        // First dates of each week of the current month, built from the account's start day and
        // passed to the month lookup.
        String[] listFirstDateWeekMonth = ConvertDateTime.getListFirstDateWeekInMonth(
                Caldavan_data.CALENDAR_NOW.get(Calendar.YEAR),
                Caldavan_data.CALENDAR_NOW.get(Calendar.MONTH),
                Activity_fragment.start_day_of_week,
                Caldavan_data.countweekinmonth);
        // IndexWeekInMONTH minus one, which makes it a zero-based week index for the lookup.
        int index_w_in_m = ConvertDateTime.IndexWeekInMONTH(Activity_fragment.start_day_of_week) - 1;
        // Keyed by this month and today, with the calendar's actual count of weeks in the month.
        Activity_month data_month = Activity_fragment.factory_activity.lookUp_month(this.getActivity().getApplicationContext(), Caldavan_data.KEY_MONTH_NOW, Activity_fragment.user_id,
                Caldavan_data.KEY_DATE_NOW, listFirstDateWeekMonth,
                Caldavan_data.CALENDAR_NOW.getActualMaximum(Calendar.WEEK_OF_MONTH),
                Activity_fragment.start_day_of_week,
                index_w_in_m);
        // The trend graph gets sum_steps_month_last7 with mode 0.
        holder.TrendActivityMonth.Setparameter(0, data_month.sum_steps_month_last7);
        // The bar graph gets daily steps and cardio steps, the year and month, the start day, the
        // weekly averages, the step goal and the demo flag.
        holder.activity_month.setParameterGraph(data_month.steps_30day_month,
                data_month.steps_cardio_30day_month,
                Caldavan_data.CALENDAR_NOW.get(Calendar.YEAR),
                Caldavan_data.CALENDAR_NOW.get(Calendar.MONTH),
                Activity_fragment.start_day_of_week,
                data_month.avg_steps_week_5,
                Activity_fragment.GoalSteps,
                Activity_fragment.is_demo);
        holder.activity_distance_unit.setText(Activity_fragment.mode_unit == 2 ? "Km" : "Miles");

        UpdateUI();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Recomputes the zero-based index as in onCreateView. If start_day_week[0] is not
                // 1, the index shifts down by one, e.g. 2 becomes 1. Any index outside the array
                // falls back to 0, so the read below stays in range.
                int index_w_in_m = ConvertDateTime.IndexWeekInMONTH(Activity_fragment.start_day_of_week) - 1;
                if (Caldavan_data.start_day_week[0] != 1)
                    index_w_in_m--;
                if (index_w_in_m < 0 || index_w_in_m > Caldavan_data.start_day_week.length - 1) {
                    index_w_in_m = 0;
                }
                slideData.setProgressByIndex(Caldavan_data.start_day_week[index_w_in_m]);
            }
        }, 100L);
        return view;
    }

    /**
     * Declared after onCreateView, but field initialisers run at construction, so this listener is
     * already set when onCreateView registers it.
     */
    private GestureSelectDataInterface.SlideSelectDataListener slideLis = new GestureSelectDataInterface.SlideSelectDataListener() {

        @Override
        public void OnSlidedSelect(int index) {
            // Skips the lookup when the fragment is detached, because the lookup needs the
            // application context.
            if (Activity_fragment_month.this.getActivity() != null) {
                // Builds the week for the selected index from today's calendar and the account's
                // start day, then fetches that week's data by its dates and week key.
                WeekDay weekday = ConvertDateTime.getListDateInWeek(Caldavan_data.CALENDAR_NOW, Activity_fragment.start_day_of_week, index, false);
                Activity_week data_week = Activity_fragment.factory_activity.lookUp_week(Activity_fragment_month.this.getActivity().getApplicationContext(), weekday.result, weekday.key_week, Activity_fragment.user_id, Activity_fragment.is_demo);
                // If no data is found for the week, the previous texts stay in place.
                if (data_week != null) {
                    holder.activity_month_title.setText(data_week.title_display);
                    holder.activity_steps_sumweek.setText(data_week.totalSteps + "");
                    // Passes unit flag 1 when mode_unit is 2 (labelled Km), otherwise 0.
                    holder.activity_distance_sumweek.setText(ConvertUnit.ConvertDistance(data_week.totalDistance,
                            Activity_fragment.mode_unit == 2 ? 1 : 0, true));
                }
            }
        }

        @Override
        public void OnScroll(float posiotion_x) {
            slideData.setProgressAuto(posiotion_x);
        }

    };

    /**
     * Fills the week texts for index 0, using the same lookup as the listener.
     */
    private void UpdateUI() {
        if (Activity_fragment_month.this.getActivity() != null) {
            WeekDay weekday = ConvertDateTime.getListDateInWeek(Caldavan_data.CALENDAR_NOW, Activity_fragment.start_day_of_week, 0, false);
            Activity_week data_week = Activity_fragment.factory_activity.lookUp_week(Activity_fragment_month.this.getActivity().getApplicationContext(), weekday.result, weekday.key_week, Activity_fragment.user_id, Activity_fragment.is_demo);
            if (data_week != null) {
                holder.activity_month_title.setText(data_week.title_display);
                holder.activity_steps_sumweek.setText(data_week.totalSteps + "");
                holder.activity_distance_sumweek.setText(ConvertUnit.ConvertDistance(data_week.totalDistance,
                        Activity_fragment.mode_unit == 2 ? 1 : 0, true));
            }
        }
    }
}
