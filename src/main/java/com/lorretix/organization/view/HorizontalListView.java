/*
 * Shows an adapter's items as one horizontal row and scrolls the content with scrollTo when
 * dragged. fillViews rebuilds every child when the adapter is set or reports a change, then
 * onMeasure and onLayout size and place them. maxScroll stops the drag where the last item meets
 * the right edge. onInterceptTouchEvent and onTouchEvent share downX, lastX and dragging, and the
 * touch slop separates taps from drags.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's items side by side, scrolled sideways by dragging. A tap on an item goes
 * to the item click listener. Every item gets its own view (no recycling), which suits the short
 * picture strips it shows.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private float downX;
	private float lastX;
	private boolean dragging;
	private final int touchSlop;
	/**
	 * Any change rebuilds all children and resets the scroll to the start.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering stops the old adapter from rebuilding this view after it has been
		// replaced.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fillViews();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void fillViews() {
		// The in-layout add and remove calls skip a layout request per child; the single
		// requestLayout at the end covers them all.
		removeAllViewsInLayout();
		scrollTo(0, 0);
		for (int i = 0; i < adapter.getCount(); i++) {
			// convertView is always null, so the adapter builds a new view for each item on every
			// rebuild.
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				// Without params an item is as wide as its content and as tall as the row.
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// A fixed width in params is used exactly; otherwise the child is measured UNSPECIFIED
			// and takes its natural width, however long the row gets.
			child.measure(params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The view always takes the full offered width; its height is the tallest child plus
		// vertical padding.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children sit back to back from the left padding; scrolling moves the content, not
			// these positions.
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	private int maxScroll() {
		int width = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			width += getChildAt(i).getMeasuredWidth();
		}
		// Five 200 px items with 10 px padding on each side total 1020 px; in a 600 px view
		// scrolling stops at 420. Narrower content gives 0, so it cannot scroll.
		return Math.max(0, width - getWidth());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Returning true sends the rest of the gesture to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down that no child consumed arrives here directly, so tracking starts here too.
			downX = lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging) {
				// lastX - x makes a leftward finger move a positive scroll that reveals items
				// further right; the result is clamped to 0..maxScroll.
				int x = getScrollX() + (int) (lastX - ev.getX());
				scrollTo(Math.max(0, Math.min(x, maxScroll())), 0);
			}
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				// Adding getScrollX turns the touch point into content coordinates, which child
				// left and right use.
				float x = ev.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
			}
			dragging = false;
			break;
		}
		// Consuming every event keeps the rest of the gesture coming after the down.
		return true;
	}
}
