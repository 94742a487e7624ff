/*
 * Adds nothing of its own, so all full-height measuring comes unchanged from TeacherListView.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A full-height list (see TeacherListView).
 */
public class TeacherCommentList extends TeacherListView {

	public TeacherCommentList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
