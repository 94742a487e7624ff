/*
 * Builds a two-column area picker inside a PopupWindow. The left list shows AreaLeft entries, and
 * the right list shows the chosen entry's townList. The constructor first inflates and wires both
 * lists in initListView, then builds the popup in initPopupWindow. That order matters because the
 * popup wraps viewRoot and takes its height from the left adapter's rows. Tapping a left row swaps
 * a fresh AreaRightAdapter into the right list. Tapping a right row hands the AreaRight to OnArea
 * and dismisses the popup, which fires the caller's dismiss listener; showMenu toggles the popup
 * above an anchor.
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
import com.lorretix.organization.adapter.AreaRightAdapter;
import com.lorretix.organization.model.AreaLeft;
import com.lorretix.organization.model.AreaRight;
import com.lorretix.organization.util.OnArea;

import java.util.ArrayList;

public class SortByArea {
	public  AreaRightAdapter subAdapter;
	public  NewProductAdapter adapter;
	private LinearLayout container;
	private ListView listView;
	private ListView right_view;
	private View topView;
	private LayoutInflater inflater;
	private int popupWidth;
	private int popupHeight;
	public  PopupWindow popupWindow;
	public View viewRoot;
	private Context mContext;
	public  int position;
	private OnArea clickListener;
	public PopupWindow.OnDismissListener onDismissListener;
	/**
	 * Read by NewProductAdapter for every count and row. The constructor replaces this empty list
	 * with the caller's list by reference, so showMenu's notifyDataSetChanged picks up later
	 * changes to it.
	 */
	private ArrayList<AreaLeft> data =new ArrayList<AreaLeft>();



	/**
	 * data must hold at least one entry: initListView ends with selectDefult(0), which calls
	 * data.get(0) and throws IndexOutOfBoundsException on an empty list.
	 */
	public SortByArea(Context c,View view,OnArea clickListener,ArrayList<AreaLeft> data,PopupWindow.OnDismissListener onDismissListener){
		mContext=c;
		inflater=LayoutInflater.from(mContext);
		this.topView=view;
		this.data=data;
		this.onDismissListener=onDismissListener;
		this.clickListener=clickListener;
		initListView(clickListener);
		initPopupWindow();
	}


	private void initListView(final OnArea clickListener){
		viewRoot=inflater.inflate(R.layout.order_by_category, null);
		// A measure spec of 0 is UNSPECIFIED with size 0, so this yields the layout's natural
		// size, whose width showMenu() uses for its offset.
		viewRoot.measure(0, 0);
		popupHeight = viewRoot.getMeasuredHeight();
		popupWidth= viewRoot.getMeasuredWidth();
		listView=(ListView) viewRoot.findViewById(R.id.left_view);
		right_view=(ListView) viewRoot.findViewById(R.id.right_view);

		adapter=new NewProductAdapter(mContext);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Records the tapped index and invalidates, so every visible left row rebinds and
				// only this one gets the selected background.
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetInvalidated();
				AreaLeft model=(AreaLeft) adapter.getItem(position);
				// A new right adapter per tap, so the right list shows this entry's townList; the
				// subAdapter field is replaced, and the inner listener reads that field when it
				// marks its row.
				subAdapter=new AreaRightAdapter(mContext,model.townList);
				right_view.setAdapter(subAdapter);
				right_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						AreaRight itemModel=(AreaRight) parent.getAdapter().getItem(position);
						// The callback runs before dismiss(), so OnArea receives the pick before
						// the popup's OnDismissListener fires.
						clickListener.onPopupMenuClick(itemModel);
						subAdapter.setSelectedPosition(position);
						popupWindow.dismiss();
					}
				});
			}
		});
		adapter.notifyDataSetChanged();

		// Preselects the first entry so the right list is filled before the user taps anything.
		selectDefult(0);

	}


	/**
	 * Does for a given index what a left-row tap does: highlights it, loads
	 * data.get(postion).townList into a new right adapter and attaches the same pick-then-dismiss
	 * listener. postion must lie in 0..data.size()-1, or get() throws.
	 */
	public void selectDefult(int postion){
		adapter.setSelectedPosition(postion);
		adapter.notifyDataSetInvalidated();
		AreaLeft model=(AreaLeft) adapter.getItem(postion);
		subAdapter=new AreaRightAdapter(mContext,data.get(postion).townList);
		right_view.setAdapter(subAdapter);
		right_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				AreaRight itemModel=(AreaRight) parent.getAdapter().getItem(position);
				clickListener.onPopupMenuClick(itemModel);
				subAdapter.setSelectedPosition(position);
				popupWindow.dismiss();
			}
		});
	}


	/**
	 * Binds every left row into a fresh view (null convertView, so no recycling), measures it
	 * unconstrained and adds the heights; e.g. 3 rows of 60 px give 180, and empty data gives 0.
	 * It reads adapter and listView, so it only works after initListView.
	 */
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
		// The caller's listener runs on each dismissal, whether from a right-row pick or from
		// showMenu's toggle.
		popupWindow.setOnDismissListener(onDismissListener);
	}
	/**
	 * Toggle: a call while the popup is open only dismisses it. notifyDataSetChanged first rebinds
	 * the left rows from data.
	 */
	public void showMenu(){
		adapter.notifyDataSetChanged();

		if (popupWindow.isShowing()){
			popupWindow.dismiss();
		} else{
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			int[] location = new int[2];
			topView.getLocationOnScreen(location);
			// Puts the popup its own height above the anchor and half popupWidth to its left. An
			// anchor at (200, 800) with a 300 px measured width and a 400 px popup gives (50, 400).
			popupWindow.showAtLocation(topView, Gravity.NO_GRAVITY, location[0]-popupWidth/2,location[1]- popupWindow.getHeight());
		}
	}
	/**
	 * Like showMenu() but anchored to v with no horizontal shift, so the popup's bottom edge meets
	 * v's top; v at (40, 900) with a 300 px popup gives (40, 600).
	 */
	public void showMenu( View v){
		adapter.notifyDataSetChanged();

		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],location[1]-popupWindow.getHeight());
		}

	}
	public class NewProductAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Context context;
		/**
		 * -1 matches no row, so nothing is highlighted until setSelectedPosition runs.
		 */
		private int  selectedPosition = -1;// Selection
		public NewProductAdapter(Context c){
			this.context=c;
			inflater=LayoutInflater.from(context);
		}

		/**
		 * Holder kept in each row's tag so a recycled row skips findViewById.
		 */
		public  class AdapterViews{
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
			AdapterViews holder=null;
			// convertView is null for a new row; otherwise the list is reusing a row whose tag
			// already holds its holder.
			if(convertView==null){
				holder=new AdapterViews();
				convertView=inflater.inflate(R.layout.category_left_item, null);
				holder.item_text=(TextView) convertView.findViewById(R.id.left_show_name);
				convertView.setTag(holder);
			}else{
				holder=(AdapterViews) convertView.getTag();
			}

			holder.item_text.setText(data.get(position).name);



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
