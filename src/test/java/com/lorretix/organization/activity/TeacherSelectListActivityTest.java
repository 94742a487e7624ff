/*
 * Tests the teacher search screen as a user reaches it: from the home tab's hot types, against the
 * test server's store, which each test edits before or during the run. openFromHome launches
 * MainTabActivity, taps the first hot type, and rebuilds the started intent as a
 * TeacherSelectListActivity. pull() then feeds that activity's pull-to-refresh wrapper a synthetic
 * drag. Tests assert on the grid's contents, on toasts, and on whether the refresh header still
 * shows. Every check waits on a condition rather than asserting at once, because the screens load
 * their data through requests.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.model.TeacherModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TeacherSelectListActivityTest extends ServerTestBase {

	/**
	 * Lets the static openFromHome use an instance's waitFor through a method reference such as
	 * this::waitFor.
	 */
	interface Waiter {
		void waitFor(String what, BooleanSupplier condition) throws InterruptedException;
	}

	/** The launcher's home tab, its first hot type (钢琴) tapped: the teacher search it opens. */
	static TeacherSelectListActivity openFromHome(Waiter t) throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The home page is the tab host's current child activity, so the hot type grid is looked
		// up there and not in main.
		GridView hot = main.getCurrentActivity().findViewById(R.id.index_hot_type);
		t.waitFor("home", () -> texts(main.getWindow().getDecorView()).contains("师资力量"));
		t.waitFor("hot types", () -> hot.getCount() > 0);
		// Position 0 is the first hot type. The click only records the started intent, so the next
		// lines must start that activity themselves.
		hot.performItemClick(null, 0, 0);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TeacherSelectListActivity.class.getName(), next.getComponent().getClassName());
		// The recorded intent is passed on, so the new activity sees the same extras the click put
		// in.
		TeacherSelectListActivity a = Robolectric.buildActivity(TeacherSelectListActivity.class, next).setup().get();
		t.waitFor("teachers", () -> grid(a).getCount() > 0);
		return a;
	}

	static GridView grid(TeacherSelectListActivity a) {
		// R.id.refresh_teacher_list finds the pull-to-refresh wrapper, and the grid that holds the
		// adapter is inside it.
		return ((PullToRefreshGridView) a.findViewById(R.id.refresh_teacher_list)).getRefreshableView();
	}

	private static String first(TeacherSelectListActivity a) {
		// An empty adapter yields "" instead of calling getItem(0) on no items, so a wait on the
		// first name just keeps polling while the list is empty.
		return grid(a).getAdapter().getCount() == 0 ? "" : ((TeacherModel) grid(a).getAdapter().getItem(0)).name;
	}

	/** A drag on the list: from the top downwards, or (scrolled to the end) from the bottom upwards. */
	private void pull(TeacherSelectListActivity a, boolean down) throws Exception {
		View p = a.findViewById(R.id.refresh_teacher_list);
		// Scrolling to the first or last row lets the grid no longer scroll that way, and only
		// then does the pull-to-refresh stub's track() take a vertical drag as a pull.
		grid(a).setSelection(down ? 0 : grid(a).getCount() - 1);
		// The drag needs the wrapper's height, and setSelection requests a layout, so the test
		// waits for that layout to finish.
		waitFor("layout", () -> !p.isLayoutRequested());
		// The drag starts 5 px inside the top or bottom edge and moves 30 px a step. A pull from
		// the top goes from y=5 to y=305, 300 px in all, which is past the stub's 60dp threshold
		// (60 px at density 1). The first move of 30 px is also past the touch slop.
		float y0 = down ? 5 : p.getHeight() - 5, dy = down ? 30 : -30;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) {
			// Step 0 is the down event, step 10 is the up event, and the nine steps between are
			// moves, stamped 10 ms apart at x=50.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 50, y0 + dy * i, 0));
		}
	}

	/** A copy of 刘洋 (a piano teacher) in the store, with one field changed. */
	private void addLiuYangBut(String field, Object value) {
		// The record is copied into a new map, so the stored 刘洋 stays unchanged. Every copy keeps
		// his name and other fields.
		Map<String, Object> copy = new LinkedHashMap<>(server.store.find("teachers", "id", "5"));
		copy.put(field, value);
		server.store.insert("teachers", copy);
	}

	/**
	 * One page holds 10 teachers. A pull up from the end fetches page 2, and a second pull up
	 * finds no further page and toasts that.
	 */
	@Test
	public void hotTypeOpensTheTeacherListPagedByPullUp() throws Exception {
		// nine more piano teachers: past one page of 10
		for (int i = 0; i < 9; i++) {
			addLiuYangBut("name", "钢琴老师" + i);
		}
		// The nine copies were added before the screen opened, so the first load already has more
		// than one page.
		TeacherSelectListActivity a = openFromHome(this::waitFor);
		assertEquals(10, grid(a).getCount());
		// Mode must allow pulling from the bottom here; the pull from the end is what asks for the
		// next page.
		pull(a, false);
		waitFor("page 2", () -> grid(a).getCount() > 10);
		pull(a, false);
		assertEquals("已经最后一页", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sortAndEachFilterApply() throws Exception {
		// This test relies on 刘洋 having the lowest price and 李静 coming first in the default order.
		TeacherSelectListActivity a = openFromHome(this::waitFor);
		a.findViewById(R.id.order).performClick();
		ListView sorts = popup().getContentView().findViewById(R.id.sort_list);
		sorts.performItemClick(null, 1, 1); // 价格由低到高
		// The sorted result is awaited instead of asserted, because the sort reloads the list from
		// the server.
		waitFor("sorted", () -> first(a).equals("刘洋"));
		// a pull from the top starts over without the sort
		pull(a, true);
		waitFor("unsorted", () -> first(a).equals("李静"));

		// each filter alone leaves out one of these
		addLiuYangBut("tch_age", "6");
		addLiuYangBut("gender", "0");
		addLiuYangBut("stars", "4");
		addLiuYangBut("courses", List.of(Map.of("cat_id", "11", "stu_price", "180", "tch_price", "200")));
		addLiuYangBut("courses", List.of(Map.of("cat_id", "11", "stu_price", "", "tch_price", "130")));
		a.findViewById(R.id.saixuan).performClick();
		View v = popup().getContentView();
		check(v, R.id.teache_type_group, 1); // 学生上门
		check(v, R.id.teache_sex_group, 0); // 男
		check(v, R.id.teache_star_group, 2); // 三星
		check(v, R.id.teache_age_group, 0); // 1-3年
		((TextView) v.findViewById(R.id.low_price)).setText("100");
		((TextView) v.findViewById(R.id.high_price)).setText("150");
		// Confirming takes the three radio choices and the 100–150 price range typed into the
		// popup's text fields.
		v.findViewById(R.id.pop_confirm_id).performClick();
		// A count of 1 means the original 刘洋 passed every filter, while each of the five copies
		// failed at least one.
		waitFor("filtered", () -> grid(a).getCount() == 1 && first(a).equals("刘洋"));
		// the choices stay for a reload
		pull(a, true);
		waitFor("reloaded", () -> grid(a).getCount() == 1 && first(a).equals("刘洋"));
	}

	@Test
	public void aRefusedSortOrPullEmptiesTheListAndEndsTheRefresh() throws Exception {
		// The map that find returns is changed in place, so the stored record loses its stars
		// before the screen loads.
		server.store.find("teachers", "id", "5").remove("stars"); // 刘洋, not rated yet
		TeacherSelectListActivity a = openFromHome(this::waitFor);
		// The first load must finish against the real routes first. After that, hostName gets a
		// trailing "?". LKHttpRequestTest checks that a request URL is hostName followed by the
		// method name, so every method name becomes query text and each request hits
		// api/stu2/demand/list.
		waitForRequests();
		// from now on every request reaches a signed route, which answers "107"
		ApplicationEnvironment.getInstance().getPreferences().edit()
				.putString("hostName", server.url() + "api/stu2/demand/list?").commit();
		a.findViewById(R.id.order).performClick();
		((ListView) popup().getContentView().findViewById(R.id.sort_list)).performItemClick(null, 1, 1);
		waitForRequests();
		// A refused sort empties the grid rather than keeping the old rows.
		assertEquals(0, grid(a).getChildCount());
		pull(a, true);
		waitForRequests();
		// The stub's header stays visible from startRefresh until onRefreshComplete, so a hidden
		// header shows that the failed pull still ended the refresh.
		assertFalse(((PullToRefreshGridView) a.findViewById(R.id.refresh_teacher_list)).isHeaderShown());
	}

	/**
	 * Clicking the radio button at that index checks it in the given group of the filter popup.
	 */
	private static void check(View pop, int group, int index) {
		((RadioGroup) pop.findViewById(group)).getChildAt(index).performClick();
	}
}
