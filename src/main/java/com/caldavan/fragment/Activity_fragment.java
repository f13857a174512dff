/*
 * Hosts the activity screen: a tab strip over a looping pager of now, day, week and month pages,
 * with a copy page at each end so swiping past the last real page returns to the first. onCreate
 * copies account and unit settings into static fields, and the page fragments read those fields
 * directly. onCreateView wires the tabs and hides the pager. An AsyncTask then builds the adapter
 * off the UI thread and, back on it, attaches the adapter, moves to page 1 and shows the pager.
 * Tab taps, scroll callbacks and idle-state jumps keep the pager position and the highlighted tab
 * in step.
 */
package com.caldavan.fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.caldavan.cache.FactoryActivity_data;
import com.caldavan.uilib.PagerSlidingTabStrip;
import com.caldavan.uilib.ViewPagerCircleInfinite;

public class Activity_fragment extends Fragment {

    /**
     * Static so the background loader can reuse it; the loader fetches it again if it is still
     * null.
     */
    private static FragmentManager frgManager;
    /**
     * These statics are filled in onCreate and read directly by the page fragments, so they hold
     * the settings of the most recently created host.
     */
    public static long user_id;
    public static int GoalSteps;
    public static int start_day_of_week;
    public static int mode_unit;
    public static boolean is_demo = false;
    /**
     * One data factory shared by every page for its day, week and month lookups.
     */
    public static final FactoryActivity_data factory_activity = new FactoryActivity_data();
    private ActivitySessionFragmentAdapter adapter;
    /**
     * Pages currently instantiated by the pager, keyed by pager position; filled in
     * instantiateItem and cleared in destroyItem.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    private PagerSlidingTabStrip tabs;
    private ViewPagerCircleInfinite pager;
    private ViewStub loading_txt;
    /**
     * Tab titles from the resource array; their count sets the pager size, which is the titles
     * plus two copy pages.
     */
    private String[] TITLE;
    private ImageButton menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        frgManager = getChildFragmentManager();
        TITLE = getResources().getStringArray(R.array.dwmy_title_activity);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        WLG_Account acc = WLG_Account.getInstance(getActivity().getApplicationContext());
        Activity_fragment.is_demo = acc.isDemoAccount();
        Activity_fragment.start_day_of_week = acc.getStartDayWeek();
        Activity_fragment.user_id = acc.getUserID();
        Activity_fragment.GoalSteps = acc.getStepGoal();
        // Demo accounts always use unit mode 0. Other accounts use the stored unit_device
        // preference, defaulting to 2, which the pages show as kilometres; any other value is
        // shown as miles.
        Activity_fragment.mode_unit = Activity_fragment.is_demo ? 0 : pref.getInt("unit_device", 2);
    }

    public static Activity_fragment getInstance() {
        Activity_fragment fragment = new Activity_fragment();
        return fragment;
    }

    /**
     * Tab taps jump straight to the page without animation, e.g. tab 3 goes to page 4.
     */
    private PagerSlidingTabStrip.TabSelectListerner tab_listener = new PagerSlidingTabStrip.TabSelectListerner() {

        @Override
        public void OnTabSelect(int pos) {
            // pager position 0 is the wrap-around copy, so real tabs start at 1
            pager.setCurrentItem(pos + 1, false);
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ui_activity_layout, container, false);
        menu = (ImageButton) view.findViewById(R.id.btn_activity_menu);
        menu.setOnClickListener(this.drawerClick);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.pagerSliding_tab_activity);
        tabs.setIndicatorColor(getResources().getColor(android.R.color.black), getResources().getColor(android.R.color.secondary_text_dark));
        tabs.SetModeUI(0);
        tabs.setTextTab(TITLE);
        tabs.setOnTabSelectListener(tab_listener);
        pager = (ViewPagerCircleInfinite) view.findViewById(R.id.pager_activty_type);
        loading_txt = (ViewStub) view.findViewById(R.id.activity_loading);
        // Allows five offscreen pages on each side, which with six pages keeps every page attached
        // during wrap-around jumps.
        pager.setOffscreenPageLimit(5);
        // Stays hidden until the loader has attached the adapter, so no empty pager shows while
        // loading.
        pager.setVisibility(View.GONE);
        pager.setOnPageChangeListener(page_change_lis);
        // Runs on the thread pool executor rather than the default serial executor, so this load
        // does not queue behind other AsyncTasks.
        new TaskAsyncLoaderActivity().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return view;
    }

    private ViewPager.OnPageChangeListener page_change_lis = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // map the pager page (with wrap-around copies at both ends) to its tab
            if (positionOffset == 0.0F && positionOffsetPixels == 0) {
                switch (position) {
                    case 0:
                        tabs.UpdatePositionTab(3, 0.0F);
                        break;
                    case 1:
                        tabs.UpdatePositionTab(0, 0.0F);
                        break;
                    case 2:
                        tabs.UpdatePositionTab(1, 0.0F);
                        break;
                    case 3:
                        tabs.UpdatePositionTab(2, 0.0F);
                        break;
                    case 4:
                        tabs.UpdatePositionTab(3, 0.0F);
                        break;
                    case 5:
                        tabs.UpdatePositionTab(0, 0.0F);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When a swipe settles on a copy page, jump without animation to the real page it
            // mirrors. With six pages lastReal is 4: landing on 0 moves to 4, and landing on 5
            // moves to 1.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                int curr = pager.getCurrentItem();
                int lastReal = pager.getAdapter().getCount() - 2;
                if (curr == 0) {
                    pager.setCurrentItem(lastReal, false);
                } else if (curr > lastReal) {
                    pager.setCurrentItem(1, false);
                }
            }
        }

    };

    private View.OnClickListener drawerClick = new View.OnClickListener() {
        public void onClick(View v) {
            // getActivity returns null once the fragment is detached, so the drawer call is
            // skipped then; the host activity is cast to NavigationActivity.
            NavigationActivity act = (NavigationActivity) getActivity();
            if (act != null)
                act.SelectDrawer();
        }
    };

    /**
     * Shows the loading stub, builds the adapter in the background, then finishes on the UI
     * thread. The adapter must be attached before setCurrentItem, or there is no page 1 to select.
     */
    private class TaskAsyncLoaderActivity extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading_txt.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loading_txt.setVisibility(View.INVISIBLE);
            pager.setAdapter(adapter);
            // Page 1 is the first real page, the now view, because page 0 is the copy page.
            pager.setCurrentItem(1, false);
            pager.setVisibility(View.VISIBLE);
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Falls back to fetching the child manager when the static field is null.
            if (frgManager == null) {
                frgManager = getChildFragmentManager();
            }
            adapter = new ActivitySessionFragmentAdapter(frgManager);
            return null;
        }

    }

    /**
     * Serves TITLE.length + 2 pages. Positions 1 to 4 are now, day, week and month; position 0
     * repeats month and position 5 repeats now, so the ends can loop.
     */
    private class ActivitySessionFragmentAdapter extends FragmentPagerAdapter {

        public ActivitySessionFragmentAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag = null;
            switch (position) {

                case 0: {
                    frag = Activity_fragment_month.getInstance();
                    break;
                }

                case 1: {
                    // The now page receives its pager position, so the real page (1) and its copy
                    // (5) are created with different arguments.
                    frag = Activity_fragment_now.getInstance(1);
                    break;
                }
                case 2: {
                    frag = Activity_fragment_day.getInstance();
                    break;
                }
                case 3: {
                    frag = Activity_fragment_week.getInstance();
                    break;
                }
                case 4: {
                    frag = Activity_fragment_month.getInstance();
                    break;
                }
                case 5: {
                    frag = Activity_fragment_now.getInstance(5);
                    break;
                }
                // Positions past 5 fall back to a now page created for position 1.
                default: {
                    frag = Activity_fragment_now.getInstance(1);
                }
            }
            return frag;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLE[position];
        }

        @Override
        public int getCount() {
            // Adds the two copy pages, e.g. four titles give six pages.
            return (TITLE.length + 2);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each page class keeps an isStart flag in a static field, which outlives these instances,
        // so the host clears all four when it is destroyed.
        Activity_fragment_now.isStart = false;
        Activity_fragment_week.isStart = false;
        Activity_fragment_day.isStart = false;
        Activity_fragment_month.isStart = false;
    }

    public void HandleBlockSwipePager(boolean isBlock) {
        // pager is assigned only in onCreateView, so calls made before then are ignored.
        if (pager != null) {
            pager.setBlockingSwipe(isBlock);
        }
    }
}
