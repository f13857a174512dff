/*
 * Shows the sleep section as a tab strip over a circular ViewPager of child pages. onCreate copies
 * account settings into static fields and loads yesterday's summary and this week's data through
 * one shared static factory. The child pages read these statics directly, so this onCreate must
 * run before their views are built. onCreateView wires the menu button, the tabs and the hidden
 * pager, then starts an AsyncTask that builds the adapter and reveals the pager on page 1. The
 * adapter adds one padding page at each end; the page listener jumps off them and keeps the tab
 * highlight in step.
 */
package com.caldavan.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;

import com.caldavan.NavigationActivity;
import com.caldavan.R;
import com.caldavan.WLG_Account;
import com.caldavan.cache.FactorySleep;
import com.caldavan.data.SleepDailySummary;
import com.caldavan.data.SleepDataWeek;
import com.caldavan.data.WeekDay;
import com.caldavan.data.Caldavan_data;
import com.caldavan.uilib.PagerSlidingTabStrip;
import com.caldavan.uilib.ViewPagerCircleInfinite;
import com.caldavan.util.ConvertDateTime;

public class SleepFragment extends Fragment {

    /**
     * Static so the child pages can read them without a reference to this fragment; each onCreate
     * overwrites them.
     */
    public static boolean isDemo;
    public static long user_id;
    public static int start_day_of_week;
    /**
     * One loader shared by this fragment and the child pages for daily, weekly, monthly and
     * last-night sleep data.
     */
    public static final FactorySleep factory_sleep = new FactorySleep();

    /**
     * Filled in onCreate; the last-night page reads sleepDaily for its summary row.
     */
    public static SleepDailySummary sleepDaily;
    public static WeekDay weekDay;
    public static SleepDataWeek sleepweekly;

    private SleepFragmentAdapter adapter;
    private ViewPagerCircleInfinite pager;
    private PagerSlidingTabStrip tabs;
    /**
     * Live page fragments keyed by adapter position, added in instantiateItem and removed again in
     * destroyItem.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();
    private String[] TITLE;
    /**
     * Static child manager, set in onCreate and reused by the loader, which fetches it again if it
     * is still null.
     */
    private static FragmentManager frgManager;
    private ViewStub loading_txt;
    private ViewPager.OnPageChangeListener page_change_lis = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // wrap around the extra pages at both ends of the circular pager
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // With six pages, lastReal is 4, so settling on 0 jumps to 4 and settling on 5
                // jumps to 1, both without animation.
                int curr = pager.getCurrentItem();
                int lastReal = pager.getAdapter().getCount() - 2;
                if (curr == 0) {
                    pager.setCurrentItem(lastReal, false);
                } else if (curr > lastReal) {
                    pager.setCurrentItem(1, false);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // Acts only once a page has settled with no offset, mapping position p to tab (p - 1)
            // wrapped over four tabs, so padding pages 0 and 5 light the same tabs as their twins
            // 4 and 1.
            if (arg1 == 0 && arg2 == 0) {
                switch (arg0) {
                    case 0:
                        tabs.UpdatePositionTab(3, 0);
                        break;
                    case 1:
                        tabs.UpdatePositionTab(0, 0);
                        break;
                    case 2:
                        tabs.UpdatePositionTab(1, 0);
                        break;
                    case 3:
                        tabs.UpdatePositionTab(2, 0);
                        break;
                    case 4:
                        tabs.UpdatePositionTab(3, 0);
                        break;
                    case 5:
                        tabs.UpdatePositionTab(0, 0);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onPageSelected(int arg0) {

        }
    };


    private View.OnClickListener drawerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getActivity is null once the fragment is detached; the cast requires the host to be
            // a NavigationActivity.
            NavigationActivity act = ((NavigationActivity) (getActivity()));
            if (act != null) {
                act.SelectDrawer();
            }
        }
    };
    private PagerSlidingTabStrip.TabSelectListerner tab_listener = new PagerSlidingTabStrip.TabSelectListerner() {
        @Override
        public void OnTabSelect(int pos) {
            // Tab 0 is pager page 1, because page 0 is padding.
            pager.setCurrentItem(pos + 1, false);
        }
    };

