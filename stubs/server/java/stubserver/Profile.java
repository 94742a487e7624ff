/*
 * Part of the replacement API server (see Server.java): the signed-in student's own data — profile,
 * avatar, check-in, logout, addresses and the province/city table, feedback, coupons, followed orgs
 * and teachers, enrolled activities, IM user info, and the pages the app shows in a WebView
 * (question, report_fill, course_plan).
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Profile {
	/** UserModel's fields: what api/stu2/user/info answers (never the password). */
	static final List<String> USER_FIELDS = Arrays.asList("id", "phone", "nickname", "status", "register_time",
			"im_token", "avatar", "real_name", "gender", "birthday", "email", "integral", "token", "address",
			"longitude", "latitude", "introduce", "is_sign", "intro_info", "addr_id");
	/** Points added by one day's check-in. */
	static final int CHECKIN_POINTS = 5;

	static void register(Server s) {
		s.route("api/stu2/user/info", Profile::info);
		s.route("api/stu2/user/update_info", Profile::updateInfo);
		s.route("api/stu2/user/update_avatar", Profile::updateAvatar);
		s.route("api/stu2/user/logout", req -> {
			req.user().remove("token");
			return Server.ok(null);
		});
		s.route("api/stu2/user/checkin", Profile::checkin);
		s.route("api/app/reg_area", req -> Server.ok(req.store.table("provinces")));
		s.route("api/stu2/user/address", Profile::addresses);
		s.route("api/stu2/user/add_address", Profile::addAddress);
		s.route("api/stu2/user/update_addr", Profile::updateAddress);
		s.route("api/stu2/user/delete_addr", Profile::deleteAddress);
		s.route("api/stu2/user/feedback", Profile::feedback);
		s.route("api/stu2/user/coupons", Profile::coupons);
		s.route("api/stu2/user/follows2", Profile::follows);
		s.route("api/stu2/user/my_activity", Profile::myActivities);
		s.route("api/app/getImUserInfo", Profile::imUserInfo);
		s.route("api/stu2/user/question", Profile::questionPage);
		s.route("api/stu2/user/report_fill", Profile::reportPage);
		s.route("api/stu2/user/course_plan", Profile::coursePlanPage);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	// ---- profile

	static Object info(Req req) throws Server.Fail {
		Map<String, Object> u = req.user();
		Map<String, Object> rs = new LinkedHashMap<>();
		for (String f : USER_FIELDS) {
			rs.put(f, Store.str(u.get(f)));
		}
		// The screens switch on gender and show integral as text, so neither may be null.
		if (rs.get("gender") == null || rs.get("gender").toString().isEmpty()) {
			rs.put("gender", "2");
		}
		if (rs.get("integral") == null) {
			rs.put("integral", "0");
		}
		rs.put("is_sign", today().equals(u.get("checkin_date")) ? "1" : "0");
		Map<String, Object> addr = userAddresses(req.store, Store.str(u.get("id"))).stream().findFirst().orElse(null);
		if (addr != null) {
			rs.put("addr_id", addr.get("id"));
			rs.put("address", addr.get("prov_name") + " " + addr.get("city_name") + " " + addr.get("detail_addr"));
		}
		return Server.ok(rs);
	}

	/** Both edit screens send every field; the nickname screen sends gender, birthday and real_name empty, meaning unchanged. */
	static Object updateInfo(Req req) throws Server.Fail {
		Map<String, Object> u = req.user();
		if (req.params.containsKey("nickname") && req.get("nickname").trim().isEmpty()) {
			throw new Server.Fail("1", "昵称不能为空");
		}
		for (String f : new String[] { "nickname", "introduce", "gender", "birthday", "real_name" }) {
			String v = req.get(f);
			if (v != null && !v.isEmpty()) {
				u.put(f, f.equals("nickname") ? v.trim() : v);
			}
		}
		return Server.ok(null);
	}

	/** Keeps the uploaded picture and serves it back under upload/avatar/<uid>.png. */
	static Object updateAvatar(Req req) throws Server.Fail {
		Map<String, Object> u = req.user();
		byte[] data = req.files.get("file");
		if (data == null || data.length == 0) {
			throw new Server.Fail("1", "请选择图片");
		}
		String path = "upload/avatar/" + Store.str(u.get("id")) + ".png";
		req.server.route(path, r -> data);
		// A new query each time, so the app's image cache does not keep showing the old picture.
		u.put("avatar", req.server.url() + path + "?v=" + System.currentTimeMillis());
		return Server.ok(u.get("avatar"));
	}

	static Object checkin(Req req) throws Server.Fail {
		Map<String, Object> u = req.user();
		if (today().equals(u.get("checkin_date"))) {
			throw new Server.Fail("1", "今天已经签到过了");
		}
		u.put("checkin_date", today());
		int points;
		try {
			points = Integer.parseInt(Store.str(u.get("integral")));
		} catch (RuntimeException e) {
			points = 0;
		}
		u.put("integral", String.valueOf(points + CHECKIN_POINTS));
		Map<String, Object> rs = new LinkedHashMap<>();
		rs.put("integral", u.get("integral"));
		return Server.ok(rs);
	}

	// ---- addresses

	/** The user's addresses, the default one first (the order screen takes the first). */
	static List<Map<String, Object>> userAddresses(Store store, String uid) {
		List<Map<String, Object>> list = store.where("addresses", "user_id", uid);
		list.sort(Comparator.comparing((Map<String, Object> a) -> !"1".equals(Store.str(a.get("default_addr"))))
				.thenComparing(a -> Long.parseLong(Store.str(a.get("id")))));
		return list;
	}

	static Object addresses(Req req) throws Server.Fail {
		Map<String, Object> u = req.user();
		return Server.ok(userAddresses(req.store, Store.str(u.get("id"))));
	}

	/** Province and city names of a pick from api/app/reg_area; fails when they are not there. */
	static String[] areaNames(Store store, String provId, String cityId) throws Server.Fail {
		Map<String, Object> prov = store.find("provinces", "id", provId);
		if (prov != null && prov.get("children") instanceof List) {
			for (Object c : (List<?>) prov.get("children")) {
				Map<?, ?> city = (Map<?, ?>) c;
				if (cityId != null && cityId.equals(Store.str(city.get("id")))) {
					return new String[] { Store.str(prov.get("name")), Store.str(city.get("name")) };
				}
			}
		}
		throw new Server.Fail("1", "请选择地区");
	}

	static void fillAddress(Req req, Map<String, Object> a) throws Server.Fail {
		String prov = req.need("addr_prov", "请选择地区");
		String city = req.need("addr_city", "请选择地区");
		String[] names = areaNames(req.store, prov, city);
		a.put("addr_prov", prov);
		a.put("prov_name", names[0]);
		a.put("addr_city", city);
		a.put("city_name", names[1]);
		a.put("detail_addr", req.need("detail_addr", "请填写详细地址"));
	}

	/** One default address per user: a new default clears the others, and a user with addresses always has one. */
	static void settleDefault(Store store, String uid, Map<String, Object> chosen) {
		List<Map<String, Object>> all = store.where("addresses", "user_id", uid);
		if (chosen != null && "1".equals(chosen.get("default_addr"))) {
			for (Map<String, Object> a : all) {
				if (a != chosen) {
					a.put("default_addr", "0");
				}
			}
		}
		if (!all.isEmpty() && all.stream().noneMatch(a -> "1".equals(Store.str(a.get("default_addr"))))) {
			// the newest other address takes over from one just unset
			all.remove(chosen);
			(all.isEmpty() ? chosen : all.get(all.size() - 1)).put("default_addr", "1");
		}
	}

	static Object addAddress(Req req) throws Server.Fail {
		String uid = Store.str(req.user().get("id"));
		Map<String, Object> a = new LinkedHashMap<>();
		a.put("user_id", uid);
		a.put("user_type", "0");
		fillAddress(req, a);
		a.put("default_addr", "1".equals(req.get("default_addr")) ? "1" : "0");
		a.put("create_time", now());
		synchronized (req.store) {
			req.store.insert("addresses", a);
			settleDefault(req.store, uid, a);
		}
		return Server.ok(a);
	}

	static Map<String, Object> ownAddress(Req req, String uid) throws Server.Fail {
		Map<String, Object> a = req.store.find("addresses", "id", req.need("id", "地址不存在"));
		if (a == null || !uid.equals(Store.str(a.get("user_id")))) {
			throw new Server.Fail("1", "地址不存在");
		}
		return a;
	}

	static Object updateAddress(Req req) throws Server.Fail {
		String uid = Store.str(req.user().get("id"));
		Map<String, Object> a = ownAddress(req, uid);
		Map<String, Object> changed = new LinkedHashMap<>(a);
		fillAddress(req, changed);
		synchronized (req.store) {
			a.putAll(changed);
			a.put("default_addr", "1".equals(req.get("default_addr")) ? "1" : "0");
			settleDefault(req.store, uid, a);
		}
		return Server.ok(a);
	}

	static Object deleteAddress(Req req) throws Server.Fail {
		String uid = Store.str(req.user().get("id"));
		Map<String, Object> a = ownAddress(req, uid);
		synchronized (req.store) {
			req.store.table("addresses").remove(a);
			settleDefault(req.store, uid, null);
		}
		return Server.ok(null);
	}

	// ---- feedback, coupons

	static Object feedback(Req req) throws Server.Fail {
		Map<String, Object> u = req.user();
		Map<String, Object> f = new LinkedHashMap<>();
		f.put("uid", Store.str(u.get("id")));
		f.put("type", "feedback");
		f.put("is_org", req.get("is_org", "0"));
		f.put("content", req.need("content", "请输入反馈内容"));
		f.put("contact", req.get("contact", ""));
		f.put("create_time", now());
		req.store.insert("feedback", f);
		return Server.ok(null);
	}

	/** state: "2" once an order used it (Orders sets it), else "3" after end_time, else "1". */
	static Object coupons(Req req) throws Server.Fail {
		Map<String, Object> u = req.user();
		String today = today();
		List<Map<String, Object>> rs = new ArrayList<>();
		for (Map<String, Object> c : req.store.where("coupons", "stu_id", u.get("id"))) {
			Map<String, Object> m = new LinkedHashMap<>(c);
			String end = Store.str(c.get("end_time"));
			String state = "2".equals(Store.str(c.get("state"))) ? "2"
					: end != null && end.compareTo(today) < 0 ? "3" : "1";
			m.put("state", state);
			m.put("is_valid", state.equals("1") ? "1" : "0");
			rs.add(m);
		}
		rs.sort(Comparator.comparing((Map<String, Object> m) -> Store.str(m.get("state"))));
		return Server.ok(rs);
	}

	// ---- follows, activities

	/**
	 * Orgs the user follows (follows {uid, org_id}), as OrgModel rows with org_id set; with "type" (the
	 * followed-teacher lists send it) the teachers the user follows (teacher_follows {uid, teacher_id}).
	 */
	static Object follows(Req req) throws Server.Fail {
		String uid = Store.str(req.user().get("id"));
		List<Map<String, Object>> all = new ArrayList<>();
		if (req.get("type") != null) {
			for (Map<String, Object> f : req.store.where("teacher_follows", "uid", uid)) {
				Map<String, Object> t = req.store.find("teachers", "id", f.get("teacher_id"));
				if (t != null) {
					all.add(Catalog.teacher(req, t, null, uid));
				}
			}
			return Server.ok(Catalog.page(req, all));
		}
		double[] from = null;
		try {
			from = new double[] { Double.parseDouble(req.get("lng")), Double.parseDouble(req.get("lat")) };
		} catch (RuntimeException e) {
			// no location sent: no distance
		}
		for (Map<String, Object> f : req.store.where("follows", "uid", uid)) {
			Map<String, Object> o = req.store.find("orgs", "id", f.get("org_id"));
			if (o != null) {
				Map<String, Object> m = Catalog.org(req, o, from, uid);
				m.putIfAbsent("stars", "0");
				all.add(m);
			}
		}
		return Server.ok(Catalog.page(req, all));
	}

	/** Activities the user enrolled in (enrolls {uid, activity_id}), newest enrolment first. */
	static Object myActivities(Req req) throws Server.Fail {
		String uid = Store.str(req.user().get("id"));
		List<Map<String, Object>> all = new ArrayList<>();
		List<Map<String, Object>> enrolls = req.store.where("enrolls", "uid", uid);
		for (int i = enrolls.size() - 1; i >= 0; i--) {
			Map<String, Object> a = req.store.find("activities", "id", enrolls.get(i).get("activity_id"));
			if (a != null) {
				all.add(Catalog.abs(req, a));
			}
		}
		return Server.ok(Catalog.page(req, all));
	}

	// ---- IM

	/** Name and picture of an IM user id: "stu_<uid>" a student, "org_<id>" an organisation (its org_service id). */
	static Object imUserInfo(Req req) throws Server.Fail {
		String im = req.need("imUserId", "缺少imUserId");
		String nickname = null;
		String avatar = null;
		if (im.startsWith("stu_")) {
			Map<String, Object> u = req.store.userById(im.substring(4));
			if (u != null) {
				nickname = Store.str(u.get("nickname") != null ? u.get("nickname") : u.get("phone"));
				avatar = Store.str(u.get("avatar"));
			}
		} else {
			Map<String, Object> org = im.startsWith("org_") ? req.store.find("orgs", "id", im.substring(4)) : null;
			if (org != null) {
				nickname = Store.str(org.get("name"));
				avatar = Store.str(org.get("logo"));
			}
		}
		if (nickname == null) {
			throw new Server.Fail("1", "用户不存在");
		}
		Map<String, Object> rs = new LinkedHashMap<>();
		rs.put("imuiserid", im);
		rs.put("nickname", nickname);
		// The app hands avatar to Uri.parse, which does not take null.
		rs.put("avatar", avatar == null ? "" : Catalog.abs(req, avatar));
		return Server.ok(rs);
	}

	// ---- pages shown in a WebView (signed GET: ?timestamp=&uid=&sign=&token=)

	static String esc(Object v) {
		return v == null ? "" : Store.str(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
				+ "</title><style>body{font-family:sans-serif;margin:12px;color:#333}h3{color:#f60}"
				+ "table{width:100%;border-collapse:collapse}td,th{border-bottom:1px solid #ddd;padding:6px;text-align:left}"
				+ "</style></head><body>" + body + "</body></html>";
	}

	static String name(Map<String, Object> u) {
		return esc(u.get("nickname") != null ? u.get("nickname") : u.get("phone"));
	}

	static Object questionPage(Req req) throws Server.Fail {
		Map<String, Object> u = req.user();
		StringBuilder b = new StringBuilder("<p>" + name(u) + "，您好！</p><h3>常见问题</h3>");
		String[][] faq = {
				{ "如何预约试听？", "在课程详情页点击“预约试听”，机构会与您联系。" },
				{ "如何使用优惠券？", "提交订单时选择优惠券，优惠券金额需小于订单总价。" },
				{ "如何修改收货地址？", "在“我的”-“地址管理”中添加、修改或删除地址，并可设为默认地址。" },
				{ "忘记密码怎么办？", "在登录页点击“忘记密码”，用手机验证码重新设置。" } };
		for (String[] q : faq) {
			b.append("<p><b>").append(q[0]).append("</b><br>").append(q[1]).append("</p>");
		}
		b.append("<h3>我的反馈</h3>");
		List<Map<String, Object>> mine = req.store.where("feedback", "uid", u.get("id"));
		mine.removeIf(f -> "report".equals(f.get("type")));
		if (mine.isEmpty()) {
			b.append("<p>暂无反馈</p>");
		}
		for (Map<String, Object> f : mine) {
			b.append("<p>").append(esc(f.get("create_time"))).append("<br>").append(esc(f.get("content"))).append("</p>");
		}
		return html("常见问题", b.toString());
	}

	/** The report form; it posts back here with the same signed query, and the report is kept in feedback. */
	static Object reportPage(Req req) throws Server.Fail {
		Map<String, Object> u;
		String content = req.get("content");
		if (content == null) {
			u = req.user();
		} else {
			// A form post: the signature covers the query fields only.
			Map<String, String> signed = new TreeMap<>();
			for (String k : new String[] { "timestamp", "uid", "token" }) {
				signed.put(k, req.get(k, ""));
			}
			u = req.store.userById(req.get("uid"));
			if (u == null || !req.get("token", "").equals(u.get("token")) || !Req.sign(signed).equals(req.get("sign"))) {
				throw new Server.Fail("107", "登录已失效，请重新登录");
			}
			if (content.trim().isEmpty()) {
				return html("举报", "<p>请填写举报内容</p><p><a href=\"javascript:history.back()\">返回</a></p>");
			}
			Map<String, Object> f = new LinkedHashMap<>();
			f.put("uid", Store.str(u.get("id")));
			f.put("type", "report");
			f.put("org_id", req.get("org_id", ""));
			f.put("content", content.trim());
			f.put("contact", req.get("contact", ""));
			f.put("create_time", now());
			req.store.insert("feedback", f);
			return html("举报", "<p>举报已提交，我们会尽快处理。</p>");
		}
		String query = "timestamp=" + esc(req.get("timestamp")) + "&amp;uid=" + esc(req.get("uid")) + "&amp;sign="
				+ esc(req.get("sign")) + "&amp;token=" + esc(req.get("token"));
		StringBuilder b = new StringBuilder("<form method=\"post\" action=\"report_fill?" + query + "\">");
		b.append("<p>举报对象<br><select name=\"org_id\">");
		for (Map<String, Object> f : req.store.where("follows", "uid", u.get("id"))) {
			Map<String, Object> o = req.store.find("orgs", "id", f.get("org_id"));
			if (o != null) {
				b.append("<option value=\"").append(esc(o.get("id"))).append("\">").append(esc(o.get("name"))).append("</option>");
			}
		}
		b.append("<option value=\"\">其他</option></select></p>");
		b.append("<p>举报内容<br><textarea name=\"content\" rows=\"6\" style=\"width:100%\"></textarea></p>");
		b.append("<p>联系方式<br><input name=\"contact\" value=\"").append(esc(u.get("phone"))).append("\"></p>");
		b.append("<p><input type=\"submit\" value=\"提交\"></p></form>");
		return html("举报", b.toString());
	}

	static final Map<String, String> ORDER_STATES = Map.of("0", "待付款", "1", "已付款", "2", "已完成");

	/** The courses of the user's orders (table orders, rows of stu_id or uid). */
	static Object coursePlanPage(Req req) throws Server.Fail {
		Map<String, Object> u = req.user();
		String uid = Store.str(u.get("id"));
		StringBuilder rows = new StringBuilder();
		for (Map<String, Object> o : req.store.table("orders")) {
			if (!uid.equals(Store.str(o.get("stu_id"))) && !uid.equals(Store.str(o.get("uid")))) {
				continue;
			}
			Map<String, Object> course = req.store.find("courses", "id", o.get("course_id"));
			Object courseName = o.get("course_name") != null ? o.get("course_name")
					: o.get("cat_name") != null ? o.get("cat_name") : course == null ? null : course.get("course_name");
			Object orgId = o.get("org_id") != null ? o.get("org_id") : course == null ? null : course.get("org_id");
			Map<String, Object> org = req.store.find("orgs", "id", orgId);
			Object orgName = o.get("org_name") != null ? o.get("org_name") : org != null ? org.get("name")
					: course == null ? null : course.get("org_name");
			rows.append("<tr><td>").append(esc(courseName)).append("</td><td>").append(esc(orgName))
					.append("</td><td>").append(esc(o.get("course_num"))).append("</td><td>")
					.append(esc(ORDER_STATES.getOrDefault(Store.str(o.get("ord_state")), Store.str(o.get("ord_state")))))
					.append("</td><td>").append(esc(o.get("ord_time"))).append("</td></tr>");
		}
		String body = "<p>" + name(u) + "的课表</p>" + (rows.length() == 0 ? "<p>暂无课程</p>"
				: "<table><tr><th>课程</th><th>机构</th><th>课时</th><th>状态</th><th>下单时间</th></tr>" + rows + "</table>");
		return html("我的课表", body);
	}
}
