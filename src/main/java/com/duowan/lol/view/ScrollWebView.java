/*
 * WebView that reports each scroll to a ScrollListener as reaching the bottom, reaching the top or
 * a plain scroll, checked in that order.
 */
package com.duowan.lol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollWebView extends WebView {
	public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollWebView(Context context) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Content height times scale gives the page height in view pixels, and the bottom counts
		// as reached when the visible bottom edge is within 1 pixel of it. Example: content 1000
		// at scale 2 is 2000, and height 800 with scrollY 1200 also gives 2000, so onReachBottom
		// fires.
		float contentHeight = getContentHeight() * getScale();
		float webViewHeight = getHeight() + getScrollY();
		ScrollListener listener = this.listener;
		if (listener != null) {
			// Bottom is checked first, so a page exactly as tall as the view reports bottom, not
			// top, at scrollY 0.
			if (Math.abs(contentHeight - webViewHeight) < 1.0f) {
				listener.onReachBottom(l, t, oldl, oldt);
			} else if (getScrollY() == 0) {
				listener.onReachTop(l, t, oldl, oldt);
			} else {
				listener.onScrolled(l, t, oldl, oldt);
			}
		}
	}

	public void setListener(ScrollListener l) {
		this.listener = l;
	}

	public interface ScrollListener {
		public void onReachBottom(int l, int t, int oldl, int oldt);

		public void onReachTop(int l, int t, int oldl, int oldt);

		public void onScrolled(int l, int t, int oldl, int oldt);
	}

	public ScrollListener listener;
}
