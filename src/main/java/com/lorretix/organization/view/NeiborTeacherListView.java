/*
 * Gives this list its own class name while TeacherListView supplies all its full-height measuring
 * unchanged.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A full-height list (see TeacherListView).
 */
public class NeiborTeacherListView extends TeacherListView {

	public NeiborTeacherListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
