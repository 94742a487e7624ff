/*
 * Covers the order form reached from a teacher's detail screen. open signs in, opens the detail
 * through TeacherDetailActivityTest.openDetail, presses buy and builds CommitOrder from the next
 * started Intent. submit presses checkout, waits for the form to finish and keeps the pay Intent
 * in pay. It then returns the stored order named by that Intent's order_id, which the tests check
 * against the chosen course, fee type, class count and address.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommitOrderTest extends ServerTestBase {

	private CommitOrder open(String teacher) throws Exception {
		signInDemoUser();
		TeacherDetailActivity detail = TeacherDetailActivityTest.openDetail(this::waitFor, teacher);
		detail.findViewById(R.id.goumaiid).performClick();
		return Robolectric.buildActivity(CommitOrder.class, next()).setup().get();
	}

	private static String text(CommitOrder a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Set by submit; the first test builds PayActivity from it.
	 */
	private Intent pay;

	/** Submits the form: the pay screen opens with the id of the order stored. */
	private Map<String, Object> submit(CommitOrder a) throws Exception {
		a.findViewById(R.id.jiesuanid).performClick();
		waitFor("order sent", () -> a.isFinishing());
		pay = next();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		return server.store.find("orders", "id", pay.getStringExtra("order_id"));
	}

	@Test
	public void studentFeeOrderWithTheFirstAddressOpensPayment() throws Exception {
		// 刘洋 teaches piano (category 11) as 李静 does: the order must name 刘洋
		CommitOrder a = open("刘洋");
		waitFor("address", () -> text(a, R.id.student_address_text).contains("天河区体育西路100号"));
		// The count starts at 1, so one press of + gives the course_num 2 checked below. A total
		// of 240元 for two classes means 120元 per class at the student fee.
		a.findViewById(R.id.add_btn).performClick();
		assertEquals("240元", text(a, R.id.jiesuanjia));
		// the count changes only through − and +: its field takes no typing
		assertFalse(a.findViewById(R.id.num_class).isFocusable());
		Map<String, Object> order = submit(a);
		// course_type 1 comes from the default fee tab, and the next test gets 2 after choosing
		// the teacher tab. addr_id 1 is the seeded address shown on the form.
		assertEquals("5", order.get("tch_id"));
		assertEquals("1", order.get("course_type"));
		assertEquals("2", order.get("course_num"));
		assertEquals("1", order.get("addr_id"));

		PayActivity p = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		waitFor("pay info", () -> ((TextView) p.findViewById(R.id.pay_price)).getText().length() > 0);
		p.findViewById(R.id.pay_btn).performClick();
		// The payment request must end in the failure toast and leave is_pay at 0.
		waitFor("unpaid", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", order.get("is_pay"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void withoutAddressOnlyTheTeacherFeeOrdersAtTheTeachersArea() throws Exception {
		// Clearing the addresses makes the form show the no-address text, and checkout is refused
		// until the teacher tab is chosen.
		server.store.table("addresses").clear();
		// a second course for 刘洋: dance, which 王强 teaches too
		Map<String, Object> dance = new LinkedHashMap<>(Map.of("cat_id", "12", "cat_name", "舞蹈", "stu_price", "100", "tch_price", "150"));
		((List<Map<String, Object>>) server.store.find("teachers", "id", "5").get("courses")).add(dance);
		CommitOrder a = open("刘洋");
		waitFor("no address", () -> text(a, R.id.student_address_text).equals("暂无默认地址请添加"));
		a.findViewById(R.id.jiesuanid).performClick();
		assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.select_tag).performClick();
		ListView courses = popup().getContentView().findViewById(R.id.pop_course_Listview);
		// Position 1 selects the appended course, as the title assertion right after confirms.
		courses.performItemClick(null, 1, 1);
		assertEquals("舞蹈", text(a, R.id.course_title));
		a.findViewById(R.id.teacher_tab).performClick();
		// The teacher tab switches the price to tch_price: one class at 150 gives 150元.
		assertEquals("150元", text(a, R.id.jiesuanjia));
		Map<String, Object> order = submit(a);
		assertEquals("5", order.get("tch_id"));
		assertEquals("12", order.get("cat_id"));
		assertEquals("2", order.get("course_type"));
		// With no address row, the order carries a text address instead of an addr_id.
		assertEquals("北京", order.get("address"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aCourseWithoutTeacherFeeHidesTheTeacherTab() throws Exception {
		// An empty tch_price means the course has no teacher fee.
		Map<String, Object> dance = new LinkedHashMap<>(Map.of("cat_id", "12", "cat_name", "舞蹈", "stu_price", "100", "tch_price", ""));
		((List<Map<String, Object>>) server.store.find("teachers", "id", "5").get("courses")).add(dance);
		CommitOrder a = open("刘洋");
		a.findViewById(R.id.select_tag).performClick();
		((ListView) popup().getContentView().findViewById(R.id.pop_course_Listview)).performItemClick(null, 1, 1);
		// The price falls back to stu_price, 100元 for one class. The teacher tab is set INVISIBLE,
		// which hides it but keeps its layout space.
		assertEquals("100元", text(a, R.id.jiesuanjia));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.teacher_tab).getVisibility());
	}
}
