/*
 * Tests the arranged-course list, reached through follow and fromMe from MyOrderActivityTest. The
 * tests seed or clear the orders table, then read acitivityList and the shown texts. They cover
 * opening a course's lessons, the no-data image, paging ten rows at a time, and pulls after the
 * token is refused and then renewed. Here pull(ptr, true) reloads from the top and pull(ptr,
 * false) asks for the next page.
 */
package com.lorretix.organization.activity;

import static com.lorretix.organization.activity.MyOrderActivityTest.follow;
import static com.lorretix.organization.activity.MyOrderActivityTest.fromMe;
import static com.lorretix.organization.activity.MyOrderActivityTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.client.ApplicationEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaiKeListActivityTest extends ServerTestBase {

	@Test
	public void anArrangedCourseOpensItsLessons() throws Exception {
		signInDemoUser();
		ClassAnPaiActivity plan = Robolectric.buildActivity(ClassAnPaiActivity.class).setup().get();
		plan.findViewById(R.id.yianpai).performClick();
		PaiKeListActivity courses = follow(plan, PaiKeListActivity.class);
		waitFor("arranged courses", () -> shown(courses).contains("彩虹舞蹈学校"));
		assertTrue(shown(courses).contains("已排课程 | 彩虹舞蹈学校 | 少儿芭蕾 | 少儿芭蕾 | 已上课时： | 2 | 查看课表"));
		ListView lv = ((PullToRefreshListView) courses.findViewById(R.id.refresh_paike_list)).getRefreshableView();
		// Row 0's go_to_class button, not the row itself, opens the lesson list.
		lv.getChildAt(0).findViewById(R.id.go_to_class).performClick();
		ClassListActivity lessons = follow(courses, ClassListActivity.class);
		assertTrue(shown(lessons).contains("彩虹舞蹈学校 | 少儿芭蕾 | 课时1 | 2026-06-06 16:00-2026-06-06 17:00 | "
				+ "彩虹舞蹈学校 | 少儿芭蕾 | 课时2 | 2026-06-13 16:00-2026-06-13 17:00"));

		plan.findViewById(R.id.weianpai).performClick();
		// The weianpai button's Intent carries flag "0".
		assertEquals("0", shadowOf(plan).getNextStartedActivity().getStringExtra("flag"));
	}

	@Test
	public void theNoDataPictureShowsExactlyWhileTheListIsEmpty() throws Exception {
		// The rows are kept aside so they can be put back after the empty first load.
		List<Map<String, Object>> orders = new ArrayList<>(server.store.table("orders"));
		server.store.table("orders").clear();
		signInDemoUser();
		PaiKeListActivity courses = fromMe(R.id.anpaiclass, PaiKeListActivity.class);
		View nodate = courses.findViewById(R.id.nodate);
		// With no orders, the first answer is empty and the image must show.
		waitFor("no data", () -> nodate.getVisibility() == View.VISIBLE);
		server.store.table("orders").addAll(orders);
		// A reload after the store is refilled must bring rows back and hide the image again.
		pull((PullToRefreshListView) courses.findViewById(R.id.refresh_paike_list), true);
		waitFor("rows", () -> courses.acitivityList.size() > 0);
		assertEquals(View.GONE, nodate.getVisibility());
	}

	@Test
	public void myCoursesArePaged() throws Exception {
		for (int i = 0; i < 12; i++) {
			// Twelve copies of order 2, id included. With the existing rows they make 15 arranged
			// courses: 10 on page 1 and 5 on page 2.
			server.store.insert("orders", new LinkedHashMap<>(server.store.find("orders", "id", "2")));
		}
		signInDemoUser();
		PaiKeListActivity courses = fromMe(R.id.anpaiclass, PaiKeListActivity.class);
		waitFor("page 1", () -> courses.acitivityList.size() > 0);
		assertEquals(10, courses.acitivityList.size());
		PullToRefreshListView ptr = (PullToRefreshListView) courses.findViewById(R.id.refresh_paike_list);
		pull(ptr, false);
		waitFor("page 2", () -> courses.acitivityList.size() == 15);
		// The last row is one of the copies, so its id is 2.
		assertEquals("2", courses.acitivityList.get(14).id);
		pull(ptr, false);
		// A pull past the last page only toasts and leaves the 15 rows as they were.
		assertEquals("已经最后一页", ShadowToast.getTextOfLatestToast());
		assertEquals(15, courses.acitivityList.size());
	}

	/** A refused pull ends; once signed in again, pulls send the new token and reload the rows. */
	@Test
	public void aRefusedPullEndsAndAfterSigningInPullsReload() throws Exception {
		for (int i = 0; i < 12; i++) {
			server.store.insert("orders", new LinkedHashMap<>(server.store.find("orders", "id", "2")));
		}
		signInDemoUser();
		// Overwriting the token makes the server refuse the first load and the first pull.
		ApplicationEnvironment.getInstance().getPreferences().edit().putString("token", "old").commit();
		ActivityController<PaiKeListActivity> c = Robolectric.buildActivity(PaiKeListActivity.class,
				new Intent().putExtra("flag", "0")).setup();
		PaiKeListActivity courses = c.get();
		PullToRefreshListView ptr = (PullToRefreshListView) courses.findViewById(R.id.refresh_paike_list);
		// Lets the refused first load finish before the pull.
		waitForRequests();
		pull(ptr, true);
		waitForRequests();
		// The refresh header must close even though the request was refused.
		assertFalse(ptr.isHeaderShown());
		signInDemoUser();
		// The pause/resume cycle comes before the pull that is expected to send the renewed token.
		c.pause().resume();
		pull(ptr, true);
		// A reload brings only page 1, ten rows.
		waitFor("rows", () -> courses.acitivityList.size() == 10);
		pull(ptr, true);
		// scrolled while the reload is on its way
		TabNeedsListActivityTest.drag(ptr, 50, ptr.getHeight() - 5, 50, ptr.getHeight() - 305);
		waitFor("rows again", () -> !ptr.isHeaderShown());
		// The reload replaces the rows rather than adding to them: still 10 after the scroll.
		assertEquals(10, courses.acitivityList.size());
	}
}
