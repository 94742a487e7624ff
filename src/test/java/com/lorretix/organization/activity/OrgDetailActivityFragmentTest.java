package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrgDetailActivityFragmentTest extends ServerTestBase {

	/** The shown TextView with exactly this text, or null. */
	static View withText(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void orgDetailFromTheHomeTab() throws Exception {
		signInDemoUser();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		View home = main.getWindow().getDecorView();
		waitFor("nearby organisations", () -> withText(home, "星光钢琴艺术中心") != null);
		View row = withText(home, "星光钢琴艺术中心");
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		Intent open = next(main);
		assertEquals(OrgDetailActivityFragment.class.getName(), open.getComponent().getClassName());
		OrgDetailActivityFragment org = Robolectric.buildActivity(OrgDetailActivityFragment.class, open).setup().get();
		View screen = org.getWindow().getDecorView();
		waitFor("detail and previews", () -> texts(screen).contains("星光钢琴艺术中心成立于2014年") && texts(screen).contains("暂无"));
		System.out.println(texts(screen));
	}
}
