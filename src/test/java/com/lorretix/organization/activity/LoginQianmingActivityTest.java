/*
 * Signs in on LoginQianmingActivity with an SMS code. A wrong code is refused. The right code
 * removes the stored captcha and replaces user 1's token. The success branch shows nothing, so the
 * test waits for the progress dialog to close and then checks state: only the error toast was
 * shown, the screen stays open, and the new token never appears in the log.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorretix.organization.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The older SMS-code sign-in, opened directly (nothing opens it); its success branch does nothing on screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginQianmingActivityTest extends SignInTestBase {

	@Test
	public void signInBySmsCodeSentToThePhone() throws Exception {
		LoginQianmingActivity a = Robolectric.buildActivity(LoginQianmingActivity.class).setup().get();
		type(a, R.id.login_input_phone_id, "13800000000");
		click(a, R.id.login_get_code_id);
		String code = code("13800000000");
		type(a, R.id.login_input_yzm_id, "x" + code);
		click(a, R.id.login_button);
		waitForToast("验证码错误");
		type(a, R.id.login_input_yzm_id, code);
		click(a, R.id.login_button);
		// The latest dialog closing is the sign of the server's reply.
		waitFor("reply", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(server.store.find("captchas", "phone", "13800000000"));
		assertNotEquals("demo-token", server.store.userById("1").get("token"));
		String token = (String) server.store.userById("1").get("token");
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(token)));
		// The single toast is the earlier error, so success added none.
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(a.isFinishing());
	}
}
