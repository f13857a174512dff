/*
 * Groups callback interfaces for slide gestures, reporting a touch height, a selected integer with
 * a scroll percent, or a selected date string.
 */
package com.caldavan.uilib;

public class GestureSelectDataInterface {

    public static interface SlideTouch {

        public void OnSlideTouch(int height);

    }

    public interface SlideSelectDataListener {

        public void OnSlidedSelect(int selectedInt);

        public void OnScroll(float percent);
    }

    public interface SlideSelectDateListener {

        public void OnSlidedDate(String selectedDate);
    }

}
