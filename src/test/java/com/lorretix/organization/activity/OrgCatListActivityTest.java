/*
 * Drives the category organisation list against the test server's store. Each test sets the area
 * preference and edits store rows first, builds the activity with a category id, then polls the
 * joined row texts. The first test walks the default order, the sort popup, the second type tab
 * and a row tap while signed out. The second test checks that a reload or a tab switch clears the
 * rows before any answer arrives.
 */
package com.lorretix.organization.activity;

import static com.lorretix.organization.activity.HomeTabTest.tapItem;
import static com.lorretix.organization.activity.MyOrderActivityTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.client.ApplicationEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The organisations of one category (OrgCatListActivity), which nothing opens. */
@RunWith(RobolectricTestRunner.class)
public class OrgCatListActivityTest extends ServerTestBase {

	@Test
	public void typeTabsAndSortReloadTheCategorysOrganisations() throws Exception {
		// Set before the activity is built, so it is already in place for the requests that setup
		// starts.
		ApplicationEnvironment.getInstance().getPreferences().edit().putString("area_id", "1").commit();
		// Moves organisation 5 to type 1. The type-1 tab tested below is expected to show a row of
		// its own and none of the type-0 rows.
		server.store.find("orgs", "id", "5").put("org_type", "1");
		Activity a = Robolectric.buildActivity(OrgCatListActivity.class,
				new Intent().putExtra("id", "1").putExtra("cat_name", "艺术")).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.refresh_activity_org_list)).getRefreshableView();
		// texts joins the row texts with separators, so the regex fixes the order: 星光 comes before
		// 彩虹 under the default sort.
		waitFor("type 0", () -> texts(list).matches("星光钢琴艺术中心 .*彩虹舞蹈学校 .*"));
		assertTrue(texts(a.getWindow().getDecorView()).contains("艺术"));
		a.findViewById(R.id.order).performClick();
		// Idling the main looper lets the popup the click opened be shown before its sort list is
		// searched.
		shadowOf(Looper.getMainLooper()).idle();
		tapItem((AdapterView<?>) popup()
				.getContentView().findViewById(R.id.sort_list), "离我最近");
		// Nearest first reverses the two names, so this wait only passes if the sort choice caused
		// a new load.
		waitFor("nearest first", () -> texts(list).matches("彩虹舞蹈学校 .*星光钢琴艺术中心 .*"));
		a.findViewById(R.id.teacher_tab_two).performClick();
		waitFor("type 1", () -> texts(list).contains("丹青美术学堂 ") && !texts(list).contains("星光"));
		// The first data row sits after the header views. Signed out, tapping it is expected to
		// start NewLoginActivity rather than a detail.
		list.getChildAt(list.getHeaderViewsCount()).performClick();
		assertEquals(NewLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anUnratedOrganisationIsListedAndAReloadEmptiesTheListAtOnce() throws Exception {
		ApplicationEnvironment.getInstance().getPreferences().edit().putString("area_id", "1").commit();
		// An empty stars value is the unrated case, and that organisation must still be listed.
		server.store.find("orgs", "id", "2").put("stars", "");
		Activity a = Robolectric.buildActivity(OrgCatListActivity.class, new Intent().putExtra("id", "1")).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.refresh_activity_org_list);
		ListView list = ptr.getRefreshableView();
		waitFor("rows", () -> texts(list).contains("彩虹舞蹈学校"));
		pull(ptr, true);
		// Checked right after the pull, before any answer can arrive, so the refresh itself must
		// have emptied the adapter.
		assertEquals(0, list.getCount());
		waitFor("reloaded", () -> list.getCount() > 0);
		a.findViewById(R.id.teacher_tab_two).performClick();
		// The type tab follows the same rule: the rows go on the click, not when the reply comes.
		assertEquals(0, list.getCount());
	}
}
