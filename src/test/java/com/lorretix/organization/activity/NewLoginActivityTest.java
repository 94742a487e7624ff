package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest extends SignInTestBase {

	@Test
	public void signUpSignsTheNewUserIn() throws Exception {
		NewLoginActivity a = openFromLauncher();
		a.findViewById(R.id.register_tab).performClick();
		a.findViewById(R.id.xieyiid).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(AllPhone.class.getName(), page.getComponent().getClassName());
		assertEquals(server.url() + "api/app/agreement", page.getStringExtra("url"));

		type(a, R.id.register_input_num, "13912345678");
		TextView getCode = a.findViewById(R.id.get_code);
		getCode.performClick();
		String code = code("13912345678");
		assertEquals("120秒", getCode.getText().toString());
		assertFalse(getCode.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertEquals("重新验证", getCode.getText().toString());

		type(a, R.id.register_input_code, code);
		type(a, R.id.register_input_pass, "abc123");
		type(a, R.id.input_confirm_password, "abc123");
		a.findViewById(R.id.register_btn).performClick();
		waitFor("sign-up", a::isFinishing);
		Map<String, Object> u = server.store.find("users", "phone", "13912345678");
		assertEquals("abc123", u.get("password"));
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
		a.findViewById(R.id.login_commit).performClick();
		waitFor("refusal", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());

		type(a, R.id.input_login_sp, "123456");
		a.findViewById(R.id.login_commit).performClick();
		waitFor("sign-in", a::isFinishing);
		assertEquals("1", pref("user_id"));
		assertEquals(server.store.userById("1").get("token"), pref("token"));
		assertEquals("demo-im-token", pref("imtoken"));
	}

	@Test
	public void signUpChecksEachFieldAndTheAgreementThenTheServerCode() throws Exception {
		NewLoginActivity a = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		a.findViewById(R.id.get_code).performClick();
		assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
		String[][] steps = {{"12812345678", "", "", ""}, {"13912345678", "", "", ""},
				{"13912345678", "1", "", ""}, {"13912345678", "1", "abc", "abd"}};
		String[] toasts = {"请输入正确手机号码", "请输入验证码", "请输入新密码", "两次输入的密码不对"};
		for (int i = 0; i < steps.length; i++) {
			type(a, R.id.register_input_num, steps[i][0]);
			type(a, R.id.register_input_code, steps[i][1]);
			type(a, R.id.register_input_pass, steps[i][2]);
			type(a, R.id.input_confirm_password, steps[i][3]);
			a.findViewById(R.id.register_btn).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		type(a, R.id.input_confirm_password, "abc");
		a.findViewById(R.id.tongyi_out).performClick();
		a.findViewById(R.id.register_btn).performClick();
		assertEquals("请同意用户注册协议", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.tongyi_out).performClick();
		a.findViewById(R.id.register_btn).performClick();
		waitFor("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.store.find("users", "phone", "13912345678") == null);
		assertTrue(server.store.table("captchas").isEmpty());
	}
}
