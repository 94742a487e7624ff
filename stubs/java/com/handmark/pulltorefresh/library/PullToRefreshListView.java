/*
 * Stand-in for the pull-to-refresh library's PullToRefreshListView: the served 2.1.1 is an apklib
 * without isHeaderShown() (see PullToRefreshBase). Wraps a ListView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	/**
	 * Returns a plain ListView, whereas the library builds its own internal subclass.
	 */
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}
}
