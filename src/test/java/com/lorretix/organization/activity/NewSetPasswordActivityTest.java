/*
 * Tests the forgot-password flow. A reset reached from the login screen saves a new password that
 * the same login screen then accepts. A mismatched confirmation or a code the server refuses
 * leaves the stored password unchanged.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorretix.organization.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewSetPasswordActivityTest extends SignInTestBase {

	@Test
	public void resetPasswordThenSignInWithIt() throws Exception {
		NewLoginActivity login = openFromLauncher();
		click(login, R.id.forget_password);
		// The intent the forgot-password link started is replayed into a new activity.
		Intent it = shadowOf(login).getNextStartedActivity();
		NewSetPasswordActivity a = Robolectric.buildActivity(NewSetPasswordActivity.class, it).setup().get();
		type(a, R.id.input_phone_num, "13800000000");
		click(a, R.id.get_code);
		type(a, R.id.input_code, code("13800000000"));
		type(a, R.id.input_new_password, "654321");
		type(a, R.id.input_confirm_password, "654321");
		click(a, R.id.confrim_btn);
		waitFor("reset", a::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals("654321", server.store.userById("1").get("password"));

		// The original login activity is reused to sign in with the new password.
		type(login, R.id.input_username, "13800000000");
		type(login, R.id.input_login_sp, "654321");
		click(login, R.id.login_commit);
		waitFor("sign-in", login::isFinishing);
		assertEquals("1", pref("user_id"));
	}

	@Test
	public void resetChecksTheFieldsThenTheServerCode() throws Exception {
		NewSetPasswordActivity a = Robolectric.buildActivity(NewSetPasswordActivity.class).setup().get();
		type(a, R.id.input_phone_num, "13800000000");
		type(a, R.id.input_code, "000000");
		type(a, R.id.input_new_password, "654321");
		type(a, R.id.input_confirm_password, "65432");
		click(a, R.id.confrim_btn);
		// The confirmation differs by one character, which is caught before anything is sent.
		assertEquals("两次输入的密码不对", toast());
		type(a, R.id.input_confirm_password, "654321");
		click(a, R.id.confrim_btn);
		// Once the fields match, the server must refuse the code and the screen must stay open.
		waitForToast("验证码错误");
		assertFalse(a.isFinishing());
		// The password must stay the seeded 123456 after both refusals.
		assertEquals("123456", server.store.userById("1").get("password"));
	}
}
