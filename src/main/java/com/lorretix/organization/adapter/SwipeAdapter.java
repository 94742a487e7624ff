/*
 * Binds NeedModel items to swipeable rows built from need_list_item_swipe through the
 * BaseSwipeAdapter library. The library calls generateView to build a new row with its SwipeLayout
 * and a delete control. It calls fillValues to write an item's response count, price range and
 * remark into a row, so row creation and data binding are separate steps. The class is
 * package-private, so only code in this package can create it.
 */
package com.lorretix.organization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lorretix.organization.R;
import com.lorretix.organization.model.NeedModel;

import java.util.List;

class SwipeAdapter extends BaseSwipeAdapter {
	public Context mContext;
	List<NeedModel> acitivityList;

	public SwipeAdapter(Context mContext, List<NeedModel> acitivityList) {
		this.mContext = mContext;
		this.acitivityList = acitivityList;

	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row uses the same SwipeLayout id; generateView also looks the layout up by this id
		// in the inflated row.
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		final String id = acitivityList.get(position).id;
		View v = LayoutInflater.from(mContext).inflate(R.layout.need_list_item_swipe, null);
		SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {

			@Override
			public void onOpen(SwipeLayout layout) {

			}

		});

		final TextView tv_delete = (TextView) v.findViewById(R.id.tv_delete);

		// The item's id becomes the delete view's tag; it is read from the item at the position
		// the row was generated for.
		tv_delete.setTag(id);
		tv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


			}
		});

		return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
		final NeedModel model = acitivityList.get(position);

		TextView jigou_price = (TextView) convertView.findViewById(R.id.jigou_price);
		TextView jigou_remark = (TextView) convertView.findViewById(R.id.jigou_remark);
		TextView jigou_response = (TextView) convertView.findViewById(R.id.jigou_response);
		// For new_resp_num 3 the text is the fixed prefix, then 3, then the fixed suffix.
		jigou_response.setText("已有" + model.new_resp_num + "个响应");
		// With base_price 80 and top_price 120 the text reads 80/课时-120/课时.
		jigou_price.setText(model.base_price + "/课时" + "-" + model.top_price + "/课时");
		jigou_remark.setText(model.remark);

	}

	@Override
	public int getCount() {
		return acitivityList.size();
	}

	@Override
	public Object getItem(int position) {
		return acitivityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
