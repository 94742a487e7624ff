/*
 * Checks LoginUpdateActivity's SMS-code sign-in. On success it saves the user id, token and IM
 * token as preferences, deletes the used captcha, finishes, and keeps the token out of the log.
 * Before calling the server it rejects a malformed phone number and an empty code locally, and a
 * wrong code is refused by the server while leaving user_id empty.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorretix.organization.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Opened directly: its opener (org details) does so on "107", which that unsigned request never gets. */
@RunWith(RobolectricTestRunner.class)
public class LoginUpdateActivityTest extends SignInTestBase {

	@Test
	public void signInBySmsCode() throws Exception {
		LoginUpdateActivity a = Robolectric.buildActivity(LoginUpdateActivity.class).setup().get();
		type(a, R.id.login_input_phone_id, "13800000000");
		click(a, R.id.login_get_code_id);
		type(a, R.id.login_input_yzm_id, code("13800000000"));
		click(a, R.id.login_button);
		waitFor("sign-in", a::isFinishing);
		assertEquals("1", pref("user_id"));
		assertEquals(server.store.userById("1").get("token"), pref("token"));
		assertEquals("demo-im-token", pref("imtoken"));
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(pref("token"))));
		assertNull(server.store.find("captchas", "phone", "13800000000"));
	}

	@Test
	public void checksPhoneAndCodeThenTheServerCode() throws Exception {
		LoginUpdateActivity a = Robolectric.buildActivity(LoginUpdateActivity.class).setup().get();
		// This number must fail the screen's phone check, so no request is made and the toast can
		// be read right away.
		type(a, R.id.login_input_phone_id, "19800000000");
		click(a, R.id.login_button);
		assertEquals("请输入正确手机号码", toast());
		type(a, R.id.login_input_phone_id, "13800000000");
		click(a, R.id.login_button);
		assertEquals("请输入验证码", toast());
		// A well-formed but wrong code passes the local checks and is refused by the server, so
		// that toast has to be awaited.
		type(a, R.id.login_input_yzm_id, "000000");
		click(a, R.id.login_button);
		waitForToast("验证码错误");
		assertFalse(a.isFinishing());
		assertEquals("", pref("user_id"));
	}
}
