/*
 * Converts between screen pixels and density-independent units using the context's display
 * metrics.
 */
package com.lorretix.organization.util;

import android.content.Context;

public class ScreenUtil {

	/**
	 * Screen width in pixels.
	 */
	public static int getWindowsWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 45 px at density 2.0 gives 22.5, then
		// 23.
		return (int) (pxValue / scale + 0.5f);
	}
}
