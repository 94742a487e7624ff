/*
 * Part of the replacement API server (see Server.java): orders, payment data, comments, the course
 * plan, trial sign-up and needs ("定制"). Tables: orders, needs, tryouts {uid, course_id}; it reads the
 * catalogue (courses, orgs, teachers, categories, areas), users, addresses and coupons, and adds rows
 * to comments. Payment and the end of a course happen outside the app: an order is created unpaid
 * (ord_state "0") and stays so, since the payment service never reports it paid here; seed-orders.json
 * holds orders in the other states (ord_state "1" paid/in progress, "2" finished, is_comment "0"/"1").
 * A paid order's lessons, arranged by the organisation, are its "courseDetails" list.
 */
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Orders {

	static void register(Server s) {
		Store st = s.store;

		s.route("api/stu2/order/add", req -> {
			Map<String, Object> u = req.user();
			String courseType = req.get("course_type", "0");
			Map<String, Object> course = course(st, req.need("course_id", "请选择课程"), courseType);
			if (course == null) {
				throw new Server.Fail("1", "课程不存在");
			}
			String priceField = courseType.equals("1") ? "stu_price" : courseType.equals("2") ? "tch_price" : "price";
			double price = Double.parseDouble(Store.str(course.get(priceField)));
			int num = req.getInt("course_num", 0);
			if (num < 1) {
				throw new Server.Fail("1", "请选择课时数");
			}
			double total = price * num;
			double cost = 0;
			Map<String, Object> coupon = null;
			if (req.get("coupon_id", "").length() > 0) {
				coupon = st.find("coupons", "id", req.get("coupon_id"));
				String today = Profile.today();
				if (coupon == null || !"1".equals(Store.str(coupon.get("state"))) || !u.get("id").equals(Store.str(coupon.get("uid")))
						|| today.compareTo(String.valueOf(coupon.get("begin_time"))) < 0 || today.compareTo(String.valueOf(coupon.get("end_time"))) > 0) {
					throw new Server.Fail("1", "优惠券不可用");
				}
				cost = Double.parseDouble(Store.str(coupon.get("cost")));
				if (cost > total) {
					throw new Server.Fail("1", "订单金额不足以使用该优惠券");
				}
			}
			Map<String, Object> org = st.find("orgs", "id", course.get("org_id"));
			Map<String, Object> tch = st.find("teachers", "id", course.get("tch_id"));
			String courseName = first(course.get("course_name"), course.get("cat_name"));
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("uid", u.get("id"));
			o.put("stu_id", u.get("id"));
			o.put("course_id", Store.str(course.get("id")));
			o.put("cat_id", Store.str(course.get("cat_id")));
			o.put("cat_name", courseName);
			o.put("course_name", courseName);
			o.put("org_id", Store.str(course.get("org_id")));
			o.put("tch_id", Store.str(course.get("tch_id")));
			o.put("name", org != null ? org.get("name") : tch != null ? tch.get("name") : null);
			o.put("logo", org != null ? org.get("logo") : tch != null ? tch.get("avatar") : null);
			o.put("org_type", org != null ? org.get("org_type") : null);
			o.put("tch_name", tch != null ? tch.get("name") : null);
			o.put("tch_avatar", tch != null ? tch.get("avatar") : null);
			o.put("course_type", courseType);
			o.put("course_num", String.valueOf(num));
			o.put("price", money(price));
			o.put("course_price", money(total));
			o.put("coupon_id", coupon != null ? coupon.get("id") : "");
			o.put("coupon_cost", money(cost));
			o.put("ord_price", money(total - cost));
			o.put("addr_id", req.get("addr_id", ""));
			o.put("address", address(st, courseType, req.get("addr_id"), course, org));
			o.put("stu_name", first(u.get("real_name"), u.get("nickname"), u.get("phone")));
			o.put("phone", u.get("phone"));
			o.put("ord_time", Profile.now());
			o.put("ord_state", "0");
			o.put("is_pay", "0");
			o.put("pay_time", "");
			o.put("is_comment", "0");
			st.insert("orders", o);
			o.put("order_sn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.get("id"));
			if (coupon != null) {
				coupon.put("state", "2");
			}
			Map<String, Object> rs = new LinkedHashMap<>();
			rs.put("id", o.get("id"));
			rs.put("order_sn", o.get("order_sn"));
			rs.put("ord_price", o.get("ord_price"));
			return Server.ok(rs);
		});

		// Tabs of MyOrderActivity, sent as order_status: 0 all, 1 in progress, 2 unpaid, 3 to comment.
		s.route("api/stu2/order/list", req -> {
			Map<String, Object> u = req.user();
			String status = req.get("order_status", req.get("type", "0"));
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> o : st.where("orders", "uid", u.get("id"))) {
				String state = Store.str(o.get("ord_state"));
				if (status.equals("1") && !state.equals("1") || status.equals("2") && !state.equals("0")
						|| status.equals("3") && !(state.equals("2") && "0".equals(Store.str(o.get("is_comment"))))) {
					continue;
				}
				rows.add(0, o);
			}
			return Server.ok(Catalog.page(req, Catalog.abs(req, rows)));
		});

		s.route("api/stu2/order/details", req -> Server.ok(Catalog.abs(req, order(req, req.user()))));

		s.route("api/stu2/order/delete_order", req -> {
			st.table("orders").remove(order(req, req.user()));
			return Server.ok(null);
		});

		// What a pay screen hands to the payment service; paying itself happens there.
		s.route("api/stu2/order/pay", req -> {
			Map<String, Object> o = order(req, req.user());
			if (!"0".equals(Store.str(o.get("ord_state")))) {
				throw new Server.Fail("1", "订单已付款");
			}
			Map<String, Object> rs = new LinkedHashMap<>();
			rs.put("id", o.get("id"));
			rs.put("order_sn", o.get("order_sn"));
			rs.put("subject", o.get("cat_name"));
			rs.put("body", o.get("name") + " " + o.get("cat_name") + " " + o.get("course_num") + "课时");
			rs.put("ord_price", o.get("ord_price"));
			rs.put("total_fee", o.get("ord_price"));
			rs.put("is_pay", o.get("is_pay"));
			rs.put("notify_url", "http://pay.example/notify_url.php");
			return Server.ok(rs);
		});

		// The user's paid courses (flag "0"), or those with lessons arranged (flag "1"); over_counts is
		// the number of lessons already held.
		s.route("api/stu2/order/plan_course", req -> {
			Map<String, Object> u = req.user();
			String now = Profile.now();
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> o : st.where("orders", "uid", u.get("id"))) {
				List<?> lessons = o.get("courseDetails") instanceof List ? (List<?>) o.get("courseDetails") : new ArrayList<>();
				if ("0".equals(Store.str(o.get("ord_state"))) || req.get("flag", "0").equals("1") && lessons.isEmpty()) {
					continue;
				}
				int held = 0;
				for (Object l : lessons) {
					if (now.compareTo(String.valueOf(((Map<?, ?>) l).get("end_time"))) > 0) {
						held++;
					}
				}
				Map<String, Object> course = st.find("courses", "id", o.get("course_id"));
				Map<String, Object> c = new LinkedHashMap<>();
				c.put("id", o.get("id"));
				c.put("org_name", o.get("name"));
				c.put("org_course_name", o.get("cat_name"));
				c.put("course_name", o.get("course_name"));
				c.put("description", course != null ? course.get("description") : null);
				c.put("logo", o.get("logo"));
				c.put("course_num", o.get("course_num"));
				c.put("address", o.get("address"));
				c.put("over_counts", String.valueOf(held));
				c.put("courseDetails", lessons);
				rows.add(0, c);
			}
			return Server.ok(Catalog.page(req, Catalog.abs(req, rows)));
		});

		s.route("api/stu2/comments/add", req -> {
			Map<String, Object> u = req.user();
			Map<String, Object> o = order(req, u);
			String content = req.need("content", "请输入评价内容");
			if (!"2".equals(Store.str(o.get("ord_state"))) || !"0".equals(Store.str(o.get("is_comment")))) {
				throw new Server.Fail("1", "该订单不能评价");
			}
			Map<String, Object> c = new LinkedHashMap<>();
			c.put("order_id", o.get("id"));
			c.put("org_id", o.get("org_id"));
			c.put("teacher_id", o.get("tch_id"));
			c.put("tch_id", o.get("tch_id"));
			c.put("course_id", o.get("course_id"));
			c.put("course_name", o.get("cat_name"));
			c.put("uid", u.get("id"));
			c.put("stu_id", u.get("id"));
			c.put("nickname", first(u.get("nickname"), u.get("phone")));
			c.put("nikename", c.get("nickname"));
			c.put("avatar", u.get("avatar"));
			c.put("content", content);
			c.put("create_time", Profile.now());
			st.insert("comments", c);
			o.put("is_comment", "1");
			return Server.ok(null);
		});

		s.route("api/stu2/org/tryout_course", req -> {
			Map<String, Object> u = req.user();
			String courseId = req.need("course_id", "请选择课程");
			if (st.find("courses", "id", courseId) == null) {
				throw new Server.Fail("1", "课程不存在");
			}
			if (Catalog.follows(req, "tryouts", "course_id", Store.str(u.get("id")), courseId)) {
				throw new Server.Fail("1", "已经申请试听");
			}
			Map<String, Object> t = new LinkedHashMap<>();
			t.put("uid", u.get("id"));
			t.put("course_id", courseId);
			t.put("org_id", req.get("org_id", ""));
			t.put("create_time", Profile.now());
			st.insert("tryouts", t);
			return Server.ok(null);
		});

		// PublicNeed: a need put to organisations (is_org "1"), in an area.
		s.route("api/stu2/demand/add2", req -> {
			Map<String, Object> n = need(st, req, req.user(), "1");
			n.put("area_id", req.need("town_id", "请选择发布区域"));
			Map<String, Object> area = st.find("areas", "id", n.get("area_id"));
			n.put("address", area != null ? area.get("name") : null);
			st.insert("needs", n);
			return Server.ok(null);
		});

		// MyNeedActivity / MyOrgNeedActivity: a need put to teachers (is_org "0").
		s.route("api/stu/demand/add", req -> {
			Map<String, Object> u = req.user();
			Map<String, Object> n = need(st, req, u, "0");
			n.put("course_type", req.get("course_type", "0"));
			n.put("gender", req.get("gender", ""));
			n.put("area_id", "");
			n.put("address", u.get("address"));
			st.insert("needs", n);
			return Server.ok(null);
		});

		s.route("api/stu2/demand/list", req -> {
			Map<String, Object> u = req.user();
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> n : st.where("needs", "uid", u.get("id"))) {
				if (req.get("is_org") == null || req.get("is_org").equals(Store.str(n.get("is_org")))) {
					int count = answering(st, n).size();
					n.put("new_resp_num", String.valueOf(count));
					n.put("is_response", count > 0 ? "1" : "0");
					rows.add(0, n);
				}
			}
			return Server.ok(Catalog.page(req, rows));
		});

		s.route("api/stu2/demand/delete", req -> {
			st.table("needs").remove(own(st, "needs", req.get("id"), req.user(), "需求不存在"));
			return Server.ok(null);
		});

		// The organisations that answer a need: those teaching a course of its category.
		s.route("api/stu2/demand/recall_details", req -> {
			Map<String, Object> u = req.user();
			Map<String, Object> n = own(st, "needs", req.get("id"), u, "需求不存在");
			Map<String, Object> area = st.find("areas", "id", req.get("area"));
			double[] from = req.get("lon") != null && req.get("lat") != null
					? new double[] {Double.parseDouble(req.get("lon")), Double.parseDouble(req.get("lat"))}
					: area != null ? new double[] {Double.parseDouble(Store.str(area.get("lng"))), Double.parseDouble(Store.str(area.get("lat")))} : null;
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> org : answering(st, n)) {
				rows.add(Catalog.org(req, org, from, Store.str(u.get("id"))));
			}
			return Server.ok(Catalog.page(req, rows));
		});
	}

	/**
	 * The course an order names by course_id. OrgCommitOrder sends ClassModel.cat_id, which the
	 * catalogue answers as the course's id. CommitOrder (course_type "1"/"2") sends the teacher's
	 * CourseModel.cat_id, which Catalog.teacher answers as "tch_id-cat_id".
	 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> course(Store st, String courseId, String courseType) {
		if (!courseType.equals("1") && !courseType.equals("2")) {
			return st.find("courses", "id", courseId);
		}
		String field = courseType.equals("1") ? "stu_price" : "tch_price";
		String[] key = courseId.split("-");
		for (Map<String, Object> t : st.table("teachers")) {
			if (t.get("courses") instanceof List && key[0].equals(Store.str(t.get("id")))) {
				for (Map<String, Object> c : (List<Map<String, Object>>) t.get("courses")) {
					if (key.length == 2 && key[1].equals(Store.str(c.get("cat_id"))) && first(c.get(field)) != null) {
						Map<String, Object> m = new LinkedHashMap<>(c);
						m.put("tch_id", Store.str(t.get("id")));
						m.put("org_id", Store.str(t.get("org_id")));
						return m;
					}
				}
			}
		}
		return null;
	}

	private static String address(Store st, String courseType, String addrId, Map<String, Object> course, Map<String, Object> org) {
		if (courseType.equals("1")) {
			Map<String, Object> a = st.find("addresses", "id", addrId);
			return a == null ? null : first(a.get("prov_name"), a.get("addr_prov")) + first(a.get("city_name"), a.get("addr_city"))
					+ a.get("detail_addr");
		}
		if (courseType.equals("2")) {
			Map<String, Object> a = st.find("areas", "id", addrId);
			return a == null ? null : Store.str(a.get("name"));
		}
		return first(course.get("address"), course.get("detail_addr"), org == null ? null : org.get("detail_addr"));
	}

	private static Map<String, Object> need(Store st, Req req, Map<String, Object> u, String isOrg) throws Server.Fail {
		Map<String, Object> n = new LinkedHashMap<>();
		String catId = req.need("cat_id", "请选择课程");
		Map<String, Object> cat = st.find("categories", "id", catId);
		n.put("uid", u.get("id"));
		n.put("stu_id", u.get("id"));
		n.put("cat_id", catId);
		n.put("cat_name", cat != null ? cat.get("cat_name") : null);
		n.put("base_price", req.get("base_price", ""));
		n.put("top_price", req.get("top_price", ""));
		n.put("remark", req.get("remark", ""));
		n.put("is_org", isOrg);
		n.put("course_type", "0");
		n.put("gender", "");
		n.put("create_time", Profile.now());
		n.put("new_resp_num", "0");
		n.put("is_response", "0");
		return n;
	}

	/** Organisations with a course in the need's category (or one of its sub-categories). */
	static List<Map<String, Object>> answering(Store st, Map<String, Object> need) {
		String cat = Store.str(need.get("cat_id"));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> org : st.table("orgs")) {
			for (Map<String, Object> c : st.where("courses", "org_id", Store.str(org.get("id")))) {
				Map<String, Object> cc = st.find("categories", "id", c.get("cat_id"));
				if (cat.equals(Store.str(c.get("cat_id"))) || cc != null && cat.equals(Store.str(cc.get("parent_id")))) {
					out.add(org);
					break;
				}
			}
		}
		return out;
	}

	private static Map<String, Object> order(Req req, Map<String, Object> u) throws Server.Fail {
		return own(req.store, "orders", req.get("order_id", req.get("id")), u, "订单不存在");
	}

	private static Map<String, Object> own(Store st, String table, String id, Map<String, Object> u, String msg) throws Server.Fail {
		Map<String, Object> r = st.find(table, "id", id);
		if (r == null || !u.get("id").equals(Store.str(r.get("uid")))) {
			throw new Server.Fail("1", msg);
		}
		return r;
	}

	private static String first(Object... values) {
		for (Object v : values) {
			if (v != null && Store.str(v).length() > 0) {
				return Store.str(v);
			}
		}
		return null;
	}

	private static String money(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

}
