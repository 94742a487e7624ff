/*
 * Helpers shared by the sign-in tests. Static ones build the sign-in screen from the launcher, tap
 * and type into views, and read the stored preferences. Instance ones poll the fake server's store
 * or the latest toast through ServerTestBase's waitFor.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.client.ApplicationEnvironment;

import org.robolectric.Robolectric;

/** What the sign-in screens' tests share: typing, the SMS code the server stored, the stored prefs. */
abstract class SignInTestBase extends ServerTestBase {

	/** The launcher's "我的" tab opens the sign-in screen for a signed-out user. */
	static NewLoginActivity openFromLauncher() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Child 3 is the fourth tab. Signed out, it is expected to start NewLoginActivity rather
		// than show its own page.
		main.getTabWidget().getChildAt(3).performClick();
		Intent it = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(NewLoginActivity.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(NewLoginActivity.class, it).setup().get();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	void waitForToast(String text) throws InterruptedException {
		waitFor(text, () -> text.equals(toast()));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	String code(String phone) throws InterruptedException {
		// The captcha row appears only after the screen's request reaches the server, so it is
		// polled before its code is read from the same row.
		waitFor("SMS code", () -> server.store.find("captchas", "phone", phone) != null);
		return (String) server.store.find("captchas", "phone", phone).get("code");
	}

	static String pref(String key) {
		// A missing key reads as an empty string, never null.
		return ApplicationEnvironment.getInstance().getPreferences().getString(key, "");
	}
}
