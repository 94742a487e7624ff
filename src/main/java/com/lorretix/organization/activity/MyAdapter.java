/*
 * Renders each Modle in acitivityList as a single image tile, filled with gray when is_up is true
 * and with white otherwise. The list is package-visible and starts empty, so callers fill it and
 * then call notifyDataSetChanged. Rows reuse recycled views through a tag holder.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorretix.organization.R;
import com.lorretix.organization.model.Modle;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	List<Modle> acitivityList = new ArrayList<Modle>();
	
	public MyAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		
		return acitivityList.size();
	}

	@Override
	public Object getItem(int location) {
		return acitivityList.get(location);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AdapterViews adapterViews;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.coure, null);
			adapterViews = new AdapterViews();
			adapterViews.coure = (ImageView) convertView
					.findViewById(R.id.show_id);
			
			convertView.setTag(adapterViews);
		} else {
			adapterViews = (AdapterViews) convertView.getTag();
		}
		Modle activityModel = acitivityList.get(position);
		// Every row sets one of the two colours, so a recycled view never keeps the colour of the
		// row it showed before.
		if (activityModel.is_up) {
			adapterViews.coure.setImageResource(R.color.below_gray);
		}else{
			adapterViews.coure.setImageResource(R.color.white);
		}
		return convertView;
	}

	public class AdapterViews {
		public ImageView coure;
	}
}
