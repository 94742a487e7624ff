/*
 * Stand-in for the pull-to-refresh library's PullToRefreshScrollView: the served 2.1.1 is an apklib
 * without isHeaderShown() (see PullToRefreshBase). Wraps a ScrollView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	/**
	 * Returns a plain ScrollView, whereas the library builds an internal subclass on newer
	 * platforms.
	 */
	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context, attrs);
	}
}
