/*
 * Inherits TeacherListView's full-height measuring unchanged, giving layouts a separate class name
 * for this list.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A full-height list (see TeacherListView).
 */
public class DynamicListView extends TeacherListView {

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
