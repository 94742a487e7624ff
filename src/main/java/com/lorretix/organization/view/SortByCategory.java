/*
 * Builds a two-column course category picker in a PopupWindow. The left list shows
 * CourseFirstModel entries labelled by cat_name, and the right list shows the chosen entry's
 * children. The constructor inflates and wires the lists and preselects the first entry. It then
 * wraps the layout in a popup whose height is the sum of the left rows. A left tap installs a new
 * CourseRightAdapter on the right. A right tap passes the CourseSencondModel to
 * OnSecondCategoryClick and dismisses the popup, firing the caller's dismiss listener; the
 * showMenu methods toggle the popup above an anchor.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.adapter.CourseRightAdapter;
import com.lorretix.organization.model.CourseFirstModel;
import com.lorretix.organization.model.CourseSencondModel;
import com.lorretix.organization.util.OnSecondCategoryClick;

import java.util.ArrayList;

public class SortByCategory {
	public NewProductAdapter adapter;
	private LinearLayout container;
	@SuppressWarnings("unused")
	private ListView listView;
	@SuppressWarnings("unused")
	private View topView;
	private LayoutInflater inflater;
	@SuppressWarnings("unused")
	private int popupWidth;
	@SuppressWarnings("unused")
	private int popupHeight;
	public PopupWindow popupWindow;
	@SuppressWarnings("unused")
	public View viewRoot;
	@SuppressWarnings("unused")
	private Context mContext;
	public int position;
	@SuppressWarnings("unused")
	private OnSecondCategoryClick clickListener;
	public PopupWindow.OnDismissListener onDismissListener;
	@SuppressWarnings("unused")
	private ArrayList<CourseFirstModel> data = new ArrayList<CourseFirstModel>();

	private ListView right_view;
	/**
	 * Replaced on each left selection; the right-list listeners read this field at click time to
	 * mark the picked row.
	 */
	private CourseRightAdapter subAdapter;

	/**
	 * initListView runs first because initPopupWindow wraps viewRoot and sizes the popup from the
	 * left adapter that initListView creates.
	 */
	public SortByCategory(Context c, View view,
			OnSecondCategoryClick clickListener,
			ArrayList<CourseFirstModel> data, PopupWindow.OnDismissListener onDismissListener) {
		mContext = c;
		inflater = LayoutInflater.from(mContext);
		this.topView = view;
		this.data = data;
		this.onDismissListener = onDismissListener;
		this.clickListener = clickListener;
		initListView(clickListener);
		initPopupWindow();
	}

	private void initListView(final OnSecondCategoryClick clickListener) {
		viewRoot = inflater.inflate(R.layout.order_by_category, null);
		// A measure spec of 0 asks for the layout's natural size. popupWidth and popupHeight taken
		// here position the popup in showMenu().
		viewRoot.measure(0, 0);
		popupHeight = viewRoot.getMeasuredHeight();
		popupWidth = viewRoot.getMeasuredWidth();
		listView = (ListView) viewRoot.findViewById(R.id.left_view);
		right_view = (ListView) viewRoot.findViewById(R.id.right_view);
		adapter = new NewProductAdapter(mContext);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Records the tapped index and invalidates so every visible left row rebinds and
				// only this one is highlighted.
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetInvalidated();
				CourseFirstModel model = (CourseFirstModel) adapter.getItem(position);
				// A fresh right adapter per tap, holding this entry's children.
				subAdapter = new CourseRightAdapter(mContext, model.children);
				right_view.setAdapter(subAdapter);
				right_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CourseSencondModel itemModel = (CourseSencondModel) parent
								.getAdapter().getItem(position);
						// The listener receives the pick before dismiss() triggers the popup's
						// OnDismissListener.
						clickListener.onPopupMenuClick(itemModel);
						subAdapter.setSelectedPosition(position);
						popupWindow.dismiss();
					}
				});
			}
		});
		adapter.notifyDataSetChanged();

		// Preselects the first entry so the right list is filled before any tap.
		selectDefult(0);

	}

	/**
	 * Repeats a left tap for a given index: highlight, a new CourseRightAdapter from
	 * data.get(postion).children, and the pick-then-dismiss listener. postion must lie in
	 * 0..data.size()-1, or get() throws.
	 */
	public void selectDefult(int postion) {
		adapter.setSelectedPosition(postion);
		adapter.notifyDataSetInvalidated();
		CourseFirstModel model = (CourseFirstModel) adapter.getItem(postion);
		subAdapter = new CourseRightAdapter(mContext,
				data.get(postion).children);
		right_view.setAdapter(subAdapter);
		right_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				CourseSencondModel itemModel = (CourseSencondModel) parent
						.getAdapter().getItem(position);
				clickListener.onPopupMenuClick(itemModel);
				subAdapter.setSelectedPosition(position);
				popupWindow.dismiss();
			}
		});
	}

	@SuppressWarnings("unused")
	private int getTotalHeightofListView() {
		listView.getAdapter();
		int totalHeight = 0;

		for (int i = 0; i < adapter.getCount(); i++) {
			View mView = adapter.getView(i, null, listView);
			mView.measure(
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += mView.getMeasuredHeight();
		}
		return totalHeight;
	}

	private void initPopupWindow() {
		// Full parent width, height equal to all left rows stacked, and focusable true so the
		// popup takes key input such as back.
		popupWindow=new PopupWindow(viewRoot, ViewGroup.LayoutParams.MATCH_PARENT, getTotalHeightofListView(),true);
		popupWindow.setOutsideTouchable(true);
		//Click off the window can be shut down
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The caller's listener runs on each dismissal, whether from a right-row pick or from a
		// showMenu toggle.
		popupWindow.setOnDismissListener(onDismissListener);
	}

	/**
	 * Toggle: an open popup is only dismissed. The position uses popupHeight measured from the
	 * layout, not the popup's own height. An anchor at (300, 1000) with popupWidth 400 and
	 * popupHeight 500 gives (300-200, 1000-500) = (100, 500).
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
			popupWindow.showAtLocation(topView, Gravity.NO_GRAVITY,
					location[0] - popupWidth / 2, location[1] - popupHeight);
		}
	}

	/**
	 * Anchors at v's screen x with the popup's bottom edge meeting v's top; v at (0, 1200) with a
	 * 360 px popup gives (0, 840).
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
					location[1] - popupWindow.getHeight());
		}

	}

	public class NewProductAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		@SuppressWarnings("unused")
		private Context context;
		private int selectedPosition = -1;// 选中的位置

		public NewProductAdapter(Context c) {
			this.context = c;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Holder kept in each row's tag so a recycled row skips findViewById.
		 */
		public class AdapterViews {
			private TextView item_text;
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
				convertView = inflater.inflate(R.layout.category_left_item,
						null);
				holder.item_text = (TextView) convertView
						.findViewById(R.id.left_show_name);
				convertView.setTag(holder);
			} else {
				holder = (AdapterViews) convertView.getTag();
			}

			// Left rows are labelled with cat_name.
			holder.item_text.setText(data.get(position).cat_name);

			// Both branches set the colour, since a recycled row may still carry the other state's
			// background.
			if (selectedPosition == position) {
				holder.item_text.setBackgroundColor(Color.parseColor("#FFFFFF"));
			} else {
				holder.item_text.setBackgroundColor(Color.parseColor("#E0E0E0"));
			}
			return convertView;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
	}
}
