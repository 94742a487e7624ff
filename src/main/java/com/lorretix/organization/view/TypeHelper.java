/*
 * Shows a drop-down list of TypeModel entries under topView and passes the tapped entry to an
 * OnTypeClick. The constructor inflates the shared popup layout, wires the list and adapter, and
 * only then wraps viewRoot in a full-size focusable PopupWindow. The inner adapter reads the outer
 * data list and labels rows with each entry's name. A tap records the selection, notifies the
 * listener, marks the row and dismisses the window, which fires the caller's dismiss listener.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.graphics.Color;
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
import com.lorretix.organization.model.TypeModel;
import com.lorretix.organization.util.OnTypeClick;

import java.util.ArrayList;

public class TypeHelper {

	public PopupWindow popupWindow;
	public PopupWindow.OnDismissListener onDismissListener;
	private ListView listView;
	private LinearLayout container;
	public NewProductAdapter adapter;
	public View viewRoot;
	private Context mContext;
	private LayoutInflater inflater;
	private View topView;
	private ArrayList<TypeModel> data;
	public int position;
	private View down_bg;
	private int selectedPosition = 0;

	/**
	 * initListView must come before initPopupWindow, because the window is built around the
	 * viewRoot that initListView inflates.
	 */
	public TypeHelper(Context context, View topView,
                      OnTypeClick clickListener, ArrayList<TypeModel> data,
			PopupWindow.OnDismissListener onDismissListener) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.topView = topView;
		this.data = data;
		this.onDismissListener = onDismissListener;
		initListView(clickListener);
		initPopupWindow();
	}

	private void initListView(final OnTypeClick clickListener) {
		viewRoot = inflater.inflate(R.layout.sort_pop_layout, null);
		listView = (ListView) viewRoot.findViewById(R.id.sort_list);
		down_bg = viewRoot.findViewById(R.id.down_bg);
		// Tapping down_bg closes the popup with no entry chosen, and onDismissListener still runs.
		down_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		adapter = new NewProductAdapter(mContext);
		listView.setAdapter(adapter);
		// The order is callback, then highlight, then dismiss. The highlighted row only shows on
		// the next redraw, which showMenu forces with notifyDataSetChanged.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TypeModel itemModel = (TypeModel) parent.getAdapter().getItem(
						position);
				selectedPosition = position;
				clickListener.onPopupMenuClick(itemModel);
				adapter.setSelectedPosition(position);
				popupWindow.dismiss();
			}
		});
	}

	private void initPopupWindow() {
		// MATCH_PARENT in both directions makes the popup span its parent. The true argument makes
		// it focusable.
		popupWindow = new PopupWindow(viewRoot, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(onDismissListener);
	}

	/**
	 * Calling this while the popup is open closes it, so one trigger view can both open and close
	 * the list. It opens below topView, 3px to the right.
	 */
	public void showMenu() {
		adapter.notifyDataSetChanged();
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			popupWindow.showAsDropDown(topView, 3, 0);
		}
	}

	/**
	 * selectedPosition starts at -1, so no row is highlighted until the first tap sets it.
	 * getCount and getItem go straight to the enclosing data list.
	 */
	public class NewProductAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private int selectedPosition = -1;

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
		public View getView(int position, View convertView, ViewGroup parent) {
			AdapterViews holder = null;
			if (convertView == null) {
				holder = new AdapterViews();
				convertView = inflater.inflate(R.layout.sort_item, null);
				holder.item_text = (TextView) convertView
						.findViewById(R.id.sort_name);
				convertView.setTag(holder);
			} else {
				holder = (AdapterViews) convertView.getTag();
			}
			holder.item_text.setText(data.get(position).name);
			if (selectedPosition == position) {
				holder.item_text.setTextColor(Color.parseColor("#F18D00"));
			} else {
				holder.item_text.setTextColor(Color.BLACK);
			}
			return convertView;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public class AdapterViews {
			private ImageView iv_productPhoto;
			private TextView item_text;
			private TextView ziying_Price;
		}
	}

}
