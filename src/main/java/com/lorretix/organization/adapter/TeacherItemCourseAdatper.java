/*
 * Adapter that shows a caller's list of CourseModel entries, one row each, with cat_name as the
 * title and stu_price as the price. The list is held by reference, so the caller edits it and then
 * calls notifyDataSetChanged.
 */
package com.lorretix.organization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.model.CourseModel;

import java.util.ArrayList;

/**
 * A teacher's courses, one row each with cat_name and stu_price (the row layout CourseHelper
 * uses for the same model).
 */
public class TeacherItemCourseAdatper extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<CourseModel> courses;

	public TeacherItemCourseAdatper(Context context, ArrayList<CourseModel> courses) {
		this.inflater = LayoutInflater.from(context);
		this.courses = courses;
	}

	@Override
	public int getCount() {
		return courses.size();
	}

	@Override
	public Object getItem(int position) {
		return courses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled view is used as it is, and both of its texts are set again below for the new
		// position.
		if (view == null) {
			view = inflater.inflate(R.layout.pop_course_layout, null);
		}
		CourseModel model = courses.get(position);
		((TextView) view.findViewById(R.id.course_title_item)).setText(model.cat_name);
		((TextView) view.findViewById(R.id.course_price_item)).setText(model.stu_price);
		return view;
	}
}
