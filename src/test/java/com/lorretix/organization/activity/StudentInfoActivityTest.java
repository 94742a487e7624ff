/*
 * Checks the launcher's "me" tab: the signed-in demo user's profile from the server, the screen
 * each row opens, and that a token changed on the server sends the user to sign-in. opened taps a
 * row, idles the main looper so the click's work completes, and takes the next Intent started on
 * the application, so each call consumes exactly one Intent.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.ConversationListScreen;

@RunWith(RobolectricTestRunner.class)
public class StudentInfoActivityTest extends ServerTestBase {

	static Intent opened(View row) {
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Reading from the application catches starts made through any context, and taking the
		// Intent clears it before the next row is checked.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void meTabShowsTheProfileAndEachRowOpensItsScreen() throws Exception {
		signInDemoUser();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.getTabWidget().getChildAt(3).performClick();
		StudentInfoActivity me = (StudentInfoActivity) main.getCurrentActivity();
		View screen = me.getWindow().getDecorView();
		waitFor("the profile", () -> texts(screen).contains("演示用户"));
		assertTrue(texts(screen), texts(screen).contains("热爱学习 | 100积分"));
		// Each pair holds a row's view id and the activity class its Intent must name; the two
		// feedback rows both lead to FeedBackActivity.
		Object[][] rows = { { R.id.my_order_id, MyOrderActivity.class }, { R.id.my_coupons, MyCouponsActivity.class },
				{ R.id.myteacher, MyFllowOrgActivity.class }, { R.id.my_info_detail, MyInfoDetail.class },
				{ R.id.message_id, ConversationListScreen.class }, { R.id.anpaiclass, PaiKeListActivity.class },
				{ R.id.kebiao, MyPlan.class }, { R.id.myactivity, MyAcitivityListActivity.class },
				{ R.id.my_feed_back, FeedBackActivity.class }, { R.id.fankuai, FeedBackActivity.class },
				{ R.id.aboutout, AboutUsActivity.class } };
		for (Object[] row : rows) {
			Intent it = opened(me.findViewById((Integer) row[0]));
			assertEquals(((Class<?>) row[1]).getName(), it.getComponent().getClassName());
		}
		// The hotline row dials instead of opening a screen, so the check is on its action and tel
		// Uri, not on a component.
		Intent dial = opened(me.findViewById(R.id.fefuout));
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void aStaleSignInOpensTheSignInScreen() throws Exception {
		signInDemoUser();
		// Changing only the server's copy of the token leaves the app holding the old one, so
		// loading the me tab is refused.
		server.store.userById("1").put("token", "signed-in-elsewhere");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.getTabWidget().getChildAt(3).performClick();
		// Each poll takes a started Intent, so any other start before the sign-in screen is passed
		// over until NewLoginActivity appears.
		waitFor("the sign-in screen", () -> {
			Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return it != null && it.getComponent().getClassName().equals(NewLoginActivity.class.getName());
		});
	}
}
