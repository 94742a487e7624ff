/*
 * Advances a ViewPager through a Runnable that reposts itself on a Handler. Touches pause the
 * cycle and the end of a gesture resumes it. Detaching from the window stops it, and reattaching
 * restarts it while autoScroll is set. An optional border mode hands swipes past the first or last
 * page back to the parent.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager that moves to the next page every interval once startAutoScroll is called, going back
 * to the first page after the last. It pauses while touched.
 */
public class AutoScrollViewPager extends ViewPager {

	/** At the first or last page, a swipe past the border goes to the parent view. */
	public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

	/**
	 * Delay between steps in milliseconds, used by every postDelayed call; a new value applies
	 * from the next post.
	 */
	private long interval = 1500;
	/**
	 * 0 means no border hand-off; only SLIDE_BORDER_MODE_TO_PARENT changes behaviour.
	 */
	private int slideBorderMode = 0;
	private boolean autoScroll = false;
	private float downX;
	private final Handler handler = new Handler();
	/**
	 * The task reposts itself even when there is nothing to scroll, so a pager whose adapter fills
	 * in later starts moving without another start call.
	 */
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			int count = getAdapter() == null ? 0 : getAdapter().getCount();
			if (count > 1) {
				int next = (getCurrentItem() + 1) % count;
				// With 3 pages the order is 0, 1, 2, 0; the wrap to 0 is not animated, so it jumps
				// instead of sliding back over every page.
				setCurrentItem(next, next != 0);
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		autoScroll = true;
		// Removing first keeps at most one pending task, so calling start twice does not double
		// the speed.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (autoScroll) {
			// Every touch event cancels the pending step and only the end of the gesture reposts
			// it, so the pager waits a full interval after the finger lifts.
			handler.removeCallbacks(scrollTask);
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				handler.postDelayed(scrollTask, interval);
			}
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		boolean handled = super.dispatchTouchEvent(ev);
		// Runs after super, which may have asked the parent not to intercept; downX gives the
		// direction, and a rightward move on page 0 or a leftward move on the last page clears
		// that request.
		if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT && getAdapter() != null
				&& ((getCurrentItem() == 0 && ev.getX() > downX)
						|| (getCurrentItem() == getAdapter().getCount() - 1 && ev.getX() < downX))) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		return handled;
	}

	@Override
	protected void onDetachedFromWindow() {
		// autoScroll stays true here, so onAttachedToWindow can restart the cycle.
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			startAutoScroll();
		}
	}
}
