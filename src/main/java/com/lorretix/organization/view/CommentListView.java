/*
 * Adds nothing of its own, so it keeps TeacherListView's full-height measuring under another class
 * name.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A full-height list (see TeacherListView).
 */
public class CommentListView extends TeacherListView {

	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
