/*
 * Builds a popup list of sort options from a shared SortModel list, shows it above an anchor view,
 * and reports the chosen option to an OnSortClick. The constructor must inflate and wire the list
 * before it creates the PopupWindow, because the window's height comes from measuring every
 * adapter row. The outer class and its inner adapter read the same data list. A tap tells the
 * listener, moves the highlighted row and dismisses the window, which fires the caller's dismiss
 * listener.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.model.SortModel;
import com.lorretix.organization.util.OnSortClick;

import java.util.ArrayList;

public class SortByOther {

	public PopupWindow popupWindow;
	public PopupWindow.OnDismissListener onDismissListener;
	private MyView listView;
	private LinearLayout container;
	public NewProductAdapter adapter;
	public View viewRoot;
	private Context mContext;
	private LayoutInflater inflater;
	private View topView;
	private ArrayList<SortModel> data;
	public int position;
	private View down_bg;
	private int selectedPosition = 0;
	private int popupWidth;
	private int popupHeight;

	/**
	 * Order matters: initListView sets viewRoot, listView, down_bg and adapter, and
	 * initPopupWindow reads all of them.
	 */
	public SortByOther(Context context, View topView,
					   OnSortClick clickListener, ArrayList<SortModel> data,
                       PopupWindow.OnDismissListener onDismissListener) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.topView = topView;
		this.data = data;
		this.onDismissListener = onDismissListener;
		initListView(clickListener);
		initPopupWindow();
	}

	private void initListView(final OnSortClick clickListener) {
		viewRoot = inflater.inflate(R.layout.sort_pop_layout, null);
		// Measuring with zero specs (UNSPECIFIED) gives the layout's natural size before it is
		// attached to a window. popupWidth is used later to shift the popup left of topView by
		// half its width.
		viewRoot.measure(0, 0);
		popupHeight = viewRoot.getMeasuredHeight();
		popupWidth = viewRoot.getMeasuredWidth();
		listView = (MyView) viewRoot.findViewById(R.id.sort_list);
		down_bg = viewRoot.findViewById(R.id.down_bg);
		down_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		adapter = new NewProductAdapter(mContext);
		listView.setAdapter(adapter);
		// The listener is told first, then the adapter highlight moves so the next redraw marks
		// the new row. The dismiss call then triggers onDismissListener.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				SortModel itemModel = (SortModel) parent.getAdapter().getItem(
						position);
				selectedPosition = position;
				clickListener.onPopupMenuClick(itemModel);
				adapter.setSelectedPosition(position);
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Inflates a fresh row for each item and adds up the rows' unconstrained heights, so the total
	 * reflects the data present at construction. An empty list gives 0, and three rows of 40px
	 * each give 120.
	 */
	private int getTotalHeightofListView() {
		listView.getAdapter();
		int listviewElementsheight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View mView = adapter.getView(i, null, listView);
			mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			listviewElementsheight += mView.getMeasuredHeight();
		}
		return listviewElementsheight;
	}

	private void initPopupWindow() {
		// Width fills the parent and height is the summed row heights plus down_bg's current
		// height. The final true makes the window focusable, so it takes key and touch focus while
		// shown.
		popupWindow = new PopupWindow(viewRoot, ViewGroup.LayoutParams.MATCH_PARENT, getTotalHeightofListView()+down_bg.getHeight(), true);
		popupWindow.setOutsideTouchable(true);
		// A non-null background lets the window receive outside touches and dismiss itself on
		// them.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(onDismissListener);
	}

	/**
	 * Acts as a toggle: calling it while the menu is showing closes it. Rows are refreshed first
	 * so the highlight matches the last click.
	 */
	public void showMenu() {
		adapter.notifyDataSetChanged();
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			int[] location = new int[2];
			topView.getLocationOnScreen(location);
			// Puts the popup's bottom edge at topView's top and its left edge half the popup width
			// left of topView's left. For example, an anchor at (200, 800) with width 300 and
			// height 240 gives (50, 560).
			popupWindow.showAtLocation(topView, Gravity.NO_GRAVITY, location[0]-popupWidth/2, location[1]-popupWindow.getHeight());
		}
	}

	/**
	 * Same toggle as showMenu(), but anchored on the given view and left-aligned with it instead
	 * of shifted by half the popup width.
	 */
	public void showMenu(View v) {
		adapter.notifyDataSetChanged();
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
					location[1]-popupWindow.getHeight());
		}
	}

	/**
	 * Reads the enclosing class's data list directly, so list changes appear after
	 * notifyDataSetChanged. Its own selectedPosition starts at -1, so no row is highlighted before
	 * the first tap.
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

		/**
		 * A recycled convertView reuses its tagged holder, and only item_text and image_flag are
		 * looked up. Every bind resets both text color and flag visibility, so a reused row never
		 * keeps an old highlight.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdapterViews holder = null;
			if (convertView == null) {
				holder = new AdapterViews();
				convertView = inflater.inflate(R.layout.order_sort_item, null);
				holder.item_text = (TextView) convertView
						.findViewById(R.id.sort_name);
				holder.image_flag = (ImageView) convertView
						.findViewById(R.id.image_flag);
				convertView.setTag(holder);
			} else {
				holder = (AdapterViews) convertView.getTag();
			}
			holder.item_text.setText(data.get(position).show_name);
			if (selectedPosition == position) {
				holder.item_text.setTextColor(Color.parseColor("#F1437B"));
				holder.image_flag.setVisibility(View.VISIBLE);
			} else {
				holder.item_text.setTextColor(Color.parseColor("#898989"));
				holder.image_flag.setVisibility(View.INVISIBLE);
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
			private ImageView image_flag;
		}
	}

}
