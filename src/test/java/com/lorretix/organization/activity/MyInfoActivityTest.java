package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest extends ServerTestBase {

	@Test
	public void checkInOncePerDay() throws Exception {
		signInDemoUser();
		MyInfoActivity screen = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		Map<String, Object> user = server.store.userById("1");
		screen.findViewById(R.id.qiaodao_id).performClick();
		waitFor("checked in", () -> ShadowToast.shownToastCount() == 1);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("\"integral\":\"105\""));
		assertEquals("105", user.get("integral"));
		screen.findViewById(R.id.qiaodao_id).performClick();
		waitFor("checked in again", () -> ShadowToast.shownToastCount() == 2);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("今天已经签到过了"));
		assertEquals("105", user.get("integral"));
	}
}
