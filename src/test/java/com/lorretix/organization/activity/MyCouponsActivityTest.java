/*
 * Tests MyCouponsActivity both as a plain list and as a picker. Each coupon's state decides
 * whether its stamp image shows and, in picker mode, which refusal toast a tap gives. A fitting
 * coupon is returned as a Serializable Coupon under "model" with RESULT_OK.
 */
package com.lorretix.organization.activity;

import static com.lorretix.organization.activity.MyOrderActivityTest.fromMe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.model.Coupon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyCouponsActivityTest extends ServerTestBase {

	/**
	 * Clicks row i using a freshly inflated view. Toasts are reset first, so the result is the
	 * toast this click showed, or null if it showed none.
	 */
	static String tap(MyCouponsActivity a, int i) {
		ListView lv = a.findViewById(R.id.refresh_coupon_list);
		ShadowToast.reset();
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theListShowsEachCouponsState() throws Exception {
		signInDemoUser();
		MyCouponsActivity a = fromMe(R.id.my_coupons, MyCouponsActivity.class);
		waitFor("coupons", () -> a.couponList.size() == 4);
		assertTrue(shown(a).contains("￥ 20 | 优惠券 | 使用日期：2024-01-01-2099-12-31 | ￥ 500"));
		ListView lv = a.findViewById(R.id.refresh_coupon_list);
		for (int i = 0; i < 4; i++) {
			// States by position are 1, 1, 2, 3. Rows 0 and 1 hide the stamp, and rows 2 and 3
			// show it.
			assertEquals("1123".charAt(i) + "", a.couponList.get(i).state);
			View stamp = lv.getAdapter().getView(i, null, lv).findViewById(R.id.cou_image);
			assertEquals(i < 2 ? View.INVISIBLE : View.VISIBLE, stamp.getVisibility());
		}
		// Without picker extras, a tap must not finish the screen.
		tap(a, 0);
		assertFalse(a.isFinishing());
	}

	@Test
	public void asAPickerItRefusesUnfitCouponsAndReturnsAFittingOne() throws Exception {
		signInDemoUser();
		// as OrgCommitOrder starts it: "from" 1 and the payable total as a Double
		Intent pick = new Intent().putExtra("from", 1).putExtra("price", Double.valueOf(100));
		MyCouponsActivity a = Robolectric.buildActivity(MyCouponsActivity.class, pick).setup().get();
		waitFor("coupons", () -> a.couponList.size() == 4);
		// In picker mode each unfit row gives its reason: row 3 expired, row 2 used, row 1 worth
		// more than the 100 total. Row 0 fits, shows no toast and is returned.
		assertEquals("该优惠券已过期", tap(a, 3));
		assertEquals("该优惠券已使用", tap(a, 2));
		assertEquals("优惠劵金额应小于商品总价", tap(a, 1));
		assertFalse(a.isFinishing());
		assertEquals(null, tap(a, 0));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("1", ((Coupon) shadowOf(a).getResultIntent().getSerializableExtra("model")).id);
	}
}
