/*
 * Stand-in for the wheel view library's WheelView (com.wx.wheelview.widget): that library is not
 * served by Maven Central. The app only declares fields of this type and never calls them, so this
 * is a plain ListView that a layout may hold.
 */
package com.wx.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class WheelView extends ListView {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
