/*
 * Declares another name for TeacherListView's full-height list; all behaviour is inherited from it
 * unchanged.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A full-height list (see TeacherListView).
 */
public class CourseListView extends TeacherListView {

	public CourseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
