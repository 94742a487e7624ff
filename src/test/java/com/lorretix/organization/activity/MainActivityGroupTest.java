/*
 * Covers MainActivityGroup, which hosts one activity per bottom button item_1 to item_5. It swaps
 * the hosted activity and moves the selected state, and its TAG extra opens a tab directly. It
 * also drives BboutMine, whose list comes from a fixed company query and whose buttons swap
 * fragments over that list. Finally it drives CboutMine, which loads the about page into a web
 * view and answers with a result when its button is clicked.
 */
package com.lorretix.organization.activity;

import static com.lorretix.organization.activity.FeedBackActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.view.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MainActivityGroupTest extends ServerTestBase {

	@Test
	public void fiveTabsEachShowTheirScreen() {
		MainActivityGroup group = Robolectric.buildActivity(MainActivityGroup.class).setup().get();
		// The bar's text is checked in order, with a 0 between each label.
		assertTrue(texts(group.getWindow().getDecorView()).contains("首页 | 0 | 搜索 | 0 | 个人中心 | 0 | 收藏 | 0 | 更多"));
		assertTrue(group.getCurrentActivity() instanceof IndexShowActivity);
		assertTrue(group.findViewById(R.id.item_1).isSelected());
		// Selecting a tab must also clear the selection of the tab that was selected before.
		group.findViewById(R.id.item_4).performClick();
		assertTrue(texts(group.findViewById(R.id.activity_group_container)).contains("暂无收藏"));
		assertTrue(group.findViewById(R.id.item_4).isSelected() && !group.findViewById(R.id.item_1).isSelected());
		group.findViewById(R.id.item_3).performClick();
		assertTrue(group.getCurrentActivity() instanceof AboutMine);
		group.findViewById(R.id.item_5).performClick();
		assertTrue(group.getCurrentActivity() instanceof AutoScrollViewPagerDemo);
	}

	@Test
	public void tagExtraOpensAndHighlightsThatTab() {
		// TAG is a zero-based tab index, so 3 hosts the fourth screen and selects item_4.
		MainActivityGroup group = Robolectric.buildActivity(MainActivityGroup.class,
				new Intent().putExtra("TAG", 3)).setup().get();
		assertTrue(group.getCurrentActivity() instanceof RequirementActivity);
		assertTrue(group.findViewById(R.id.item_4).isSelected() && !group.findViewById(R.id.item_1).isSelected());
	}

	@Test
	public void bboutMineListsCompaniesAndSwitchesFragments() throws Exception {
		// its fixed query: piano (001001) in 东城区 (110101), by deposit
		BboutMine b = Robolectric.buildActivity(BboutMine.class).setup().get();
		ListView rows = ((PullToRefreshListView) b.findViewById(R.id.pull_refresh_listll)).getRefreshableView();
		waitFor("the companies", () -> texts(rows).contains("琴韵音乐小屋"));
		// Rows are ordered by deposit, highest first, so 50000.0 comes before 20000.0. (?s) lets
		// .* cross line breaks in the joined text.
		assertTrue(texts(rows), texts(rows).matches("(?s).*东城钢琴工作室 \\| 钢琴 \\| 保证金50000.0.*琴韵音乐小屋 \\| 钢琴 \\| 保证金20000.0.*"));
		// A company outside the fixed query must not be listed.
		assertFalse(texts(rows).contains("思维数学工作室"));
		b.findViewById(R.id.button2).performClick();
		// After both clicks, one back-stack entry remains and MyFragment covers the list.
		b.findViewById(R.id.button3).performClick();
		// Fragment transactions commit asynchronously. executePendingTransactions applies them
		// before the checks.
		b.getFragmentManager().executePendingTransactions();
		assertFalse(b.findViewById(R.id.pull_refresh_listll).isShown());
		assertTrue(b.getFragmentManager().findFragmentById(R.id.ly_fragment_container) instanceof MyFragment);
		assertEquals(1, b.getFragmentManager().getBackStackEntryCount());
		// button1 must bring the company list back into view.
		b.findViewById(R.id.button1).performClick();
		b.getFragmentManager().executePendingTransactions();
		assertTrue(b.findViewById(R.id.pull_refresh_listll).isShown());
	}

	@Test
	public void cboutMineShowsTheAboutPageAndAnswersOk() throws Exception {
		CboutMine c = Robolectric.buildActivity(CboutMine.class).setup().get();
		assertTrue(page(c, R.id.aboutview, null).contains("<title>关于我们</title>"));
		c.findViewById(R.id.buttonid).performClick();
		// The button sets RESULT_OK with the "hell0" extra and then finishes.
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		assertEquals("java", shadowOf(c).getResultIntent().getStringExtra("hell0"));
		assertTrue(c.isFinishing());
	}
}
