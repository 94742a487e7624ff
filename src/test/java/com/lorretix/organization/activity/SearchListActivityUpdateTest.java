/*
 * Drives the search results screen through its filter popups, sort buttons, paging and keyword
 * box. open stores the built activity in search, which list, names and click all read, so it must
 * run first in each test. popup keeps tapping its button until the popup shows, then taps one row
 * per list. It idles the main looper before each tap so that a list filled by the previous choice
 * has its rows.
 */
package com.lorretix.organization.activity;

import static com.lorretix.organization.activity.HomeTabTest.pull;
import static com.lorretix.organization.activity.HomeTabTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.model.OrgModel;

import io.rong.imkit.ConversationListScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Search results (SearchListActivityUpdate), in Beijing (area 1) as the home tab leaves it. */
@RunWith(RobolectricTestRunner.class)
public class SearchListActivityUpdateTest extends ServerTestBase {
	/**
	 * Set by open and read by every other helper.
	 */
	private Activity search;

	private void open(Intent it) throws Exception {
		ApplicationEnvironment.getInstance().getPreferences().edit().putString("area_id", "1").commit();
		search = Robolectric.buildActivity(SearchListActivityUpdate.class, it).setup().get();
		// Returns only once at least one organisation is listed, so open cannot start a search
		// that finds nothing.
		waitFor("results", () -> !names().isEmpty());
	}

	private ListView list() {
		return ((PullToRefreshListView) search.findViewById(R.id.refresh_search_org_list)).getRefreshableView();
	}

