/*
 * Wraps a styled Dialog that holds three text choices; the caller attaches click handlers to the
 * public views and opens or closes it with show and dissmiss.
 */
package com.lorretix.organization.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorretix.organization.R;

public class SexAlert {
	public Dialog mDialog;
	public TextView femal;
	public TextView male;
	public TextView unknow;
	public SexAlert(Context context){
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View alertview = layoutInflater.inflate(R.layout.alert_sex,null);
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setContentView(alertview);
		// A tap outside the dialog also cancels it, apart from the caller's handlers.
		mDialog.setCanceledOnTouchOutside(true);
		femal = (TextView) alertview.findViewById(R.id.female);
		male = (TextView) alertview.findViewById(R.id.male);
		unknow = (TextView) alertview.findViewById(R.id.unknow);
	}
	public void show(){
		mDialog.show();
	}
	public void dissmiss(){
		mDialog.dismiss();
	}
}
