/*
 * Opens OrderDetailActivity for an order id and checks its action button. On an unpaid order the
 * button leads to PayActivity with the order id. On a finished order it leads to PublicComment,
 * whose comment is stored and marks the order as commented.
 */
package com.lorretix.organization.activity;

import static com.lorretix.organization.activity.MyOrderActivityTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.model.ModelOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest extends ServerTestBase {

	/**
	 * Only the id of the ModelOrder is set and the screen loads the rest, so open waits until the
	 * order number label is shown.
	 */
	OrderDetailActivity open(String id) throws Exception {
		ModelOrder order = new ModelOrder();
		order.id = id;
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("order", order)).setup().get();
		waitFor("order details", () -> shown(d).contains("订单编号："));
		return d;
	}

	@Test
	public void theOlderDetailPaysAnUnpaidOrderAndCommentsAFinishedOne() throws Exception {
		signInDemoUser();
		OrderDetailActivity unpaid = open("1");
		assertTrue(shown(unpaid).contains("未付款"));
		unpaid.findViewById(R.id.order_flag).performClick();
		// Order 1 is unpaid, so its button must start payment for order 1.
		assertEquals("1", follow(unpaid, PayActivity.class).getIntent().getStringExtra("order_id"));

		OrderDetailActivity done = open("3");
		assertTrue(shown(done).contains("待评价 | 李静 | 钢琴 | 上课方式 | 学生上门"));
		done.findViewById(R.id.order_flag).performClick();
		PublicComment c = follow(done, PublicComment.class);
		assertTrue(shown(c).contains("钢琴 | 李静"));
		((EditText) c.findViewById(R.id.comment_content)).setText("很专业");
		c.findViewById(R.id.comment_commit).performClick();
		waitFor("comment", c::isFinishing);
		// The comment is stored against teacher 1, and order 3's is_comment must become 1.
		assertEquals("1", server.store.find("comments", "content", "很专业").get("teacher_id"));
		assertEquals("1", server.store.find("orders", "id", "3").get("is_comment"));
	}
}
