/*
 * Adds TabHost tabs whose indicator is a vertical icon-over-label view built in code and whose
 * content is started from an Intent.
 */
package com.lorretix.organization.util;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

public class TabsUtil {

	/**
	 * Adds one tab whose indicator is an icon over a label. Tabs appear in call order, so the
	 * indicator becomes getTabWidget().getChildAt(index) when called with index 0, 1, 2...
	 */
	public static void addTab(TabHost tabHost, String label, int iconRes, int index, Intent content) {
		Context context = tabHost.getContext();
		LinearLayout indicator = new LinearLayout(context);
		indicator.setOrientation(LinearLayout.VERTICAL);
		indicator.setGravity(Gravity.CENTER);
		ImageView icon = new ImageView(context);
		icon.setImageResource(iconRes);
		indicator.addView(icon);
		TextView text = new TextView(context);
		text.setText(label);
		// setTextSize(float) takes scaled pixels, so the label follows the user's font size
		// setting.
		text.setTextSize(12);
		indicator.addView(text);
		// The tab tag is the index as a string, so setCurrentTabByTag("2") selects the tab added
		// with index 2; reusing an index gives two tabs with the same tag.
		tabHost.addTab(tabHost.newTabSpec(String.valueOf(index)).setIndicator(indicator)
				.setContent(content));
	}
}
