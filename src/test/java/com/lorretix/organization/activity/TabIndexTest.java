/*
 * Exercises TabIndexActivity directly, covering the nearby teachers of the chosen area, switching
 * area through a popup city list, paging with pulls on the scroll view, a failed refresh, and the
 * fallback when no area is the default. pull and tapItem come from HomeTabTest, and pull's flag
 * chooses up for the next page or down for a refresh, as the paging test uses it.
 */
package com.lorretix.organization.activity;

import static com.lorretix.organization.activity.HomeTabTest.pull;
import static com.lorretix.organization.activity.HomeTabTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.model.TeacherModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** The older home screen over nearby teachers, which nothing opens: started by an explicit Intent. */
@RunWith(RobolectricTestRunner.class)
public class TabIndexTest extends ServerTestBase {

	@Test
	public void listsTheNearbyTeachersOfTheAreaPicked() throws Exception {
		Activity home = Robolectric.buildActivity(TabIndexActivity.class).setup().get();
		View screen = home.getWindow().getDecorView();
		ListView list = (ListView) home.findViewById(R.id.neibor_teacher_list);
		// The list rows and the "更多" text come from separate answers, so the wait needs both.
		waitFor("nearby teachers", () -> list.getChildCount() > 0 && texts(screen).contains("更多"));
		TextView area = (TextView) home.findViewById(R.id.area_name);
		assertEquals("北京", area.getText().toString());
		// a teacher with her course, lessons given and distance
		assertTrue(texts(screen).contains("李静 | 已授860课时"));
		assertTrue(texts(screen).contains("钢琴"));
		assertFalse(texts(screen).contains("周杰"));
		list.getChildAt(0).performClick();
		// Tapping the first row starts TeacherDetailActivity with that row's TeacherModel as the
		// "teacher" extra, and its name must match the name text in the row.
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(TeacherDetailActivity.class.getName(), detail.getComponent().getClassName());
		String name = ((TextView) list.getChildAt(0).findViewById(R.id.teacher_name)).getText().toString();
		assertEquals(name, ((TeacherModel) detail.getSerializableExtra("teacher")).name);

		area.performClick();
		// Idling lets the popup open before its city list is read.
		shadowOf(Looper.getMainLooper()).idle();
		tapItem((ListView) popup().getContentView()
				.findViewById(R.id.open_city_list), "上海");
		// Picking 上海 reloads the list, so 周杰 appears and 李静 is gone.
		waitFor("Shanghai's teachers", () -> texts(screen).contains("周杰"));
		assertEquals("上海", area.getText().toString());
		assertFalse(texts(screen).contains("李静"));
	}

	@Test
	public void teachersPageByPullUpAndRefreshByPullDown() throws Exception {
		for (int i = 0; i < 5; i++) {
			Map<String, Object> copy = new LinkedHashMap<>(server.store.find("teachers", "id", "1"));
			copy.put("name", "老师" + i);
			server.store.insert("teachers", copy);
		}
		// with the seed's 6 in Beijing: 11
		Activity home = Robolectric.buildActivity(TabIndexActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.neibor_teacher_list);
		View scroll = home.findViewById(R.id.scroll_data);
		// Pages hold 10: the first shows 10 of the 11 teachers, a pull up adds the last one, the
		// next pull up only toasts "已经最后一页", and a pull down replaces the list with the first page
		// again.
		waitFor("page 1", () -> list.getAdapter().getCount() == 10);
		pull(scroll, true);
		waitFor("page 2", () -> list.getAdapter().getCount() == 11);
		pull(scroll, true);
		assertEquals("已经最后一页", ShadowToast.getTextOfLatestToast());
		pull(scroll, false);
		waitFor("page 1 again", () -> list.getAdapter().getCount() == 10);
	}

	@Test
	public void aFailedPullDownEndsTheRefreshAndShowsNoStaleTeachers() throws Exception {
		Activity home = Robolectric.buildActivity(TabIndexActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.neibor_teacher_list);
		PullToRefreshBase<?> scroll = (PullToRefreshBase<?>) home.findViewById(R.id.scroll_data);
		waitFor("nearby teachers", () -> texts(list).contains("李静"));
		// Pending requests are drained here so the only answer after the host change is the
		// refresh's answer.
		waitForRequests();
		// from now on every request reaches a signed route, which answers "107"
		ApplicationEnvironment.getInstance().getPreferences().edit()
				.putString("hostName", server.url() + "api/stu2/demand/list?").commit();
		// Dragging down from y 20 to y 320 pulls from the top, which shows the header and starts a
		// refresh.
		TabNeedsListActivityTest.drag(scroll, 50, 20, 50, 320);
		assertTrue(scroll.isHeaderShown());
		waitFor("the answer", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(scroll.isHeaderShown());
		// After the refusal the list is empty instead of keeping the teachers it showed before.
		assertEquals("", texts(list));
	}

	@Test
	public void withNoDefaultAreaTheFirstIsTakenAndAnUnratedTeacherIsListed() throws Exception {
		// With is_default removed from area 1, the screen falls back to the first area, still 北京,
		// and a copied teacher without stars must still be listed.
		server.store.find("areas", "id", "1").remove("is_default");
		Map<String, Object> copy = new LinkedHashMap<>(server.store.find("teachers", "id", "1"));
		copy.put("name", "新老师");
		copy.remove("stars");
		server.store.insert("teachers", copy);
		Activity home = Robolectric.buildActivity(TabIndexActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.neibor_teacher_list);
		waitFor("Beijing's teachers", () -> texts(list).contains("新老师"));
		assertEquals("北京", ((TextView) home.findViewById(R.id.area_name)).getText().toString());
	}
}
