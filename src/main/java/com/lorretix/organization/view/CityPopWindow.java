/*
 * Shows a province list and a city list in a focusable PopupWindow at the bottom of an Activity's
 * window. The constructor inflates the layout and wires the clicks. builder then supplies the data
 * and must run before show, since both list handlers and showCities read provinces.
 * provincePosition is the state that ties a tap in the city list to the province whose cities are
 * shown.
 */
package com.lorretix.organization.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorretix.organization.R;
import com.lorretix.organization.model.Province;
import com.lorretix.organization.util.OnPopCityClick;
import com.lorretix.organization.util.ProvinceUtil;

import java.util.ArrayList;

/**
 * Bottom province and city picker. Tapping a province lists its cities; tapping a city hands it
 * to the callback and closes the window. The context must be the Activity it shows over.
 */
public class CityPopWindow {

	private Context context;
	private PopupWindow popupWindow;
	private ListView provinceListView;
	private ListView cityListView;
	private ArrayList<Province> provinces;
	/**
	 * Index of the province whose cities the right list shows; the city handler combines it with
	 * the tapped row.
	 */
	private int provincePosition;

	public CityPopWindow(Context context, final OnPopCityClick onPopCityClick) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.view_city_pop_window, null);
		provinceListView = (ListView) view.findViewById(R.id.province_list);
		cityListView = (ListView) view.findViewById(R.id.city_list_right);
		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				showCities(position);
			}
		});
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				popupWindow.dismiss();
				// The row position indexes children directly, so the city names shown must keep
				// the order of children.
				onPopCityClick.onPopupMenuClick(provinces.get(provincePosition).children.get(position));
			}
		});
		view.findViewById(R.id.city_cancelid).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// The window fills the width and is as tall as its content; the true argument makes it
		// focusable.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so taps outside the window and Back can dismiss it; a
		// transparent one keeps the layout's own look.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public CityPopWindow builder(ArrayList<Province> provinces) {
		this.provinces = provinces;
		provinceListView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, ProvinceUtil.getProvinceNameList(provinces)));
		// provinces must hold at least one entry, since the first province's cities are listed at
		// once.
		showCities(0);
		return this;
	}

	private void showCities(int provincePosition) {
		this.provincePosition = provincePosition;
		cityListView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1,
				ProvinceUtil.getCityNameList(provinces.get(provincePosition))));
	}

	public void show() {
		// The cast requires an Activity context; the decor view is only the anchor, and offsets 0,
		// 0 place the window flush at the bottom.
		popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
	}
}
