package com.lorretix.organization.activity;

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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest extends ServerTestBase {

	/** What a WebView would get for the URL (Robolectric's WebView loads nothing); body non-null posts a form. */
	static String fetch(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream os = c.getOutputStream()) {
				os.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	static String loadedUrl(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webview_l)).getLastLoadedUrl();
	}

	private FeedBackActivity openFromMeTab() {
		StudentInfoActivity me = Robolectric.buildActivity(StudentInfoActivity.class).setup().get();
		me.findViewById(R.id.fankuai).performClick();
		return Robolectric.buildActivity(FeedBackActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
	}

	@Test
	public void feedbackIsSentAndStored() throws Exception {
		signInDemoUser();
		FeedBackActivity fb = openFromMeTab();
		((EditText) fb.findViewById(R.id.input_text)).setText("希望增加更多钢琴课");
		((EditText) fb.findViewById(R.id.input_qq)).setText("12345");
		fb.findViewById(R.id.comid).performClick();
		waitFor("the screen to close", fb::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> rows = server.store.where("feedback", "uid", "1");
		assertEquals(1, rows.size());
		assertEquals("希望增加更多钢琴课", rows.get(0).get("content"));
		assertEquals("12345", rows.get(0).get("contact"));
	}

	@Test
	public void emptyFeedbackIsRefusedAndASignedOutUserIsSentToSignIn() throws Exception {
		FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		fb.findViewById(R.id.comid).performClick();
		assertEquals("提交写意见吧", ShadowToast.getTextOfLatestToast());
		((EditText) fb.findViewById(R.id.input_text)).setText("内容");
		fb.findViewById(R.id.comid).performClick();
		waitFor("the sign-in screen", () -> shadowOf(fb).peekNextStartedActivity() != null);
		assertEquals(NewLoginActivity.class.getName(), shadowOf(fb).getNextStartedActivity().getComponent().getClassName());
		assertTrue(server.store.table("feedback").isEmpty());
	}

	@Test
	public void hotlineDialsTheServiceNumber() {
		FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		fb.findViewById(R.id.call_phone).performClick();
		Intent dial = shadowOf(fb).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void faqPageListsTheUsersFeedback() throws Exception {
		signInDemoUser();
		server.store.insert("feedback", new java.util.HashMap<>(Map.of("uid", "1", "content", "早前的意见")));
		FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		fb.findViewById(R.id.question).performClick();
		Question q = Robolectric.buildActivity(Question.class, shadowOf(fb).getNextStartedActivity()).setup().get();
		String page = fetch(loadedUrl(q), null);
		assertTrue(page, page.contains("<title>常见问题</title>") && page.contains("早前的意见"));
	}

	@Test
	public void reportFormIsSentAndStored() throws Exception {
		signInDemoUser();
		FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		fb.findViewById(R.id.qubao).performClick();
		JuBao jb = Robolectric.buildActivity(JuBao.class, shadowOf(fb).getNextStartedActivity()).setup().get();
		String url = loadedUrl(jb);
		assertTrue(fetch(url, null).contains("<textarea name=\"content\""));
		String done = fetch(url, "org_id=1&content=" + java.net.URLEncoder.encode("虚假宣传", "UTF-8") + "&contact=13800000000");
		assertTrue(done, done.contains("举报已提交"));
		Map<String, Object> row = server.store.where("feedback", "type", "report").get(0);
		assertEquals("虚假宣传", row.get("content"));
		assertEquals("1", row.get("uid"));
	}
}
