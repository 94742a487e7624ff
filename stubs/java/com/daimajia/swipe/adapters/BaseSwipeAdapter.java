/*
 * Stand-in for the swipe layout library's BaseSwipeAdapter (not served by Maven Central): a
 * BaseAdapter that builds a row once (generateView) and fills it every time it is shown
 * (fillValues); a recycled row's swipe layout is closed first.
 */
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

public abstract class BaseSwipeAdapter extends BaseAdapter {

	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
		} else {
			SwipeLayout swipe = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
			// Always closed here. The library's adapter remembers which positions were open and
			// reopens them.
			swipe.close();
		}
		fillValues(position, v);
		return v;
	}
}
