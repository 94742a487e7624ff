/*
 * Tests the news screen, a ViewPager of four InfoFragment pages that each load one article type
 * from the server. Page 0 holds all types, and pages 1 to 3 hold types 1, 2 and 3. Pages are
 * looked up through the tag the pager's adapter gives each fragment, and their orderList is read
 * directly. The tests cover the starting page set by the "position" extra, switching tabs, opening
 * an article, paging by footer pull up to the last page, reloading by header pull, and getting the
 * pages back after the activity is recreated.
 */
package com.lorretix.organization.activity;

import static com.lorretix.organization.activity.FeedBackActivityTest.page;
import static com.lorretix.organization.activity.MyOrderActivityTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.activity.fragment.InfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class InfoListActivityTest extends ServerTestBase {

	/**
	 * Builds the tag FragmentPagerAdapter gives page n, "android:switcher:<pager id>:<n>". The
	 * lookup returns null until that page's fragment is attached.
	 */
	private static InfoFragment frag(InfoListActivity a, int n) {
		return (InfoFragment) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.order_pager + ":" + n);
	}

	/**
	 * A page counts as loaded once its fragment exists and its list has a row. The null check
	 * comes first so that polling a page not yet created does not throw.
	 */
	private static boolean loaded(InfoListActivity a, int n) {
		return frag(a, n) != null && frag(a, n).orderList.size() > 0;
	}

	private static PullToRefreshGridView list(InfoListActivity a, int n) {
		return (PullToRefreshGridView) frag(a, n).getView().findViewById(R.id.pull_refresh_order_list);
	}

	@Test
	public void newsPagesOfEachTypeOpenAnArticle() throws Exception {
		InfoListActivity news = Robolectric.buildActivity(InfoListActivity.class,
				new Intent().putExtra("position", 2)).setup().get();
		waitFor("four pages", () -> loaded(news, 0) && loaded(news, 1) && loaded(news, 2) && loaded(news, 3));
		// Advances the main looper's clock by one second so that delayed work posted during
		// loading runs before the pager is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		ViewPager pager = (ViewPager) news.findViewById(R.id.order_pager);
		assertEquals(2, pager.getCurrentItem());
		// The jingxingzhong button is expected to move the pager to page 1.
		news.findViewById(R.id.jingxingzhong).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(6, frag(news, 0).orderList.size());
		assertTrue(texts(frag(news, 1).getView()).contains("如何为孩子选择第一位钢琴老师 | 2024-03-01 08:00:00"));
		assertEquals(2, frag(news, 1).orderList.size());
		GridView rows = list(news, 1).getRefreshableView();
		// Clicking the first row must start an activity whose "id" extra is the article id as a
		// String.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent open = shadowOf(news).getNextStartedActivity();
		assertEquals("2", open.getStringExtra("id"));
		ZXDetailActivity detail = Robolectric.buildActivity(ZXDetailActivity.class, open).setup().get();
		assertTrue(page(detail, R.id.webview_l, null).contains("<h1>学舞蹈对孩子成长的五个好处</h1>"));
	}

	@Test
	public void pagesLoadByFooterPullUntilTheLastAndReloadByHeaderPull() throws Exception {
		// Five copies of article 1 enlarge the list. A first load of 10 followed by 11 shows that
		// page size is 10 and that page 2 adds a single row.
		for (int i = 0; i < 5; i++) {
			server.store.insert("news", new LinkedHashMap<>(server.store.find("news", "id", "1")));
		}
		InfoListActivity news = Robolectric.buildActivity(InfoListActivity.class).setup().get();
		waitFor("page 1", () -> loaded(news, 0));
		assertEquals(10, frag(news, 0).orderList.size());
		pull(list(news, 0), false);
		waitFor("page 2", () -> frag(news, 0).orderList.size() == 11);
		// Pulling the footer after the last page makes no request and only toasts.
		pull(list(news, 0), false);
		assertEquals("已经最后一页", ShadowToast.getTextOfLatestToast());
		// A header pull restarts from page 1, so the 11 rows shrink back to the first 10.
		pull(list(news, 0), true);
		waitFor("page 1 again", () -> frag(news, 0).orderList.size() == 10);
	}

	@Test
	public void pagesComeBackAfterRecreationAndADragWhileOneReloadsKeepsIt() throws Exception {
		for (int i = 0; i < 5; i++) {
			server.store.insert("news", new LinkedHashMap<>(server.store.find("news", "id", "3")));
		}
		ActivityController<InfoListActivity> screen = Robolectric.buildActivity(InfoListActivity.class).setup();
		// recreate tears down and rebuilds the activity. The pages come back through the fragment
		// manager and must still load their own type.
		screen.recreate();
		InfoListActivity news = screen.get();
		waitFor("four pages", () -> loaded(news, 0) && loaded(news, 1) && loaded(news, 2) && loaded(news, 3));
		// each page keeps its type: all, then types 1, 2 and 3
		assertEquals("10 2 7 2", frag(news, 0).orderList.size() + " " + frag(news, 1).orderList.size() + " "
				+ frag(news, 2).orderList.size() + " " + frag(news, 3).orderList.size());
		// A header reload is started and the list is dragged while it runs. The wait passes only
		// if the reload still ends with 10 rows and the header hidden.
		pull(list(news, 0), true);
		MyFllowOrgActivityTest.drag(list(news, 0));
		waitFor("the reload", () -> frag(news, 0).orderList.size() == 10 && !list(news, 0).isHeaderShown());
	}
}
