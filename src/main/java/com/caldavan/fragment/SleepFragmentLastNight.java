/*
 * Shows last night's sleep sessions: a stage graph with a slider beneath it, the selected
 * session's details and the day's totals. onCreateView reads SleepFragment's static factory, user
 * id, start day and daily summary, so it depends on that parent's onCreate having run. The graph
 * and the slider report through the same listener, which maps a selected index to a session and
 * calls UpdateUI, or clears the text past the last session. The view opens on the last session,
 * and the slider is moved to it 100 ms later.
 */
package com.caldavan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldavan.R;
import com.caldavan.data.SleepDataWeek;
import com.caldavan.data.SleepLastNight;
import com.caldavan.data.SleepSession;
import com.caldavan.data.WeekDay;
import com.caldavan.data.Caldavan_data;
import com.caldavan.uilib.DidotTextView;
import com.caldavan.uilib.GestureSelectDataInterface;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.DinLightTextView;
import com.caldavan.util.StringTimeBuilder;
import com.caldavan.view.SleepLastNightGraph;
import com.caldavan.view.SlideThumbView;

import java.util.Calendar;

public class SleepFragmentLastNight extends Fragment {

    private ViewHolderSleepLastNight viewHolder;
    /**
     * Slider under the graph; its position picks a session through slideLis.
     */
    private SlideThumbView slideData;
    /**
     * Loaded in onCreateView and read by UpdateUI and by slideLis; its session list and end-index
     * array are expected to have the same length.
     */
    private SleepLastNight dailyLast;

    public static SleepFragmentLastNight getInstance() {
        SleepFragmentLastNight frag = new SleepFragmentLastNight();

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_sleep_last_night, container, false);

        viewHolder = new ViewHolderSleepLastNight();
        viewHolder.sleepGraphLastNight = (SleepLastNightGraph) view.findViewById(R.id.sleepLastNightGraph1);
        // The graph and the slider share slideLis, so touching either updates the same text.
        viewHolder.sleepGraphLastNight.setOnSlideSelectDataListener(slideLis);
        viewHolder.sleepTitle = (DidotTextView) view.findViewById(R.id.sleep_lastnight_title);
        viewHolder.sleepDeep = (DinLightTextView) view.findViewById(R.id.sleep_lastnight_deep);
        viewHolder.sleepDuration = (DinLightTextView) view.findViewById(R.id.sleep_lastnight_duration);
        viewHolder.sleepLight = (DinLightTextView) view.findViewById(R.id.sleep_lastnight_light);
        viewHolder.sleepREM = (DinLightTextView) view.findViewById(R.id.sleep_lastnight_rem);
        slideData = (SlideThumbView) view.findViewById(R.id.sleep_last_night_slide);
        // Given the parent fragment, not the activity, as its reference.
        slideData.setParentFragmentRef(getParentFragment());
        slideData.setOnSlideSelectDataListener(slideLis);

        viewHolder.sleepSummaryDuration = (DinLightTextView) view.findViewById(R.id.sleep_lastnight_summary_duration);
        viewHolder.sleepSummaryDeep = (DinLightTextView) view.findViewById(R.id.sleep_lastnight_summary_deep);
        viewHolder.sleepSummaryLight = (DinLightTextView) view.findViewById(R.id.sleep_lastnight_summary_light);
        viewHolder.sleepSummaryREM = (DinLightTextView) view.findViewById(R.id.sleep_lastnight_summary_rem);

        Context con = getActivity().getApplicationContext();
        // Week data fetched with the final flag set to true; only its average duration is used
        // below.
        WeekDay weekDay = ConvertDateTime.getListDateInWeek(Caldavan_data.CALENDAR_NOW, SleepFragment.start_day_of_week, 0, true);
        SleepDataWeek sleepweekly_old = SleepFragment.factory_sleep.getWeeklySleep(con, weekDay, SleepFragment.user_id);
        // Average minutes divided by 15 and rounded, for example 460 / 15 = 30.67, which gives 31.
        int index_avg_sleep_week = Math.round(sleepweekly_old.duration_avg_min_week / 15f);

        // array_index_count_session holds each session's end index on the graph's axis, in order.
        dailyLast = SleepFragment.factory_sleep.getLastNightSleepSessions(con);
        // The slider is configured with the current month and year and with the session end
        // indices.
        slideData.setModeType(13, 4, 0, Caldavan_data.CALENDAR_NOW.get(Calendar.MONTH), Caldavan_data.CALENDAR_NOW.get(Calendar.YEAR), dailyLast.array_index_count_session);
        // The graph gets the stage plot, the session bounds and the rounded weekly average.
        viewHolder.sleepGraphLastNight.SetArraySleepType(dailyLast.array_plot_sleep_lastnight, dailyLast.array_index_count_session, index_avg_sleep_week);

