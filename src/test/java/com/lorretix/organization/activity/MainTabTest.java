/*
 * Tests MainTabActivity's tab host. Signed out, tabs 1 and 3 start NewLoginActivity instead of
 * showing a screen, and closing that screen returns to tab 0. Signed in, the same tabs host their
 * screens. The host only exits when back is pressed twice within two seconds. Each test sets main
 * before tap and openedScreen read it.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TabWidget;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest extends ServerTestBase {

	private MainTabActivity main;

	/**
	 * Clicks the tab's indicator, then idles the main looper so posted tab-change work runs before
	 * the assertions.
	 */
	private void tap(int tab) {
		TabWidget tabs = main.getTabHost().getTabWidget();
		tabs.getChildAt(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the next started intent off the shadow's queue and returns its class name, or null
	 * when nothing was started.
	 */
	private String openedScreen() {
		Intent next = shadowOf((Activity) main).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void signedOutCustomAndMineOpenSignInAndItsCloseReturnsToHome() {
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		tap(2);
		assertTrue(main.getCurrentActivity() instanceof TabAcitivityListActivity);
		tap(1);
		assertEquals(NewLoginActivity.class.getName(), openedScreen());
		tap(3);
		Intent login = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
		// The blocked tap leaves the host on tab 2, the last tab that actually switched.
		assertEquals(2, main.getTabHost().getCurrentTab());
		NewLoginActivity screen = Robolectric.buildActivity(NewLoginActivity.class, login).setup().get();
		screen.findViewById(R.id.close).performClick();
		// The close action's effect on the host is posted, so the looper is idled before the tab
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertTrue(main.getCurrentActivity() instanceof TabIndexOrgActivity);
	}

	@Test
	public void signedInCustomAndMineOpenTheirTabs() {
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		signInDemoUser();
		// coming back from the sign-in screen
		main.onResume();
		tap(1);
		assertTrue(main.getCurrentActivity() instanceof TabNeedsListActivity);
		tap(3);
		assertTrue(main.getCurrentActivity() instanceof StudentInfoActivity);
		// Signed in, no sign-in screen was started by either tap.
		assertNull(openedScreen());
		tap(0);
		assertTrue(main.getCurrentActivity() instanceof TabIndexOrgActivity);
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Waiting past two seconds makes the next press count as a first press again, so it only
		// warns. The third press comes at once, falls inside the window and finishes.
		Thread.sleep(2100);
		main.dispatchKeyEvent(back);
		assertFalse("a second press after 2 s only warns again", main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}
}
