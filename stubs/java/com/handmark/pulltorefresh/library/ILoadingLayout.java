/*
 * Stand-in for the pull-to-refresh library's ILoadingLayout: the served 2.1.1 is an apklib
 * without isHeaderShown() (see PullToRefreshBase). Only the member the app calls.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
