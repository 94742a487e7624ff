/*
 * Tests MyFllowOrgActivity, the signed-in user's followed organisations. follow writes rows
 * straight into the store's follows table, and drag sends a raw touch gesture. The tests check
 * that only user 1's follows are listed and that the label shows correctly when a row view is
 * reused. They also check the detail intent and that the list reloads after recreation even when
 * dragged mid-reload.
 */
package com.lorretix.organization.activity;

import static com.lorretix.organization.activity.MyOrderActivityTest.pull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFllowOrgActivityTest extends ServerTestBase {

	/**
	 * Each follow row is a uid and org_id pair, both stored as strings.
	 */
	private void follow(String uid, String orgId) {
		Map<String, Object> f = new HashMap<>();
		f.put("uid", uid);
		f.put("org_id", orgId);
		server.store.insert("follows", f);
	}

	/** Drags the list up from its bottom to its top, as a user scrolls it. */
	static void drag(PullToRefreshBase<? extends AbsListView> v) {
		// All three events share one timestamp. Down lands 10 px above the bottom, move jumps to y
		// 10 and up ends there, making one long upward scroll.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, v.getHeight() - 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void listsTheFollowedOrgsAndOpensTheirDetail() throws Exception {
		signInDemoUser();
		follow("1", "3");
		follow("1", "5");
		// User 2's follow must not be listed, so only two rows appear.
		follow("2", "1");
		// an org without a label, to see that a row reused for a labelled one shows its label again
		server.store.find("orgs", "id", "3").put("label", "");
		MyFllowOrgActivity screen = Robolectric.buildActivity(MyFllowOrgActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_info_list)).getRefreshableView();
		waitFor("the followed orgs", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());
		View row = adapter.getView(0, null, list);
		assertEquals("博雅英语", ((TextView) row.findViewById(R.id.org_name)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.biaoqian).getVisibility());
		// Row 1 is drawn into row 0's view, so the label that row 0 hid must become visible again.
		row = adapter.getView(1, row, list);
		assertEquals("丹青美术学堂", ((TextView) row.findViewById(R.id.org_name)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.biaoqian).getVisibility());
		row.performClick();
		// The row click starts the detail screen through the application context. The intent is
		// therefore read from the application's shadow, with the org id as a String.
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OrgDetailActivityFragment.class.getName(), detail.getComponent().getClassName());
		assertEquals("5", detail.getStringExtra("id"));
	}

	@Test
	public void theListComesBackAfterRecreationAndADragWhileItReloadsKeepsIt() throws Exception {
		signInDemoUser();
		// Nine follows, orgs 1 to 9, are enough to fill the list.
		for (int i = 1; i <= 9; i++) {
			follow("1", "" + i);
		}
		ActivityController<MyFllowOrgActivity> screen = Robolectric.buildActivity(MyFllowOrgActivity.class).setup();
		screen.recreate();
		PullToRefreshListView list = (PullToRefreshListView) screen.get().findViewById(R.id.pull_refresh_info_list);
		waitFor("the followed orgs", () -> list.getRefreshableView().getCount() == 9);
		// A header reload starts and the list is dragged during it. The wait passes only if the
		// nine rows return and the header hides.
		pull(list, true);
		drag(list);
		waitFor("the reload", () -> list.getRefreshableView().getCount() == 9 && !list.isHeaderShown());
	}
}
