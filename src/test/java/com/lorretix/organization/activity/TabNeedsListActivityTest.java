/*
 * Tests the launcher's "定制" tab of needs and the screens it leads to: paging and swipe-to-delete,
 * the publish form with its checks, the organisations that answer a need, and pulls refused after
 * the token changes on the server. drag, pullUp and pickCourse are static so that other test
 * classes can reuse them; they take a Waiter so they can poll through the caller's waitFor.
 * needsTab keeps the launcher's controller in launcher so a test can pause and resume it, which
 * makes the tab load its list again.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;

import io.rong.imkit.ConversationListScreen;

@RunWith(RobolectricTestRunner.class)
public class TabNeedsListActivityTest extends ServerTestBase {
	/**
	 * Set by needsTab; pausing and resuming it makes the needs tab load again.
	 */
	private ActivityController<MainTabActivity> launcher;

	/** The launcher's "定制" tab for the signed-in demo user, its first page loaded. */
	private TabNeedsListActivity needsTab() throws Exception {
		signInDemoUser();
		launcher = Robolectric.buildActivity(MainTabActivity.class).setup();
		launcher.get().getTabWidget().getChildAt(1).performClick();
		TabNeedsListActivity tab = (TabNeedsListActivity) launcher.get().getCurrentActivity();
		waitFor("the needs", () -> list(tab).getCount() > 0);
		return tab;
	}

	static ListView list(Activity a) {
		// The list sits inside a PullToRefreshBase, and ResponeOrgsActivity uses the same view id,
		// so this helper works for both screens.
		return (ListView) ((PullToRefreshBase<?>) a.findViewById(R.id.refresh_activity_need_list)).getRefreshableView();
	}

	/**
	 * Sends one DOWN, ten evenly spaced MOVEs 10 ms apart and an UP at 200 ms; for example, a drag
	 * from y 395 to y 95 moves 30 pixels on each step.
	 */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Drags a pull-to-refresh list up from its end, as a finger would. */
	static void pullUp(TeacherSelectListActivityTest.Waiter w, PullToRefreshBase<? extends AbsListView> p) throws Exception {
		// Selecting the last row scrolls to the end, and waiting until no layout is requested
		// makes sure the drag starts with the list at its bottom, where pulling up loads more.
		p.getRefreshableView().setSelection(p.getRefreshableView().getCount() - 1);
		w.waitFor("layout", () -> !p.isLayoutRequested());
		// The drag starts 5 pixels above the bottom edge and moves 300 pixels up.
		drag(p, 50, p.getHeight() - 5, 50, p.getHeight() - 305);
	}

	/** Opens the course picker from a need form, picks its first course (钢琴) and hands the result back. */
	static void pickCourse(TeacherSelectListActivityTest.Waiter w, Activity form, int button) throws Exception {
		form.findViewById(button).performClick();
		// The form starts the picker for a result, and that same Intent builds the picker so it
		// gets the form's extras.
		Intent it = shadowOf(form).getNextStartedActivityForResult().intent;
		CourseCategoryActivity picker = Robolectric.buildActivity(CourseCategoryActivity.class, it).setup().get();
		GridView courses = (GridView) picker.findViewById(R.id.subListView);
		w.waitFor("the courses", () -> courses.getAdapter() != null && courses.getAdapter().getCount() > 0);
		courses.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// receiveResult sends the picker's result Intent back to the form as the answer to the
		// original request.
		shadowOf(form).receiveResult(it, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	@Test
	public void needsArePagedAndASwipedRowIsDeleted() throws Exception {
		// Ten copies with remarks 需求0 to 需求9 plus the seed need make 11 rows: a first page of 10,
		// a second page of 1, and then the last-page toast; 需求9 is listed first.
		for (int i = 0; i < 10; i++) {
			Map<String, Object> copy = new LinkedHashMap<>(server.store.find("needs", "id", "1"));
			copy.put("remark", "需求" + i);
			server.store.insert("needs", copy);
		}
		TabNeedsListActivity tab = needsTab();
		assertEquals(10, list(tab).getCount());
		assertTrue(texts(list(tab)), texts(list(tab)).startsWith("钢琴 | 100/课时-200/课时 | 需求9 | 望京 | 已有3个响应"));
		PullToRefreshBase<ListView> ptr = (PullToRefreshBase<ListView>) tab.findViewById(R.id.refresh_activity_need_list);
		pullUp(this::waitFor, ptr);
		waitFor("page 2", () -> list(tab).getCount() == 11);
		pullUp(this::waitFor, ptr);
		waitFor("the last-page toast", () -> "已经最后一页".equals(toast()));

		// The list scrolls back to the top and waits for layout so that the first child is the row
		// of 需求9.
		list(tab).setSelection(0);
		waitFor("layout", () -> !list(tab).isLayoutRequested());
		View row = list(tab).getChildAt(0);
		View delete = row.findViewById(R.id.tv_delete);
		assertEquals(View.INVISIBLE, delete.getVisibility());
		// A right-to-left swipe across the row reveals its delete button.
		drag(row, row.getWidth() - 20, 20, 20, 20);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		waitFor("the delete", () -> "删除成功".equals(toast()));
		assertNull(server.store.find("needs", "remark", "需求9"));
		// After the delete the list reloads to 10 rows with no 需求9.
		waitFor("the reload", () -> list(tab).getCount() == 10 && !texts(list(tab)).contains("需求9"));
	}

	@Test
	public void aPublishedNeedIsStoredAndListed() throws Exception {
		TabNeedsListActivity tab = needsTab();
		tab.findViewById(R.id.need_fabu).performClick();
		PublicNeed form = Robolectric.buildActivity(PublicNeed.class, next()).setup().get();
		View fabu = form.findViewById(R.id.fabu);
		// The checks run in order of area, course, then price, and each failed check blocks the
		// publish and shows its toast.
		fabu.performClick();
		assertEquals("请选择发布区域", toast());
		// The tap repeats on every poll until a popup is shown.
		waitFor("the area popup", () -> {
			form.findViewById(R.id.select_tag).performClick();
			return popup() != null;
		});
		ListView towns = (ListView) popup()
				.getContentView().findViewById(R.id.right_view);
		towns.performItemClick(null, 0, 0);
		assertEquals("朝阳区望京", ((TextView) form.findViewById(R.id.course_title)).getText().toString());
		fabu.performClick();
		assertEquals("请选择课程", toast());
		pickCourse(this::waitFor, form, R.id.course_type);
		assertEquals("钢琴", ((TextView) form.findViewById(R.id.course_name)).getText().toString());
		fabu.performClick();
		assertEquals("请输入正确的起始价格", toast());
		((EditText) form.findViewById(R.id.zuidiprice)).setText("150");
		((EditText) form.findViewById(R.id.zuigaoprice)).setText("200");
		((EditText) form.findViewById(R.id.my_content)).setText("周六上午");
		fabu.performClick();
		waitFor("the publish", () -> form.isFinishing());
		assertEquals("发布成功", toast());
		Map<String, Object> need = server.store.find("needs", "remark", "周六上午");
		// The six stored columns are joined into one string so a failure shows all of them
		// together.
		assertEquals("1 11 111 150 200 1", need.get("uid") + " " + need.get("cat_id") + " " + need.get("area_id") + " "
				+ need.get("base_price") + " " + need.get("top_price") + " " + need.get("is_org"));
		launcher.pause().resume();
		// After the reload the list holds the seed need and the new one.
		waitFor("the new need listed", () -> list(tab).getCount() == 2 && texts(list(tab)).contains("周六上午"));
	}

	@Test
	public void answeringOrganisationsOpenAChatAndMessagesTheList() throws Exception {
		TabNeedsListActivity tab = needsTab();
		list(tab).performItemClick(list(tab).getChildAt(0), 0, 0);
		ResponeOrgsActivity orgs = Robolectric.buildActivity(ResponeOrgsActivity.class, next()).setup().get();
		ListView rows = list(orgs);
		waitFor("the organisations", () -> rows.getCount() > 0);
		// Three organisations answer the seed's piano need.
		assertEquals("those teaching piano", 3, rows.getCount());
		rows.performItemClick(null, 0, 0);
		Intent chat = next();
		// The chat Intent carries a Uri, not a component, so it is resolved through the package
		// manager to find its activity.
		assertEquals(ConversationActivity.class.getName(), orgs.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
		ConversationActivity c = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
		assertEquals("星光钢琴艺术中心", ((TextView) c.findViewById(R.id.course_title_id)).getText().toString());
		tab.findViewById(R.id.message_id).performClick();
		assertEquals(ConversationListScreen.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void aPullRefusedAfterSignInElsewhereEndsAndScrollingMeanwhileIsSafe() throws Exception {
		for (int i = 0; i < 10; i++) {
			// Ten extra needs give the list enough rows to scroll while the refused pull is
			// pending.
			server.store.insert("needs", new LinkedHashMap<>(server.store.find("needs", "id", "1")));
		}
		TabNeedsListActivity tab = needsTab();
		PullToRefreshBase<ListView> ptr = (PullToRefreshBase<ListView>) tab.findViewById(R.id.refresh_activity_need_list);
		server.store.userById("1").put("token", "elsewhere");
		MyOrderActivityTest.pull(ptr, true);
		// This scroll happens while the refresh waits for its answer, and the refresh must still
		// end when the refusal comes.
		drag(list(tab), 50, list(tab).getHeight() - 10, 50, 10);
		waitForRequests();
		assertEquals(NewLoginActivity.class.getName(), next().getComponent().getClassName());
		assertFalse(ptr.isHeaderShown());
	}

	@Test
	public void answeringOrganisationsEndARefusedPullAndScrollMeanwhile() throws Exception {
		for (int i = 0; i < 10; i++) {
			// Each copy of organisation 1's first course gets its own copied organisation, so ten
			// organisations teach the course.
			Map<String, Object> course = new LinkedHashMap<>(server.store.where("courses", "org_id", "1").get(0));
			course.put("org_id", server.store.insert("orgs", new LinkedHashMap<>(server.store.find("orgs", "id", "1"))).get("id"));
			server.store.insert("courses", course);
		}
		TabNeedsListActivity tab = needsTab();
		list(tab).performItemClick(list(tab).getChildAt(0), 0, 0);
		ResponeOrgsActivity orgs = Robolectric.buildActivity(ResponeOrgsActivity.class, next()).setup().get();
		ListView rows = list(orgs);
		waitFor("the organisations", () -> rows.getCount() == 10);
		PullToRefreshBase<ListView> ptr = (PullToRefreshBase<ListView>) orgs.findViewById(R.id.refresh_activity_need_list);
		server.store.userById("1").put("token", "elsewhere");
		MyOrderActivityTest.pull(ptr, true);
		drag(rows, 50, rows.getHeight() - 10, 50, 10);
		// The refusal arrives as a toast on this screen, and the header must hide afterwards.
		waitFor("the refusal", () -> "登录已失效，请重新登录".equals(toast()));
		assertFalse(ptr.isHeaderShown());
	}
}
