package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server's in-memory tables: rows are JSON objects keyed as the app's beans name them.
 * A data file is one JSON object of tables, {"post": [{...}, ...], ...}; a string value "@now",
 * "@now+2d", "@now-3h", "@now+30m" or "@today+1d 19:30" becomes epoch millis when loaded, so that
 * seeded matches and activities lie around the day the server runs (days and hours as in GMT+8, the
 * time zone the app sets for itself).
 */
public class Db {
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Map<String, Integer> ids = new HashMap<String, Integer>();
	private static final Pattern TIME = Pattern.compile("@(now|today)([+-]\\d+[dhm])?( (\\d\\d):(\\d\\d))?");

	/** Adds the rows of a data file's tables; with replace, a table it names holds only its rows. */
	public synchronized void load(File f, boolean replace) throws IOException {
		JSONObject all = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		for (String name : all.keySet()) {
			List<JSONObject> rows = replace || !tables.containsKey(name) ? new ArrayList<JSONObject>() : tables.get(name);
			JSONArray arr = all.getJSONArray(name);
			for (int i = 0; i < arr.size(); i++) {
				JSONObject row = arr.getJSONObject(i);
				for (Map.Entry<String, Object> e : row.entrySet()) {
					if (e.getValue() instanceof String && ((String) e.getValue()).startsWith("@")) {
						Long t = time((String) e.getValue());
						if (t != null) {
							e.setValue(t);
						}
					}
				}
				rows.add(row);
			}
			if (rows != tables.get(name)) {
				tables.put(name, Collections.synchronizedList(rows));
			}
		}
	}

	/** "@now+2d" and the like as epoch millis, or null. */
	static Long time(String spec) {
		Matcher m = TIME.matcher(spec);
		if (!m.matches()) {
			return null;
		}
		java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+8"));
		if (m.group(1).equals("today")) {
			c.set(java.util.Calendar.HOUR_OF_DAY, 0);
			c.set(java.util.Calendar.MINUTE, 0);
			c.set(java.util.Calendar.SECOND, 0);
			c.set(java.util.Calendar.MILLISECOND, 0);
		}
		if (m.group(2) != null) {
			String d = m.group(2);
			int n = Integer.parseInt(d.substring(0, d.length() - 1));
			char unit = d.charAt(d.length() - 1);
			c.add(unit == 'd' ? java.util.Calendar.DATE : unit == 'h' ? java.util.Calendar.HOUR_OF_DAY : java.util.Calendar.MINUTE, n);
		}
		if (m.group(3) != null) {
			c.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(4)));
			c.set(java.util.Calendar.MINUTE, Integer.parseInt(m.group(5)));
		}
		return c.getTimeInMillis();
	}

	/** The rows of a table (made empty when unknown). */
	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> t = tables.get(name);
		if (t == null) {
			t = Collections.synchronizedList(new ArrayList<JSONObject>());
			tables.put(name, t);
		}
		return t;
	}

	/** The first row whose keys hold the values (key, value, key, value, ...; compared as text), or null. */
	public JSONObject find(String table, Object... keysAndValues) {
		List<JSONObject> rows = where(table, keysAndValues);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The rows whose keys hold the values (key, value, key, value, ...; compared as text). */
	public List<JSONObject> where(String table, Object... keysAndValues) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		rows: for (JSONObject row : snapshot(table)) {
			for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
				if (!Objects.equals(String.valueOf(row.get(keysAndValues[i])), String.valueOf(keysAndValues[i + 1]))) {
					continue rows;
				}
			}
			out.add(row);
		}
		return out;
	}

	/** A copy of the table's rows, safe to walk while others write. */
	public List<JSONObject> snapshot(String table) {
		List<JSONObject> t = table(table);
		synchronized (t) {
			return new ArrayList<JSONObject>(t);
		}
	}

	/** Adds a row. */
	public JSONObject insert(String table, JSONObject row) {
		table(table).add(row);
		return row;
	}

	/** A new id for the table, above every numeric id it was seeded with. */
	public synchronized String nextId(String table) {
		Integer n = ids.get(table);
		if (n == null) {
			n = 1000;
		}
		ids.put(table, n + 1);
		return String.valueOf(n + 1);
	}

	/** A copy of the rows ordered by a numeric key (stable, so ties keep their order). */
	public static List<JSONObject> sorted(List<JSONObject> rows, final String key, final boolean descending) {
		List<JSONObject> out = new ArrayList<JSONObject>(rows);
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = Long.compare(a.getLongValue(key), b.getLongValue(key));
				return descending ? -c : c;
			}
		});
		return out;
	}

	/** Page pageNo (from 1) of size rows; empty past the end. */
	public static <T> List<T> page(List<T> rows, int pageNo, int size) {
		int from = (pageNo - 1) * size;
		if (pageNo < 1 || from >= rows.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + size)));
	}
}
