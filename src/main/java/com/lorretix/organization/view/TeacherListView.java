/*
 * Turns any non-exact height into a very large AT_MOST bound, so ListView measures and sums every
 * row instead of one.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that is as tall as all its rows (unless given a fixed height), for lists placed inside a
 * scrolling page or inside another list's row. The other in-page lists extend it.
 */
public class TeacherListView extends ListView {

	public TeacherListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A fixed height (an exact size, or match_parent in a bounded parent) is kept, and then
		// the list scrolls as usual.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// MAX_VALUE >> 2 fits the 30 size bits of a MeasureSpec; under UNSPECIFIED, as a
			// ScrollView passes, ListView would show about one row. Every row is built while
			// measuring, so rows are not recycled.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
