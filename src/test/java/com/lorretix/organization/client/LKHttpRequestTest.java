/*
 * Tests LKHttpRequest and LKHttpRequestQueue against the test server. queue() builds one request
 * from a method name and a TreeMap of parameters, with a handler whose successAction stores the
 * response body. It runs the request through a queue whose onComplete sets a flag. call() waits
 * for that flag and parses the body as JSON, so a test makes sequential calls and checks each
 * response code. The shared fields are reset on every queue() call, so one test can issue several
 * requests in a row.
 */
package com.lorretix.organization.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.lorretix.organization.DemoApplication;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.activity.BaseActivity;
import com.lorretix.organization.util.Md5SecurityUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LKHttpRequestTest extends ServerTestBase {
	/**
	 * Written by the success callback and read once the wait ends; it stays null when no success
	 * arrives.
	 */
	private final AtomicReference<String> body = new AtomicReference<String>();
	/**
	 * Set only by the queue's onComplete, which a failing request never reaches (see the failure
	 * test).
	 */
	private final AtomicBoolean completed = new AtomicBoolean();

	/** Queues one request; successAction keeps the body, onComplete sets completed. */
	private void queue(String methodName, TreeMap<String, Object> params, String progressText) {
		// Both fields are cleared first, so a previous call's body or completion cannot satisfy
		// the next wait.
		body.set(null);
		completed.set(false);
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("methodName", methodName);
		options.put("paramName", params);
		LKHttpRequest req = new LKHttpRequest(options, new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				body.set((String) obj);
			}
		});
		// The request URL is the configured host (the test server's URL here) followed directly by
		// the method name, with no separator added.
		assertEquals(server.url() + methodName, req.getRequestURL());
		new LKHttpRequestQueue().addHttpRequest(req).executeQueue(progressText, new LKHttpRequestQueueDone() {
			@Override
			public void onComplete() {
				// super.onComplete() is kept, so the base class still does its own completion work
				// before the flag is set.
				super.onComplete();
				completed.set(true);
			}
		});
	}

	private JSONObject call(String methodName, TreeMap<String, Object> params) throws Exception {
		queue(methodName, params, null);
		// call() expects success: on a failure the flag never gets set, and the wait fails the
		// test.
		waitFor(methodName, () -> completed.get());
		return new JSONObject(body.get());
	}

	@Test
	public void login_thenSignedRequestWithWrongTokenAnswers107() throws Exception {
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("phone", "13912345678");
		user.put("password", "secret");
		// The store assigns the new user's id and returns it in the inserted record.
		String uid = (String) server.store.insert("users", user).get("id");
		TreeMap<String, Object> login = new TreeMap<String, Object>();
		login.put("phone", "13912345678");
		login.put("password", "wrong");
		// A wrong password still gets a response; its code "1" marks a refused login.
		assertEquals("1", call("api/app/login2", login).getString("code"));
		login.put("password", "secret");
		JSONObject rs = call("api/app/login2", login).getJSONObject("rs");
		assertEquals(uid, rs.getString("id"));
		String token = rs.getString("token");
		// Login stores the issued token on the user record, and the signed request below is
		// checked against that record.
		assertEquals(token, server.store.userById(uid).get("token"));

		TreeMap<String, Object> signed = new TreeMap<String, Object>();
		signed.put("timestamp", 1700000000);
		signed.put("uid", uid);
		// The token with an extra "x" no longer matches the stored one, so a correctly signed
		// request is still refused with code 107.
		signed.put("token", token + "x");
		// The TreeMap keeps the keys sorted, and the signature is computed over timestamp, token
		// and uid before sign itself is added.
		signed.put("sign", Md5SecurityUtil.getSignatureValueMap(signed));
		assertEquals("107", call("api/stu2/user/logout", signed).getString("code"));
		signed.put("token", token);
		signed.put("sign", Md5SecurityUtil.getSignatureValueMap(signed));
		assertEquals("0", call("api/stu2/user/logout", signed).getString("code"));
		// A successful logout removes the token from the user record.
		assertNull(server.store.userById(uid).get("token"));
	}

	@Test
	public void progressDialogShowsWhileRunning_andAFailureEndsTheQueue() throws Exception {
		// An activity is set up before the request, and the progress dialog is then checked
		// through ShadowDialog.getLatestDialog().
		Robolectric.buildActivity(BaseActivity.class).setup();
		assertEquals("com.lorretix.organization", DemoApplication.getCurProcessName(DemoApplication.getInstance()));
		// No such path exists on the server, so this request fails. A non-null progress text makes
		// the queue show a dialog with that text.
		queue("api/no/such/path", new TreeMap<String, Object>(), "请求中");
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		waitFor("the dialog to close", () -> !dialog.isShowing());
		// After a failure the dialog closes, yet successAction and onComplete never ran, so the
		// body stays null and the flag stays false.
		assertNull(body.get());
		assertFalse(completed.get());
	}
}
