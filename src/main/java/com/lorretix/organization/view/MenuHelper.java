/*
 * Shows a dropdown list of ItemModel names under an anchor view and reports which row was tapped.
 * The constructor inflates the list, connects its adapter and click handler, then wraps the list
 * in a PopupWindow, and showMenu opens or closes that window. The adapter reads the caller's data
 * list directly, so changes the caller makes to that list appear the next time showMenu refreshes
 * the adapter. A row tap first calls the caller's OnMenuClick and then dismisses the window, which
 * in turn fires the optional dismiss listener.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.model.ItemModel;
import com.lorretix.organization.util.OnMenuClick;

import java.util.ArrayList;

public class MenuHelper {

	private Context mContext;
	private int selectedPosition = 0;// 默认位置
	private LayoutInflater inflater;
	private ListView listView;
	private NewProductAdapter adapter;

	private View topView;
	public PopupWindow popupWindow;
	private LinearLayout container;// menuWindow中的layout容器
	public PopupWindow.OnDismissListener onDismissListener;
	/**
	 * Held by reference, not copied, so the adapter below reads the caller's current list on every
	 * getCount and getView call.
	 */
	private  ArrayList<ItemModel> data;
	public MenuHelper(Context context, View topView,final OnMenuClick clickListener,
			ArrayList<ItemModel> data,PopupWindow.OnDismissListener onDismissListener) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.topView = topView;
		this.data=data;
		this.onDismissListener=onDismissListener;
		// initListView must run first because initPopupWindow uses listView as the window content;
		// the row handler only reads popupWindow when a row is tapped, and by then it is set.
		initListView(clickListener);
		initPopupWindow();
	}

	private void initListView(final OnMenuClick clickListener) {
		View view=inflater.inflate(R.layout.popup_window_layout, null);
		listView = (ListView) view.findViewById(R.id.popupListview);
		adapter = new NewProductAdapter(mContext);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ItemModel model = (ItemModel) parent.getAdapter().getItem(position);
				selectedPosition = position;
				clickListener.onPopupMenuClick(model);
				popupWindow.dismiss();
			}
		});
	}

	private void initPopupWindow() {
		// The last argument makes the window focusable, so it takes touches and keys while it is
		// open.
		popupWindow = new PopupWindow(listView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		// 设置点击窗口外边消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// A null listener, as ProjectList passes, means nothing extra happens on dismiss.
		popupWindow.setOnDismissListener(onDismissListener);
	}

	public void showMenu() {
		// Refreshes the rows from the shared list before the window is shown or hidden.
		adapter.notifyDataSetChanged();
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			// Opens below topView, shifted 3 pixels right; a second call while it is open closes
			// it instead.
			popupWindow.showAsDropDown(topView,3,0);
		}
	}

	
	class NewProductAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public NewProductAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int location) {
			return data.get(location);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Holder pattern: a new row is inflated once and keeps its TextView in the tag, so a
			// recycled convertView skips the lookup.
			AdapterViews views = null;
			if (convertView == null) {
				views = new AdapterViews();
				convertView = inflater.inflate(R.layout.popupwindow_item_vertitle,null);
				views.item_text = (TextView) convertView.findViewById(R.id.ItemText);
				convertView.setTag(views);
			} else {
				views = (AdapterViews) convertView.getTag();
			}
			views.item_text.setText(data.get(position).getName());
			return convertView;
		}

		public class AdapterViews {

			private TextView item_text;
			private ImageView iv_productPhoto;
			private TextView ziying_Price;
		}
	}
}
