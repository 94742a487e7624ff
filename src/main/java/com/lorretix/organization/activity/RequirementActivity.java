/*
 * Builds the parent page, then overwrites its title text and tip with fixed favourites wording, so
 * any TipValue extra is replaced.
 */
package com.lorretix.organization.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lorretix.organization.R;

/** The "收藏" page of MainActivityGroup: IndexShowActivity's page with its own title and text. */
public class RequirementActivity extends IndexShowActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitlebar("收藏", true, false, false);
		((TextView) findViewById(R.id.course_title_id)).setText("收藏");
		((TextView) findViewById(R.id.tip_text)).setText("暂无收藏");
	}
}
