/*
 * Covers the feedback screen and the screens it opens: sending feedback, refusing empty text,
 * sending signed-out users to sign-in, the hotline, the FAQ and the report form. Results are
 * checked in the server store's feedback table. page, which other tests import, fetches over HTTP
 * the URL the screen's WebView last loaded. It can post a form along the way and returns the body
 * as UTF-8 text.
 */
package com.lorretix.organization.activity;

import static com.lorretix.organization.activity.MyOrderActivityTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest extends ServerTestBase {

	/** What the screen's WebView gets for the URL it loaded (Robolectric's loads nothing); a form, if given, is posted. */
	static String page(Activity a, int webView, String form) throws Exception {
		// This needs the screen to have called loadUrl; if no URL was recorded, the URL
		// constructor throws.
		String url = shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput makes the connection send a POST. The form must already be URL-encoded, as
		// the report test passes it.
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream os = c.getOutputStream()) {
				os.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			// An error status makes getInputStream throw, which fails the calling test.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private FeedBackActivity open() {
		return Robolectric.buildActivity(FeedBackActivity.class).setup().get();
	}

	@Test
	public void feedbackIsSentAndStored() throws Exception {
		signInDemoUser();
		StudentInfoActivity me = Robolectric.buildActivity(StudentInfoActivity.class).setup().get();
		me.findViewById(R.id.fankuai).performClick();
		FeedBackActivity fb = follow(me, FeedBackActivity.class);
		((EditText) fb.findViewById(R.id.input_text)).setText("希望增加更多钢琴课");
		((EditText) fb.findViewById(R.id.input_qq)).setText("12345");
		fb.findViewById(R.id.comid).performClick();
		// The finish comes after the reply, so the toast is read only once the screen is closing.
		waitFor("the screen to close", fb::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> rows = server.store.where("feedback", "uid", "1");
		assertEquals(1, rows.size());
		assertEquals("希望增加更多钢琴课", rows.get(0).get("content"));
		assertEquals("12345", rows.get(0).get("contact"));
	}

	@Test
	public void emptyFeedbackIsRefusedAndASignedOutUserIsSentToSignIn() throws Exception {
		FeedBackActivity fb = open();
		// With empty text, the first press only toasts. The second press has text but no signed-in
		// user, so it must start sign-in and leave the table empty.
		fb.findViewById(R.id.comid).performClick();
		assertEquals("提交写意见吧", ShadowToast.getTextOfLatestToast());
		((EditText) fb.findViewById(R.id.input_text)).setText("内容");
		fb.findViewById(R.id.comid).performClick();
		waitFor("the sign-in screen", () -> shadowOf(fb).peekNextStartedActivity() != null);
		assertEquals(NewLoginActivity.class.getName(), shadowOf(fb).getNextStartedActivity().getComponent().getClassName());
		assertTrue(server.store.table("feedback").isEmpty());
	}

	@Test
	public void hotlineDialsAndFaqListsTheUsersFeedback() throws Exception {
		signInDemoUser();
		// A feedback row for user 1 is inserted before opening, and it must then appear in the FAQ
		// page.
		server.store.insert("feedback", new HashMap<>(Map.of("uid", "1", "content", "早前的意见")));
		FeedBackActivity fb = open();
		fb.findViewById(R.id.call_phone).performClick();
		Intent dial = shadowOf(fb).getNextStartedActivity();
		// Action and data are joined so a single assertion checks both the dial action and the
		// number.
		assertEquals(Intent.ACTION_DIAL + " tel:4000000000", dial.getAction() + " " + dial.getDataString());
		fb.findViewById(R.id.question).performClick();
		String faq = page(follow(fb, Question.class), R.id.webview_l, null);
		assertTrue(faq.contains("<title>常见问题</title>") && faq.contains("早前的意见"));
	}

	@Test
	public void reportFormIsSentAndStored() throws Exception {
		signInDemoUser();
		FeedBackActivity fb = open();
		fb.findViewById(R.id.qubao).performClick();
		JuBao report = follow(fb, JuBao.class);
		assertTrue(page(report, R.id.webview_l, null).contains("<textarea name=\"content\""));
		// The percent-encoded content is what the stored row's content must equal once decoded, as
		// asserted below.
		assertTrue(page(report, R.id.webview_l, "org_id=1&content=%E8%99%9A%E5%81%87&contact=1").contains("举报已提交"));
		// Reports go into the feedback table and are told apart from plain feedback by their type.
		Map<String, Object> row = server.store.where("feedback", "type", "report").get(0);
		assertEquals("虚假", row.get("content"));
		assertEquals("1", row.get("uid"));
	}
}
