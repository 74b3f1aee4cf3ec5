/*
 * ViewPager whose swiping can be switched off with setScrollable. While it sits at its left edge,
 * it leaves touches that land inside any listed child view to that view instead of paging.
 */
package com.duowan.lol.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class ScrollableViewPager extends ViewPager {
	private List<View> childViews;

	public ScrollableViewPager(Context context) {
		super(context);
	}

	public ScrollableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * When false, both touch methods return false, so the pager neither intercepts nor handles
	 * touches and cannot be swiped.
	 */
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.scrollable) {
			// Touches inside a listed view are declined only at scrollX 0 or less, the first
			// page's left edge; null entries are skipped.
			if (childViews != null && getScrollX() <= 0) {
				for (View view : childViews) {
					if (view != null) {
						if (this.isTouchInside(view, event)) {
							return false;
						} else {
							continue;
						}
					}
				}
			}
			// An IllegalArgumentException from the superclass is treated as an unhandled event.
			try {
				return super.onTouchEvent(event);
			} catch (IllegalArgumentException e) {
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (this.scrollable) {
			if (childViews != null && getScrollX() <= 0) {
				for (View view : childViews) {
					if (view != null) {
						if (this.isTouchInside(view, event)) {
							return false;
						} else {
							continue;
						}
					}
				}
			}
			try {
				return super.onInterceptTouchEvent(event);
			} catch (IllegalArgumentException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Compares the raw screen touch point with the view's screen rectangle using strict bounds, so
	 * the edges count as outside. Example: a view at left 0 with width 100 contains x 50 but not x
	 * 0 or x 100.
	 */
	private boolean isTouchInside(View view, MotionEvent event) {
		float x = event.getRawX();
		float y = event.getRawY();
		int[] viewCoords = new int[2];
		view.getLocationOnScreen(viewCoords);
		int left = viewCoords[0];
		int right = left + view.getWidth();
		int top = viewCoords[1];
		int bottom = top + view.getHeight();
		if (left < x && x < right) {
			if (top < y && y < bottom) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private boolean scrollable = true;
}
