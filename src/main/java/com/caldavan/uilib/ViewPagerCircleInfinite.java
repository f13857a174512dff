/*
 * A ViewPager that shifts each requested page by 100 times the real count when its adapter is a
 * ViewPagerAdapterCircleInfinite, so paging starts far from index 0. It can also ignore all touch
 * input while swipe blocking is on.
 */
package com.caldavan.uilib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerCircleInfinite extends ViewPager {


    private boolean isBlockSwipe = false;

    public ViewPagerCircleInfinite(Context context) {
        super(context, null);
    }

    public ViewPagerCircleInfinite(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter)        {
        super.setAdapter(adapter);
        // Goes through the overridden setCurrentItem, so a new adapter starts at the offset
        // position rather than at raw page 0.
        setCurrentItem(0);
    }

    @Override
    public void setCurrentItem(int item) {
        // The item is wrapped by getAdapter().getCount() and then offset: with a real count of 5,
        // item 7 and a count of 1000, the page is 500 + 7 = 507. A null adapter or a count of 0
        // makes this throw.
        super.setCurrentItem(getOffsetAmount() + (item % getAdapter().getCount()));
    }

    private int getOffsetAmount() {
        if (getAdapter() instanceof ViewPagerAdapterCircleInfinite) {
            ViewPagerAdapterCircleInfinite infAdapter = (ViewPagerAdapterCircleInfinite) getAdapter();
            return infAdapter.getRealCount() * 100;
        }
        else {
            // Plain adapters get no offset, so item is only wrapped by the count.
            return 0;
        }

    }


    /**
     * Enables or disables touch handling (swiping) of this pager.
     * @param isBlock Supply 'true' to enable swipe-blocking. 'false' to disable.
     */
    public void setBlockingSwipe(final boolean isBlock){
        this.isBlockSwipe = isBlock;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isBlockSwipe) {

            // Returning false here and in onTouchEvent keeps the pager from intercepting or
            // consuming touches, so swipes neither start nor continue while blocked.
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isBlockSwipe) {

            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {

        super.performClick();

        // Reports the click as handled whatever the base call returned.
        return true;
    }


}
