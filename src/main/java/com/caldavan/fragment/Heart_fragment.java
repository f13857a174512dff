/*
 * Hosts the heart-rate screens in a pager that wraps around endlessly, with a tab strip. onCreate
 * caches the child FragmentManager, the tab titles, the demo flag and the user id, and loads this
 * month's static data through factory_heart. onCreateView wires the menu button, tabs and pager,
 * then a TaskAsyncLoader builds the adapter and shows the pager at page 1. The adapter pads the
 * titled pages with one extra page at each end. When scrolling settles on a padding page, the
 * change listener jumps without animation to the real page it copies, and a page-to-tab mapping
 * keeps the tab strip in step. onDestroy resets the isStart flags of the four child fragment
 * classes.
 */
package com.caldavan.fragment;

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
import com.caldavan.cache.FactoryHeart_data;
import com.caldavan.data.HeartRate_month;
import com.caldavan.data.Caldavan_data;
import com.caldavan.uilib.PagerSlidingTabStrip;
import com.caldavan.uilib.ViewPagerCircleInfinite;

public class Heart_fragment extends Fragment{
	private PagerSlidingTabStrip tabs;
	private String[] TITLE;
	private ViewPagerCircleInfinite pager;
	private HeartSessionFragmentAdapter adapter;
	/**
	 * Maps pager positions to the fragments currently instantiated; instantiateItem adds entries
	 * and destroyItem removes them.
	 */
	private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
	/**
	 * Static, so it outlives any single instance; onCreate overwrites it each time.
	 */
	private static FragmentManager frgManager;
	/**
	 * Both values are static and rewritten by every onCreate, so they reflect the most recently
	 * created instance.
	 */
	public static boolean is_demo = false;
	public static long user_id;
	private ViewStub loading_txt;
	

	
	public static Heart_fragment getInstance(){
		Heart_fragment heart_fr = new Heart_fragment();
		return heart_fr;
	}
	
	public static final FactoryHeart_data factory_heart = new FactoryHeart_data();
	/**
	 * Static; it is filled in onCreate for Caldavan_data.KEY_MONTH_NOW with that instance's user
	 * id and demo flag.
	 */
	public static HeartRate_month dataMStatic;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		frgManager = getChildFragmentManager();
		TITLE = getResources().getStringArray(R.array.dwmy_title_heart);
		
