package com.lorretix.organization.activity;

import static com.lorretix.organization.activity.HomeTabTest.tapItem;
import static org.junit.Assert.assertEquals;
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

/** Hot search (HotSearchActivity), which nothing opens. */
@RunWith(RobolectricTestRunner.class)
public class HotSearchActivityTest extends ServerTestBase {

	@Test
	public void hotAndTypedWordsOpenTheirSearch() throws Exception {
		HotSearchActivity hot = Robolectric.buildActivity(HotSearchActivity.class).setup().get();
		GridView grid = (GridView) hot.findViewById(R.id.grid_hot);
		waitFor("hot words", () -> grid.getChildCount() > 0);
		assertTrue(texts(grid), texts(grid).startsWith("钢琴 | 英语 | 舞蹈 | "));
		tapItem(grid, "英语");
		Activity search = Robolectric.buildActivity(SearchListActivityUpdate.class,
				shadowOf(hot).getNextStartedActivity()).setup().get();
		waitFor("English", () -> texts(search.getWindow().getDecorView()).contains("外滩语言中心"));
		assertTrue(texts(search.getWindow().getDecorView()).contains("博雅英语"));
		assertEquals("10", server.store.find("hot_words", "name", "英语").get("count"));

		hot.findViewById(R.id.search_text).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		((EditText) hot.findViewById(R.id.input_search)).setText("美术");
		hot.findViewById(R.id.search_text).performClick();
		assertEquals("美术", shadowOf(hot).getNextStartedActivity().getStringExtra("name"));
	}
}
