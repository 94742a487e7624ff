/*
 * Exercises the company list that BboutMine shows inside its fragment tagged "first". The tests
 * cover filtering by area through the spinner popup, paging with pull-up and pull-down, and a pull
 * whose reply is not JSON. The list view is found inside that fragment after setup, and its items
 * are read back as Company objects. Pulls go through the imported pull helper, and done() decides
 * when a pull has settled by checking that the loading label has gone.
 */
package com.lorretix.organization.activity;

import static com.lorretix.organization.activity.HomeTabTest.tapItem;
import static com.lorretix.organization.activity.MyOrderActivityTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.model.Company;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The company list (ProjectList) that BboutMine shows: piano studios (001001) in 东城区 at first. */
@RunWith(RobolectricTestRunner.class)
public class BboutMineTest extends ServerTestBase {
	private Activity a;
	private PullToRefreshListView list;

	private void open() throws Exception {
		a = Robolectric.buildActivity(BboutMine.class).setup().get();
		list = (PullToRefreshListView) a.getFragmentManager().findFragmentByTag("first").getView()
				.findViewById(R.id.pull_refresh_listll);
		// The first page is fetched asynchronously after setup, so opening waits for a non-empty
		// list.
		waitFor("companies", () -> !names().isEmpty());
	}

	/** The companies listed, in order. */
	private List<String> names() {
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add(((Company) adapter.getItem(i)).companyName);
		}
		return out;
	}

	/** The pull has ended: neither the header nor the footer label shows. */
	private boolean done() {
		// This searches the combined view text for the loading label, so it holds only while that
		// label is visible text inside the list's hierarchy.
		return !texts(list).contains("正在载入");
	}

	@Test
	public void anAreaPickedShowsAndListsThatArea() throws Exception {
		open();
		assertEquals(List.of("东城钢琴工作室", "琴韵音乐小屋"), names());
		assertTrue(shown(a).contains("东城钢琴工作室 | 钢琴 | "));
		a.findViewById(R.id.SpinnerAreaType).performClick();
		AdapterView<?> cities = (AdapterView<?>) popup().getContentView().findViewById(R.id.city_list);
		waitFor("cities", () -> texts(cities).contains("朝阳区"));
		tapItem(cities, "朝阳区");
		waitFor("朝阳区's studio", () -> names().equals(List.of("星光钢琴艺术中心")));
		assertEquals("朝阳区", ((TextView) a.findViewById(R.id.SpinnerAreaType)).getText().toString());
	}

	@Test
	public void aPullUpAddsTheNextPageAndAPullDownShowsTheFirstAgain() throws Exception {
		// Each of ten copies of organisation 8 gets a copied course whose org_id is set to the
		// copy's id. With the two companies already there, that makes 12: a first page of 10, then
		// 2 more.
		for (int i = 0; i < 10; i++) {
			Map<String, Object> org = server.store.insert("orgs", new LinkedHashMap<>(server.store.find("orgs", "id", "8")));
			org.put("name", "王府井钢琴" + i);
			server.store.insert("courses", new LinkedHashMap<>(server.store.find("courses", "org_id", "8"))).put("org_id", org.get("id"));
		}
		open();
		assertEquals(10, names().size());
		pull(list, false);
		waitFor("page 2", () -> names().size() == 12 && done());
		// The distinct count fails if page 2 repeats rows of page 1 instead of appending new ones.
		assertEquals(12, names().stream().distinct().count());
		pull(list, true);
		// A pull-down must replace the list with page 1 rather than add to it, so the size falls
		// back from 12 to 10.
		waitFor("page 1 again", () -> names().size() == 10 && done());
	}

	@Test
	public void aReplyThatIsNotJsonEndsThePull() throws Exception {
		open();
		// the host now answers with a web page (HTML) instead of the list
		ApplicationEnvironment.getInstance().getPreferences().edit().putString("hostName", server.url() + "about/about.html?").commit();
		pull(list, true);
		// Once every request has finished, the header must be hidden and the two companies already
		// shown must be kept. So a reply that fails to parse ends the refresh without clearing the
		// list.
		waitForRequests();
		assertFalse(list.isHeaderShown());
		assertEquals(2, names().size());
	}
}
