/*
 * Inflates a three-button menu into a focusable PopupWindow that spans the width and is as tall as
 * its content. All three buttons share the caller's listener, which must switch on the clicked
 * view's id.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorretix.organization.R;

/**
 * Bottom menu for a new avatar: btn_take_photo, btn_pick_photo and a cancel button, all clicks
 * going to the caller's listener, which dismisses the window.
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_select_pic_popup, null);
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(itemsOnClick);
		// No position is set here; the caller picks the anchor and location when showing it.
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A background drawable lets taps outside and Back dismiss the window, and a transparent
		// one keeps the layout's look.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
