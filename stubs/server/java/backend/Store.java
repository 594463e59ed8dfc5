// The backend stand-in's state: tables of JSON objects, seeded from every stubs/server/data/*.json
// ({"table": [rows...]}) when the server starts, then changed in memory by the actions.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

	private static final Map<String, List<JsonObject>> TABLES = new HashMap<>();
	/** Uploaded files, served under their path like the static ones. */
	public static final Map<String, byte[]> FILES = new HashMap<>();

	static {
		File[] files = new File(Backend.ROOT, "data").listFiles((dir, name) -> name.endsWith(".json"));
		Arrays.sort(files);
		for (File file : files) {
			try {
				JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
				for (Map.Entry<String, JsonElement> table : data.entrySet()) {
					for (JsonElement row : table.getValue().getAsJsonArray()) {
						table(table.getKey()).add(row.getAsJsonObject());
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/** The rows of a table (an empty, new table for an unknown name). */
	public static List<JsonObject> table(String name) {
		return TABLES.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The first row whose field equals value, or null. */
	public static JsonObject find(String table, String field, String value) {
		for (JsonObject row : table(table)) {
			if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** The first row whose field equals value; without one the call fails with the message. */
	public static JsonObject get(String table, String field, String value, String missing) throws Backend.Failure {
		JsonObject row = find(table, field, value);
		if (row == null) {
			throw new Backend.Failure(missing);
		}
		return row;
	}

	/** The rows whose field equals value. */
	public static List<JsonObject> all(String table, String field, String value) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : table(table)) {
			if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value)) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** A new 32-character oid. */
	public static String newOid() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** One page of rows as {"list", "totalpage", "page"}: page (from 1) and persize (10) from the call. */
	public static JsonObject page(List<JsonObject> rows, Backend.Call call) {
		int page = Math.max(1, call.intParam("page", 1));
		int persize = Math.max(1, call.intParam("persize", 10));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * persize; i < Math.min(rows.size(), page * persize); i++) {
			list.add(rows.get(i));
		}
		JsonObject result = new JsonObject();
		result.add("list", list);
		result.addProperty("totalpage", (rows.size() + persize - 1) / persize);
		result.addProperty("page", page);
		return result;
	}
}
