/*
 * Covers the launcher's activities tab, an activity's detail page with its enrol button, and the
 * user's list of enrolled activities, all against the test server. ptr and grid find the
 * pull-to-refresh grid by the view id that both list screens use, so they serve either screen.
 * activitiesTab opens the launcher's third tab, keeps the launcher in main so a test can later
 * switch to the me tab, and waits for the first page.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.model.ActivityModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;

/** The "活动" tab, an activity's page with its enrolment, and "我的活动". */
@RunWith(RobolectricTestRunner.class)
public class TabAcitivityListActivityTest extends ServerTestBase {
	/**
	 * Set by activitiesTab, and used by the enrolment test to reach the me tab of the same
	 * launcher.
	 */
	private MainTabActivity main;

	static PullToRefreshGridView ptr(Activity a) {
		return (PullToRefreshGridView) a.findViewById(R.id.refresh_activity_list);
	}

	static GridView grid(Activity a) {
		return ptr(a).getRefreshableView();
	}

	private TabAcitivityListActivity activitiesTab() throws Exception {
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.getTabWidget().getChildAt(2).performClick();
		TabAcitivityListActivity tab = (TabAcitivityListActivity) main.getCurrentActivity();
		waitFor("the activities", () -> grid(tab).getCount() > 0);
		return tab;
	}

	private static int enrolImage(ActivityDetail a) {
		// The shadow reports which drawable resource the enrol image came from, which is how the
		// enrolled state is told apart here.
		return shadowOf(((ImageView) a.findViewById(R.id.baoming_id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void activitiesArePagedAndSignedOutARowOpensSignIn() throws Exception {
		// Ten copies of activity 1 with area_id "0", together with the seed's activities, fill
		// more than a page: 10 rows show, one pull up loads the rest, and a further pull only
		// toasts "已经最后一页".
		for (int i = 0; i < 10; i++) {
			Map<String, Object> copy = new LinkedHashMap<>(server.store.find("activities", "id", "1"));
			copy.put("area_id", "0");
			server.store.insert("activities", copy);
		}
		TabAcitivityListActivity tab = activitiesTab();
		assertEquals(10, grid(tab).getCount());
		TabNeedsListActivityTest.pullUp(this::waitFor, ptr(tab));
		waitFor("page 2", () -> grid(tab).getCount() > 10);
		TabNeedsListActivityTest.pullUp(this::waitFor, ptr(tab));
		waitFor("the last-page toast", () -> "已经最后一页".equals(toast()));
		// When signed out, tapping a row starts NewLoginActivity instead of the detail.
		grid(tab).performItemClick(null, 0, 0);
		assertEquals(NewLoginActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void enrolmentIsStoredShownAndListedInMyActivities() throws Exception {
		signInDemoUser();
		TabAcitivityListActivity tab = activitiesTab();
		int at = 0;
		// The grid is not in id order, so the loop scans for activity 1; it has no end check.
		while (!"1".equals(((ActivityModel) grid(tab).getItemAtPosition(at)).id)) {
			at++;
		}
		grid(tab).performItemClick(null, at, 0);
		ActivityDetail detail = Robolectric.buildActivity(ActivityDetail.class, next()).setup().get();
		assertTrue(texts(detail.getWindow().getDecorView()).contains("春季学员音乐会"));
		WebView page = (WebView) detail.findViewById(R.id.webview_l);
		waitFor("the page", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		// The page HTML reaches the WebView through loadDataWithBaseURL, and before enrolling it
		// reads "已报名0人".
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("已报名0人"));
		detail.findViewById(R.id.baoming_id).performClick();
		// Once the enrol request succeeds the image switches to yibaoming, the button stops being
		// clickable and the store holds an enrolls row for uid 1.
		waitFor("shown as enrolled", () -> enrolImage(detail) == R.drawable.yibaoming);
		assertFalse(detail.findViewById(R.id.baoming_id).isClickable());
		assertEquals("1", server.store.find("enrolls", "activity_id", "1").get("uid"));

		main.getTabWidget().getChildAt(3).performClick();
		main.getCurrentActivity().findViewById(R.id.myactivity).performClick();
		MyAcitivityListActivity mine = Robolectric.buildActivity(MyAcitivityListActivity.class, next()).setup().get();
		waitFor("my activities", () -> grid(mine).getCount() == 1);
		// name, views (one more since the page was seen), shares
		assertEquals("春季学员音乐会 | 浏览 | 231 | 分享 | 18 | ", texts(grid(mine)));
		grid(mine).performItemClick(null, 0, 0);
		assertEquals("1", ((ActivityModel) next().getSerializableExtra("model")).id);
	}

	/** A refused pull ends; once signed in again, pulls send the new token and reload the grid. */
	@Test
	public void myActivitiesPullsAfterARefusalAndASignInReload() throws Exception {
		// Five enrolls rows for the demo user, which the list shows once a pull is accepted.
		for (int i = 0; i < 5; i++) {
			server.store.insert("enrolls", new LinkedHashMap<>(Map.of("uid", "1", "activity_id", "1")));
		}
		signInDemoUser();
		// With the token set to "old" the first pull is refused, and the header must still hide so
		// that the pull ends.
		ApplicationEnvironment.getInstance().getPreferences().edit().putString("token", "old").commit();
		ActivityController<MyAcitivityListActivity> c = Robolectric.buildActivity(MyAcitivityListActivity.class).setup();
		MyAcitivityListActivity mine = c.get();
		waitForRequests();
		MyOrderActivityTest.pull(ptr(mine), true);
		waitForRequests();
		assertFalse(ptr(mine).isHeaderShown());
		signInDemoUser();
		// Pausing and resuming after the new sign-in lets the screen pick up the fresh token
		// before the next pull.
		c.pause().resume();
		MyOrderActivityTest.pull(ptr(mine), true);
		waitFor("my activities", () -> grid(mine).getCount() == 5);
		MyOrderActivityTest.pull(ptr(mine), true);
		// scrolled while the reload is on its way
		TabNeedsListActivityTest.drag(ptr(mine), 50, ptr(mine).getHeight() - 5, 50, ptr(mine).getHeight() - 305);
		// The drag goes 300 pixels up from near the bottom while the reload is pending, and
		// afterwards the header must be hidden with the same 5 rows in the grid.
		waitFor("my activities again", () -> !ptr(mine).isHeaderShown());
		assertEquals(5, grid(mine).getCount());
	}
}
