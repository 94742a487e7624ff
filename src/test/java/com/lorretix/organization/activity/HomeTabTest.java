/*
 * Drives the home tab hosted by MainTabActivity against the test server. openHome takes the tab's
 * current activity and waits until nearby organisations are listed and the hot types include the
 * more entry. The tests cover setting the area from a location fix or from the city popup, paging
 * the nearby list, the fallback when no area is default, and the screens opened from a hot type,
 * from more and from an organisation row. tapItem and pull are shared helpers that other tests
 * import.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.model.HotTypeModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/** The home tab (TabIndexOrgActivity) as the launcher shows it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends ServerTestBase {

	private Activity home;

	private void openHome() throws Exception {
		// getCurrentActivity returns the tab's own activity, and all ids below are looked up in
		// it, not in MainTabActivity.
		home = Robolectric.buildActivity(MainTabActivity.class).setup().get().getCurrentActivity();
		waitFor("nearby organisations and hot types", () -> list().getChildCount() > 0 && shown().contains("更多"));
	}

	private ListView list() {
		return (ListView) home.findViewById(R.id.neibor_teacher_list);
	}

	private String shown() {
		return texts(home.getWindow().getDecorView());
	}

	/** Clicks the first child of the adapter view showing the text, as a tap on it does. */
	static void tapItem(AdapterView<?> view, String text) {
		// Only children that are already laid out are searched, so an item scrolled out of view is
		// reported as not shown.
		for (int i = 0; i < view.getChildCount(); i++) {
			if (texts(view.getChildAt(i)).contains(text)) {
				// The child index is passed as both position and id. That matches the adapter
				// position only while the first visible item is position 0.
				view.performItemClick(view.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError(text + " not shown");
	}

	/** Calls the pull-to-refresh listener the screen registered (a real drag can't be driven here). */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static void pull(View ptr, boolean up) throws Exception {
		// This reads the private field mOnRefreshListener2, so it works only for screens that
		// registered an OnRefreshListener2. If a plain OnRefreshListener was registered, the field
		// is null and the call fails.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) f.get(ptr);
		// The tests use pull-up to load the next page and pull-down to reload page 1.
		if (up) {
			listener.onPullUpToRefresh((PullToRefreshBase) ptr);
		} else {
			listener.onPullDownToRefresh((PullToRefreshBase) ptr);
		}
	}

	private Intent started(Class<?> screen) {
		// Taking the Intent removes it from the queue, so each call checks the next screen that
		// was started.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void locationPicksTheNearestAreaAndThePickerReloadsAll() throws Exception {
		// A GPS fix with longitude 121.50 and latitude 31.24 is set as the last known location
		// before the tab opens, so the first area lookup can use it.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(121.50);
		fix.setLatitude(31.24);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		openHome();
		TextView area = (TextView) home.findViewById(R.id.area_name);
		ViewPager banners = (ViewPager) home.findViewById(R.id.index_auto_scroll_view);
		waitFor("hot types", () -> shown().contains("更多"));
		assertEquals("上海", area.getText().toString());
		assertTrue(shown().contains("外滩语言中心"));
		assertFalse(shown().contains("星光钢琴艺术中心"));
		assertEquals(2, banners.getAdapter().getCount());
		assertTrue(shown().contains("物理"));
		// Advancing the main looper 4100 ms must move the banner pager from item 0 to item 1.
		// Changing the auto-scroll delay changes what this expects.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
		assertEquals(1, banners.getCurrentItem());

		area.performClick();
		ListView cities = (ListView) popup()
				.getContentView().findViewById(R.id.open_city_list);
		// Idling lets the popup's city list lay out its children before tapItem searches them.
		shadowOf(Looper.getMainLooper()).idle();
		tapItem(cities, "北京");
		// the organisations, the banners and the hot types come in separate answers
		View hot = home.findViewById(R.id.index_hot_type);
		waitFor("Beijing's organisations, banners and hot types", () -> shown().contains("星光钢琴艺术中心")
				&& banners.getAdapter().getCount() == 3 && texts(hot).contains("美术"));
		assertEquals("北京", area.getText().toString());
		assertFalse(shown().contains("外滩语言中心"));
		assertEquals(3, banners.getAdapter().getCount());
		assertTrue(shown().contains("美术"));
		assertFalse(shown().contains("物理"));
	}

	@Test
	public void nearbyOrgsPageByPullUpAndRefreshByPullDown() throws Exception {
		// With twelve rows and pages of 10, page 1 shows 10 and the first pull-up adds the
		// remaining 2. The second pull-up finds no more rows and only toasts.
		for (int i = 0; i < 8; i++) {
			Map<String, Object> org = new LinkedHashMap<>(server.store.find("orgs", "id", "1"));
			org.put("name", "分校" + i);
			server.store.insert("orgs", org);
		}
		// with the 4 of org_type "0" in the seed's Beijing: 12
		openHome();
		View scroll = home.findViewById(R.id.scroll_data);
		assertEquals(10, list().getAdapter().getCount());
		pull(scroll, true);
		waitFor("page 2", () -> list().getAdapter().getCount() == 12);
		pull(scroll, true);
		// The last-page toast is checked without a wait, so it must appear without any request.
		assertEquals("已经最后一页", ShadowToast.getTextOfLatestToast());
		pull(scroll, false);
		// A pull-down empties the list at once, before page 1 comes back.
		assertEquals(0, list().getCount());
		waitFor("page 1 again", () -> list().getAdapter().getCount() == 10);
	}

	@Test
	public void withNoDefaultAreaTheFirstIsTaken() throws Exception {
		// Area 1 has its is_default cleared in the store before the tab's first request, so the
		// shown area comes from the no-default path.
		server.store.find("areas", "id", "1").put("is_default", "0");
		openHome();
		assertEquals("北京", ((TextView) home.findViewById(R.id.area_name)).getText().toString());
	}

	@Test
	public void hotTypeOpensTheTeachersOfThatType() throws Exception {
		openHome();
		tapItem((AdapterView<?>) home.findViewById(R.id.index_hot_type), "钢琴");
		Intent intent = started(TeacherSelectListActivity.class);
		// The hot type reaches the teacher list as a serialized HotTypeModel, and the list must
		// show only teachers of that category.
		assertEquals("钢琴", ((HotTypeModel) intent.getSerializableExtra("hot_type")).cat_name);
		Activity teachers = Robolectric.buildActivity(TeacherSelectListActivity.class, intent).setup().get();
		View screen = teachers.getWindow().getDecorView();
		waitFor("piano teachers", () -> texts(screen).contains("李静"));
		assertTrue(texts(screen).contains("刘洋"));
		assertFalse(texts(screen).contains("王强"));
	}

	@Test
	public void moreOpensTheCategoriesThenTheirSearchResults() throws Exception {
		openHome();
		// More is an item of the same hot type grid, but it opens the category screen instead of a
		// teacher list.
		tapItem((AdapterView<?>) home.findViewById(R.id.index_hot_type), "更多");
		Intent intent = started(CourseCategoryActivity.class);
		Activity categories = Robolectric.buildActivity(CourseCategoryActivity.class, intent).setup().get();
		ListView first = (ListView) categories.findViewById(R.id.listView);
		waitFor("categories", () -> first.getChildCount() > 0);
		tapItem(first, "艺术");
		// Idling lets the second-level list fill after the first-level tap, before it is searched.
		shadowOf(Looper.getMainLooper()).idle();
		tapItem((AdapterView<?>) categories.findViewById(R.id.subListView), "舞蹈");
		Intent search = shadowOf(categories).getNextStartedActivity();
		assertEquals(SearchListActivityUpdate.class.getName(), search.getComponent().getClassName());
		// The search screen receives the second-level category's id and name as string extras.
		assertEquals("12", search.getStringExtra("cat_id"));
		assertEquals("舞蹈", search.getStringExtra("cat_name"));
	}

	@Test
	public void anOrgOpensItsDetailWhenSignedInElseSignIn() throws Exception {
		openHome();
		// The click goes to the row view itself, not through the list's item click, so the row's
		// own handler chooses between sign-in and the detail screen.
		list().getChildAt(0).performClick();
		started(NewLoginActivity.class);
		signInDemoUser();
		list().getChildAt(0).performClick();
		String name = ((TextView) list().getChildAt(0).findViewById(R.id.org_name)).getText().toString();
		// The expected id is looked up by the tapped row's name, because the server decides the
		// order of the nearby organisations.
		assertEquals(server.store.find("orgs", "name", name).get("id"),
				started(OrgDetailActivityFragment.class).getStringExtra("id"));
	}
}
