/*
 * Puts a DatePicker in a focusable, full-width PopupWindow. The caller's one listener gets both
 * button clicks, so it must tell them apart by view id, and on confirm it can read getDatestr.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.lorretix.organization.R;

import java.util.Locale;

/**
 * Bottom date picker for the birthday. Confirm (city_confirmid) and cancel both go to the
 * caller's listener; getDatestr() gives the picked date as "yyyy-MM-dd".
 */
public class SelectBirthWindow extends PopupWindow {

	private DatePicker datePicker;

	public SelectBirthWindow(Context context, View.OnClickListener itemsOnClick) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_select_birth_window, null);
		datePicker = (DatePicker) view.findViewById(R.id.birth_date_picker);
		view.findViewById(R.id.city_confirmid).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.birth_cancelid).setOnClickListener(itemsOnClick);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the picker's fields take input while the popup is shown.
		setFocusable(true);
		// A background drawable lets taps outside and Back dismiss the window; a transparent one
		// keeps the layout's look.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public String getDatestr() {
		// DatePicker months count from 0, hence +1, so month index 0 prints as "01"; days and
		// months are zero-padded to two digits, and Locale.US keeps ASCII digits whatever the
		// device language.
		return String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(),
				datePicker.getMonth() + 1, datePicker.getDayOfMonth());
	}
}
