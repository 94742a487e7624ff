/*
 * Part of the replacement API server (see Server.java): one request's form fields, query fields and
 * uploaded files, and the checks that signed requests go through.
 */
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Req {
	public final Server server;
	public final Store store;
	public final String path;
	/** Every field sent, query and body together (the body wins). */
	public final Map<String, String> params = new TreeMap<>();
	/** Multipart file parts by field name. */
	public final Map<String, byte[]> files = new HashMap<>();

	Req(Server server, String path, String query, String contentType, byte[] body) throws Exception {
		this.server = server;
		this.store = server.store;
		this.path = path;
		parseQuery(query);
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			parseMultipart(contentType, body);
		} else {
			parseQuery(new String(body, StandardCharsets.UTF_8));
		}
	}

	public String get(String key) {
		return params.get(key);
	}

	public String get(String key, String def) {
		String v = params.get(key);
		return v == null || v.isEmpty() ? def : v;
	}

	public int getInt(String key, int def) {
		try {
			return Integer.parseInt(params.get(key).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** A required field: missing or empty answers code "1" with msg. */
	public String need(String key, String msg) throws Server.Fail {
		String v = params.get(key);
		if (v == null || v.trim().isEmpty()) {
			throw new Server.Fail("1", msg);
		}
		return v.trim();
	}

	/**
	 * The signed user: sign must be the MD5 of the other fields (see {@link #sign}), and token must be
	 * uid's current token; else "107", which sends the app to its login screen.
	 */
	public Map<String, Object> user() throws Server.Fail {
		Map<String, Object> u = store.userById(get("uid"));
		String token = get("token");
		if (u == null || token == null || !token.equals(u.get("token"))) {
			throw new Server.Fail("107", "登录已失效，请重新登录");
		}
		if (!sign(params).equals(get("sign"))) {
			throw new Server.Fail("107", "签名错误，请重新登录");
		}
		return u;
	}

	/** The app's signature (Md5SecurityUtil): MD5 hex of key=value pairs joined by "&", keys sorted, sign left out. */
	public static String sign(Map<String, String> fields) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
			if (e.getKey().equals("sign")) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return md5(sb.toString());
	}

	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : d) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public int page() {
		return Math.max(1, getInt("page", 1));
	}

	public int pageSize() {
		return Math.max(1, getInt("pageSize", 10));
	}

	private void parseQuery(String q) throws UnsupportedEncodingException {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String pair : q.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
			if (!k.isEmpty()) {
				params.put(k, v);
			}
		}
	}

	private void parseMultipart(String contentType, byte[] body) {
		String boundary = "--" + contentType.replaceAll("(?s).*boundary=\"?([^\";]+)\"?.*", "$1");
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String data = part.substring(headEnd + 4);
			if (data.endsWith("\r\n")) {
				data = data.substring(0, data.length() - 2);
			}
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				files.put(name.group(1), bytes);
			} else {
				params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}
}
