/*
 * Replacement of the app's API server (the real one can't be had): plain Java over the JDK's
 * com.sun.net.httpserver and Gson. It listens on 127.0.0.1 under /art/, takes form or multipart
 * POSTs (and GET queries), and answers {"code":…,"msg":…,"rs":…} computed from its in-memory store,
 * which starts from seed.json beside this folder. Start: java stubserver.Server [port] (default 8080).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Server {

	/** Answers one request: a Map or List becomes JSON, a String is sent as an HTML page, a byte[] as an image. */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	public static final Gson GSON = new GsonBuilder().serializeNulls().create();

	public final Store store;
	private final HttpServer http;
	private final Map<String, Handler> routes = new ConcurrentHashMap<>();

	public Server(int port) throws IOException {
		store = Store.load();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/art/", this::serve);
		Accounts.register(this);
		Profile.register(this);
		Catalog.register(this);
		Orders.register(this);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		Server server = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub server listening on " + server.url());
	}

	/** The base URL the app puts under its "hostName" setting: http://127.0.0.1:port/art/ */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/art/";
	}

	public void stop() {
		http.stop(0);
	}

	/** path is relative to /art/, as the app's methodName, e.g. "api/app/login2". */
	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	public static Map<String, Object> ok(Object rs) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", "0");
		m.put("msg", "成功");
		m.put("rs", rs);
		return m;
	}

	public static Map<String, Object> answer(String code, String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", code);
		m.put("msg", msg);
		return m;
	}

	/** Thrown by handlers to answer a code other than "0" (e.g. "107" for a bad token). */
	public static class Fail extends Exception {
		public final String code;

		public Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		Object answer;
		int status = 200;
		try {
			String path = ex.getRequestURI().getPath().substring("/art/".length()).replaceAll("^/+", "");
			Handler h = routes.get(path);
			if (h == null) {
				status = 404;
				answer = answer("404", "no such path: " + path);
			} else {
				answer = h.handle(new Req(this, path, ex.getRequestURI().getRawQuery(),
						ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody())));
			}
		} catch (Fail f) {
			answer = answer(f.code, f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			answer = answer("500", String.valueOf(e));
		}
		byte[] body;
		String type;
		if (answer instanceof byte[]) {
			body = (byte[]) answer;
			type = "image/png";
		} else if (answer instanceof String) {
			body = ((String) answer).getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else {
			body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
