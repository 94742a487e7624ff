/*
 * Builds a page with a back button and a pager that turns through three bundled drawables every
 * two seconds, reusing GalleryImagesActivity's adapter.
 */
package com.lorretix.organization.activity;

import android.os.Bundle;
import android.view.View;

import com.lorretix.organization.R;
import com.lorretix.organization.view.AutoScrollViewPager;

import java.util.Arrays;

/** The "更多" page of MainActivityGroup: a few pictures that AutoScrollViewPager turns by itself. */
public class AutoScrollViewPagerDemo extends AbsSubActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_scroll_demo);
		initTitlebar("更多", true, false, false);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				homeAction();
			}
		});
		AutoScrollViewPager pager = (AutoScrollViewPager) findViewById(R.id.demo_auto_scroll_view);
		pager.setAdapter(new GalleryImagesActivity.ImagesAdapter(this, Arrays.asList(
				"drawable://" + R.drawable.scroll_icon_button_1, "drawable://" + R.drawable.scroll_icon_button_2,
				"drawable://" + R.drawable.scroll_icon_button_3)));
		pager.setInterval(2000);
		// At the first or last page, the slide gesture is handed to the parent view.
		pager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);
		// Started last, once the adapter and interval are in place.
		pager.startAutoScroll();
	}
}
