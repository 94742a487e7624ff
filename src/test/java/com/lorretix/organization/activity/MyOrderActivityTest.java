/*
 * Shared helpers and tests for the order list screen, a pager of four OrderFragment pages filled
 * from the test server. Other tests reuse follow, fromMe and pull to open the next started
 * activity, to reach a row of the 我的 tab, and to fake a pull gesture on a pull-to-refresh list.
 * The tests cover paging on the first page, a long-press delete, a refused token sending the user
 * to sign-in, and recreation with refreshes that must end even when the server refuses them.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.activity.fragment.OrderFragment;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.model.OrgOrderModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest extends ServerTestBase {

	/** Starts the activity the last one started, checking its class. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Takes the next started intent off the shadow, so each call uses up one launch.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/** The launcher's "我的" tab, then one of its rows. */
	static <T extends Activity> T fromMe(int row, Class<T> cls) {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Index 3 is the fourth tab; after the click, its current activity holds the row ids
		// callers pass in.
		main.getTabWidget().getChildAt(3).performClick();
		Activity me = main.getCurrentActivity();
		me.findViewById(row).performClick();
		return follow(me, cls);
	}

	/** Drags the list down at its top, or up at its end, past the refresh threshold. */
	static void pull(PullToRefreshBase<? extends AbsListView> v, boolean down) {
		AbsListView lv = v.getRefreshableView();
		// Selecting the first or last row puts the list at the edge the gesture needs, and idling
		// lays it out before the touches arrive.
		lv.setSelection(down ? 0 : lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The move goes from y 500 to 1000 for a pull down, or to 100 for a pull up, 500 px either
		// way, all at one timestamp.
		float y = down ? 1000 : 100;
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
	}

	static OrderFragment page(MyOrderActivity a, int i) {
		// The tag FragmentPagerAdapter gives each page: android:switcher, the pager id, then the
		// page index.
		return (OrderFragment) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.order_pager + ":" + i);
	}

	static PullToRefreshListView list(MyOrderActivity a, int i) {
		return (PullToRefreshListView) page(a, i).getView().findViewById(R.id.pull_refresh_order_list);
	}

	static boolean loaded(MyOrderActivity a, int i) {
		// A page counts as loaded only when it exists, has its view and has at least one order.
		return page(a, i) != null && page(a, i).getView() != null && page(a, i).orderList.size() > 0;
	}

	@Test
	public void fourPagesListTheOrdersOfTheirStatePaged() throws Exception {
		// Eleven copies of order 4 give page 0 fifteen orders: a first page of 10, then 5 more.
		for (int i = 0; i < 11; i++) {
			server.store.insert("orders", new LinkedHashMap<>(server.store.find("orders", "id", "4")));
		}
		signInDemoUser();
		MyOrderActivity a = fromMe(R.id.my_order_id, MyOrderActivity.class);
		waitFor("pages", () -> loaded(a, 0) && loaded(a, 1) && loaded(a, 2) && loaded(a, 3));
		// Pages 1 to 3 each hold one order, and rows[i - 1] is the text expected on page i.
		String[] rows = {"博雅英语 | 进行中 | 少儿英语口语 | 10课时 | 1170元", "未付款 | 钢琴启蒙课 | 4课时 | 600元", "待评价 | 钢琴 | 2课时 | 400元"};
		for (int i = 1; i < 4; i++) {
			assertEquals(1, page(a, i).orderList.size());
			assertTrue(texts(page(a, i).getView()).contains(rows[i - 1]));
		}
		List<OrgOrderModel> all = page(a, 0).orderList;
		assertEquals(10, all.size());
		// Pulling up at the end loads the other 5, the last of which is order 1; another pull up
		// only toasts that this is the last page.
		pull(list(a, 0), false);
		waitFor("page 2", () -> all.size() == 15);
		assertEquals("1", all.get(14).id);
		pull(list(a, 0), false);
		assertEquals("已经最后一页", ShadowToast.getTextOfLatestToast());
		// Pulling down starts again from the first page, so the list drops back to 10.
		pull(list(a, 0), true);
		waitFor("page 1 again", () -> all.size() == 10);
	}

	@Test
	public void aLongPressDeletesTheOrder() throws Exception {
		signInDemoUser();
		MyOrderActivity a = fromMe(R.id.my_order_id, MyOrderActivity.class);
		waitFor("orders", () -> loaded(a, 0));
		ListView lv = list(a, 0).getRefreshableView();
		// The long-press listener is called directly for position 0, and the dialog's positive
		// button confirms the delete.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Page 0 starts with 4 orders, so one delete leaves 3, and the store must no longer hold
		// order 4.
		waitFor("deleted", () -> page(a, 0).orderList.size() == 3);
		assertNull(server.store.find("orders", "id", "4"));
		assertFalse(texts(lv).contains("少儿芭蕾"));
	}

	@Test
	public void aSignedOutUserIsSentToSignIn() throws Exception {
		signInDemoUser();
		// The stored token is replaced with one the server does not accept.
		ApplicationEnvironment.getInstance().getPreferences().edit().putString("token", "old").commit();
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		waitFor("sign-in screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(NewLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pagesComeBackAfterRecreationAndARefusedPullEnds() throws Exception {
		signInDemoUser();
		ActivityController<MyOrderActivity> screen = Robolectric.buildActivity(MyOrderActivity.class).setup();
		screen.recreate();
		MyOrderActivity a = screen.get();
		waitFor("pages", () -> loaded(a, 0) && loaded(a, 1) && loaded(a, 2) && loaded(a, 3));
		// After recreation the four pages must hold 4, 1, 1 and 1 orders.
		assertEquals("4 1 1 1", page(a, 0).orderList.size() + " " + page(a, 1).orderList.size() + " "
				+ page(a, 2).orderList.size() + " " + page(a, 3).orderList.size());
		pull(list(a, 0), true);
		// Dragging while the reload runs must not leave the header shown once the list is back at
		// 4.
		MyFllowOrgActivityTest.drag(list(a, 0));
		waitFor("the reload", () -> page(a, 0).orderList.size() == 4 && !list(a, 0).isHeaderShown());
		// Changing the user's token in the store makes the app's copy stale, so the next pull is
		// refused.
		server.store.userById("1").put("token", "elsewhere");
		pull(list(a, 0), true);
		waitFor("sign-in screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		// Even a refused refresh must hide the header again.
		assertFalse(list(a, 0).isHeaderShown());
	}
}
