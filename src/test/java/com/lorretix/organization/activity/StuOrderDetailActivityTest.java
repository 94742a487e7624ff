/*
 * Drives the student's order detail screen from the demo user's order list and follows its buttons
 * to the screens they open, checking the server store afterwards. openOrder is the shared entry
 * point: it signs in, opens "我的订单" from the me tab with helpers from MyOrderActivityTest, taps the
 * first row of the given page, and waits for the detail's model. The same cancel_order button
 * leads to payment, the course arrangement or the comment form, depending on the order's page.
 */
package com.lorretix.organization.activity;

import static com.lorretix.organization.activity.MyOrderActivityTest.follow;
import static com.lorretix.organization.activity.MyOrderActivityTest.fromMe;
import static com.lorretix.organization.activity.MyOrderActivityTest.list;
import static com.lorretix.organization.activity.MyOrderActivityTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.client.ApplicationEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StuOrderDetailActivityTest extends ServerTestBase {

	/** Opens the first order of a page of "我的订单" (1 in progress, 2 unpaid, 3 to comment). */
	StuOrderDetailActivity openOrder(int tab) throws Exception {
		signInDemoUser();
		MyOrderActivity a = fromMe(R.id.my_order_id, MyOrderActivity.class);
		waitFor("orders", () -> loaded(a, tab));
		ListView lv = list(a, tab).getRefreshableView();
		// Clicking with the first child at position 0 fires the list's item listener the way a tap
		// would, and follow then builds the activity that the click started.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		StuOrderDetailActivity d = follow(a, StuOrderDetailActivity.class);
		// The detail request fills model, and until it is non-null neither the shown fields nor
		// the buttons' targets are ready.
		waitFor("order details", () -> d.model != null);
		return d;
	}

	@Test
	public void payingAnUnpaidOrderIsAnsweredUnpaid() throws Exception {
		StuOrderDetailActivity d = openOrder(2);
		assertTrue(shown(d).contains("钢琴启蒙课 | 价格 | 600元 | 课时 | 4课时 | 学生 | 张三 | 电话 | 13800000000 | 订单编号:202612010930001"));
		d.findViewById(R.id.cancel_order).performClick();
		PayActivity pay = follow(d, PayActivity.class);
		waitFor("payment data", () -> shown(pay).contains("订单编号：202612010930001"));
		assertTrue(shown(pay).contains("600元"));
		pay.findViewById(R.id.pay_btn).performClick();
		// The payment answer is a failure, so the toast reads "支付失败", order 1 keeps ord_state "0"
		// and the payment screen stays open.
		waitFor("payment answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", server.store.find("orders", "id", "1").get("ord_state"));
		assertFalse(pay.isFinishing());
	}

	@Test
	public void anOrderInProgressShowsItsCourseArrangement() throws Exception {
		StuOrderDetailActivity d = openOrder(1);
		assertTrue(shown(d).contains("付款时间:2026-11-02 10:20:00"));
		d.findViewById(R.id.cancel_order).performClick();
		PaiKeListActivity plan = follow(d, PaiKeListActivity.class);
		waitFor("courses", () -> shown(plan).contains("博雅英语 | 少儿英语口语 | 少儿英语口语 | 已上课时： | 2"));
	}

	@Test
	public void aFinishedOrderIsCommentedOnce() throws Exception {
		StuOrderDetailActivity d = openOrder(3);
		d.findViewById(R.id.cancel_order).performClick();
		PublicComment c = follow(d, PublicComment.class);
		assertTrue(shown(c).contains("钢琴 | 星光钢琴艺术中心"));
		c.findViewById(R.id.comment_commit).performClick();
		// With no text entered the form toasts at once and sends nothing.
		assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.comment_content)).setText("讲得清楚");
		c.findViewById(R.id.comment_commit).performClick();
		// Waiting for isFinishing also waits for the comment request, so the stored row can be
		// read right after.
		waitFor("comment", c::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> row = server.store.find("comments", "order_id", "3");
		assertEquals("讲得清楚", row.get("content"));
		assertEquals("1", row.get("org_id"));
		assertEquals("1", server.store.find("orders", "id", "3").get("is_comment"));

		// A fresh detail built from the same Intent loads the order again, and with is_comment now
		// "1" the comment button is gone, so an order takes only one comment.
		StuOrderDetailActivity again = Robolectric.buildActivity(StuOrderDetailActivity.class, d.getIntent()).setup().get();
		waitFor("order details", () -> again.model != null);
		assertEquals(View.GONE, again.findViewById(R.id.cancel_order).getVisibility());
	}

	@Test
	public void contactOpensTheChatWithTheOrganisation() throws Exception {
		StuOrderDetailActivity d = openOrder(1);
		d.findViewById(R.id.contact_teacher).performClick();
		// peek leaves the Intent in place while polling, and getNextStartedActivity then takes it;
		// the chat Uri carries the target id and title as query parameters.
		waitFor("chat", () -> shadowOf(d).peekNextStartedActivity() != null);
		Uri chat = shadowOf(d).getNextStartedActivity().getData();
		assertEquals("org_3", chat.getQueryParameter("targetId"));
		assertEquals("博雅英语", chat.getQueryParameter("title"));
	}

	@Test
	public void contactBeforeTheOrderIsShownOpensNoChat() throws Exception {
		signInDemoUser();
		// The stored token is set to "old" so that the details do not arrive, and the tap on
		// contact finds no order shown.
		ApplicationEnvironment.getInstance().getPreferences().edit().putString("token", "old").commit();
		StuOrderDetailActivity d = Robolectric.buildActivity(StuOrderDetailActivity.class, new Intent().putExtra("id", "1")).setup().get();
		// The pending request finishes before the tap, and idling the main looper afterwards runs
		// anything the click posted, so an absent started activity is a real result.
		waitForRequests();
		d.findViewById(R.id.contact_teacher).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(d).getNextStartedActivity());
	}
}
