/*
 * Shows a drop-down popup that lists courses from the caller's list and reports the tapped course
 * back. The constructor inflates the popup layout, wires the background and list clicks, then
 * wraps the layout in a PopupWindow. The window spans the full width and wraps its content in
 * height. Choosing a row stores its position, passes the CourseModel to OnCourseClick and
 * dismisses the popup. The inner adapter reads the helper's data list directly, and showMenu
 * refreshes it and toggles the popup open or closed.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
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
import com.lorretix.organization.model.CourseModel;
import com.lorretix.organization.util.OnCourseClick;

import java.util.ArrayList;

public class CourseHelper {
	private Context mContext;
	private LayoutInflater inflater;
	public PopupWindow popupWindow;
	private View viewRoot;
	private ListView listView;
	private LinearLayout container;
	private NewProductAdapter adapter;
	private ArrayList<CourseModel> data;
	private View topView;
	private int selectedPosition=0;
	private View down_bg;
	public PopupWindow.OnDismissListener onDismissListener;
	
	
	
	/**
	 * initListView must run before initPopupWindow because the window is built around the viewRoot
	 * it inflates.
	 */
	public CourseHelper(Context mContext, View topView,OnCourseClick onCourseClick,
			ArrayList<CourseModel> data,PopupWindow.OnDismissListener onDismissListener) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(this.mContext);
		this.topView = topView;
		this.data = data;
		this.onDismissListener = onDismissListener;
		initListView(onCourseClick);
		initPopupWindow();
	}

	private void initListView(final OnCourseClick onCourseClick) {
		viewRoot = inflater
				.inflate(R.layout.pop_course_window_layout,null);
		listView = (ListView) viewRoot
				.findViewById(R.id.pop_course_Listview);
		down_bg = viewRoot.findViewById(R.id.down_bg);
		// The background view inside the popup closes it without making a choice.
		down_bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		adapter = new NewProductAdapter(mContext);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItem of NewProductAdapter returns the CourseModel at this index of data.
				CourseModel itemModel = (CourseModel) parent.getAdapter().getItem(position);
				selectedPosition=position;
				onCourseClick.onPopupMenuClick(itemModel);
				// The callback runs before dismissal, so onDismissListener sees the popup close
				// only after the course has been delivered.
				popupWindow.dismiss();
			}
		});
	}

	private void initPopupWindow() {
		popupWindow = new PopupWindow(viewRoot,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		// The background drawable lets outside touches and the back key dismiss the popup on older
		// Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(onDismissListener);
	}

	/**
	 * Unlike AreaHelper, this method reads no list element, so it also works when data is empty.
	 */
	public void showMenu() {
		adapter.notifyDataSetChanged();
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			// The popup opens below topView, shifted 3 pixels to the right.
			popupWindow.showAsDropDown(topView, 3, 0);
		}
	}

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
			// Only new rows are inflated; a recycled row already has its holder stored in its tag.
			if (view == null) {
				adapterviews = new AdapterViews();
				view = inflater.inflate(R.layout.pop_course_layout, null);
				adapterviews.course_title_item = (TextView) view
						.findViewById(R.id.course_title_item);
				adapterviews.course_price_item = (TextView) view
						.findViewById(R.id.course_price_item);
				view.setTag(adapterviews);
			} else {
				adapterviews = (AdapterViews) view.getTag();
			}
			// Each row shows the course's cat_name as its title and stu_price as its price.
			adapterviews.course_title_item.setText(data.get(position).cat_name);
			adapterviews.course_price_item.setText(data.get(position).stu_price);
			return view;
		}

		public class AdapterViews {
			private TextView course_title_item;
			private TextView course_price_item;
		}
	}

	
}
