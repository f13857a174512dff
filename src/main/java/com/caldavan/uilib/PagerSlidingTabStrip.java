/*
 * Shows a horizontally scrolling row of equal-width text tabs, with a thin underline along the
 * bottom and a coloured indicator under the current tab. setTextTab builds the TextViews. A tap on
 * a tab calls UpdatePositionTab and then the listener. UpdatePositionTab clamps the index,
 * recolours the tabs, scrolls the chosen tab toward the centre and asks for a redraw. onDraw reads
 * currentPosition and currentPositionOffset, and takes indicatorColor from SetModeUI when a mode
 * is set, otherwise from the selected colour given to setIndicatorColor.
 */
package com.caldavan.uilib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldavan.util.Util;

/**
 * Row of text tabs with an indicator line under the selected one. It is not
 * bound to a ViewPager: a tap calls TabSelectListerner.OnTabSelect(position)
 * and the owner moves the indicator with UpdatePositionTab().
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface TabSelectListerner {
        public void OnTabSelect(int pos);
    }

    // indicator colour of each section (activity, heart, sleep)
    private static final int[] MODE_COLOR = { 0xFFFF922B, 0xFFE03131, 0xFF3B5BDB };

    private LinearLayout tabsContainer;
    private TabSelectListerner mTabSelectListener;

    private int tabCount = 0;
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;

    private int selectedTextColor = Color.BLACK;
    private int unselectedTextColor = Color.GRAY;
    private int indicatorColor = Color.BLACK;
    private int underlineColor = 0x1A000000;
    /**
     * -1 means no section mode, so indicatorColor follows selectedTextColor; 0 to 2 index
     * MODE_COLOR.
     */
    private int mode_ui = -1;

    private int indicatorHeight;
    private int underlineHeight;
    private int tabPadding;
    private float tabTextSize;

    private Paint rectPaint;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Stretches the container to at least the strip's width, which the weight-1 tabs then
        // share.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and the underline and indicator are painted there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        // Sizes are converted from dp to pixels once, with the resources the view has at
        // construction.
        indicatorHeight = Util.dpToPx(getResources(), 3);
        underlineHeight = Util.dpToPx(getResources(), 1);
        tabPadding = Util.dpToPx(getResources(), 12);
        tabTextSize = 14f;

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Style.FILL);
    }

    public void setOnTabSelectListener(TabSelectListerner listener) {
        this.mTabSelectListener = listener;
    }

    /**
     * @param selectedColor
     *            text colour of the selected tab
     * @param unselectedColor
     *            text colour of the other tabs
     */
    public void setIndicatorColor(int selectedColor, int unselectedColor) {
        this.selectedTextColor = selectedColor;
        this.unselectedTextColor = unselectedColor;
        // While a section mode is active, its colour stays on the indicator and only the text
        // colours change.
        if (mode_ui < 0)
            this.indicatorColor = selectedColor;
        updateTabStyles();
        invalidate();
    }

    /**
     * @param mode
     *            0 activity, 1 heart, 2 sleep: the indicator takes the
     *            section's colour
     */
    public void SetModeUI(int mode) {
        // For example, SetModeUI(1) gives 0xFFE03131, while SetModeUI(3) or SetModeUI(-1) drops
        // the mode and reuses the selected text colour.
        if (mode >= 0 && mode < MODE_COLOR.length) {
            mode_ui = mode;
            indicatorColor = MODE_COLOR[mode];
        } else {
            mode_ui = -1;
            indicatorColor = selectedTextColor;
        }
        invalidate();
    }

    public void setTextTab(String[] titles) {
        tabsContainer.removeAllViews();
        // Null titles give zero tabs, and onDraw then paints nothing of its own.
        tabCount = titles == null ? 0 : titles.length;
        for (int i = 0; i < tabCount; i++) {
            addTextTab(i, titles[i]);
        }
        // The selection is kept if it still exists; with 5 tabs at position 4, loading 3 titles
        // resets it to 0.
        if (currentPosition >= tabCount)
            currentPosition = 0;
        currentPositionOffset = 0f;
        updateTabStyles();
        invalidate();
    }

    /**
     * Move the indicator to a tab.
     * 
     * @param position
     *            tab index
     * @param positionOffset
     *            0..1 of the way to the next tab
     */
    public void UpdatePositionTab(int position, float positionOffset) {
        // With no tabs the call changes nothing, so the position is not moved to a tab that does
        // not exist.
        if (tabCount == 0)
            return;
        // Out-of-range positions are clamped, for example 7 with 3 tabs becomes 2; positionOffset
        // is stored as given.
        if (position < 0)
            position = 0;
        if (position >= tabCount)
            position = tabCount - 1;
        currentPosition = position;
        currentPositionOffset = positionOffset;
        updateTabStyles();
        scrollToChild(position);
        invalidate();
    }

    /**
     * position is captured by the click listener, so each tab reports its own index.
     */
    private void addTextTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // The layout editor preview skips the custom typeface.
        if (!isInEditMode()) {
            tab.setTypeface(OpenDinTypeFace.getInstance(getContext()).getTypeFace());
        }
        tab.setFocusable(true);
        tab.setClickable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The strip moves first with offset 0, so the listener already sees the new
                // selection.
                UpdatePositionTab(position, 0f);
                if (mTabSelectListener != null) {
                    mTabSelectListener.OnTabSelect(position);
                }
            }
        });
        // Zero width with weight 1 splits the container width evenly among the tabs.
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View v = tabsContainer.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(i == currentPosition ? selectedTextColor : unselectedTextColor);
                v.setSelected(i == currentPosition);
            }
        }
    }

    private void scrollToChild(int position) {
        View child = tabsContainer.getChildAt(position);
        if (child == null)
            return;
        // Centres the tab. For a tab at left 400 and width 100 in a 300 px strip, the target is
        // 400 - (300 - 100) / 2 = 300; Math.max keeps the first tabs from asking for a negative
        // scroll.
        int target = child.getLeft() - (getWidth() - child.getWidth()) / 2;
        scrollTo(Math.max(0, target), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0)
            return;

        final int height = getHeight();

        // line along the bottom
        rectPaint.setColor(underlineColor);
        // The underline spans the whole container, so it stays under the tabs while scrolled.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // indicator under the current tab, moving toward the next one
        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab == null)
            return;
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Interpolation happens only toward an existing next tab. With offset 0.25, a current tab
        // at 0..100 and a next tab at 100..200, the line runs from 25 to 125.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            if (nextTab != null) {
                lineLeft = (currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft);
                lineRight = (currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight);
            }
        }
        rectPaint.setColor(indicatorColor);
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
    }
}
