/*
 * Part of the replacement API server (see Server.java): sign-up, sign-in and passwords. The SMS
 * service that would send the codes can't be had, so each code is printed on the server's output.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Accounts {
	private static final Random RANDOM = new Random();

	static void register(Server s) {
		s.route("api/app/captcha", req -> {
			sendCode(req, req.need("phone", "请输入手机号码"));
			return Server.ok(null);
		});
		s.route("api/app/registStu", req -> {
			String phone = req.need("phone", "请输入手机号码");
			checkCode(req, "1", phone, req.need("code", "请输入验证码"));
			String password = newPassword(req, "1", req.get("password"), req.get("password2"));
			return Server.ok(shown(login(addUser(req, "1", phone, password))));
		});
		s.route("api/app/login2", req -> {
			if (req.get("MobileNo") != null) {
				// the older screens: MobileNo/Password, "1" on success
				Map<String, Object> u = req.store.find("users", "phone", req.get("MobileNo"));
				if (u == null || !String.valueOf(u.get("password")).equals(req.get("Password"))) {
					return Server.answer("2", "用户名或密码错误");
				}
				Map<String, Object> m = Server.answer("1", "登录成功");
				m.put("rs", shown(login(u)));
				return m;
			}
			String phone = req.need("phone", "请输入手机号码");
			Map<String, Object> u = req.store.find("users", "phone", phone);
			if (req.get("password") != null) {
				if (u == null || !String.valueOf(u.get("password")).equals(req.get("password"))) {
					throw new Server.Fail("1", "手机号或密码错误");
				}
			} else {
				checkCode(req, "1", phone, req.need("code", "请输入验证码"));
				if (u == null) {
					throw new Server.Fail("1", "该手机号未注册");
				}
				useCode(req, phone);
			}
			return Server.ok(shown(login(u)));
		});
		s.route("api/app/resetPwd", req -> {
			String phone = req.need("phone", "请输入手机号码");
			checkCode(req, "1", phone, req.need("code", "请输入验证码"));
			setPassword(req, "1", phone, newPassword(req, "1", req.get("password"), req.get("password2")));
			return Server.ok(null);
		});

		// the older flow: code by SMS, code checked, then account made or password set; "1" is success
		// there and failures answer "2", which neither "0" nor "1" readers take for success
		s.route("regist/getVdCode.do", req -> {
			if (req.get("MobileNo", null) == null) {
				return Server.answer("2", "请输入手机号码");
			}
			sendCode(req, req.get("MobileNo"));
			return Server.answer("1", "验证码已发送");
		});
		s.route("regist/ValiateMobileCode.do", req -> {
			try {
				checkCode(req, "2", req.get("MobileNo"), req.get("MobileCode"));
			} catch (Server.Fail f) {
				return Server.answer(f.code, f.getMessage());
			}
			req.store.find("captchas", "phone", req.get("MobileNo")).put("verified", true);
			return Server.answer("1", "验证成功");
		});
		s.route("regist/regist.do", req -> {
			try {
				String password = newPassword(req, "2", req.get("Password"), req.get("Password"));
				addUser(req, "2", verified(req), password);
				return Server.answer("1", "注册成功");
			} catch (Server.Fail f) {
				return Server.answer(f.code, f.getMessage());
			}
		});
		s.route("login/resetPassword.do", req -> {
			try {
				String password = newPassword(req, "2", req.get("Password"), req.get("Password"));
				setPassword(req, "2", verified(req), password);
				return Server.answer("1", "密码已重置");
			} catch (Server.Fail f) {
				return Server.answer(f.code, f.getMessage());
			}
		});
	}

	/** A new 6-digit code for the phone, replacing any earlier one. */
	private static void sendCode(Req req, String phone) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		useCode(req, phone);
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("phone", phone);
		row.put("code", code);
		req.store.insert("captchas", row);
		System.out.println("SMS code for " + phone + ": " + code);
	}

	private static void checkCode(Req req, String failCode, String phone, String code) throws Server.Fail {
		Map<String, Object> row = req.store.find("captchas", "phone", phone);
		if (row == null || code == null || !code.trim().equals(row.get("code"))) {
			throw new Server.Fail(failCode, "验证码错误");
		}
	}

	private static void useCode(Req req, String phone) {
		req.store.table("captchas").removeIf(r -> phone.equals(r.get("phone")));
	}

	/** The phone whose code ValiateMobileCode.do accepted; the code is used up. */
	private static String verified(Req req) throws Server.Fail {
		String phone = req.get("MobileNo");
		Map<String, Object> row = req.store.find("captchas", "phone", phone);
		if (row == null || !Boolean.TRUE.equals(row.get("verified"))) {
			throw new Server.Fail("2", "请先验证手机号码");
		}
		useCode(req, phone);
		return phone;
	}

	private static String newPassword(Req req, String failCode, String password, String password2) throws Server.Fail {
		if (password == null || password.isEmpty()) {
			throw new Server.Fail(failCode, "请输入密码");
		}
		if (!password.equals(password2)) {
			throw new Server.Fail(failCode, "两次输入的密码不一致");
		}
		return password;
	}

	private static Map<String, Object> addUser(Req req, String failCode, String phone, String password) throws Server.Fail {
		if (req.store.find("users", "phone", phone) != null) {
			throw new Server.Fail(failCode, "该手机号已注册");
		}
		useCode(req, phone);
		Map<String, Object> u = new LinkedHashMap<>();
		u.put("phone", phone);
		u.put("password", password);
		u.put("nickname", phone);
		u.put("status", "1");
		u.put("register_time", Profile.now());
		u.put("integral", "0");
		u.put("is_sign", "0");
		u.put("avatar", "");
		u.put("im_token", "im-" + UUID.randomUUID());
		return req.store.insert("users", u);
	}

	private static void setPassword(Req req, String failCode, String phone, String password) throws Server.Fail {
		Map<String, Object> u = req.store.find("users", "phone", phone);
		if (u == null) {
			throw new Server.Fail(failCode, "该手机号未注册");
		}
		useCode(req, phone);
		u.put("password", password);
	}

	/** A fresh token for the user. */
	private static Map<String, Object> login(Map<String, Object> u) {
		u.put("token", UUID.randomUUID().toString().replace("-", ""));
		return u;
	}

	/** The user as the app reads it (UserModel's fields), without the password. */
	private static Map<String, Object> shown(Map<String, Object> u) {
		Map<String, Object> m = new LinkedHashMap<>(u);
		m.remove("password");
		return m;
	}
}
