/*
 * Stand-in for the pull-to-refresh library's PullToRefreshWebView: the served 2.1.1 is an apklib
 * (see PullToRefreshBase). The app only declares a field of this type and never sets or calls it.
 */
package com.handmark.pulltorefresh.library;

/**
 * Empty here; the library's class is a view wrapping a WebView.
 */
public class PullToRefreshWebView {
}
