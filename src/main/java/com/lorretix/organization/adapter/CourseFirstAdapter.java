/*
 * Adapter for first-level course categories, with one row per CourseFirstModel showing its
 * cat_name. The row at selectedPosition gets a white background and the others grey. The owner
 * moves the highlight by calling setSelectedPosition and then notifyDataSetChanged.
 */
package com.lorretix.organization.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.model.CourseFirstModel;

import java.util.ArrayList;

/**
 * First-level course categories by cat_name; the selected row is white, the others grey (as in
 * SortByCategory's left list).
 */
public class CourseFirstAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<CourseFirstModel> firstList;
	/**
	 * -1 highlights no row.
	 */
	private int selectedPosition = -1;

	public CourseFirstAdapter(Context context, ArrayList<CourseFirstModel> firstList) {
		this.inflater = LayoutInflater.from(context);
		this.firstList = firstList;
	}

	@Override
	public int getCount() {
		return firstList.size();
	}

	@Override
	public Object getItem(int position) {
		return firstList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.category_left_item, null);
		}
		TextView name = (TextView) view.findViewById(R.id.left_show_name);
		name.setText(firstList.get(position).cat_name);
		// Set on every bind, because rows are recycled and a reused view would otherwise keep its
		// old colour.
		name.setBackgroundColor(Color.parseColor(selectedPosition == position ? "#FFFFFF" : "#E0E0E0"));
		return view;
	}

	/**
	 * Only stores the index; nothing redraws until notifyDataSetChanged is called.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
}
