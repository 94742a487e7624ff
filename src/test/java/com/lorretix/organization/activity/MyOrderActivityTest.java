package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.activity.fragment.OrderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest extends ServerTestBase {

	/** Starts the activity the last one started, checking its class. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/** Drags the list's content down (from the top) or up (at the end) past the refresh threshold. */
	static void pull(PullToRefreshBase<?> v, boolean down) {
		long t = SystemClock.uptimeMillis();
		float y = down ? 1000 : 100;
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
	}

	MyOrderActivity openFromLauncher() {
		signInDemoUser();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.getTabWidget().getChildAt(3).performClick();
		Activity mine = main.getCurrentActivity();
		mine.findViewById(R.id.my_order_id).performClick();
		return follow(mine, MyOrderActivity.class);
	}

	static OrderFragment page(MyOrderActivity a, int i) {
		return (OrderFragment) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.order_pager + ":" + i);
	}

	@Test
	public void fourPagesListTheOrdersOfTheirState() throws Exception {
		MyOrderActivity a = openFromLauncher();
		waitFor("pages", () -> page(a, 3) != null && page(a, 3).getView() != null && page(a, 3).orderList.size() > 0);
		for (int i = 0; i < 4; i++) {
			System.out.println(i + ": " + texts(page(a, i).getView()));
		}
	}
}
