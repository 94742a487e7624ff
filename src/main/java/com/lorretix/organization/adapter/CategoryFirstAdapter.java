/*
 * Adapter for the list of first-level categories. Each row shows a category name with an icon
 * picked from images by position, and the row at selectedPosition is highlighted. To move the
 * highlight, the owner calls setSelectedPosition and then notifyDataSetChanged.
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
import com.lorretix.organization.model.CategoryModel;

import java.util.ArrayList;

/**
 * First-level categories: the icon images[position] left of categoryFirstName. The selected row
 * is white and in the selected state (for the icon selectors), the others grey.
 */
public class CategoryFirstAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<CategoryModel> firstList;
	/**
	 * Icon resources, reused in a cycle by position. The array must hold at least one entry,
	 * because an empty array makes the modulo in getView divide by zero.
	 */
	private int[] images;
	/**
	 * -1 matches no row, so nothing is highlighted until a position is set.
	 */
	private int selectedPosition = -1;

	public CategoryFirstAdapter(Context context, ArrayList<CategoryModel> firstList, int[] images) {
		this.inflater = LayoutInflater.from(context);
		this.firstList = firstList;
		this.images = images;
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
		name.setText(firstList.get(position).getCategoryFirstName());
		// The six icons repeat from the seventh category on.
		name.setCompoundDrawablesWithIntrinsicBounds(images[position % images.length], 0, 0, 0);
		// Selection state and colour are both set on every bind, so a recycled row never keeps
		// another row's highlight.
		name.setSelected(selectedPosition == position);
		name.setBackgroundColor(Color.parseColor(selectedPosition == position ? "#FFFFFF" : "#E0E0E0"));
		return view;
	}

	/**
	 * Only stores the index; the rows redraw after the owner calls notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
}
