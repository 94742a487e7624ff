/*
 * Part of the replacement API server (see Server.java): its in-memory store. Tables are lists of
 * rows (field → value, as the app's Gson models name them); the catalogue comes from the seed*.json
 * files of stubs/server (or of the folder the system property stubserver.seed names), everything the
 * app adds (users, addresses, orders, needs, follows, enrolments, comments, feedback) is kept here.
 */
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
	public final Map<String, List<Map<String, Object>>> tables;

	private Store(Map<String, List<Map<String, Object>>> tables) {
		this.tables = tables;
	}

	static Store load() throws IOException {
		Path dir = Paths.get(System.getProperty("stubserver.seed", "stubs/server"));
		Map<String, List<Map<String, Object>>> t = new LinkedHashMap<>();
		try (java.util.stream.Stream<Path> seeds = Files.list(dir)) {
			for (Path seed : (Iterable<Path>) seeds.filter(p -> p.getFileName().toString().matches("seed.*\\.json")).sorted()::iterator) {
				Map<String, List<Map<String, Object>>> part = new GsonBuilder()
						.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson(
						new String(Files.readAllBytes(seed), StandardCharsets.UTF_8),
						new TypeToken<LinkedHashMap<String, List<Map<String, Object>>>>() {}.getType());
				part.forEach((k, rows) -> t.computeIfAbsent(k, x -> new ArrayList<>()).addAll(rows));
			}
		}
		return new Store(Collections.synchronizedMap(t));
	}

	/** The rows of a table, made empty when it does not exist yet. */
	public synchronized List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>()));
	}

	/** Adds a row with the next free "id" (as a String) and returns it. */
	public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
		long max = 0;
		for (Map<String, Object> r : table(table)) {
			try {
				max = Math.max(max, Long.parseLong(String.valueOf(r.get("id"))));
			} catch (NumberFormatException ignored) {
				// ids that are not numbers take no part
			}
		}
		row.put("id", String.valueOf(max + 1));
		table(table).add(row);
		return row;
	}

	/** The first row whose field, as a String, equals value; null when none. */
	public synchronized Map<String, Object> find(String table, String field, Object value) {
		for (Map<String, Object> r : table(table)) {
			if (value != null && String.valueOf(value).equals(str(r.get(field)))) {
				return r;
			}
		}
		return null;
	}

	/** Every row whose field, as a String, equals value. */
	public synchronized List<Map<String, Object>> where(String table, String field, Object value) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : table(table)) {
			if (value != null && String.valueOf(value).equals(str(r.get(field)))) {
				out.add(r);
			}
		}
		return out;
	}

	public Map<String, Object> userById(String id) {
		return find("users", "id", id);
	}

	/** A value as the app reads it: numbers without a trailing ".0", null as null. */
	public static String str(Object v) {
		if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
			return String.valueOf(((Double) v).longValue());
		}
		return v == null ? null : String.valueOf(v);
	}

	/** Page `page` (from 1) of `pageSize` rows. */
	public static <T> List<T> slice(List<T> all, int page, int pageSize) {
		int from = Math.min(all.size(), (page - 1) * pageSize);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
	}

	public static int totalPage(int size, int pageSize) {
		return (size + pageSize - 1) / pageSize;
	}
}
