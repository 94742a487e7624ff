/*
 * Drives the profile screen and the followed-teacher grid against the test server, checking
 * server-side state through server.store after each UI action. One test checks that a second
 * check-in on the same day leaves the points as they were. One follows two teachers through their
 * detail screens and then opens one from the grid. One seeds follows straight into the store and
 * checks that the grid survives recreation and a pull-to-refresh.
 */
package com.lorretix.organization.activity;

import static com.lorretix.organization.activity.MyOrderActivityTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.model.TeacherModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest extends ServerTestBase {

	@Test
	public void checkInOncePerDay() throws Exception {
		signInDemoUser();
		MyInfoActivity screen = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		// The map is fetched before the click and read afterwards, so the assertions rely on it
		// showing the store's later writes.
		Map<String, Object> user = server.store.userById("1");
		screen.findViewById(R.id.qiaodao_id).performClick();
		waitFor("checked in", () -> ShadowToast.shownToastCount() == 1);
		// The first check-in's toast shows the server's reply, which must carry the new integral
		// of 105.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("\"integral\":\"105\""));
		assertEquals("105", user.get("integral"));
		// A second click on the same day must only toast the refusal and must leave the integral
		// at 105.
		screen.findViewById(R.id.qiaodao_id).performClick();
		waitFor("checked in again", () -> ShadowToast.shownToastCount() == 2);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("今天已经签到过了"));
		assertEquals("105", user.get("integral"));
	}

	@Test
	public void followedTeachersAreListedAndOpenTheirDetail() throws Exception {
		signInDemoUser();
		for (String name : new String[] { "李静", "刘洋" }) {
			TeacherDetailActivity detail = TeacherDetailActivityTest.openDetail(this::waitFor, name);
			detail.findViewById(R.id.teacher_follow).performClick();
			waitFor("followed", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
			// Cleared so that the next pass waits for its own success toast and not the one left
			// by the previous teacher.
			ShadowToast.reset();
		}
		MyInfoActivity me = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		me.findViewById(R.id.myteacher).performClick();
		MyFllowTeacherActivity followed = MyOrderActivityTest.follow(me, MyFllowTeacherActivity.class);
		GridView grid = ((PullToRefreshGridView) followed.findViewById(R.id.pull_refresh_info_list)).getRefreshableView();
		waitFor("both teachers", () -> texts(grid).contains("李静") && texts(grid).contains("刘洋"));
		// Child 1 is the second cell; the assertion below expects it to hold 刘洋, the second
		// teacher followed.
		grid.getChildAt(1).performClick();
		TeacherModel opened = (TeacherModel) next().getSerializableExtra("teacher");
		assertEquals("刘洋", opened.name);
	}

	@Test
	public void followedTeachersComeBackAfterRecreationAndADragWhileTheyReloadKeepsThem() throws Exception {
		signInDemoUser();
		// Eight follow rows for user 1, with teacher ids 1 to 8, go straight into the store so the
		// grid has eight entries without using the UI.
		for (int i = 1; i <= 8; i++) {
			Map<String, Object> f = new HashMap<>();
			f.put("uid", "1");
			f.put("teacher_id", "" + i);
			server.store.insert("teacher_follows", f);
		}
		ActivityController<MyFllowTeacherActivity> screen = Robolectric.buildActivity(MyFllowTeacherActivity.class).setup();
		// Recreating checks that the new instance loads the list again.
		screen.recreate();
		PullToRefreshGridView list = (PullToRefreshGridView) screen.get().findViewById(R.id.pull_refresh_info_list);
		waitFor("the followed teachers", () -> list.getRefreshableView().getCount() == 8);
		pull(list, true);
		MyFllowOrgActivityTest.drag(list);
		// After the pull and a drag while the reload runs, the count must still be 8 and the
		// refresh header must be hidden again.
		waitFor("the reload", () -> list.getRefreshableView().getCount() == 8 && !list.isHeaderShown());
	}
}
