/*
 * Checks that two web-backed screens show pages served by the test server. The about screen's
 * WebView receives the about page as loaded data. The agreement link on the sign-in screen opens
 * AllPhone, and the test fetches that WebView's URL through FeedBackActivityTest.page to read its
 * title.
 */
package com.lorretix.organization.activity;

import static com.lorretix.organization.activity.FeedBackActivityTest.page;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest extends ServerTestBase {

	@Test
	public void aboutUsShowsTheServersPage() throws Exception {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		ShadowWebView web = shadowOf((WebView) about.findViewById(R.id.webview_l));
		// The page arrives asynchronously through loadDataWithBaseURL, so the test polls until the
		// shadow has recorded that call before it reads the data.
		waitFor("the page", () -> web.getLastLoadDataWithBaseURL() != null);
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h1>关于我们</h1>"));
	}

	@Test
	public void agreementLinkShowsTheAgreement() throws Exception {
		NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		login.findViewById(R.id.xieyiid).performClick();
		AllPhone link = Robolectric.buildActivity(AllPhone.class, shadowOf(login).getNextStartedActivity()).setup().get();
		assertTrue(page(link, R.id.webview_l, null).contains("<title>服务协议</title>"));
	}
}
