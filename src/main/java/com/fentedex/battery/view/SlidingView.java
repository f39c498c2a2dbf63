/*
 * Lays out every child at the top-left, half its own width wide and its full height, so the
 * children overlap. smoothScrollTo starts a Scroller animation from the current scroll offset.
 * computeScroll, called during drawing, moves the content each frame and invalidates until the
 * animation ends. It then turns off the drawing cache of every child, and does so again on every
 * later call while idle.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class SlidingView extends ViewGroup {

	private Scroller scroller;

	public SlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	private void disableChildDrawingCache() {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View layout = getChildAt(i);
			layout.setDrawingCacheEnabled(false);
		}
	}

	/**
	 * Scrolls to (x, y) over the Scroller's default duration; computeScroll moves it each frame.
	 */
	public void smoothScrollTo(int x, int y) {
		// startScroll takes deltas: scrolling from x 100 to x 400 passes dx 300.
		scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!scroller.isFinished()) {
			if (scroller.computeScrollOffset()) {
				int oldX = getScrollX();
				int oldY = getScrollY();
				int x = scroller.getCurrX();
				int y = scroller.getCurrY();

				if (oldX != x || oldY != y) {
					scrollTo(x, y);
				}
				// Keep on drawing until the animation has finished.
				invalidate();
			} else {
				disableChildDrawingCache();
			}
		} else {
			disableChildDrawingCache();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getWidth();
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
				// Example: at a width of 1080 each child spans x 0 to 540, with height b - t.
				child.layout(0, 0, width / 2, b - t);
		}
	}

}
