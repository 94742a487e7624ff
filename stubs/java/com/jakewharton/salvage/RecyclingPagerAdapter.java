/*
 * Stand-in for the salvage library's RecyclingPagerAdapter (com.jakewharton.salvage): that library
 * is not served by Maven Central. A support PagerAdapter whose pages come from
 * getView(position, convertView, container); pages the pager drops are kept and handed back as
 * convertView.
 */
package com.jakewharton.salvage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclingPagerAdapter extends PagerAdapter {

	/**
	 * All dropped pages share one pile, with no view types, unlike the library's recycler, which
	 * keeps scrap for each item view type.
	 */
	private final List<View> mScrap = new ArrayList<View>();

	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		mScrap.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
