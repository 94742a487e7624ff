/*
 * Covers registration and password reset through RegisterActivity, then sign-in on LoginActivity
 * and on CopyActivity. verifyPhone follows a button to RegisterActivity, asks for an SMS code,
 * submits a wrong code and then the right one, and builds the screen that verification starts.
 * setPassword and signIn complete the flow. Results are checked in the server's users table and in
 * the saved preferences.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lorretix.organization.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older screens, opened directly: LoginActivity, its copy CopyActivity, RegisterActivity's two branches. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends SignInTestBase {

	/** RegisterActivity from the screen's button: the SMS code checked, then the page it opens. */
	private Activity verifyPhone(Activity from, int button, String title, String phone, Class<? extends Activity> next) throws Exception {
		// The button must start RegisterActivity. Its intent is reused so the extras pick the
		// branch, and that branch's title is checked next.
		click(from, button);
		Intent opened = shadowOf(from).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), opened.getComponent().getClassName());
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, opened).setup().get();
		assertEquals(title, ((TextView) r.findViewById(R.id.change_title_id)).getText().toString());
		type(r, R.id.ab_input_phone_id, phone);
		click(r, R.id.get_code_id);
		// The expected code is looked up by phone number. Prefixing "x" later guarantees a wrong
		// code for the failure case.
		String code = code(phone);
		waitForToast("验证码已发送");
		type(r, R.id.ab_intput_code_id, "x" + code);
		click(r, R.id.ab_next_btn_id);
		waitForToast("验证码错误");
		type(r, R.id.ab_intput_code_id, code);
		click(r, R.id.ab_next_btn_id);
		// A correct code finishes RegisterActivity and passes the phone number to the next screen
		// as phone_num.
		waitFor("verified", r::isFinishing);
		Intent it = shadowOf(r).getNextStartedActivity();
		assertEquals(next.getName(), it.getComponent().getClassName());
		assertEquals(phone, it.getStringExtra("phone_num"));
		return Robolectric.buildActivity(next, it).setup().get();
	}

	/**
	 * Both password fields get the same value. The screen must then finish, and its latest toast
	 * must equal the expected message.
	 */
	private void setPassword(Activity a, String password, String toast) throws Exception {
		type(a, R.id.input_password, password);
		type(a, R.id.input_password_again, password);
		click(a, R.id.password_commit);
		waitFor(toast, a::isFinishing);
		assertEquals(toast, toast());
	}

	private void signIn(Activity a, String phone, String password) throws Exception {
		type(a, R.id.ab_input_username_id, phone);
		type(a, R.id.ab_login_password_id, password);
		click(a, R.id.ab_login_btn_id);
		// A successful sign-in finishes the screen and saves the typed phone and password as the
		// username and password preferences.
		waitFor("sign-in", a::isFinishing);
		assertEquals(phone, pref("username"));
		assertEquals(password, pref("password"));
	}

	@Test
	public void registerThenSignIn() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Setup alone raises this toast, before anything is typed.
		assertEquals("请输入用户名", toast());
		Activity commit = verifyPhone(a, R.id.ab_register_btn_id, "注册", "13912345678", RegisterCommitActivity.class);
		setPassword(commit, "abc123", "注册成功");
		assertEquals("abc123", server.store.find("users", "phone", "13912345678").get("password"));
		signIn(a, "13912345678", "abc123");
	}

	@Test
	public void forgotPasswordReachesTheResetBranchThenSignIn() throws Exception {
		CopyActivity a = Robolectric.buildActivity(CopyActivity.class).setup().get();
		Activity reset = verifyPhone(a, R.id.ab_forgetpw_btn_id, "忘记密码", "13800000000", ResetPasswordActivity.class);
		setPassword(reset, "654321", "密码已重置");
		// The reset writes the new password to user 1. The old password 123456 must then be
		// refused and leave the screen open.
		assertEquals("654321", server.store.userById("1").get("password"));
		type(a, R.id.ab_input_username_id, "13800000000");
		type(a, R.id.ab_login_password_id, "123456");
		click(a, R.id.ab_login_btn_id);
		waitForToast("用户名或密码错误");
		assertFalse(a.isFinishing());
		signIn(a, "13800000000", "654321");
	}
}
