/*
 * Builds a filter panel that drops down under an anchor view, with five radio groups, low and high
 * price fields, and reset and confirm buttons. The caller supplies every listener at construction
 * and reads the choices through the public groups and fields. The constructor inflates and wires
 * the views before it creates the PopupWindow around them. showMenu opens or closes the panel, and
 * reset clears the radio groups.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.lorretix.organization.R;

public class SelectPop {
	private Context mContext;
	private int selectedPosition = 0;// 默认位置
	private LayoutInflater inflater;
	private View viewRoot;
	private View topView;
	public PopupWindow popupWindow;
	private LinearLayout container;// menuWindow中的layout容器
	/**
	 * Public so the caller's listeners and confirm handler can read or set the selections
	 * directly.
	 */
	public RadioGroup teache_type_group;
	public RadioGroup teache_sex_group;
	public RadioGroup teache_price_group;
	public RadioGroup teache_star_group;
	public RadioGroup teache_age_group;
	private ImageView pop_reset_id;// 重置
	private ImageView pop_confirm_id;// 确定
	private PopupWindow.OnDismissListener ondismissListener;// 取消事件
	/**
	 * Price bounds typed by the user; reset leaves their text as it is.
	 */
	public EditText high_price, low_price;
	private View down_bg;

	public SelectPop(Context context, View topView,
			RadioGroup.OnCheckedChangeListener typeListener,
			RadioGroup.OnCheckedChangeListener sexListener,
			RadioGroup.OnCheckedChangeListener priceListener,
			RadioGroup.OnCheckedChangeListener starListener,
			RadioGroup.OnCheckedChangeListener ageListener, View.OnClickListener resetClickListener,
			View.OnClickListener confrimListener, PopupWindow.OnDismissListener ondismissListener) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.topView = topView;
		this.ondismissListener = ondismissListener;
		// The views must exist before initPopupWindow wraps viewRoot, so this call comes first.
		initListView(typeListener, sexListener, priceListener, starListener,
				ageListener, resetClickListener, confrimListener);
		initPopupWindow();
	}

	private void initListView(RadioGroup.OnCheckedChangeListener typeListener,
			RadioGroup.OnCheckedChangeListener sexListener,
			RadioGroup.OnCheckedChangeListener priceListener,
			RadioGroup.OnCheckedChangeListener starListener,
			RadioGroup.OnCheckedChangeListener ageListener, View.OnClickListener resetClickListener,
			View.OnClickListener confrimListener) {
		viewRoot = inflater.inflate(R.layout.activity_select_pop, null);
		teache_type_group = (RadioGroup) viewRoot
				.findViewById(R.id.teache_type_group);
		teache_sex_group = (RadioGroup) viewRoot
				.findViewById(R.id.teache_sex_group);
		teache_price_group = (RadioGroup) viewRoot
				.findViewById(R.id.teache_price_group);
		teache_star_group = (RadioGroup) viewRoot
				.findViewById(R.id.teache_star_group);
		teache_age_group = (RadioGroup) viewRoot
				.findViewById(R.id.teache_age_group);
		pop_reset_id = (ImageView) viewRoot.findViewById(R.id.pop_reset_id);
		pop_confirm_id = (ImageView) viewRoot.findViewById(R.id.pop_confirm_id);
		high_price = (EditText) viewRoot.findViewById(R.id.high_price);
		low_price = (EditText) viewRoot.findViewById(R.id.low_price);
		down_bg = viewRoot.findViewById(R.id.down_bg);
		
		teache_type_group.setOnCheckedChangeListener(typeListener);
		teache_sex_group.setOnCheckedChangeListener(sexListener);
		teache_price_group.setOnCheckedChangeListener(priceListener);
		teache_star_group.setOnCheckedChangeListener(starListener);
		teache_age_group.setOnCheckedChangeListener(ageListener);
		pop_reset_id.setOnClickListener(resetClickListener);
		pop_confirm_id.setOnClickListener(confrimListener);
		// Tapping down_bg closes the panel; popupWindow is set by the time any tap can arrive.
		down_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	private void initPopupWindow() {
		// Full width, the height of the content, and focusable through the last argument.
		popupWindow = new PopupWindow(viewRoot, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		// An empty drawable gives the window a background that paints nothing.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(ondismissListener);
	}

	public void showMenu() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			// Opens below topView, shifted 3 pixels right; calling again while it is open closes
			// it.
			popupWindow.showAsDropDown(topView, 3, 0);
		}
	}
	public void reset(){
		// check(-1) clears the selection, the same as clearCheck does for the other groups.
		teache_type_group.check(-1);
		teache_sex_group.clearCheck();
		teache_price_group.clearCheck();
		teache_star_group.clearCheck();
		teache_age_group.clearCheck();
	}
}
