/*
 * Drives keyword search end to end. The home tab's search icon starts HotSearchActivity, whose
 * hot-word grid fills from the server. Tapping a word or submitting typed text then starts
 * SearchListActivityUpdate. Each screen is built from the intent the one before it started, so the
 * test follows real navigation instead of launching screens by hand. The store is read at the end
 * to see that the tapped word's count changed.
 */
package com.lorretix.organization.activity;

import static com.lorretix.organization.activity.HomeTabTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Keyword search (HotSearchActivity), opened by the home tab's search icon. */
@RunWith(RobolectricTestRunner.class)
public class HotSearchActivityTest extends ServerTestBase {

	@Test
	public void hotAndTypedWordsOpenTheirSearch() throws Exception {
		// getCurrentActivity returns the home screen hosted by the tab activity, and that screen
		// owns the search icon clicked next.
		Activity home = Robolectric.buildActivity(MainTabActivity.class).setup().get().getCurrentActivity();
		home.findViewById(R.id.index_search).performClick();
		HotSearchActivity hot = Robolectric.buildActivity(HotSearchActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) hot.findViewById(R.id.grid_hot);
		// The grid fills after a server reply, so the test polls before reading its children.
		waitFor("hot words", () -> grid.getChildCount() > 0);
		assertTrue(texts(grid), texts(grid).startsWith("钢琴 | 英语 | 舞蹈 | "));
		tapItem(grid, "英语");
		Activity search = Robolectric.buildActivity(SearchListActivityUpdate.class,
				shadowOf(hot).getNextStartedActivity()).setup().get();
		// in the city the home tab shows (北京)
		waitFor("English", () -> texts(search.getWindow().getDecorView()).contains("博雅英语"));
		assertFalse(texts(search.getWindow().getDecorView()).contains("外滩语言中心"));
		// After the tap, the store's count for the tapped word must read 10.
		assertEquals("10", server.store.find("hot_words", "name", "英语").get("count"));

		// With an empty input, submitting only warns by toast and starts no screen.
		hot.findViewById(R.id.search_text).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		((EditText) hot.findViewById(R.id.input_search)).setText("美术");
		hot.findViewById(R.id.search_text).performClick();
		Activity typed = Robolectric.buildActivity(SearchListActivityUpdate.class,
				shadowOf(hot).getNextStartedActivity()).setup().get();
		waitFor("art", () -> texts(typed.getWindow().getDecorView()).contains("丹青美术学堂"));
		assertFalse(texts(typed.getWindow().getDecorView()).contains("博雅英语"));
	}
}
