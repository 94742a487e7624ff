/*
 * Makes a GridView that grows to show every row when its height is not exact.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid as tall as all its rows (unless given a fixed height), for use inside a scrolling page.
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A fixed height (an exact size, or match_parent in a bounded parent) is kept, and then
		// the grid scrolls as usual.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec holds, its top two bits
			// being the mode; with AT_MOST, GridView sums all its rows instead of showing only
			// one.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
