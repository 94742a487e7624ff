/*
 * Wraps a styled Dialog with confirm and cancel text views; the caller attaches click handlers to
 * them and opens or closes it with show and dissmiss.
 */
package com.lorretix.organization.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorretix.organization.R;

public class ShiTingAlert {
	public Dialog mDialog;

	public TextView commitbutton;
	public TextView quxiao;
	public ShiTingAlert(Context context){
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View alertview = layoutInflater.inflate(R.layout.alert_shiting,null);
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setContentView(alertview);
		// A tap outside the dialog also cancels it.
		mDialog.setCanceledOnTouchOutside(true);
		quxiao = (TextView) alertview.findViewById(R.id.quxiao);
		commitbutton = (TextView) alertview.findViewById(R.id.commitbutton);

	}
	public void show(){
		mDialog.show();
	}
	public void dissmiss(){
		mDialog.dismiss();
	}
}
