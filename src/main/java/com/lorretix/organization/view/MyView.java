/*
 * Declares a ListView type for layouts with every behaviour inherited unchanged from ListView.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyView extends ListView {

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
