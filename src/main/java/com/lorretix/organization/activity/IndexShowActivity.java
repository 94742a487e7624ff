/*
 * Sets the title, wires back to homeAction, and fills the tip text from the launching intent; a
 * missing "TipValue" leaves the tip blank.
 */
package com.lorretix.organization.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorretix.organization.R;

/** The "首页" page of MainActivityGroup; opened from a web page it shows the "TipValue" extra. */
public class IndexShowActivity extends AbsSubActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_show);
		initTitlebar("首页", true, false, false);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				homeAction();
			}
		});
		((TextView) findViewById(R.id.tip_text)).setText(getIntent().getStringExtra("TipValue"));
	}
}
