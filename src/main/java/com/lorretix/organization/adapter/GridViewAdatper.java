/*
 * Shows a grid with one cell per drawable resource id in the array passed to the constructor. Each
 * cell pairs that image with the same fixed caption. A cell's views are looked up once and reused
 * through an AdapterViews holder kept in its tag.
 */
package com.lorretix.organization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretix.organization.R;

public class GridViewAdatper extends BaseAdapter   {

	private LayoutInflater inflater;
	private int[] imageIds;

	public GridViewAdatper(Context context, int[] imageIds) {
		this.imageIds = imageIds;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return imageIds.length;
	}

	public Object getItem(int position) {
		// Returns the drawable resource id, boxed as an Integer.
		return imageIds[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public class AdapterViews {
		public ImageView imageView;
		public TextView tv_title;

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AdapterViews adapterViews;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.xuqiu_list_item, null);
			adapterViews = new AdapterViews();
			adapterViews.tv_title = (TextView) convertView
					.findViewById(R.id.xuqiu_textview);
			adapterViews.imageView = (ImageView) convertView
					.findViewById(R.id.xuqiu_imageview);
			convertView.setTag(adapterViews);
		} else {
			adapterViews = (AdapterViews) convertView.getTag();
		}
		// 绑定数据
		adapterViews.tv_title.setText("360加");
		// An index past the array's end would throw ArrayIndexOutOfBoundsException; positions stay
		// below getCount, which is the array length.
		adapterViews.imageView.setImageResource(imageIds[position]);
		return convertView;
	}

}
