/*
 * Part of the replacement API server (see Server.java): the catalogue. Areas, course categories,
 * organisations with their courses, teachers, comments, dynamics and pictures, banners, hot types and
 * words, activities and news come from seed.json; follows, teacher follows and enrolments are kept in
 * the store. Image fields hold "img?c=RRGGBB" and go out as URLs of this server, which answers them
 * with a small PNG of that colour.
 */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class Catalog {
	private static final Map<String, byte[]> PNGS = new ConcurrentHashMap<>();

	static void register(Server s) {
		s.route("img", req -> png(req.get("c", "9e9e9e")));

		// areas, categories, index
		s.route("api/app/area", Catalog::area);
		s.route("api/app/areaList", Catalog::areaList);
		s.route("api/app/catgroud", req -> Server.ok(categoryTree(req)));
		s.route("api/stu2/index/focus", req -> Server.ok(sorted(abs(req, byArea(req, "banners",
				r -> "1".equals(str(r, "is_show")))), "sort", false)));
		// a hot type goes out as its category (HotTypeModel has no cat_id; the teacher list sends its id as cat_id)
		s.route("api/stu2/index/hot_type", req -> Server.ok(sorted(map(abs(req, byArea(req, "hot_types", r -> true)),
				t -> { t.put("id", t.get("cat_id")); return t; }), "sort", false)));
		s.route("api/stu2/index/near_org", Catalog::nearOrg);
		s.route("api/stu2/index/information", Catalog::information);
		s.route("api/app/information_details", Catalog::informationDetails);

		// organisations
		s.route("api/stu2/org/search2", Catalog::search);
		s.route("api/stu2/org/hot_search", Catalog::hotSearch);
		s.route("api/stu2/org/details2", Catalog::orgDetails);
		s.route("api/stu2/org/orgTch", Catalog::orgTeachers);
		s.route("api/stu2/org/dynamic", req -> Server.ok(page(req, sorted(abs(req,
				req.store.where("dynamics", "org_id", param(req, "org_id", "id"))), "sort", false))));
		s.route("api/stu2/org/course_list", req -> Server.ok(page(req, map(req.store.where("courses", "org_id",
				param(req, "org_id", "id")), c -> course(req, c, param(req, "uid"))))));
		s.route("api/stu2/org/course_content", Catalog::courseContent);
		s.route("api/stu2/org/course_details", Catalog::courseDetails);
		s.route("api/app/comments", Catalog::comments);
		s.route("api/stu2/org/is_follow", req -> Server.ok(Map.of("is_follow",
				follows(req, "follows", "org_id", param(req, "uid"), param(req, "org_id", "id")) ? "1" : "0")));
		s.route("api/stu2/org/follow", req -> follow(req, "follows", "orgs", "org_id", true, "机构不存在",
				"org_id", "id"));
		s.route("api/stu2/org/esc_follow", req -> follow(req, "follows", "orgs", "org_id", false, "机构不存在",
				"org_id", "id"));

		// teachers
		s.route("api/stu/teacher/search", Catalog::teacherSearch);
		s.route("api/stu/teacher/details", Catalog::teacherDetails);
		s.route("api/stu/teacher/follow", req -> follow(req, "teacher_follows", "teachers", "teacher_id", true,
				"老师不存在", "teacher_id", "tch_id", "id"));
		s.route("api/stu/teacher/esc_follow", req -> follow(req, "teacher_follows", "teachers", "teacher_id", false,
				"老师不存在", "teacher_id", "tch_id", "id"));

		// activities and pages
		s.route("api/app/activities2", req -> Server.ok(page(req, sorted(abs(req, byArea(req, "activities",
				r -> true)), "begin_time", true))));
		s.route("api/app/activity_detailsV2", Catalog::activityDetails);
		s.route("api/app/is_enroll", req -> Server.ok(enrolled(req, str(req.user(), "id"), activity(req))));
		s.route("api/app/enroll_activity", Catalog::enroll);
		s.route("api/app/about2", req -> webPage(req, "about"));
		s.route("about/about.html", req -> webPage(req, "about"));
		s.route("api/app/agreement", req -> webPage(req, "agreement"));

		// the older category, region and company paths (code "1" on success)
		s.route("index/categoryFirst.do", Catalog::categoryFirst);
		s.route("index/categorySecond.do", Catalog::categorySecond);
		s.route("city/getRegion.do", Catalog::region);
		s.route("company/getCompany.do", Catalog::company);
	}

	// ---- helpers others may use ----

	/**
	 * A deep copy of rows (maps, lists) whose image values ("img?c=…") become URLs of this server, as
	 * the app's image loader needs them.
	 */
	public static Object abs(Req req, Object v) {
		if (v instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<>();
			((Map<?, ?>) v).forEach((k, x) -> m.put(String.valueOf(k), abs(req, x)));
			return m;
		}
		if (v instanceof List) {
			List<Object> l = new ArrayList<>();
			for (Object x : (List<?>) v) {
				l.add(abs(req, x));
			}
			return l;
		}
		if (v instanceof String && ((String) v).startsWith("img?")) {
			return req.server.url() + v;
		}
		return v;
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> abs(Req req, List<Map<String, Object>> rows) {
		return (List<Map<String, Object>>) abs(req, (Object) rows);
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> abs(Req req, Map<String, Object> row) {
		return (Map<String, Object>) abs(req, (Object) row);
	}

	/** An organisation as the lists read it (OrgModel), with counts, distance and follow state. */
	public static Map<String, Object> org(Req req, Map<String, Object> o, double[] from, String uid) {
		Store st = req.store;
		Map<String, Object> m = abs(req, o);
		String id = str(o, "id");
		m.put("org_id", id);
		m.put("tch_num", String.valueOf(st.where("teachers", "org_id", id).size()));
		m.put("comments_num", String.valueOf(st.where("comments", "org_id", id).size()));
		m.put("follow_num", String.valueOf(st.where("follows", "org_id", id).size()));
		m.put("is_follow", follows(req, "follows", "org_id", uid, id) ? "1" : "0");
		String d = distanceText(from, o);
		m.put("distance", d);
		m.put("near_distance", d);
		return m;
	}

	/** The common paged answer (ListBaseModel): page/pageSize from the request, totalPage, list. */
	public static Map<String, Object> page(Req req, List<Map<String, Object>> all) {
		int page = req.page();
		int size = req.pageSize();
		int total = Store.totalPage(all.size(), size);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("pageSize", size);
		m.put("pageNumber", page);
		m.put("totalRow", all.size());
		m.put("totalPage", total);
		m.put("firstPage", page == 1);
		m.put("lastPage", page >= total);
		m.put("list", Store.slice(all, page, size));
		return m;
	}

	// ---- areas, categories, index ----

	/** Cities, the default one being the nearest to lng/lan when sent (the app spells lat "lan" here). */
	private static Object area(Req req) {
		List<Map<String, Object>> cities = abs(req, req.store.where("areas", "parent_id", "0"));
		double[] at = location(req);
		if (at != null && !cities.isEmpty()) {
			Map<String, Object> near = cities.stream().min(Comparator.comparingDouble(c -> distance(at, c))).get();
			cities.forEach(c -> c.put("is_default", c == near ? "1" : "0"));
		}
		return Server.ok(cities);
	}

	/** The districts of a city, each with its towns (AreaLeft with townList). */
	private static Object areaList(Req req) throws Server.Fail {
		String city = param(req, "area_id", "area");
		if (city == null) {
			city = str(defaultCity(req.store), "id");
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> d : sorted(req.store.where("areas", "parent_id", city), "id", false)) {
			Map<String, Object> left = pick(d, "id", "name", "parent_id");
			List<Map<String, Object>> towns = new ArrayList<>();
			for (Map<String, Object> t : req.store.where("areas", "parent_id", d.get("id"))) {
				towns.add(pick(t, "id", "name", "parent_id"));
			}
			left.put("townList", towns);
			out.add(left);
		}
		if (out.isEmpty()) {
			throw new Server.Fail("1", "该城市暂无区域");
		}
		return Server.ok(out);
	}

	private static List<Map<String, Object>> categoryTree(Req req) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : sorted(req.store.where("categories", "parent_id", "0"), "sort", false)) {
			Map<String, Object> m = abs(req, c);
			m.put("children", sorted(abs(req, req.store.where("categories", "parent_id", c.get("id"))), "sort", false));
			out.add(m);
		}
		return out;
	}

	/** Rows of a table for the area sent (area or area_id); rows with area_id "0" or none show everywhere. */
	private static List<Map<String, Object>> byArea(Req req, String table, Predicate<Map<String, Object>> keep) {
		String area = param(req, "area", "area_id");
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : req.store.table(table)) {
			String a = str(r, "area_id");
			if (keep.test(r) && (area == null || a == null || a.isEmpty() || a.equals("0") || a.equals(area))) {
				out.add(r);
			}
		}
		return out;
	}

	/**
	 * Organisations of the area (and org_type) sent, nearest first from lon/lat or else the area's centre;
	 * without org_type (the older home screen, TabIndexActivity, reads TeacherModel rows) its teachers.
	 */
	private static Object nearOrg(Req req) {
		String area = param(req, "area", "area_id");
		String type = param(req, "org_type");
		double[] from = origin(req, area);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> o : req.store.table(type == null ? "teachers" : "orgs")) {
			if ((area == null || area.equals(str(o, "area_id"))) && (type == null || type.equals(str(o, "org_type")))) {
				out.add(type == null ? teacher(req, o, from, param(req, "uid")) : org(req, o, from, param(req, "uid")));
			}
		}
		if (from != null) {
			out.sort(Comparator.comparingDouble(o -> distance(from, o)));
		}
		return Server.ok(page(req, out));
	}

	/** News of one type (type 0: all of them), newest first. */
	private static Object information(Req req) {
		String type = param(req, "type");
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> n : req.store.table("news")) {
			if (type == null || type.equals("0") || type.equals(str(n, "type"))) {
				out.add(n);
			}
		}
		return Server.ok(page(req, sorted(abs(req, out), "create_time", true)));
	}

	private static Object informationDetails(Req req) throws Server.Fail {
		Map<String, Object> n = found(req.store.find("news", "id", param(req, "id")), "资讯不存在");
		return html(str(n, "title"), "<h1>" + esc(str(n, "title")) + "</h1><p class=\"m\">" + esc(str(n, "create_time"))
				+ "</p>" + img(req, n.get("pic")) + str(n, "content"));
	}

	// ---- organisations ----

	/**
	 * Organisation search: keyword (name), category (cat_id, a first-level one takes its children),
	 * area (area or area_id), org_type, town (town_id, or a district's id), sorted by distance, comments_num or
	 * stars. The location comes as lng or lon, with lat.
	 */
	private static Object search(Req req) {
		Store st = req.store;
		String name = param(req, "name");
		String area = param(req, "area", "area_id");
		String town = param(req, "town_id");
		String type = param(req, "org_type");
		Set<String> cats = categoryIds(st, param(req, "cat_id"));
		double[] from = origin(req, area);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> o : st.table("orgs")) {
			String id = str(o, "id");
			List<Map<String, Object>> courses = st.where("courses", "org_id", id);
			if ((area == null || area.equals(str(o, "area_id"))) && (type == null || type.equals(str(o, "org_type")))
					&& (town == null || town.equals(str(o, "town_id"))
							|| town.equals(str(st.find("areas", "id", o.get("town_id")), "parent_id")))
					&& (cats == null || courses.stream().anyMatch(c -> cats.contains(str(c, "cat_id"))))
					&& (name == null || contains(name, o, "name", "label", "org_title", "detail_addr")
							|| courses.stream().anyMatch(c -> contains(name, c, "course_name")))) {
				out.add(org(req, o, from, param(req, "uid")));
			}
		}
		String sort = param(req, "sort_name");
		if ("distance".equals(sort)) {
			if (from != null) {
				out.sort(Comparator.comparingDouble(o -> distance(from, o)));
			}
			if ("desc".equals(param(req, "sort_order"))) {
				java.util.Collections.reverse(out);
			}
		} else if (sort != null) {
			out = sorted(out, sort, !"asc".equals(param(req, "sort_order")));
		}
		if (name != null && req.page() == 1) {
			countWord(st, name);
		}
		return Server.ok(page(req, out));
	}

	/** A searched keyword counts toward the hot words. */
	private static synchronized void countWord(Store st, String name) {
		Map<String, Object> w = st.find("hot_words", "name", name);
		if (w == null) {
			w = new LinkedHashMap<>();
			w.put("name", name);
			w.put("count", "0");
			st.insert("hot_words", w);
		}
		w.put("count", String.valueOf(num(w.get("count")).longValue() + 1));
	}

	/** The most searched keywords (HotModel). */
	private static Object hotSearch(Req req) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> w : sorted(req.store.table("hot_words"), "count", true)) {
			if (out.size() < 12) {
				out.add(pick(w, "id", "name"));
			}
		}
		return Server.ok(out);
	}

	/** One organisation (OrgModel) with its pictures, its chat account and whether uid follows it. */
	private static Object orgDetails(Req req) throws Server.Fail {
		Store st = req.store;
		Map<String, Object> o = found(st.find("orgs", "id", param(req, "id", "org_id")), "机构不存在");
		o.put("view_counts", String.valueOf(num(o.get("view_counts")).longValue() + 1));
		Map<String, Object> m = org(req, o, location(req), param(req, "uid"));
		List<Map<String, Object>> env = new ArrayList<>();
		List<Map<String, Object>> iden = new ArrayList<>();
		for (Map<String, Object> p : sorted(st.where("pics", "org_id", o.get("id")), "sort", false)) {
			Object url = abs(req, p.get("pic"));
			Map<String, Object> x = new LinkedHashMap<>();
			x.put("id", p.get("id"));
			if ("iden".equals(str(p, "kind"))) {
				x.put("zj_pic", url);
				x.put("zip_zj_pic", url);
				iden.add(x);
			} else {
				x.put("pic", url);
				x.put("zip_pic", url);
				env.add(x);
			}
		}
		m.put("org_environment", env);
		m.put("org_identification", iden);
		Map<String, Object> im = new LinkedHashMap<>();
		im.put("id", o.get("id"));
		im.put("phone", o.get("phone"));
		im.put("imUserId", "org_" + o.get("id"));
		m.put("org_service", List.of(im));
		return Server.ok(m);
	}

	/** An organisation's teachers as OrgTeacherModel. */
	private static Object orgTeachers(Req req) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> t : sorted(req.store.where("teachers", "org_id", param(req, "org_id", "id")), "sort", false)) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", t.get("id"));
			m.put("sort", t.get("sort"));
			m.put("is_show", "1");
			m.put("org_id", t.get("org_id"));
			m.put("tch_name", t.get("name"));
			m.put("info", t.get("per_info"));
			m.put("avatar", abs(req, t.get("avatar")));
			out.add(m);
		}
		return Server.ok(page(req, out));
	}

	/** A course (ClassModel): org name and address, info = its content page, cat_id = its id, is_apply = uid asked to try it. */
	private static Map<String, Object> course(Req req, Map<String, Object> c, String uid) {
		Map<String, Object> m = abs(req, c);
		Map<String, Object> o = req.store.find("orgs", "id", c.get("org_id"));
		m.put("org_name", str(o, "name"));
		m.put("address", str(o, "detail_addr"));
		m.put("detail_addr", str(o, "detail_addr"));
		m.put("info", req.server.url() + "api/stu2/org/course_content?id=" + c.get("id"));
		m.put("cat_id", str(c, "id")); // the app reads ClassModel.cat_id only as the course to order
		m.put("is_apply", follows(req, "tryouts", "course_id", uid, str(c, "id")) ? "1" : "0");
		return m;
	}

	private static Object courseContent(Req req) throws Server.Fail {
		Map<String, Object> c = course(req, found(req.store.find("courses", "id", param(req, "id", "course_id")),
				"课程不存在"), param(req, "uid"));
		return html(str(c, "course_name"), courseBody(c));
	}

	private static String courseBody(Map<String, Object> c) {
		return "<h1>" + esc(str(c, "course_name")) + "</h1><p class=\"m\">" + esc(str(c, "org_name")) + " · "
				+ esc(str(c, "price")) + "元/课时</p><p class=\"m\">" + esc(str(c, "address")) + "</p><p>"
				+ esc(str(c, "description")) + "</p>";
	}

	/**
	 * The course page the app loads with cat_id = the course id: forAndroid() hands the course
	 * (ClassModel) to the page's "android" bridge.
	 */
	private static Object courseDetails(Req req) throws Server.Fail {
		Map<String, Object> c = course(req, found(req.store.find("courses", "id", param(req, "cat_id", "id")),
				"课程不存在"), param(req, "uid"));
		return html(str(c, "course_name"), courseBody(c) + "<script>var course=" + Server.GSON.toJson(c)
				+ ";function forAndroid(){window.android.sendDate(JSON.stringify(course));}</script>");
	}

	/** Comments (CommentModel) on an organisation (org_id) or a teacher (tch_id), newest first. */
	private static Object comments(Req req) {
		String org = param(req, "org_id");
		String tch = param(req, "tch_id", "teacher_id");
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : req.store.table("comments")) {
			if ((org == null || org.equals(str(c, "org_id"))) && (tch == null || tch.equals(teacherOf(c)))) {
				out.add(comment(req, c));
			}
		}
		return Server.ok(page(req, sorted(out, "create_time", true)));
	}

	/** Rows added with uid/teacher_id take CommentModel's stu_id/tch_id; the user's nickname and avatar fill in. */
	private static Map<String, Object> comment(Req req, Map<String, Object> c) {
		Map<String, Object> m = abs(req, c);
		String stu = str(c, "stu_id") != null ? str(c, "stu_id") : str(c, "uid");
		Map<String, Object> u = req.store.userById(stu);
		m.put("stu_id", stu);
		m.put("tch_id", teacherOf(c));
		if (m.get("nickname") == null && u != null) {
			m.put("nickname", u.get("nickname") != null ? u.get("nickname") : u.get("phone"));
		}
		if (m.get("avatar") == null && u != null) {
			m.put("avatar", abs(req, u.get("avatar")));
		}
		m.put("nikename", m.get("nickname"));
		return m;
	}

	private static String teacherOf(Map<String, Object> c) {
		return blank(str(c, "tch_id")) && c.get("teacher_id") != null ? str(c, "teacher_id") : str(c, "tch_id");
	}

	static boolean follows(Req req, String table, String field, String uid, String id) {
		for (Map<String, Object> f : req.store.where(table, "uid", uid)) {
			if (id != null && id.equals(str(f, field))) {
				return true;
			}
		}
		return false;
	}

	/** Follow (or stop following) an organisation or a teacher: rows {uid, field} of table. */
	private static Object follow(Req req, String table, String of, String field, boolean on, String missing,
			String... keys) throws Server.Fail {
		String uid = str(req.user(), "id");
		String id = str(found(req.store.find(of, "id", param(req, keys)), missing), "id");
		boolean now = follows(req, table, field, uid, id);
		if (on && !now) {
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("uid", uid);
			row.put(field, id);
			req.store.insert(table, row);
		} else if (!on) {
			req.store.table(table).removeIf(f -> uid.equals(str(f, "uid")) && id.equals(str(f, field)));
		}
		Map<String, Object> m = Server.ok(null);
		m.put("msg", on ? "关注成功" : "已取消关注");
		return m;
	}

	// ---- teachers ----

	/**
	 * Teacher search as TeacherSelectListActivity sends it: area, name, gender, stars, cat_id, course_type
	 * (1 student comes / 2 teacher comes; 0 any), min/max_price (student price), min/max_tch_age,
	 * sorted by stu_price, stars, distance or tch_age.
	 */
	private static Object teacherSearch(Req req) {
		Store st = req.store;
		String area = param(req, "area", "area_id");
		String name = param(req, "name");
		String gender = param(req, "gender");
		String stars = param(req, "stars");
		String type = param(req, "course_type");
		Set<String> cats = categoryIds(st, param(req, "cat_id"));
		Double minPrice = number(param(req, "min_price"));
		Double maxPrice = number(param(req, "max_price"));
		Double minAge = number(param(req, "min_tch_age"));
		Double maxAge = number(param(req, "max_tch_age"));
		double[] from = origin(req, area);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> t : st.table("teachers")) {
			List<Map<String, Object>> courses = courses(t);
			double age = num(t.get("tch_age"));
			if ((area == null || area.equals(str(t, "area_id")))
					&& (name == null || contains(name, t, "name", "per_info")
							|| courses.stream().anyMatch(c -> contains(name, c, "cat_name")))
					&& (gender == null || gender.equals(str(t, "gender")))
					&& (stars == null || num(stars).equals(num(t.get("stars"))))
					&& (cats == null || courses.stream().anyMatch(c -> cats.contains(str(c, "cat_id"))))
					&& (type == null || type.equals("0") || courses.stream().anyMatch(c -> !blank(str(c,
							type.equals("2") ? "tch_price" : "stu_price"))))
					&& (minPrice == null && maxPrice == null || courses.stream().anyMatch(c ->
							(minPrice == null || num(c.get("stu_price")) >= minPrice)
									&& (maxPrice == null || num(c.get("stu_price")) <= maxPrice)))
					&& (minAge == null || age >= minAge) && (maxAge == null || age <= maxAge)) {
				out.add(teacher(req, t, from, param(req, "uid")));
			}
		}
		String sort = param(req, "sort_name");
		if (sort != null) {
			Function<Map<String, Object>, Double> key = "stu_price".equals(sort)
					? t -> courses(t).stream().map(c -> num(c.get("stu_price"))).min(Double::compare).orElse(0d)
					: t -> num(t.get(sort));
			Comparator<Map<String, Object>> cmp = Comparator.comparing(key);
			out.sort("desc".equals(param(req, "sort_order")) ? cmp.reversed() : cmp);
		}
		return Server.ok(page(req, out));
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> courses(Map<String, Object> t) {
		Object c = t.get("courses");
		return c instanceof List ? (List<Map<String, Object>>) c : new ArrayList<>();
	}

	/** A teacher (TeacherModel): area name, distance in metres (the lists show "米"), follow state. */
	static Map<String, Object> teacher(Req req, Map<String, Object> t, double[] from, String uid) {
		Map<String, Object> m = abs(req, t);
		Map<String, Object> town = req.store.find("areas", "id", t.get("town_id"));
		Map<String, Object> district = town == null ? null : req.store.find("areas", "id", town.get("parent_id"));
		m.put("area_name", (district == null ? "" : str(district, "name")) + (town == null ? "" : str(town, "name")));
		m.put("distance", from == null ? "" : String.valueOf(Math.round(distance(from, t))));
		m.put("is_follow", follows(req, "teacher_follows", "teacher_id", uid, str(t, "id")) ? "1" : "0");
		// CommitOrder sends a course's cat_id back as course_id and nothing else names the teacher,
		// so the courses go out with cat_id "tch_id-cat_id", which Orders.course reads.
		courses(m).forEach(c -> c.put("cat_id", str(t, "id") + "-" + str(c, "cat_id")));
		return m;
	}

	/** One teacher, with its comments (TeacherCommentModel) and whether uid follows it. */
	private static Object teacherDetails(Req req) throws Server.Fail {
		Map<String, Object> t = found(req.store.find("teachers", "id", param(req, "id")), "老师不存在");
		Map<String, Object> m = teacher(req, t, origin(req, str(t, "area_id")), param(req, "uid"));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> c : req.store.table("comments")) {
			if (str(t, "id").equals(teacherOf(c))) {
				list.add(comment(req, c));
			}
		}
		m.put("comments", sorted(list, "create_time", true));
		return Server.ok(m);
	}

	// ---- activities and pages ----

	private static Map<String, Object> activity(Req req) throws Server.Fail {
		return found(req.store.find("activities", "id", param(req, "act_id", "activity_id", "id")), "活动不存在");
	}

	private static boolean enrolled(Req req, String uid, Map<String, Object> a) {
		return follows(req, "enrolls", "activity_id", uid, str(a, "id"));
	}

	private static Object enroll(Req req) throws Server.Fail {
		String uid = str(req.user(), "id");
		Map<String, Object> a = activity(req);
		if (enrolled(req, uid, a)) {
			throw new Server.Fail("1", "您已报名该活动");
		}
		Double limit = number(str(a, "limit_num"));
		if (limit != null && limit > 0 && req.store.where("enrolls", "activity_id", a.get("id")).size() >= limit) {
			throw new Server.Fail("1", "报名人数已满");
		}
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("uid", uid);
		row.put("activity_id", str(a, "id"));
		req.store.insert("enrolls", row);
		Map<String, Object> m = Server.ok(null);
		m.put("msg", "报名成功");
		return m;
	}

	/** The activity page ActivityDetail puts into its WebView; each view counts. */
	private static Object activityDetails(Req req) throws Server.Fail {
		Map<String, Object> a = activity(req);
		a.put("view_counts", String.valueOf(num(a.get("view_counts")).longValue() + 1));
		int n = req.store.where("enrolls", "activity_id", a.get("id")).size();
		return html(str(a, "act_name"), img(req, a.get("pic")) + "<h1>" + esc(str(a, "act_name")) + "</h1>"
				+ "<p class=\"m\">时间：" + esc(str(a, "begin_time")) + " 至 " + esc(str(a, "end_time")) + "</p>"
				+ "<p class=\"m\">地点：" + esc(str(a, "address")) + "</p>"
				+ "<p class=\"m\">费用：" + ("1".equals(str(a, "is_free")) ? "免费" : esc(str(a, "act_price")) + "元") + "</p>"
				+ "<p class=\"m\">名额：" + esc(str(a, "limit_num")) + "人，已报名" + n + "人</p>"
				+ "<h3>活动规则</h3><p>" + esc(str(a, "act_rule")) + "</p><h3>活动内容</h3>" + str(a, "act_context"));
	}

	/** A page of table "pages" by name (about, agreement), for the WebViews that show it. */
	private static Object webPage(Req req, String name) throws Server.Fail {
		Map<String, Object> p = found(req.store.find("pages", "name", name), "页面不存在");
		return html(str(p, "title"), "<h1>" + esc(str(p, "title")) + "</h1>" + str(p, "content"));
	}

	// ---- the older paths ----

	private static Map<String, Object> legacy(String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", "1");
		m.put("msg", "成功");
		m.put(key, value);
		return m;
	}

	/** First-level categories by their codes ("001" …). */
	private static Object categoryFirst(Req req) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : sorted(req.store.where("categories", "parent_id", "0"), "sort", false)) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("categoryFirstID", c.get("code"));
			m.put("categoryFirstName", c.get("cat_name"));
			out.add(m);
		}
		return legacy("categoryFirst", out);
	}

	private static Object categorySecond(Req req) throws Server.Fail {
		Map<String, Object> first = req.store.find("categories", "code", param(req, "categoryFirstID"));
		if (first == null) {
			throw new Server.Fail("0", "分类不存在");
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : sorted(req.store.where("categories", "parent_id", first.get("id")), "sort", false)) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("categorySecondID", c.get("code"));
			m.put("categorySecondName", c.get("cat_name"));
			out.add(m);
		}
		return legacy("categorySecond", out);
	}

	/** Administrative level of an area: city 2, district 3, town 4. */
	private static int level(Store st, Map<String, Object> a) {
		int level = 2;
		while (a != null && !"0".equals(str(a, "parent_id"))) {
			a = st.find("areas", "id", a.get("parent_id"));
			level++;
		}
		return level;
	}

	/** Areas of one level (levelType) as City rows. */
	private static Object region(Req req) {
		String levelType = param(req, "levelType");
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> a : req.store.table("areas")) {
			int level = level(req.store, a);
			if (levelType == null || levelType.equals(String.valueOf(level))) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("cityId", a.get("id"));
				m.put("cityName", a.get("name"));
				m.put("shortName", a.get("name"));
				m.put("parentId", a.get("parent_id"));
				m.put("levelType", level);
				m.put("cityCode", a.get("code"));
				m.put("zipCode", a.get("code"));
				m.put("longtitude", a.get("lng"));
				m.put("latitude", a.get("lat"));
				m.put("status", 1);
				m.put("pinYin", a.get("pinyin"));
				out.add(m);
			}
		}
		return legacy("cityList", out);
	}

	/**
	 * Organisations as Company rows: filtered by category codes, region code (address: its town,
	 * district or city) and keyword (conditionStr); sorted (orderStr) by companyMargin (fund),
	 * companyBid (followers) or companyComment (comments), highest first; 10 a page (pageNo).
	 */
	private static Object company(Req req) {
		Store st = req.store;
		String code = param(req, "categorySecondID", "categoryFirstID");
		Map<String, Object> cat = code == null ? null : st.find("categories", "code", code);
		Set<String> cats = code == null ? null : categoryIds(st, cat == null ? "none" : str(cat, "id"));
		String address = param(req, "address");
		String word = param(req, "conditionStr");
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> o : st.table("orgs")) {
			List<Map<String, Object>> courses = st.where("courses", "org_id", o.get("id"));
			Set<String> codes = new HashSet<>();
			for (Map<String, Object> a = st.find("areas", "id", o.get("town_id")); a != null;
					a = st.find("areas", "id", a.get("parent_id"))) {
				codes.add(str(a, "code"));
			}
			if ((cats == null || courses.stream().anyMatch(c -> cats.contains(str(c, "cat_id"))))
					&& (address == null || codes.contains(address))
					&& (word == null || contains(word, o, "name", "label", "detail_addr"))) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("companyId", (int) num(o.get("id")).doubleValue());
				m.put("companyName", o.get("name"));
				m.put("userId", (int) num(o.get("id")).doubleValue());
				List<String> names = new ArrayList<>();
				courses.forEach(c -> names.add(str(st.find("categories", "id", c.get("cat_id")), "cat_name")));
				m.put("companyCategory", String.join(",", new java.util.LinkedHashSet<>(names)));
				m.put("companyAddress", o.get("detail_addr"));
				m.put("companyCoor", o.get("longitude") + "," + o.get("latitude"));
				m.put("companyTelOne", o.get("phone"));
				m.put("companyTelTwo", o.get("mobile"));
				m.put("companyMargin", num(o.get("fund")));
				m.put("companyComment", (double) st.where("comments", "org_id", o.get("id")).size());
				m.put("companyBid", st.where("follows", "org_id", o.get("id")).size());
				m.put("companyAlbum", abs(req, o.get("logo")));
				out.add(m);
			}
		}
		String order = param(req, "orderStr");
		if (order != null) {
			out = sorted(out, order, true);
		}
		int page = Math.max(1, req.getInt("pageNo", 1));
		return legacy("companyList", Store.slice(out, page, 10));
	}

	// ---- small helpers ----

	/** The first of the fields sent with a value ("null" as sent for a null counts as none). */
	static String param(Req req, String... keys) {
		for (String k : keys) {
			String v = req.get(k);
			if (v != null && !v.trim().isEmpty() && !v.trim().equals("null")) {
				return v.trim();
			}
		}
		return null;
	}

	private static String str(Map<String, Object> row, String key) {
		return row == null ? null : Store.str(row.get(key));
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static Double number(String s) {
		try {
			return s == null ? null : Double.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Double num(Object v) {
		Double d = number(Store.str(v));
		return d == null ? 0d : d;
	}

	private static <T> T found(T row, String msg) throws Server.Fail {
		if (row == null) {
			throw new Server.Fail("1", msg);
		}
		return row;
	}

	private static Map<String, Object> pick(Map<String, Object> row, String... keys) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : keys) {
			m.put(k, row.get(k));
		}
		return m;
	}

	private static List<Map<String, Object>> map(List<Map<String, Object>> rows,
			Function<Map<String, Object>, Map<String, Object>> f) {
		List<Map<String, Object>> out = new ArrayList<>();
		rows.forEach(r -> out.add(f.apply(r)));
		return out;
	}

	/** Sorted by a field, numerically when both values are numbers, else as text. */
	private static List<Map<String, Object>> sorted(List<Map<String, Object>> rows, String key, boolean desc) {
		List<Map<String, Object>> out = new ArrayList<>(rows);
		Comparator<Map<String, Object>> cmp = (a, b) -> {
			String x = str(a, key) == null ? "" : str(a, key);
			String y = str(b, key) == null ? "" : str(b, key);
			Double dx = number(x);
			Double dy = number(y);
			return dx != null && dy != null ? Double.compare(dx, dy) : x.compareTo(y);
		};
		out.sort(desc ? cmp.reversed() : cmp);
		return out;
	}

	private static boolean contains(String word, Map<String, Object> row, String... keys) {
		for (String k : keys) {
			String v = str(row, k);
			if (v != null && v.contains(word)) {
				return true;
			}
		}
		return false;
	}

	/** A category and its children; null when no category was asked for. */
	private static Set<String> categoryIds(Store st, String id) {
		if (id == null) {
			return null;
		}
		Set<String> ids = new HashSet<>();
		ids.add(id);
		st.where("categories", "parent_id", id).forEach(c -> ids.add(str(c, "id")));
		return ids;
	}

	private static Map<String, Object> defaultCity(Store st) {
		Map<String, Object> c = st.find("areas", "is_default", "1");
		return c != null ? c : st.find("areas", "parent_id", "0");
	}

	/** The location sent: lon or lng, lat or lan; none when missing or 0,0 (no fix yet). */
	private static double[] location(Req req) {
		Double lng = number(param(req, "lon", "lng"));
		Double lat = number(param(req, "lat", "lan"));
		if (lng == null || lat == null || lng == 0 && lat == 0) {
			return null;
		}
		return new double[] {lng, lat};
	}

	/** The location sent, else the centre of the area (city) sent. */
	private static double[] origin(Req req, String area) {
		double[] at = location(req);
		Map<String, Object> a = area == null ? null : req.store.find("areas", "id", area);
		if (at == null && a != null) {
			at = new double[] {num(a.get("lng")), num(a.get("lat"))};
		}
		return at;
	}

	/** Metres from a point to a row with longitude/latitude (or lng/lat). */
	private static double distance(double[] from, Map<String, Object> row) {
		double lng = num(row.containsKey("longitude") ? row.get("longitude") : row.get("lng"));
		double lat = num(row.containsKey("latitude") ? row.get("latitude") : row.get("lat"));
		double p1 = Math.toRadians(from[1]);
		double p2 = Math.toRadians(lat);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng - from[0]) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private static String distanceText(double[] from, Map<String, Object> row) {
		if (from == null) {
			return "";
		}
		double d = distance(from, row);
		return d < 1000 ? Math.round(d) + "m" : String.format("%.1fkm", d / 1000);
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String img(Req req, Object pic) {
		return pic == null ? "" : "<img src=\"" + esc(String.valueOf(abs(req, pic))) + "\">";
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,"
				+ "initial-scale=1\"><title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px;"
				+ "color:#333}img{max-width:100%}h1{font-size:18px}.m{color:#999;font-size:13px}</style></head><body>"
				+ body + "</body></html>";
	}

	/** A 48×48 PNG of one colour (hex RRGGBB), made once per colour. */
	private static byte[] png(String c) {
		String hex = c.matches("[0-9a-fA-F]{6}") ? c : "9e9e9e";
		return PNGS.computeIfAbsent(hex, h -> {
			BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 48; x++) {
				for (int y = 0; y < 48; y++) {
					image.setRGB(x, y, Integer.parseInt(h, 16));
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(image, "png", out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return out.toByteArray();
		});
	}
}
