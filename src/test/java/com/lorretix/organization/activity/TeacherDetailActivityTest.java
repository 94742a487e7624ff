/*
 * Opens a teacher's detail page by way of the teacher search on the launcher and checks what it
 * shows from the server, as well as following the teacher, starting a chat, and the signed-out buy
 * and follow paths. openDetail is static so other tests can reuse it: it scans the search grid for
 * the named teacher, scrolls that row into view, taps it, and waits until the timetable has rows.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.model.TeacherModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TeacherDetailActivityTest extends ServerTestBase {

	/** The teacher search from the launcher, the named teacher's row tapped: its detail, loaded. */
	static TeacherDetailActivity openDetail(TeacherSelectListActivityTest.Waiter t, String name) throws Exception {
		TeacherSelectListActivity list = TeacherSelectListActivityTest.openFromHome(t);
		GridView grid = TeacherSelectListActivityTest.grid(list);
		int pos = 0;
		// The scan runs until it finds a teacher with that name and has no end check.
		while (!((TeacherModel) grid.getAdapter().getItem(pos)).name.equals(name)) {
			pos++;
		}
		grid.setSelection(pos);
		int row = pos;
		t.waitFor("row shown", () -> grid.getLastVisiblePosition() >= row && !grid.isLayoutRequested());
		// The grid's children cover only the visible rows, so the child index is the adapter
		// position minus the first visible position.
		grid.getChildAt(pos - grid.getFirstVisiblePosition()).performClick();
		TeacherDetailActivity a = Robolectric.buildActivity(TeacherDetailActivity.class, next()).setup().get();
		// A child in course_table marks the detail as loaded.
		t.waitFor("timetable", () -> ((ViewGroup) a.findViewById(R.id.course_table)).getChildCount() > 0);
		return a;
	}

	@Test
	public void detailFromTheServerWithCommentsFollowAndChat() throws Exception {
		signInDemoUser();
		TeacherDetailActivity a = openDetail(this::waitFor, "李静");
		View page = a.getWindow().getDecorView();
		for (String shown : new String[] {"用心教好每一个孩子", "教龄：8年", "钢琴", "李老师讲解细致。"}) {
			assertTrue(shown, texts(page).contains(shown));
		}
		// The distance is computed, so only its form, a number followed by 米, is checked.
		assertTrue(texts(page).matches("(?s).*距离：\\d+米.*"));
		// the introduction is the teacher's own text, not the area
		assertEquals("用心教好每一个孩子", ((TextView) a.findViewById(R.id.teacher_info_detail)).getText().toString());
		a.findViewById(R.id.teacher_follow).performClick();
		waitFor("followed", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", server.store.where("teacher_follows", "uid", "1").get(0).get("teacher_id"));

		a.findViewById(R.id.zixun).performClick();
		Intent chat = next();
		// The chat target id is the teacher id with the prefix tch_.
		assertEquals("tch_1", chat.getData().getQueryParameter("targetId"));
		assertEquals("李静", chat.getData().getQueryParameter("title"));
	}

	@Test
	public void signedOutBuyAndFollowOpenSignIn() throws Exception {
		TeacherDetailActivity a = openDetail(this::waitFor, "李静");
		// When signed out, buy opens sign-in at once, while follow first asks the server and shows
		// the refusal toast before starting sign-in.
		a.findViewById(R.id.goumaiid).performClick();
		assertEquals(NewLoginActivity.class.getName(), next().getComponent().getClassName());
		a.findViewById(R.id.teacher_follow).performClick();
		waitFor("sign-in asked", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(NewLoginActivity.class.getName(), next().getComponent().getClassName());
		// The refused follow stores no row.
		assertTrue(server.store.table("teacher_follows").isEmpty());
	}
}
