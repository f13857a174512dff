/*
 * Pages through the tour_pages string array with one centred TextView per page, and closes when
 * Next is pressed on the last page.
 */
package com.caldavan;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The one-time introduction WelcomeActivity shows before the first sign-in. */
public class TourActivity extends Activity {

	private ViewPager pager_tour;
	private String[] pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tour);
		pages = getResources().getStringArray(R.array.tour_pages);
		pager_tour = (ViewPager) findViewById(R.id.pager_tour);
		pager_tour.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the view itself, so this identity test matches what
				// instantiateItem returned.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(TourActivity.this);
				page.setGravity(Gravity.CENTER);
				page.setText(pages[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the view balances addView in instantiateItem when the pager discards a
				// page.
				container.removeView((View) object);
			}
		});
		findViewById(R.id.btn_tour_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with 3 pages, Next on index 0 or 1 advances and on index 2 finishes;
				// with an empty array, any press finishes.
				if (pager_tour.getCurrentItem() < pages.length - 1)
					pager_tour.setCurrentItem(pager_tour.getCurrentItem() + 1);
				else
					finish();
			}
		});
	}
}
