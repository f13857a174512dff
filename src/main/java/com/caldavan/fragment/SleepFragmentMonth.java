/*
 * Shows a month of sleep: a daily duration graph, a trend graph and a slider that picks one week.
 * onCreateView loads the month through SleepFragment's static factory and user settings, draws
 * both graphs and shows the week at offset 0. A delayed runnable then moves the slider to the
 * current week. Each selection from the graph or the slider calls UpdateUI, which fetches that
 * week's data and fills the title, average duration and quality.
 */
package com.caldavan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldavan.R;
import com.caldavan.data.SleepDataMonth;
import com.caldavan.data.SleepDataWeek;
import com.caldavan.data.WeekDay;
import com.caldavan.data.Caldavan_data;
import com.caldavan.uilib.DidotTextView;
import com.caldavan.uilib.GestureSelectDataInterface;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.DinLightTextView;
import com.caldavan.util.StringTimeBuilder;
import com.caldavan.view.SleepGraphMonth;
import com.caldavan.view.SlideThumbView;
import com.caldavan.view.TrendGraphMonth;

import java.util.Calendar;

public class SleepFragmentMonth extends Fragment {

    private ViewHolderSleepMonth holder;
    private SlideThumbView slideData;


    public static SleepFragmentMonth getInstance() {
        SleepFragmentMonth frag = new SleepFragmentMonth();

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_sleep_month, container, false);
        holder = new ViewHolderSleepMonth();
        // Number of days in the current month, used as the slider's span.
        int countDay = Caldavan_data.CALENDAR_NOW.getActualMaximum(Calendar.DAY_OF_MONTH);

        holder.graph = (SleepGraphMonth) view.findViewById(R.id.sleepGraphMonth);
        holder.graph.setOnSlideSelectDataListener(slideLis);
        holder.trendSleepMonth = (TrendGraphMonth) view.findViewById(R.id.sleepTrendmonth);
        holder.sleepTitle = (DidotTextView) view.findViewById(R.id.sleep_month_title);
        holder.sleepDuration = (DinLightTextView) view.findViewById(R.id.sleep_month_duration);
        holder.sleepAvgQuality = (DinLightTextView) view.findViewById(R.id.sleep_month_avg_quality);

        slideData = (SlideThumbView) view.findViewById(R.id.sleep_month_slide);
        slideData.setParentFragmentRef(getParentFragment());
        // The slider also gets the month, the year and Caldavan_data.start_day_week, the day on
        // which each week starts, which it uses for its positions.
        slideData.setModeType(13, 3, countDay, Caldavan_data.CALENDAR_NOW.get(Calendar.MONTH), Caldavan_data.CALENDAR_NOW.get(Calendar.YEAR), Caldavan_data.start_day_week);
        slideData.setOnSlideSelectDataListener(slideLis);

        SleepDataMonth monthData = SleepFragment.factory_sleep.getMonthlySleep(getActivity().getApplicationContext(), SleepFragment.user_id, SleepFragment.start_day_of_week);
        // The graph gets the factory's array of daily minutes, the demo flag and the monthly
        // data's average_duration_week_5 value.
        holder.graph.setParameterGraph(SleepFragment.factory_sleep.getArrayDurationMinMonth(), SleepFragment.isDemo, monthData.average_duration_week_5);
        holder.trendSleepMonth.Setparameter(2, monthData.avg_duration_sleep_month_last7);
        // Shows week offset 0 until the slider is moved.
        UpdateUI(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // move the slider to the current week of the month
                int index_w_in_m = ConvertDateTime.IndexWeekInMONTH(SleepFragment.start_day_of_week) - 1;
                if (Caldavan_data.start_day_week[0] != 1) {
                    index_w_in_m = index_w_in_m - 1;
                }
                // Any index outside start_day_week falls back to the first week.
                if (index_w_in_m < 0 || index_w_in_m > Caldavan_data.start_day_week.length - 1) {
                    index_w_in_m = 0;
                }
                slideData.setProgressByIndex(Caldavan_data.start_day_week[index_w_in_m]);
            }
        }, 100);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * index is the week offset passed to getListDateInWeek; each call fetches that week's data
     * through the factory again.
     */
    private void UpdateUI(int index) {
        if (getActivity() != null) {
            WeekDay weekday = ConvertDateTime.getListDateInWeek(Caldavan_data.CALENDAR_NOW, SleepFragment.start_day_of_week, index, false);
            SleepDataWeek data_week = SleepFragment.factory_sleep.getWeeklySleep(getActivity().getApplicationContext(), weekday, SleepFragment.user_id);
            // When no week data is returned, the previous text stays.
            if (data_week != null) {
                holder.sleepTitle.setText(data_week.title_week);
                holder.sleepDuration.setText(data_week.duration_avg_min_week > 0 ? StringTimeBuilder.getDurationFromMinutes(getActivity(), data_week.duration_avg_min_week, true) : "-");
                // A quality of zero or less shows "-"; otherwise it is shown as a percentage.
                holder.sleepAvgQuality.setText(data_week.quality_avg_week > 0 ? StringTimeBuilder.getPercent(getActivity(), data_week.quality_avg_week) : "-");
            }
        }
    }

    private GestureSelectDataInterface.SlideSelectDataListener slideLis = new GestureSelectDataInterface.SlideSelectDataListener() {
        @Override
        public void OnSlidedSelect(int index) {
            // The graph and the slider both land here, so they select the same week.
            UpdateUI(index);
        }

        @Override
        public void OnScroll(float posiotion_x) {
            // Moves the slider thumb to follow the graph's scroll position.
            slideData.setProgressAuto(posiotion_x);
        }
    };

    /**
     * Holds the views looked up once in onCreateView so that UpdateUI can reuse them.
     */
    private class ViewHolderSleepMonth {
        public SleepGraphMonth graph;
        public TrendGraphMonth trendSleepMonth;
        public DidotTextView sleepTitle;
        public DinLightTextView sleepDuration;
        public DinLightTextView sleepAvgQuality;
    }
}
