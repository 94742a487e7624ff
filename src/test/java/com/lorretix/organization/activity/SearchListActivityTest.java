/*
 * Builds the older search list for the keyword 英语 and checks the results, the last-page toast, the
 * sign-in gate on a row tap, and a reload. Here pull comes from HomeTabTest: true asks for the
 * next page and false reloads from the top.
 */
package com.lorretix.organization.activity;

import static com.lorretix.organization.activity.HomeTabTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The older search list (SearchListActivity), which nothing opens. */
@RunWith(RobolectricTestRunner.class)
public class SearchListActivityTest extends ServerTestBase {

	@Test
	public void findsByNameAndOpensAnOrganisationWhenSignedIn() throws Exception {
		Activity s = Robolectric.buildActivity(SearchListActivity.class, new Intent().putExtra("name", "英语")).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) s.findViewById(R.id.refresh_search_org_list);
		ListView list = ptr.getRefreshableView();
		waitFor("results", () -> texts(list).contains("外滩语言中心"));
		// Passing the list text as the message prints what was shown if the check fails.
		assertTrue(texts(list), texts(list).contains("博雅英语 | 师资力量(1人) | 评论(1条) | "));
		pull(ptr, true);
		// All the results fit on one page, so asking for more only toasts.
		assertEquals("已经最后一页", ShadowToast.getTextOfLatestToast());
		View row = list.getChildAt(list.getHeaderViewsCount());
		row.performClick();
		assertEquals(NewLoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		signInDemoUser();
		row.performClick();
		// Once signed in, the same row opens organisation 3.
		assertEquals("3", shadowOf(s).getNextStartedActivity().getStringExtra("id"));
		pull(ptr, false);
		// The reload empties the list at once, before the answer.
		assertEquals(0, list.getCount());
	}
}
