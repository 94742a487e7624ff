/*
 * Opens the timetable from the 我的 tab and fetches the URL its WebView loaded straight from the
 * test server, checking the page title and that the courses listed follow the uid in the URL.
 */
package com.lorretix.organization.activity;

import static com.lorretix.organization.activity.MyOrderActivityTest.fromMe;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MyPlanTest extends ServerTestBase {

	/**
	 * Reads the whole response as UTF-8 text, and try-with-resources closes the stream.
	 */
	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void theTimetableIsTheSignedCoursePlanPage() throws Exception {
		signInDemoUser();
		MyPlan plan = fromMe(R.id.kebiao, MyPlan.class);
		String url = shadowOf((WebView) plan.findViewById(R.id.webview_l)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.url() + "api/stu2/user/course_plan?timestamp="));
		String page = get(url);
		assertTrue(page, page.contains("<title>我的课表</title>"));
		assertTrue(page.contains("少儿英语口语") && page.contains("钢琴启蒙课"));
		// The same URL with uid 2 must not list user 1's course.
		assertTrue(!get(url.replace("uid=1", "uid=2")).contains("少儿英语口语"));
	}
}
