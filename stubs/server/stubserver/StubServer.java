package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own backend, which cannot be had: a small HTTP server on 127.0.0.1 that keeps
 * its tables in memory ({@link Db}), seeded from the data files in stubs/server/data (and a file given by
 * the system property skzq.data, whose tables replace the seeded ones), and answers the app's form POSTs
 * under /SKZQ/ with the envelope {"RETURN_CODE": "0001", "DATA": ...}. It also serves images (download/,
 * getImage?IMGADDRESS=, upload), the HTML pages the app links to, and a Date header on / (the app's network time).
 * Each area's endpoints live in their own class (UserApi, PostApi, ...), registered in {@link #start}.
 */
public class StubServer {

	/** One endpoint: answers a {@link Reply}, a {@link Page} or raw bytes. */
	public interface Endpoint {
		Object handle(Request r) throws Exception;
	}

	/** The parameters of a call: query string, form fields and multipart parts. */
	public static class Request {
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public final Map<String, String> headers = new HashMap<String, String>();

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** The envelope of an API answer. */
	public static class Reply {
		public final String code;
		public final Object data;
		final Map<String, Object> extra = new LinkedHashMap<String, Object>();

		Reply(String code, Object data) {
			this.code = code;
			this.data = data;
		}

		/** Adds a top-level field beside RETURN_CODE and DATA. */
		public Reply with(String key, Object value) {
			extra.put(key, value);
			return this;
		}
	}

	/** An HTML page. */
	public static class Page {
		public final String html;

		public Page(String html) {
			this.html = html;
		}

		/** A plain page: the title as heading, then the body. */
		public static Page of(String title, String body) {
			return new Page("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
					+ "</h1><p>" + body + "</p></body></html>");
		}
	}

	public static final String OK = "0001";

	public static Reply ok(Object data) {
		return new Reply(OK, data);
	}

	public static Reply fail(String code, Object data) {
		return new Reply(code, data);
	}

	private static StubServer running;

	public final Db db;
	final Map<String, Endpoint> api = new ConcurrentHashMap<String, Endpoint>();
	final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	private HttpServer http;
	public String base;

	StubServer(Db db) {
		this.db = db;
	}

	/** Registers an endpoint by its path under /SKZQ/, e.g. "user/login"; answers the one it replaces. */
	public Endpoint on(String path, Endpoint e) {
		return api.put(path, e);
	}

	/**
	 * Starts the server once per process on a free port of 127.0.0.1 (or -Dskzq.port) and points the app
	 * at it through the system property skzq.server.
	 */
	public static synchronized StubServer start() throws IOException {
		if (running != null) {
			return running;
		}
		Db db = new Db();
		File dir = new File(System.getProperty("skzq.seed", "stubs/server/data"));
		File[] seeds = dir.listFiles();
		if (seeds != null) {
			java.util.Arrays.sort(seeds);
			for (File f : seeds) {
				if (f.getName().endsWith(".json")) {
					db.load(f, false);
				}
			}
		}
		String extra = System.getProperty("skzq.data");
		if (extra != null && extra.length() > 0) {
			db.load(new File(extra), true);
		}
		StubServer s = new StubServer(db);
		UserApi.register(s);
		HomeApi.register(s);
		PostApi.register(s);
		MatchApi.register(s);
		GuessApi.register(s);
		PrizeApi.register(s);
		s.listen(Integer.getInteger("skzq.port", 0));
		running = s;
		return s;
	}

	/** The running server, or null. */
	public static StubServer get() {
		return running;
	}

	void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.createContext("/", this::serve);
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		System.setProperty("skzq.server", base);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Request r = new Request();
			parseQuery(ex.getRequestURI().getRawQuery(), r);
			for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
				r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
			}
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				Multipart.parse(body, type, r);
			} else if (body.length > 0) {
				parseQuery(new String(body, StandardCharsets.UTF_8), r);
			}
			String p = path.startsWith("/SKZQ/") ? path.substring(6) : path.substring(1);
			p = URLDecoder.decode(p, "UTF-8");
			Object answer;
			if (p.startsWith("download/")) {
				answer = image(p.substring(9));
			} else if (p.equals("getImage")) {
				answer = image(r.get("IMGADDRESS"));
			} else if (p.equals("upload")) {
				answer = upload(r);
			} else if (p.isEmpty()) {
				answer = new Page("<html><body>ok</body></html>");
			} else {
				Endpoint e = api.get(p);
				answer = e == null ? null : e.handle(r);
			}
			send(ex, answer);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, fail("0002", e.toString()));
		} finally {
			ex.close();
		}
	}

	private void send(HttpExchange ex, Object answer) throws IOException {
		byte[] out;
		String type;
		int status = 200;
		if (answer == null) {
			out = "not found".getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
			status = 404;
		} else if (answer instanceof byte[]) {
			out = (byte[]) answer;
			type = "image/png";
		} else if (answer instanceof Page) {
			out = ((Page) answer).html.getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else {
			Reply reply = (Reply) answer;
			Map<String, Object> env = new LinkedHashMap<String, Object>();
			env.put("RETURN_CODE", reply.code);
			env.put("DATA", reply.data == null ? "" : reply.data);
			env.putAll(reply.extra);
			out = JSON.toJSONString(env, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** An uploaded image, or a plain placeholder for an address that the data names. */
	Object image(String address) {
		if (address == null || address.isEmpty()) {
			return null;
		}
		byte[] b = images.get(address);
		return b != null ? b : Png.solid(address);
	}

	/**
	 * Stores the uploaded file (part PHOTO or the first one): over IMGADDRESS when given, else over the avatar
	 * address of USERID when it has one, else under a new address, which becomes the avatar of USERID when
	 * given. Answers the address. The pictures of a reply (REPLYID given) go to {@link PostApi#upload}.
	 */
	Reply upload(Request r) {
		if (r.files.isEmpty()) {
			return fail("0002", "no file");
		}
		if (!r.get("REPLYID").isEmpty()) {
			return PostApi.upload(this, r);
		}
		byte[] b = r.files.containsKey("PHOTO") ? r.files.get("PHOTO") : r.files.values().iterator().next();
		String address = r.get("IMGADDRESS");
		JSONObject user = db.find("user", "userId", r.get("USERID"));
		if (address.isEmpty() && user != null && user.getString("imgAddress") != null) {
			address = user.getString("imgAddress");
		}
		if (address.isEmpty()) {
			address = "upload/" + db.nextId("upload") + ".jpg";
			if (user != null) {
				user.put("imgAddress", address);
			}
		}
		images.put(address, b);
		return ok(address);
	}

	/** Stores an uploaded image under the given address. */
	public void putImage(String address, byte[] bytes) {
		images.put(address, bytes);
	}

	static void parseQuery(String q, Request r) throws IOException {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String pair : q.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
			r.params.put(k, v);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	/** Runs the server alone: java stubserver.StubServer [port]. */
	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			System.setProperty("skzq.port", args[0]);
		}
		StubServer s = start();
		System.out.println("stand-in server at " + s.base + "/SKZQ/");
	}

	static JSONObject row(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}
}
