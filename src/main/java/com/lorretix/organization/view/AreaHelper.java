/*
 * Shows a full-screen drop-down popup that lists cities from the caller's list and reports the
 * tapped city back. The constructor inflates the popup layout, wires the list and the dimmed
 * background view, and only then wraps that layout in a PopupWindow. Tapping a row stores its
 * position, passes the CityModel to the OnAreaClick callback and dismisses the popup. Tapping the
 * background dismisses it without a choice. The inner adapter reads the helper's own data list on
 * every call, so changes made to that list show up on the next showMenu.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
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
import com.lorretix.organization.model.CityModel;
import com.lorretix.organization.util.OnAreaClick;

import java.util.ArrayList;

public class AreaHelper {
	private Context mContext;
	private LayoutInflater inflater;
	public PopupWindow popupWindow;
	private ListView listView;
	private LinearLayout container;
	private NewProductAdapter adapter;
	private ArrayList<CityModel> data;
	private View topView;
	private TextView current_city;
	private int selectedPosition=0;
	private View down_bg;
	public PopupWindow.OnDismissListener onDismissListener;
	LinearLayout viewRoot;
	
	
	
	/**
	 * Order matters: initPopupWindow wraps viewRoot, so initListView must inflate it first; the
	 * click listeners read popupWindow only when clicked, by which time it is assigned.
	 */
	public AreaHelper(Context mContext, View topView,OnAreaClick onAreaClick,
			ArrayList<CityModel> data,PopupWindow.OnDismissListener onDismissListener) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(this.mContext);
		this.topView = topView;
		this.data = data;
		this.onDismissListener = onDismissListener;
		initListView(onAreaClick);
		initPopupWindow();
	}

	private void initListView(final OnAreaClick onAreaClick) {
		viewRoot = (LinearLayout) inflater
				.inflate(R.layout.activity_pop_city,null);
		listView = (ListView) viewRoot
				.findViewById(R.id.open_city_list);
		current_city = (TextView) viewRoot.findViewById(R.id.current_city);
		down_bg = viewRoot.findViewById(R.id.down_bg);
		adapter = new NewProductAdapter(mContext);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The parent's adapter is NewProductAdapter, so getItem returns the CityModel at
				// the same index in data.
				CityModel itemModel = (CityModel) parent.getAdapter().getItem(position);
				selectedPosition=position;
				onAreaClick.onPopupMenuClick(itemModel);
				// Dismissing after the callback means onDismissListener runs only after the chosen
				// city has been delivered.
				popupWindow.dismiss();
			}
		});
		down_bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	private void initPopupWindow() {
		// Both sizes are MATCH_PARENT and the window is focusable, so it covers the screen below
		// the anchor and takes key input while open.
		popupWindow = new PopupWindow(viewRoot,
				   android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                true);
		popupWindow.setOutsideTouchable(true);
		// On older Android versions a PopupWindow needs a background drawable before outside
		// touches and the back key will dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(onDismissListener);
	}

	/**
	 * Acts as a toggle: a second call while the popup is open closes it instead of reopening it.
	 */
	public void showMenu() {
		adapter.notifyDataSetChanged();
		// Precondition: data must hold at least one city, because get(0) throws on an empty list;
		// the header always shows the first entry, not the selected one.
		current_city.setText(data.get(0).name);
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			// Anchored under topView and shifted 3 pixels to the right.
			popupWindow.showAsDropDown(topView, 3, 0);
		}
	}

	/**
	 * Backed directly by the outer data list, so getCount and getItem follow whatever that list
	 * holds at the moment.
	 */
	class NewProductAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		private Context context;

		public NewProductAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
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
		public View getView(int position, View view, ViewGroup parent) {
			AdapterViews adapterviews;
			// A recycled row already carries its AdapterViews holder in its tag, so only new rows
			// are inflated and looked up.
			if (view == null) {
				adapterviews = new AdapterViews();
				view = inflater.inflate(R.layout.open_city_list_item, null);
				adapterviews.item_text = (TextView) view
						.findViewById(R.id.open_city_name);
				view.setTag(adapterviews);
			} else {
				adapterviews = (AdapterViews) view.getTag();
			}
			adapterviews.item_text.setText(data.get(position).name);
			return view;
		}

		public class AdapterViews {
			private ImageView iv_productPhoto;
			private TextView ziying_Price;
			private TextView item_text;
		}
	}

	
}
