/*
 * Adds nothing of its own: measuring comes unchanged from TeacherListView, under a separate class
 * name.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A full-height list (see TeacherListView).
 */
public class CategoryListView extends TeacherListView {

	public CategoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
