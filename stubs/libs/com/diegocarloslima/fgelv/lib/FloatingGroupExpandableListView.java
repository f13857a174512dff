// Stand-in for FloatingGroupExpandableListView (com.diegocarloslima.fgelv.lib), which no registry serves: only the members Caldavan calls.
package com.diegocarloslima.fgelv.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that draws the header of the group at the top of the list over its rows while they scroll,
 * pushed up by the next group's header, and tells a listener each time it places that header.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {
	public interface OnScrollFloatingGroupListener {
		void onScrollFloatingGroupListener(View floatingGroupView, int scrollY);
	}

	private WrapperExpandableListAdapter adapter;
	private OnScrollListener onScrollListener;
	private OnScrollFloatingGroupListener onScrollFloatingGroupListener;
	private View floatingGroupView;
	private int floatingGroupPosition = -1;
	private int floatingGroupScrollY;

	/**
	 * This stub has only the (Context, AttributeSet) constructor, so code can build it only with
	 * attributes, as a layout inflater does; the library's class also offers the one- and
	 * three-argument view constructors.
	 */
	public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				updateFloatingGroup(firstVisibleItem);
			}
		});
	}

	/** The list keeps its own scroll listener to place the floating group, and passes every call on to this one. */
	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	public void setAdapter(WrapperExpandableListAdapter adapter) {
		this.adapter = adapter;
		floatingGroupView = null;
		floatingGroupPosition = -1;
		super.setAdapter(adapter);
	}

	public void setOnScrollFloatingGroupListener(OnScrollFloatingGroupListener listener) {
		onScrollFloatingGroupListener = listener;
	}

	private void updateFloatingGroup(int firstVisibleItem) {
		int group = -1;
		if (adapter != null && getChildCount() > 0 && firstVisibleItem != INVALID_POSITION) {
			group = getPackedPositionGroup(getExpandableListPosition(firstVisibleItem));
		}
		if (group < 0 || group >= adapter.getGroupCount()) {
			floatingGroupView = null;
			floatingGroupPosition = -1;
			return;
		}
		View convert = group == floatingGroupPosition ? floatingGroupView : null;
		floatingGroupView = adapter.getGroupView(group, isGroupExpanded(group), convert, this);
		floatingGroupPosition = group;

		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		ViewGroup.LayoutParams lp = floatingGroupView.getLayoutParams();
		if (lp == null) {
			lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			floatingGroupView.setLayoutParams(lp);
		}
		int heightSpec = lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		floatingGroupView.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightSpec);
		int height = floatingGroupView.getMeasuredHeight();
		floatingGroupView.layout(0, 0, floatingGroupView.getMeasuredWidth(), height);

		// The next group's header, when on screen, pushes the floating one up.
		int scrollY = 0;
		if (group + 1 < adapter.getGroupCount()) {
			int nextIndex = getFlatListPosition(getPackedPositionForGroup(group + 1)) - firstVisibleItem;
			if (nextIndex >= 0 && nextIndex < getChildCount()) {
				int top = getChildAt(nextIndex).getTop() - getPaddingTop();
				if (top < height) {
					scrollY = top - height;
				}
			}
		}
		floatingGroupScrollY = scrollY;
		if (onScrollFloatingGroupListener != null) {
			onScrollFloatingGroupListener.onScrollFloatingGroupListener(floatingGroupView, scrollY);
		}
		invalidate();
	}

	/**
	 * This stub only draws the floating header. Unlike the library, which lets a tap on that
	 * header expand or collapse its group, here touches pass through to the rows underneath.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (floatingGroupView != null && floatingGroupView.getVisibility() == VISIBLE) {
			int save = canvas.save();
			canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
			canvas.translate(getPaddingLeft(), getPaddingTop() + floatingGroupScrollY);
			floatingGroupView.draw(canvas);
			canvas.restoreToCount(save);
		}
	}
}
