package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/**
 * The stand-in server's start and home endpoints: start picture, launch and page counts (table "statistic"),
 * channels ("navigation"), app version ("version") and the installer it downloads, carousel ("carousel"),
 * the news lists ("post") and the subscription keywords ("keyword"; a user's own in "user").
 */
class HomeApi {
	static final int PAGE_SIZE = 10;

	static void register(final StubServer s) {
		final Db db = s.db;
		s.on("startDiagram/getStartDiagrams", r -> {
			for (JSONObject row : db.snapshot("startDiagram")) {
				if (row.getString("deviceType").equals(r.get("DEVICETYPE")) && row.getString("type").equals(r.get("TYPE"))) {
					return ok(row.getString("imgAddress"));
				}
			}
			return fail("0002", "");
		});
		for (final String kind : new String[] { "setNewUsersWithChannel", "setStartUpWithChannel", "setPageVisit",
				"setNewUsers", "setStartUp" }) {
			s.on("statistic/" + kind, r -> {
				JSONObject row = StubServer.row("kind", kind, "time", System.currentTimeMillis());
				row.putAll(r.params);
				db.insert("statistic", row);
				return ok("");
			});
		}
		s.on("user/getAllNavigation", r -> ok(Db.page(db.snapshot("navigation"), r.getInt("PAGENO", 1), 100)));
		s.on("user/getAppVersion", r -> {
			List<JSONObject> v = db.snapshot("version");
			return v.isEmpty() ? fail("0002", "") : ok(v.get(v.size() - 1).getString("version"));
		});
		s.on("carousel/getCarousels", r -> ok(db.snapshot("carousel")));
		s.on("post/getRecommendPosts", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : db.snapshot("post")) {
				if (p.getIntValue("recommend") == 1) {
					rows.add(p);
				}
			}
			return ok(PostApi.posts(s, Db.sorted(rows, "postDate", true), r.getInt("PAGENO", 1)));
		});
		s.on("post/getNews", r -> ok(PostApi.posts(s, Db.sorted(db.where("post", "postBarId", r.get("POSTBARID")), "postDate", true),
				r.getInt("PAGENO", 1))));
		s.on("post/getSubscribes", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : db.snapshot("post")) {
				for (String k : r.get("KEYWORD").split(",")) {
					String text = p.getString("title") + " " + p.getString("label");
					if (!k.trim().isEmpty() && text.contains(k.trim())) {
						rows.add(p);
						break;
					}
				}
			}
			return ok(PostApi.posts(s, Db.sorted(rows, "postDate", true), r.getInt("PAGENO", 1)));
		});
		s.on("user/getAllKeyword", r -> ok(db.snapshot("keyword")));
		s.on("user/setKeyword", r -> {
			JSONObject u = db.find("user", "userId", r.get("USERID"));
			if (u == null || r.get("USERID").isEmpty()) {
				return fail("0002", "no such user");
			}
			Set<String> words = new LinkedHashSet<String>();
			for (String k : r.get("KEYWORD").split(",")) {
				if (!k.trim().isEmpty()) {
					words.add(k.trim());
				}
			}
			u.put("keyword", String.join(",", words));
			return ok(UserApi.user(u));
		});
		s.putImage("apk/skzq.apk", apk());
	}

	/** The installer that the update downloads (download/apk/skzq.apk): a small stand-in archive. */
	static byte[] apk() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write("skzq stand-in package".getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}
}
