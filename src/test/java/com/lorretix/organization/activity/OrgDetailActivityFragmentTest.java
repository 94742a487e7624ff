/*
 * Exercises the organisation detail screen and the "more" list screens it opens, against the fake
 * server. withText finds a shown TextView by exact text. The tests climb from it to a clickable
 * ancestor, build each started Intent as a real activity, and compare screen text and store rows.
 * Later tests cover recreation, the clearing on a pull down, and paging by pull-up after the store
 * is padded with copied rows.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.model.ClassModel;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrgDetailActivityFragmentTest extends ServerTestBase {

	/** The shown TextView with exactly this text, or null. */
	static View withText(View v, String text) {
		// Depth-first, checking the view before its children. A TextView matches only if it is
		// shown and its whole text equals the argument, so hidden copies are passed over.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// The loop condition doubles as the type check: leaves that are not ViewGroups skip the
		// loop and return null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void orgDetailFromTheHomeTab() throws Exception {
		signInDemoUser();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		View home = main.getWindow().getDecorView();
		waitFor("nearby organisations", () -> withText(home, "星光钢琴艺术中心") != null);
		View row = withText(home, "星光钢琴艺术中心");
		// The name TextView has no listener of its own. Walking up the parents reaches the first
		// view the screen made clickable.
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		// next() gives the Intent the row started, so the detail gets the id the home tab put into
		// it.
		OrgDetailActivityFragment org = Robolectric.buildActivity(OrgDetailActivityFragment.class, next()).setup().get();
		View screen = org.getWindow().getDecorView();
		// name, stars, introduction, previews of teachers, dynamics and comments, the courses page
		String[] shown = {"十年钢琴教学", "星光钢琴艺术中心成立于2014年", "李静", "春季学员音乐会", "考级一次通过", "钢琴启蒙课"};
		// The method reference sits inside the lambda, so the screen text is re-read on every
		// poll, and all six strings must be present at once.
		waitFor("detail and previews", () -> Arrays.stream(shown).allMatch(texts(screen)::contains));
		assertEquals(5f, ((RatingBar) org.findViewById(R.id.org_star)).getRating(), 0f);
		// an environment picture opens the gallery on it
		AdapterView<?> env = (AdapterView<?>) org.findViewById(R.id.envid);
		// Position 1 is the second picture, so the gallery must open on item 1 of 2.
		env.performItemClick(env.getChildAt(1), 1, 1);
		Activity pictures = Robolectric.buildActivity(GalleryImagesActivity.class, next()).setup().get();
		ViewPager pager = (ViewPager) pictures.findViewById(R.id.gallery_pager);
		assertEquals("2 1", pager.getAdapter().getCount() + " " + pager.getCurrentItem());
		// follow, then unfollow, each time as the server's store holds it
		ImageView follow = (ImageView) org.findViewById(R.id.is_follow);
		follow.performClick();
		// The drawable is identified by the resource it was created from. The wait covers the
		// screen swapping the icon after the reply.
		waitFor("followed", () -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.guanzhuz_select);
		// The demo user's single follow row must point at organisation 1.
		assertEquals("1", server.store.where("follows", "uid", "1").get(0).get("org_id"));
		follow.performClick();
		waitFor("unfollowed", () -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.guanzhu_unselect);
		assertTrue(server.store.where("follows", "uid", "1").isEmpty());
		// chat with the organisation
		org.findViewById(R.id.zixun).performClick();
		Intent[] chat = new Intent[1];
		waitFor("chat", () -> (chat[0] = next()) != null);
		// Decoded so the Chinese title compares as text. The target org_1 belongs to organisation
		// 1.
		assertEquals("rong://com.lorretix.organization/conversation/private?targetId=org_1&title=星光钢琴艺术中心",
				Uri.decode(chat[0].getDataString()));
	}

	@Test
	public void theIntroductionAndTheCoursesComeBackAfterRecreation() throws Exception {
		signInDemoUser();
		// Keeping the controller lets recreate run the full destroy-and-create cycle.
		ActivityController<OrgDetailActivityFragment> org = Robolectric.buildActivity(OrgDetailActivityFragment.class,
				new Intent().putExtra("id", "1")).setup();
		waitFor("the courses", () -> texts(org.get().getWindow().getDecorView()).contains("钢琴启蒙课"));
		org.recreate();
		// After recreate, get() returns the new instance, so the views are looked up again.
		View screen = org.get().getWindow().getDecorView();
		AdapterView<?> courses = (AdapterView<?>) org.get().findViewById(R.id.course_list);
		// Both pages must fill again: the introduction and the two courses of organisation 1.
		waitFor("both pages again", () -> texts(screen).contains("星光钢琴艺术中心成立于2014年") && courses.getCount() == 2);
		assertEquals("钢琴启蒙课", ((ClassModel) courses.getItemAtPosition(0)).course_name);
	}

	@Test
	public void consultBeforeTheDetailOpensNothing() throws Exception {
		signInDemoUser();
		// Runs the shared check from OrgDetailActivityTest on this screen.
		OrgDetailActivityTest.consultBeforeTheDetail(OrgDetailActivityFragment.class, server.url());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aPullDownEmptiesTheMoreListsAtOnce() throws Exception {
		signInDemoUser();
		OrgDetailActivityFragment org = Robolectric.buildActivity(OrgDetailActivityFragment.class,
				new Intent().putExtra("id", "1")).setup().get();
		waitFor("previews", () -> texts(org.getWindow().getDecorView()).contains("学员评价"));
		// This array and the next are parallel: the i-th more button opens the screen that holds
		// the i-th list.
		int[] more = {R.id.teacher_more, R.id.dynamicmore, R.id.comment_more};
		int[] lists = {R.id.refresh_teacher_list, R.id.refresh_dynamic_list, R.id.refresh_comment_list};
		for (int i = 0; i < 3; i++) {
			org.findViewById(more[i]).performClick();
			Intent open = next();
			// The class is read from the started Intent, so each button's real target is built
			// without naming it here.
			Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(open.getComponent().getClassName()), open).setup().get();
			PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(lists[i]);
			waitFor("rows", () -> list.getRefreshableView().getCount() > 0);
			MyOrderActivityTest.pull(list, true);
			// Checked straight after the pull, so the list must empty synchronously.
			assertEquals(0, list.getRefreshableView().getCount());
			waitFor("reloaded", () -> list.getRefreshableView().getCount() > 0);
		}
	}

	@Test
	@SuppressWarnings({"rawtypes", "unchecked"})
	public void theMoreListsPageByPullUp() throws Exception {
		String[] tables = {"teachers", "dynamics", "comments"};
		int[] more = {R.id.teacher_more, R.id.dynamicmore, R.id.comment_more};
		int[] lists = {R.id.refresh_teacher_list, R.id.refresh_dynamic_list, R.id.refresh_comment_list};
		// It follows that organisation 1 starts with 1 teacher, 3 dynamics and 4 comments.
		int[] rows = {11, 13, 14}; // 10 rows more than organisation 1 has
		for (String table : tables) {
			for (int i = 0; i < 10; i++) {
				// Copying row 1 without its id makes the store assign a new id while the other
				// fields are kept, so each table gains ten rows like row 1.
				Map<String, Object> row = new HashMap<>(server.store.find(table, "id", "1"));
				row.remove("id");
				server.store.insert(table, row);
			}
		}
		signInDemoUser();
		OrgDetailActivityFragment org = Robolectric.buildActivity(OrgDetailActivityFragment.class,
				new Intent().putExtra("id", "1")).setup().get();
		waitFor("previews", () -> texts(org.getWindow().getDecorView()).contains("学员评价"));
		// The listener is a private field of the library's PullToRefreshBase. Reading it by
		// reflection lets the test fire a pull-up without faking a drag.
		Field pullListener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		pullListener.setAccessible(true);
		for (int i = 0; i < 3; i++) {
			org.findViewById(more[i]).performClick();
			Intent open = next();
			Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(open.getComponent().getClassName()), open).setup().get();
			PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(lists[i]);
			// A page holds 10 rows, so the first load shows exactly 10 of the 11, 13 or 14.
			waitFor("page 1", () -> list.getRefreshableView().getAdapter().getCount() == 10);
			// a pull from the bottom: the screen's own listener, in the mode that allows it
			assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
			PullToRefreshBase.OnRefreshListener2 pull = (PullToRefreshBase.OnRefreshListener2) pullListener.get(list);
			pull.onPullUpToRefresh(list);
			int all = rows[i];
			// The second page brings in the rest.
			waitFor("page 2", () -> list.getRefreshableView().getAdapter().getCount() == all);
			pull.onPullUpToRefresh(list);
			// With every row loaded, one more pull-up only shows the last-page toast.
			assertEquals("已经最后一页", ShadowToast.getTextOfLatestToast());
			if (i == 1) { // a dynamic opens its detail
				// Item 12 is the last of the 13 dynamics, and its detail must show 新琴房启用.
				list.getRefreshableView().performItemClick(null, 12, 12);
				Activity detail = Robolectric.buildActivity(DynamicDetailActivity.class, next()).setup().get();
				assertTrue(texts(detail.getWindow().getDecorView()).contains("新琴房启用"));
			}
		}
	}
}
