/*
 * Fills a list with rows built from a list of DSmodel items. Each row shows the item's title and a
 * picture that the shared ImageLoader fetches from the item's pic field. getView inflates a row
 * only when no recycled view is offered and keeps its child views in an AdapterViews holder stored
 * as the row's tag. Every call then rebinds the text and picture and resizes the picture from the
 * current screen width.
 */
package com.lorretix.organization.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorretix.organization.R;
import com.lorretix.organization.model.DSmodel;
import com.lorretix.organization.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class DsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity context;
	List<DSmodel> DSList=new ArrayList<>();
	public DsAdapter(Context context, ArrayList<DSmodel> list) {
		// The cast throws ClassCastException unless the context is an Activity; this Activity is
		// what ScreenUtil later receives to measure the screen.
		this.context = (Activity)context;
		inflater = LayoutInflater.from(context);
		// Replaces the empty list from the field initializer with the caller's list object itself,
		// so later changes to that object show up here.
		this.DSList=list;
	}

	@Override
	public int getCount() {
		return DSList.size();
	}

	@Override
	public Object getItem(int location) {
		return DSList.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}
	public class AdapterViews {
		public ImageView zx_image;
		public TextView zx_name;
		public TextView video_name;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdapterViews adapterViews;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ds_list_item, null);
			adapterViews = new AdapterViews();
			adapterViews.zx_image = (ImageView)convertView.findViewById(R.id.show_image_bofang);
			adapterViews.video_name=(TextView)convertView.findViewById(R.id.video_name);
			convertView.setTag(adapterViews);
		} else {
			adapterViews = (AdapterViews)convertView.getTag();
		}

		DSmodel model = DSList.get(position);
		adapterViews.video_name.setText(model.title);

		// resetViewBeforeLoading clears a recycled row's old picture while the new one loads, and
		// RGB_565 stores two bytes per pixel instead of four.
		ImageLoader.getInstance().displayImage(model.pic, adapterViews.zx_image, new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.app_tubiao)
				.showImageOnFail(R.drawable.app_tubiao)
				.showImageOnLoading(R.drawable.app_tubiao)
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(100))
				.build(), new SimpleImageLoadingListener()
		);

		// Image is half the screen wide, height = screen width / 3.5
		int width = ScreenUtil.getWindowsWidth(context);
		ViewGroup.LayoutParams para = adapterViews.zx_image.getLayoutParams();
		// For a screen 1080 pixels wide: height is (int)(1080 / 3.5) = 308 after truncation, and
		// width is 1080 / 2 = 540.
		para.height = (int) (width / 3.5);
		para.width = width/2;
		adapterViews.zx_image.setLayoutParams(para);
		return convertView;
	}

}
