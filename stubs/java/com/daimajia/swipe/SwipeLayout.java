/*
 * Stand-in for the swipe layout library's SwipeLayout (com.daimajia.swipe): that library is not
 * served by Maven Central. A FrameLayout whose first child is the bottom view (e.g. a delete
 * button, placed at the right edge) and whose last child is the surface: dragging the surface to
 * the left reveals the bottom view; past half its width the layout opens, otherwise it closes.
 * A tap on a closed layout inside a list counts as the list's item click. Of the listeners'
 * callbacks only onOpen is called, the one the app acts on.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

	public static interface SwipeListener {
		void onStartOpen(SwipeLayout layout);

		void onOpen(SwipeLayout layout);

		void onStartClose(SwipeLayout layout);

		void onClose(SwipeLayout layout);

		void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

		void onHandRelease(SwipeLayout layout, float xvel, float yvel);
	}

	private final List<SwipeListener> mListeners = new ArrayList<SwipeListener>();
	private final int mTouchSlop;
	private boolean mDragging;
	private boolean mOpen;
	private float mDownX;
	private float mDownY;
	private float mStartOffset;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addSwipeListener(SwipeListener listener) {
		mListeners.add(listener);
	}

	private View getSurfaceView() {
		return getChildAt(getChildCount() - 1);
	}

	private View getBottomView() {
		return getChildAt(0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getBottomView().setVisibility(View.INVISIBLE);
	}

	private void open() {
		moveSurface(-getBottomView().getWidth());
		mOpen = true;
		for (SwipeListener l : mListeners) {
			l.onOpen(this);
		}
	}

	public void close() {
		if (!mOpen && getSurfaceView().getTranslationX() == 0) {
			return;
		}
		moveSurface(0);
		mOpen = false;
		getBottomView().setVisibility(View.INVISIBLE);
	}

	/**
	 * Moves the surface at once, while the library's SwipeLayout animates opening and closing. The
	 * bottom view never moves either, as in the library's LayDown mode rather than its default
	 * PullOut, which slides it in with the surface.
	 */
	private void moveSurface(float offset) {
		getBottomView().setVisibility(View.VISIBLE);
		getSurfaceView().setTranslationX(offset);
	}

	private void performItemClick() {
		View row = this;
		ViewParent parent = getParent();
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			row = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) parent;
			int position = list.getPositionForView(row);
			if (position != AdapterView.INVALID_POSITION) {
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				mStartOffset = getSurfaceView().getTranslationX();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (!mDragging) {
			onInterceptTouchEvent(ev);
			if (!mDragging) {
				// A tap closes an open layout, else it is the row's click in its list.
				if (action == MotionEvent.ACTION_UP) {
					if (mOpen) {
						close();
					} else {
						performItemClick();
					}
				}
				return true;
			}
		}
		int width = getBottomView().getWidth();
		float offset = Math.max(-width, Math.min(0, mStartOffset + ev.getX() - mDownX));
		if (action == MotionEvent.ACTION_MOVE) {
			moveSurface(offset);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mDragging = false;
			// Only the final position decides. The library's layout also opens or closes on a fast
			// fling, whatever the distance.
			if (offset < -width / 2f) {
				open();
			} else if (mOpen || offset != 0) {
				close();
			}
		}
		return true;
	}
}
