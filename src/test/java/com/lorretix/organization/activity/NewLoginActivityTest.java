/*
 * Tests sign-up and sign-in on NewLoginActivity using the helpers from SignInTestBase. Sign-up is
 * followed from the agreement link, through the SMS code countdown, to the saved account and the
 * stored preferences. Sign-in checks the server's wrong-password message before a good password. A
 * table-driven test checks each client-side sign-up check in order, then the agreement box, then a
 * code the server refuses.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorretix.organization.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest extends SignInTestBase {

	@Test
	public void signUpSignsTheNewUserIn() throws Exception {
		NewLoginActivity a = openFromLauncher();
		click(a, R.id.register_tab);
		click(a, R.id.xieyiid);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(AllPhone.class.getName(), page.getComponent().getClassName());
		// The agreement link opens AllPhone with the server's agreement page URL.
		assertEquals(server.url() + "api/app/agreement", page.getStringExtra("url"));

		type(a, R.id.register_input_num, "13912345678");
		TextView getCode = a.findViewById(R.id.get_code);
		getCode.performClick();
		String code = code("13912345678");
		// Right after the request the button counts down. The pattern allows 110 to 129 seconds,
		// so a value near 120 passes even if a second has gone by.
		assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("1[12]\\d秒"));
		assertFalse(getCode.isClickable());
		// Idling the main looper past 121 seconds ends the countdown and brings back the resend
		// text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertEquals("重新验证", getCode.getText().toString());

		type(a, R.id.register_input_code, code);
		type(a, R.id.register_input_pass, "abc123");
		type(a, R.id.input_confirm_password, "abc123");
		click(a, R.id.register_btn);
		waitFor("sign-up", a::isFinishing);
		Map<String, Object> u = server.store.find("users", "phone", "13912345678");
		assertEquals("abc123", u.get("password"));
		// The new account's id, token and IM token must be copied into preferences, which shows
		// that sign-up also signed the user in.
		assertEquals(u.get("id"), pref("user_id"));
		assertEquals(u.get("token"), pref("token"));
		assertEquals(u.get("im_token"), pref("imtoken"));
		assertTrue(pref("user_model").contains("13912345678"));
	}

	@Test
	public void signInWithPasswordAndWrongPasswordShowsServerMessage() throws Exception {
		NewLoginActivity a = openFromLauncher();
		type(a, R.id.input_username, "13800000000");
		type(a, R.id.input_login_sp, "bad");
		click(a, R.id.login_commit);
		waitForToast("手机号或密码错误");
		assertFalse(a.isFinishing());

		type(a, R.id.input_login_sp, "123456");
		click(a, R.id.login_commit);
		waitFor("sign-in", a::isFinishing);
		assertEquals("1", pref("user_id"));
		assertEquals(server.store.userById("1").get("token"), pref("token"));
		assertEquals("demo-im-token", pref("imtoken"));
	}

	@Test
	public void signUpChecksEachFieldAndTheAgreementThenTheServerCode() throws Exception {
		NewLoginActivity a = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		// The entries come in groups of five: phone, code, password, confirmation, then the
		// expected toast. Each group fixes the fault of the one before, so every check is reached
		// in turn.
		String[] form = {"12812345678", "", "", "", "请输入正确手机号码", "13912345678", "", "", "", "请输入验证码",
				"13912345678", "1", "", "", "请输入新密码", "13912345678", "1", "abc", "abd", "两次输入的密码不对"};
		int[] ids = {R.id.register_input_num, R.id.register_input_code, R.id.register_input_pass, R.id.input_confirm_password};
		for (int i = 0; i < form.length; i += 5) {
			for (int f = 0; f < 4; f++) {
				type(a, ids[f], form[i + f]);
			}
			click(a, R.id.register_btn);
			assertEquals(form[i + 4], toast());
		}
		type(a, R.id.input_confirm_password, "abc");
		// The box is clicked off and then on again; the first click leading to the agree toast
		// shows that the box starts ticked.
		click(a, R.id.tongyi_out);
		click(a, R.id.register_btn);
		assertEquals("请同意用户注册协议", toast());
		click(a, R.id.tongyi_out);
		click(a, R.id.register_btn);
		// Code 1 passes the client checks, so the server must refuse it and no user may be
		// created.
		waitForToast("验证码错误");
		assertNull(server.store.find("users", "phone", "13912345678"));
	}
}