        // Totals come from the parent's static daily summary; a value of zero or less shows "-".
        viewHolder.sleepSummaryDuration.setText(SleepFragment.sleepDaily.duration_min > 0 ? StringTimeBuilder.getDurationFromMinutes(getActivity(), SleepFragment.sleepDaily.duration_min, false) : "-");
        viewHolder.sleepSummaryDeep.setText(SleepFragment.sleepDaily.deep_duration_min > 0 ? StringTimeBuilder.getDurationFromMinutes(getActivity(), SleepFragment.sleepDaily.deep_duration_min, false) : "-");
        viewHolder.sleepSummaryLight.setText(SleepFragment.sleepDaily.light_duration_min > 0 ? StringTimeBuilder.getDurationFromMinutes(getActivity(), SleepFragment.sleepDaily.light_duration_min, false) : "-");
        viewHolder.sleepSummaryREM.setText(SleepFragment.sleepDaily.rem_duration_min > 0 ? StringTimeBuilder.getDurationFromMinutes(getActivity(), SleepFragment.sleepDaily.rem_duration_min, false) : "-");

        // Opens on the last session; when there are none the index is -1, but UpdateUI then takes
        // the empty branch and never reads it.
        UpdateUI(dailyLast.array_index_count_session.length - 1);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null or empty array moves the slider to 0.
                int slide_responst = (dailyLast.array_index_count_session != null && dailyLast.array_index_count_session.length > 0) ?
                        dailyLast.array_index_count_session[dailyLast.array_index_count_session.length - 1] : 0;
                slideData.setProgressByIndex(slide_responst);
            }
        }, 100);
        return view;
    }

    private void ClearText() {
        viewHolder.sleepTitle.setText("No Session");
        viewHolder.sleepDuration.setText("-");
        viewHolder.sleepDeep.setText("-");
        viewHolder.sleepLight.setText("-");
        viewHolder.sleepREM.setText("-");
    }

    /**
     * index_sleep_sess must be a valid position in listSleepSessions whenever that list is
     * non-empty.
     */
    private void UpdateUI(int index_sleep_sess) {
        // Callbacks can arrive after the view or activity is gone, so nothing is done then.
        if (viewHolder != null && getActivity() != null) {

            if (dailyLast.listSleepSessions.size() > 0) {
                SleepSession sessionSleep = dailyLast.listSleepSessions.get(index_sleep_sess);
                // The time is lower-cased and every "m" removed, so an output such as "10:30 PM"
                // becomes "10:30 p".
                String asleep = ConvertDateTime.ConvertDateToStringTimeAmPm(ConvertDateTime.getTimeZoneLocaleFromString(sessionSleep.start_time).getTime()).toLowerCase().replace("m", "");
                String woke = ConvertDateTime.ConvertDateToStringTimeAmPm(ConvertDateTime.getTimeZoneLocaleFromString(sessionSleep.end_time).getTime()).toLowerCase().replace("m", "");

                // The session number shown is one-based: index 0 reads "Sessions 1".
                viewHolder.sleepTitle.setText("Sessions " + (index_sleep_sess + 1) + ", " + asleep + " - " + woke + ", " + ConvertDateTime.getTitleCardDateTimeLocal(sessionSleep.start_time));
                // Each value of zero or less shows "-".
                viewHolder.sleepDuration.setText(sessionSleep.duration_min > 0 ? StringTimeBuilder.getDurationFromMinutes(getActivity(), sessionSleep.duration_min, true) : "-");
                viewHolder.sleepDeep.setText(sessionSleep.deep_duration_min > 0 ? StringTimeBuilder.getDurationFromMinutes(getActivity(), sessionSleep.deep_duration_min, true) : "-");
                viewHolder.sleepLight.setText(sessionSleep.light_duration_min > 0 ? StringTimeBuilder.getDurationFromMinutes(getActivity(), sessionSleep.light_duration_min, true) : "-");
                viewHolder.sleepREM.setText(sessionSleep.rem_duration_min > 0 ? StringTimeBuilder.getDurationFromMinutes(getActivity(), sessionSleep.rem_duration_min, true) : "-");
            } else {
                ClearText();
            }

        }
    }

    private GestureSelectDataInterface.SlideSelectDataListener slideLis = new GestureSelectDataInterface.SlideSelectDataListener() {
        @Override
        public void OnSlidedSelect(int index) {
            // find the first session whose end index is at or after the selected index
            if (dailyLast.array_index_count_session != null) {
                // Relies on the end indices rising, so the first match is the session that
                // contains the index.
                for (int i = 0; i < dailyLast.array_index_count_session.length; i++) {
                    if (index <= dailyLast.array_index_count_session[i]) {
                        // e.g. index = 20, [10,15,25] -> i = 2
                        UpdateUI(i);
                        return;
                    }
                }
                // index lies past the last session
                ClearText();

            }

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
    private class ViewHolderSleepLastNight {

        public DidotTextView sleepTitle;
        public DinLightTextView sleepDuration;
        public DinLightTextView sleepDeep;
        public DinLightTextView sleepLight;
        public DinLightTextView sleepREM;
        public DinLightTextView sleepSummaryDuration;
        public DinLightTextView sleepSummaryDeep;
        public DinLightTextView sleepSummaryLight;
        public DinLightTextView sleepSummaryREM;
        public SleepLastNightGraph sleepGraphLastNight;
    }
}
