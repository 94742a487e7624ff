/*
 * Stand-in for the pull-to-refresh library's PullToRefreshGridView: the served 2.1.1 is an apklib
 * without isHeaderShown() (see PullToRefreshBase). Wraps a GridView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	/**
	 * Returns a plain GridView, whereas the library builds its own internal subclass.
	 */
	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context, attrs);
	}
}
