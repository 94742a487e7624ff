/*
 * Follows a purchase from the course detail through the order screen to payment, checking both the
 * screen text and the rows the fake server stored. pickCoupon stands in for the coupon round trip.
 * It builds the coupon screen from the Intent the order screen started, clicks the coupon with the
 * given cost, and hands the result back through receiveResult.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.model.Coupon;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrgCommitOrderTest extends ServerTestBase {

	/** Picks the coupon of this cost in MyCouponsActivity, opened for a result as the order screen opens it. */
	void pickCoupon(OrgCommitOrder order, String cost) throws Exception {
		order.findViewById(R.id.select_coupons).performClick();
		// Taking the next started Intent consumes it and also gives the request that the result
		// must answer.
		Intent pick = shadowOf(order).getNextStartedActivity();
		MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class, pick).setup().get();
		ListView list = (ListView) coupons.findViewById(R.id.refresh_coupon_list);
		waitFor("coupons", () -> list.getAdapter().getCount() > 0);
		// Every row with a matching cost is clicked, so if costs repeat, the last match decides.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Coupon) list.getAdapter().getItem(i)).cost.equals(cost)) {
				list.performItemClick(null, i, i);
			}
		}
		// Robolectric does not pass results between separately built activities, so the code and
		// Intent the coupon screen set are delivered by hand.
		shadowOf(order).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
	}

	@Test
	public void buyWithACouponOpensPaymentAndTheOrderStaysUnpaid() throws Exception {
		signInDemoUser();
		// A copy of coupon 1 without its id, so the store gives it a new one, with cost 290, close
		// to the 300 total.
		Map<String, Object> big = new HashMap<>(server.store.find("coupons", "id", "1"));
		big.remove("id");
		big.put("cost", "290");
		server.store.insert("coupons", big);
		CourseDetailActivity course = Robolectric.buildActivity(CourseDetailActivity.class,
				new CourseDetailActivityTest().courseOfOrg1()).setup().get();
		course.findViewById(R.id.goumai).performClick();
		OrgCommitOrder order = Robolectric.buildActivity(OrgCommitOrder.class, shadowOf(course).getNextStartedActivity()).setup().get();
		// Raises the lesson count to 2, which makes the total 300.0. The stored course_num of 2
		// checked below depends on this.
		order.findViewById(R.id.add_btn).performClick();
		// a coupon replaces the one picked before, each checked against the total of 2 lessons
		pickCoupon(order, "290");
		pickCoupon(order, "20");
		// 300.0 − 20.0 = 280.0: only the coupon picked last counts.
		assertTrue(texts(order.getWindow().getDecorView()).contains("300.0元 | 优惠 | 20.0元 | 实付： | 280.0元"));
		order.findViewById(R.id.jiesuanid).performClick();
		Intent[] pay = new Intent[1];
		// The order is created by a request, so the payment Intent is polled. The one-element
		// array lets the lambda pass it out.
		waitFor("payment", () -> (pay[0] = shadowOf(order).getNextStartedActivity()) != null);
		Map<String, Object> row = server.store.find("orders", "id", pay[0].getStringExtra("order_id"));
		// Course 1, 2 lessons, coupon 1 (the 20 one) and price 280, as the server stored them.
		assertEquals("1|2|1|280", row.get("course_id") + "|" + row.get("course_num") + "|" + row.get("coupon_id") + "|" + row.get("ord_price"));
		assertEquals("2", server.store.find("coupons", "id", "1").get("state"));
		Activity payment = Robolectric.buildActivity(PayActivity.class, pay[0]).setup().get();
		TextView price = (TextView) payment.findViewById(R.id.pay_price);
		waitFor("amount", () -> price.getText().toString().equals("280元"));
		payment.findViewById(R.id.pay_btn).performClick();
		// The payment reports 支付失败, and the next line checks that the order row still has
		// ord_state 0.
		waitFor("answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", row.get("ord_state"));
	}
}