	/** The organisations listed, in order. */
	private List<String> names() {
		List<String> out = new ArrayList<>();
		// Adapter items that are not OrgModel are skipped, so names holds organisations only.
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			if (list().getAdapter().getItem(i) instanceof OrgModel) {
				out.add(((OrgModel) list().getAdapter().getItem(i)).name);
			}
		}
		return out;
	}

	private void awaitNames(String... expected) throws Exception {
		// The description is built once, when waiting starts, so it records the names shown before
		// the wait.
		waitFor(List.of(expected) + ", shown " + names(), () -> names().equals(List.of(expected)));
	}

	private void click(int id) {
		search.findViewById(id).performClick();
	}

	/** Opens a popup by its button and taps the rows showing the texts, in the lists given. */
	private void popup(int button, int[] lists, String... rows) throws Exception {
		// the button does nothing until the screen's own request for that list is answered: tap again
		waitFor("the popup", () -> {
			// popup() gives the latest popup window. One that is not showing counts as not yet
			// open.
			PopupWindow p = popup();
			if (p != null && p.isShowing()) {
				return true;
			}
			click(button);
			return false;
		});
		View content = popup().getContentView();
		for (int i = 0; i < rows.length; i++) {
			// Idled before every tap, so a list filled by the previous tap, such as the right list
			// after a left choice, has its rows.
			shadowOf(Looper.getMainLooper()).idle();
			tapItem((AdapterView<?>) content.findViewById(lists[i]), rows[i]);
		}
	}

	@Test
	public void aCategoryListsItsOrganisationsAndThePopupsFilterThem() throws Exception {
		// Reached through the real screens: the category and sub-category taps start the search
		// with whatever extras the category screen sets.
		Activity categories = Robolectric.buildActivity(CourseCategoryActivity.class).setup().get();
		AdapterView<?> first = (AdapterView<?>) categories.findViewById(R.id.listView);
		waitFor("categories", () -> first.getChildCount() > 0);
		tapItem(first, "语言");
		shadowOf(Looper.getMainLooper()).idle();
		tapItem((AdapterView<?>) categories.findViewById(R.id.subListView), "英语");
		open(shadowOf(categories).getNextStartedActivity());
		assertEquals(List.of("博雅英语"), names());
		assertFalse(search.findViewById(R.id.zhognjian).isShown());
		// The title shows only the sub-category name.
		assertEquals("英语 | ", texts(search.findViewById(R.id.course_title_id)));
		// the label, hidden by the row layout, shows when there is one
		assertTrue(texts(list()), texts(list()).contains("标签： | 英语"));
		int[] twoLists = {R.id.left_view, R.id.right_view};
		// The left list picks the category and the right list the sub-category. 艺术 and 舞蹈 narrow
		// the results to one school.
		popup(R.id.order_by_all, twoLists, "艺术", "舞蹈");
		awaitNames("彩虹舞蹈学校");
		// No organisation matches 朝阳区 and 望京 together with the current filter, so the list ends
		// empty.
		popup(R.id.order_by_area, twoLists, "朝阳区", "望京");
		// the tap empties the list at once; the answer shows the empty-result image
		waitFor("the empty-result image", () -> search.findViewById(R.id.nodate).isShown());
		awaitNames();
		// A new category choice brings a result back, so the empty state does not stick.
		popup(R.id.order_by_all, twoLists, "艺术", "钢琴");
		awaitNames("星光钢琴艺术中心");
		// Once the popup has closed, its toggle button is unchecked again.
		assertFalse(((CompoundButton) search.findViewById(R.id.order_by_all)).isChecked());
	}

	@Test
	public void keywordResultsSortPageAndSearchAgain() throws Exception {
		// Eight copies of organisation 2 with new names and the same other fields. With the seven
		// existing Beijing organisations they make the 15 results.
		for (int i = 0; i < 8; i++) {
			Map<String, Object> org = new LinkedHashMap<>(server.store.find("orgs", "id", "2"));
			org.put("name", "分校" + i);
			server.store.insert("orgs", org);
		}
		// every Beijing address holds 北京: 15 results
		open(new Intent().putExtra("name", "北京"));
		// Page 1 holds 10 of the 15.
		assertEquals(10, names().size());
		View ptr = search.findViewById(R.id.refresh_search_org_list);
		pull(ptr, true);
		waitFor("page 2", () -> names().size() == 15);
		pull(ptr, true);
		assertEquals("已经最后一页", ShadowToast.getTextOfLatestToast());

		popup(R.id.order_by_kexue, new int[] {R.id.sort_list}, "星级最高");
		// A new sort starts again from page 1, with the two top-rated organisations first.
		waitFor("by stars", () -> names().size() == 10 && names().subList(0, 2).equals(List.of("星光钢琴艺术中心", "丹青美术学堂")));
		click(R.id.order_by_nei);
		// order_by_nei acts straight away, with no popup, and puts 思维数学工作室 first.
		waitFor("nearest first", () -> names().indexOf("思维数学工作室") == 0);
		assertTrue(((CompoundButton) search.findViewById(R.id.order_by_nei)).isChecked());
		pull(ptr, false);
		// The reload empties the list before its answer, and the chosen sort still applies
		// afterwards.
		assertEquals(0, list().getCount());
		waitFor("page 1 again", () -> names().size() == 10 && names().indexOf("思维数学工作室") == 0);

		((EditText) search.findViewById(R.id.input_key)).setText("");
		click(R.id.search_id);
		// An empty keyword only toasts and starts no search.
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.input_key)).setText("钢琴");
		click(R.id.search_id);
		// A new keyword replaces the whole result list with the three 钢琴 matches, in this order.
		awaitNames("星光钢琴艺术中心", "东城钢琴工作室", "琴韵音乐小屋");
	}

	@Test
	public void rowsAndMessagesOpenWhenSignedInElseSignIn() throws Exception {
		open(new Intent().putExtra("name", "英语"));
		View row = list().getChildAt(list().getHeaderViewsCount());
		row.performClick();
		click(R.id.message_id);
		// Signed out, both taps start NewLoginActivity, and the loop takes the two Intents in
		// order.
		for (int i = 0; i < 2; i++) {
			assertEquals(NewLoginActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		}
		signInDemoUser();
		row.performClick();
		assertEquals("3", shadowOf(search).getNextStartedActivity().getStringExtra("id"));
		click(R.id.message_id);
		// The chat list starts only after some asynchronous step. peekNextStartedActivity polls
		// without consuming the Intent that the next line takes.
		waitFor("the chats", () -> shadowOf(search).peekNextStartedActivity() != null);
		assertEquals(ConversationListScreen.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}
}