    public static SleepFragment getInstance() {
        SleepFragment fragment = new SleepFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Child manager, so the nested pages follow this fragment's lifecycle rather than the
        // activity's.
        frgManager = getChildFragmentManager();
        TITLE = getResources().getStringArray(R.array.dwmy_title_sleep);
        Context context = getActivity().getApplicationContext();
        WLG_Account acc = WLG_Account.getInstance(context);
        isDemo = acc.isDemoAccount();
        user_id = acc.getUserID();
        start_day_of_week = acc.getStartDayWeek();
        // Week at offset 0 from CALENDAR_NOW, laid out from the account's start day of week.
        weekDay = ConvertDateTime.getListDateInWeek(Caldavan_data.CALENDAR_NOW, start_day_of_week, 0, false);
        // Daily summary looked up under the yesterday key for the current user.
        sleepDaily = factory_sleep.getDailySleep(context, Caldavan_data.KEY_DATE_YESTERDAY, user_id);
        sleepweekly = factory_sleep.getWeeklySleep(context, weekDay, user_id);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_sleep_fragment, container, false);
        ImageButton menu = (ImageButton) view.findViewById(R.id.btn_sleep_menu);
        menu.setOnClickListener(drawerClick);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.pagerSliding_tab_sleep);
        tabs.setIndicatorColor(getResources().getColor(android.R.color.black), getResources().getColor(android.R.color.secondary_text_dark));
        tabs.SetModeUI(2);
        tabs.setTextTab(TITLE);
        tabs.setOnTabSelectListener(tab_listener);

        pager = (ViewPagerCircleInfinite) view.findViewById(R.id.pager_sleep_type);
        loading_txt = (ViewStub) view.findViewById(R.id.sleep_loading);
        // A limit of 5 keeps up to five pages alive on each side, so with six pages none are
        // destroyed while swiping and a wrap jump lands on a page that is already built.
        pager.setOffscreenPageLimit(5);
        // Stays hidden until onPostExecute has given it an adapter.
        pager.setVisibility(View.GONE);
        pager.setOnPageChangeListener(page_change_lis);
        // Runs on the shared thread pool; the adapter is attached only when the task finishes.
        TaskAsyncLoader loader = new TaskAsyncLoader();
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        return view;
    }

    /**
     * pager exists only after onCreateView, so earlier calls are ignored.
     */
    public void HandleBlockSwipePager(boolean isBlock) {
        if (pager != null) {
            pager.setBlockingSwipe(isBlock);
        }
    }

    /**
     * getCount gives TITLE.length + 2 pages; with four titles that is six, and getItem makes
     * positions 0 and 5 copies of pages 4 and 1.
     */
    class SleepFragmentAdapter extends FragmentPagerAdapter {

        public SleepFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment already held by the manager when there is one and calls
            // getItem otherwise; either way the result is recorded.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag = null;
            // Order of real pages is Now, LastNight, Week, Month at positions 1 to 4; positions
            // outside 0 to 5 fall back to Now.
            switch (position) {
                case 0:
                    frag = SleepFragmentMonth.getInstance();
                    break;
                case 1:
                    frag = SleepFragmentNow.getInstance();
                    break;
                case 2:
                    frag = SleepFragmentLastNight.getInstance();
                    break;
                case 3:
                    frag = SleepFragmentWeek.getInstance();
                    break;
                case 4:
                    frag = SleepFragmentMonth.getInstance();
                    break;
                case 5:
                    frag = SleepFragmentNow.getInstance();
                    break;
                default:
                    frag = SleepFragmentNow.getInstance();
                    break;

            }
            return frag;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return TITLE[position];
        }

        @Override
        public int getCount() {
            // Two extra slots for the padding pages at each end.
            return TITLE.length + 2;
        }
    }

    private class TaskAsyncLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Making the ViewStub visible inflates its layout, which stays on screen while the
            // adapter is built.
            loading_txt.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loading_txt.setVisibility(View.INVISIBLE);
            // Runs on the main thread: attaches the adapter, starts on page 1, the first real
            // page, then reveals the pager.
            pager.setAdapter(adapter);
            pager.setCurrentItem(1, false);
            pager.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (frgManager == null) {
                frgManager = getChildFragmentManager();
            }
            // Only constructs the adapter; the pages are created later, once the pager asks for
            // them after setAdapter.
            adapter = new SleepFragmentAdapter(frgManager);
            return null;
        }

    }


}
