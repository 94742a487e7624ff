/*
 * Adapter that lists second-level categories, one text row per CategoryModel showing its
 * categorySecondName. The caller's list is held by reference, so the caller changes that list and
 * then calls notifyDataSetChanged.
 */
package com.lorretix.organization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.model.CategoryModel;

import java.util.ArrayList;

/**
 * Second-level categories by categorySecondName.
 */
public class SubCategoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<CategoryModel> secondList;

	public SubCategoryAdapter(Context context, ArrayList<CategoryModel> secondList) {
		this.inflater = LayoutInflater.from(context);
		this.secondList = secondList;
	}

	@Override
	public int getCount() {
		return secondList.size();
	}

	@Override
	public Object getItem(int position) {
		return secondList.get(position);
	}

	/**
	 * Row ids are simply positions, so they change whenever the list's order changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A row is inflated once and reused; only the name is set again.
		if (view == null) {
			view = inflater.inflate(R.layout.sort_item, null);
		}
		((TextView) view.findViewById(R.id.sort_name)).setText(secondList.get(position)
				.getCategorySecondName());
		return view;
	}
}
