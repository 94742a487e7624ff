/*
 * Adapter for the teacher detail screen's course list that adds nothing to
 * TeacherItemCourseAdatper; its rows and data come from the parent.
 */
package com.lorretix.organization.adapter;

import android.content.Context;

import com.lorretix.organization.model.CourseModel;

import java.util.ArrayList;

/**
 * The course list of the teacher detail screen; same rows as in the teacher lists.
 */
public class TeacherDetailItemCourseAdatper extends TeacherItemCourseAdatper {

	public TeacherDetailItemCourseAdatper(Context context, ArrayList<CourseModel> courses) {
		super(context, courses);
	}
}