		is_demo = WLG_Account.getInstance(getActivity().getApplicationContext()).isDemoAccount();
		user_id = WLG_Account.getInstance(getActivity().getApplicationContext()).getUserID();
		dataMStatic = factory_heart.lookUp_month_static(getActivity().getApplicationContext(), Caldavan_data.KEY_MONTH_NOW, user_id, is_demo);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflate, ViewGroup container,Bundle savedInstanceState) {
		View v = inflate.inflate(R.layout.ui_heart_layout,container,false);
		ImageButton menu = (ImageButton)v.findViewById(R.id.btn_heart_menu);
		menu.setOnClickListener(drawerClick);
		tabs = (PagerSlidingTabStrip)v.findViewById(R.id.pagerSliding_tab_heart);
		
		tabs.SetModeUI(1);
		tabs.setIndicatorColor(this.getResources().getColor(android.R.color.black), this.getResources().getColor(android.R.color.secondary_text_dark));
		tabs.setTextTab(TITLE);
		tabs.setOnTabSelectListener(tab_listener);
		
		pager = (ViewPagerCircleInfinite) v.findViewById(R.id.pager_heart_type);
		loading_txt = (ViewStub)v.findViewById(R.id.heart_loading);
		// Keeps up to five pages on each side of the current one attached, so the wrapping pages
		// stay alive.
		pager.setOffscreenPageLimit(5);
		// The pager stays hidden, with the loading stub shown, until onPostExecute attaches the
		// adapter.
		pager.setVisibility(View.GONE);
		pager.setOnPageChangeListener(page_change_lis);
		TaskAsyncLoader loader = new TaskAsyncLoader();
		loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return v;
	}
	
	/**
	 * The null check lets this be called before the view has been created, in which case it does
	 * nothing.
	 */
	public void HandleBlockSwipePager(boolean is_block){
		if(pager != null)
		pager.setBlockingSwipe(is_block);
	}
	
	
	/*Called when the Heart fragment is destroyed; resets isStart so re-created views start fresh */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Heart_fragment_Now.isStart = false;
		Heart_fragment_Fitness.isStart = false;
		Heart_fragment_Month.isStart = false;
		Heart_fragment_Exercise.isStart = false;
	}

	
	/**
	 * doInBackground only constructs the adapter object; attaching it and changing visibility
	 * happen in onPostExecute on the main thread.
	 */
	private class TaskAsyncLoader extends AsyncTask<Void, Void, Void>{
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
			// Page 1 is the first real page, the one that tab 0 maps to, because page 0 is the
			// leading padding copy.
			pager.setCurrentItem(1, false);
			pager.setVisibility(View.VISIBLE);
		}
		@Override
		protected Void doInBackground(Void... params) {
			if(frgManager == null)
				frgManager = getChildFragmentManager();
			adapter = new HeartSessionFragmentAdapter(frgManager);
			
			return null;
		}
	}
	
	
	private View.OnClickListener drawerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cast assumes the host activity is a NavigationActivity; getActivity returns null
			// once the fragment is detached, hence the check.
			NavigationActivity act = (NavigationActivity)getActivity();
			if(act != null){
				act.SelectDrawer();
			}
		}
	};
	
	
	
	
	
	
	class HeartSessionFragmentAdapter extends FragmentPagerAdapter{

		public HeartSessionFragmentAdapter(FragmentManager fm) {
			super(fm);
			
		}
		@Override
		public Fragment getItem(int position) {
			Fragment frag;
			switch (position) {
			case 0: frag = Heart_fragment_Fitness.getInstance();break;
			case 1: frag = Heart_fragment_Now.getInstance();break;
			case 2: frag = Heart_fragment_Month.getInstance();break;
			case 3: frag = Heart_fragment_Exercise.getInstance();break;
			case 4: frag = Heart_fragment_Fitness.getInstance();break;
			case 5: frag = Heart_fragment_Now.getInstance();break;
			default: frag = Heart_fragment_Now.getInstance();break;
			}	
			return frag;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLE[position];
		}
		@Override
		public int getCount() {
			// The two extra pages are the padding copies at each end; with four titles the count
			// is 6 and the last real page is 4.
			return TITLE.length + 2;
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
	
	private PagerSlidingTabStrip.TabSelectListerner tab_listener = new PagerSlidingTabStrip.TabSelectListerner() {
		
		@Override
		public void OnTabSelect(int pos) {
			// Tab pos maps to page pos+1 because of the leading padding page; for example, tab 2
			// opens page 3, Exercise.
			pager.setCurrentItem(pos+1, false);	
		}
	};
	
	private ViewPager.OnPageChangeListener page_change_lis = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// The tab indicator snaps only when a page sits exactly in place, with both offsets 0.
			// Page p maps to tab p-1, except that padding page 0 maps to tab 3 and padding page 5
			// maps to tab 0, matching the pages they copy.
			if(arg1 == 0 && arg2 == 0){
				switch (arg0) {
					case 0:
						tabs.UpdatePositionTab(3, 0f);
						break;
					case 1:
						tabs.UpdatePositionTab(0, 0f);
						break;
					case 2:
						tabs.UpdatePositionTab(1, 0f);
						break;
					case 3:
						tabs.UpdatePositionTab(2, 0f);
						break;
					case 4:
						tabs.UpdatePositionTab(3, 0f);
						break;
					case 5:
						tabs.UpdatePositionTab(0, 0f);
						break;
					default:
						break;
				}
			}
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			// When scrolling stops, page 0 jumps to lastReal and any page past lastReal jumps to
			// 1, both without animation. With a count of 6, page 0 goes to 4 and page 5 goes to 1.
			if(arg0 == ViewPager.SCROLL_STATE_IDLE){
				int curr = pager.getCurrentItem();
				int lastReal = pager.getAdapter().getCount()-2;
				if(curr == 0) pager.setCurrentItem(lastReal,false);
				else if(curr > lastReal) pager.setCurrentItem(1, false);
			}
		}
		
		@Override
		public void onPageSelected(int arg0) {
		}
	};
	
	
	
	
	

}
