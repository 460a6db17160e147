package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.row;

/**
 * The stand-in server's posts and circles: posts ("post", shared with the home lists; a circle post is one
 * whose postBarId names a circle bar), their replies ("reply", in floor order), likes ("postFollow"),
 * read counts, collections ("collection"), reports ("report"), bars ("postBar") and their members
 * ("postBarUser"). Posts and replies are answered with their author's name and logo and their bar's name;
 * "{server}" in a seeded text becomes this server's address, so that the app's image taps reach it.
 * Codes: 0002 no such user (or not logged in), 0003 no such post or bar, or nothing to store, 0004 done before.
 */
class PostApi {
	static final int PAGE_SIZE = 10;

	static void register(final StubServer s) {
		final Db db = s.db;
		for (JSONObject p : db.snapshot("post")) {
			int replies = db.where("reply", "postId", p.getString("postId")).size();
			if (replies > 0) {
				p.put("replyNum", replies);
			}
		}

		// 圈子的帖子: 最新的在前; 精华帖只取 goodPost 为 1 的
		s.on("post/getPostsByCircle", r -> ok(posts(s, barPosts(db, r.get("POSTBARID"), false), r.getInt("PAGENO", 1))));
		s.on("post/getGoodPostsByCircle", r -> ok(posts(s, barPosts(db, r.get("POSTBARID"), true), r.getInt("PAGENO", 1))));
		s.on("post/postPublishForCircle", r -> {
			JSONObject u = db.find("user", "userId", r.get("USERID"));
			if (u == null) {
				return fail("0002", "no such user");
			}
			if (db.find("postBar", "postBarId", r.get("POSTBARID")) == null || r.get("CONTENT").trim().isEmpty()) {
				return fail("0003", "no such bar or no content");
			}
			JSONObject p = row("postId", db.nextId("post"), "title", r.get("TITLE"), "summary", r.get("CONTENT"),
					"postDate", System.currentTimeMillis(), "readNum", 0, "followNum", 0, "treadNum", 0, "replyNum", 0,
					"source", "", "sourceUrl", "", "label", "", "imgAddress", "", "isBigPic", 0, "postBarId",
					r.get("POSTBARID"), "userId", u.getString("userId"), "topType", 0, "goodPost", 0);
			db.insert("post", p);
			return ok(p.getString("postId"));
		});
		s.on("post/getPostWithHtml", r -> {
			JSONObject p = db.find("post", "postId", r.get("POSTID"));
			return p == null ? null : new StubServer.Page("<html><head><meta charset=\"utf-8\"><title>" + p.getString("title")
					+ "</title></head><body><h3>" + p.getString("title") + "</h3>" + html(s, p.getString("summary")) + "</body></html>");
		});
		s.on("statistic/setPostRead", r -> {
			JSONObject p = db.find("post", "postId", r.get("POSTID"));
			if (p == null) {
				return fail("0003", "no such post");
			}
			p.put("readNum", p.getIntValue("readNum") + 1);
			db.insert("postRead", row("postId", r.get("POSTID"), "deviceType", r.get("DEVICETYPE"), "number", r.get("NUMBER"),
					"time", System.currentTimeMillis()));
			return ok("");
		});

		// 点赞: 每人每帖一次
		s.on("post/checkUserPostFollow", r -> ok(mark(db, "postFollow", r) == null ? "" : r.get("POSTID")));
		s.on("post/setFollowNum", r -> {
			String why = check(db, r);
			if (why != null) {
				return fail(why, "");
			}
			if (mark(db, "postFollow", r) != null) {
				return fail("0004", "liked before");
			}
			db.insert("postFollow", row("userId", r.get("USERID"), "postId", r.get("POSTID"), "time", System.currentTimeMillis()));
			JSONObject p = db.find("post", "postId", r.get("POSTID"));
			p.put("followNum", p.getIntValue("followNum") + 1);
			return ok(String.valueOf(p.getIntValue("followNum")));
		});

		// 回复: 楼层按时间, TYPE 0 正序 1 倒序, USERID 非空时只看此人; 普通评论最新的在前
		s.on("reply/getLZWithDescWithAscs", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject reply : db.where("reply", "postId", r.get("POSTID"))) {
				if (r.get("USERID").isEmpty() || r.get("USERID").equals(reply.getString("userId"))) {
					rows.add(reply);
				}
			}
			if ("1".equals(r.get("TYPE"))) {
				Collections.reverse(rows);
			}
			return ok(replies(s, Db.page(rows, r.getInt("PAGENO", 1), PAGE_SIZE)));
		});
		s.on("reply/getReplys", r -> {
			List<JSONObject> rows = db.where("reply", "postId", r.get("POSTID"));
			Collections.reverse(rows);
			return ok(replies(s, Db.page(rows, r.getInt("PAGENO", 1), r.getInt("PAGESIZE", PAGE_SIZE))));
		});
		s.on("reply/publish", r -> {
			String why = check(db, r);
			if (why != null || r.get("CONTENT").trim().isEmpty()) {
				return fail(why == null ? "0003" : why, "");
			}
			JSONObject p = db.find("post", "postId", r.get("POSTID"));
			String id = db.nextId("reply");
			int photos = r.getInt("PHOTO", 0);
			JSONObject reply = row("replyId", id, "postId", r.get("POSTID"), "userId", r.get("USERID"), "userName",
					r.get("USERNAME"), "toUserId", r.get("TOUSERID"), "content", r.get("CONTENT"), "replyDate",
					System.currentTimeMillis(), "talkNum", db.where("reply", "postId", r.get("POSTID")).size() + 1,
					"imgAddress", photos > 0 ? "reply/" + id + "/" : "", "photo", photos);
			db.insert("reply", reply);
			p.put("replyNum", p.getIntValue("replyNum") + 1);
			return ok(photos > 0 ? row("imgAddress", reply.getString("imgAddress"), "replyId", id) : id);
		});

		// 收藏
		s.on("collection/checkCollection", r -> {
			JSONObject c = mark(db, "collection", r);
			return ok(c == null ? "" : c.getString("collectionId"));
		});
		s.on("collection/collectionPublish", r -> {
			String why = check(db, r);
			if (why != null) {
				return fail(why, "");
			}
			if (mark(db, "collection", r) != null) {
				return fail("0004", "collected before");
			}
			db.insert("collection", row("collectionId", db.nextId("collection"), "userId", r.get("USERID"), "postId",
					r.get("POSTID"), "time", System.currentTimeMillis()));
			return ok("");
		});
		s.on("collection/deleteCollection", r -> {
			JSONObject c = mark(db, "collection", r);
			if (c == null) {
				return fail("0003", "not collected");
			}
			db.table("collection").remove(c);
			return ok("");
		});
		s.on("collection/getCollections", r -> {
			if (db.find("user", "userId", r.get("USERID")) == null) {
				return fail("0002", "no such user");
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : db.where("collection", "userId", r.get("USERID"))) {
				JSONObject p = db.find("post", "postId", c.getString("postId"));
				if (p != null) {
					rows.add(0, p);
				}
			}
			return ok(posts(s, rows, r.getInt("PAGENO", 1)));
		});

		// 举报: 须登录, 理由或说明至少一项
		s.on("report/publish", r -> {
			String why = check(db, r);
			if (why != null || r.get("REPORT").isEmpty() && r.get("CONTENT").trim().isEmpty()) {
				return fail(why == null ? "0003" : why, "");
			}
			db.insert("report", row("userId", r.get("USERID"), "toUserId", r.get("TOUSERID"), "postId", r.get("POSTID"),
					"report", r.get("REPORT"), "content", r.get("CONTENT"), "time", System.currentTimeMillis()));
			return ok("");
		});

		// 圈子(帖吧): checkUserPostBar 的 0001 表示未加入, 0011 表示已加入
		s.on("postBar/getTPostBar", r -> {
			JSONObject bar = db.find("postBar", "postBarId", r.get("POSTBARID"));
			if (bar == null) {
				return fail("0003", "no such bar");
			}
			JSONObject out = new JSONObject(true);
			out.putAll(bar);
			out.put("memberNum", db.where("postBarUser", "postBarId", bar.getString("postBarId")).size());
			out.put("postNum", barPosts(db, bar.getString("postBarId"), false).size());
			return ok(out);
		});
		s.on("postBar/checkUserPostBar", r -> member(db, r) == null ? ok("") : fail("0011", ""));
		s.on("postBar/addPostBar", r -> {
			if (db.find("user", "userId", r.get("USERID")) == null) {
				return fail("0002", "no such user");
			}
			if (db.find("postBar", "postBarId", r.get("POSTBARID")) == null) {
				return fail("0003", "no such bar");
			}
			if (member(db, r) != null) {
				return fail("0004", "joined before");
			}
			db.insert("postBarUser", row("postBarId", r.get("POSTBARID"), "userId", r.get("USERID"), "type", r.get("TYPE")));
			return ok("");
		});
		s.on("postBar/delectPostBar", r -> {
			JSONObject m = member(db, r);
			if (m == null) {
				return fail("0003", "not a member");
			}
			db.table("postBarUser").remove(m);
			return ok("");
		});
	}

	/**
	 * Stores the pictures of a reply (parts PHOTO, PHOTO1, ... in the order sent) under its image address
	 * and puts each in the reply's text where its placeholder &lt;imgN/&gt; stands.
	 */
	static StubServer.Reply upload(StubServer s, StubServer.Request r) {
		JSONObject reply = s.db.find("reply", "replyId", r.get("REPLYID"));
		if (reply == null || !reply.getString("imgAddress").equals(r.get("IMGADDRESS"))) {
			return fail("0003", "no such reply");
		}
		String content = reply.getString("content");
		int i = 0;
		for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
			String address = reply.getString("imgAddress") + i + ".jpg";
			s.putImage(address, f.getValue());
			content = content.replace("<img" + i + "/>", "<img src='" + s.base + "/SKZQ/download/" + address + "' onClickImg>");
			i++;
		}
		reply.put("content", content);
		return ok(reply.getString("imgAddress"));
	}

	/** "0002" when the user is unknown, "0003" when the post is, else null. */
	static String check(Db db, StubServer.Request r) {
		if (db.find("user", "userId", r.get("USERID")) == null) {
			return "0002";
		}
		return db.find("post", "postId", r.get("POSTID")) == null ? "0003" : null;
	}

	/** The user's row of the table for the post (a like or a collection), or null. */
	static JSONObject mark(Db db, String table, StubServer.Request r) {
		return db.find(table, "postId", r.get("POSTID"), "userId", r.get("USERID"));
	}

	static JSONObject member(Db db, StubServer.Request r) {
		return db.find("postBarUser", "postBarId", r.get("POSTBARID"), "userId", r.get("USERID"));
	}

	/** The bar's posts (only the good ones when asked), newest first. */
	static List<JSONObject> barPosts(Db db, String barId, boolean good) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : db.where("post", "postBarId", barId)) {
			if (!good || p.getIntValue("goodPost") == 1) {
				rows.add(p);
			}
		}
		return Db.sorted(rows, "postDate", true);
	}

	/** A page of posts as the app reads them: with author, bar name and no missing counts. */
	static List<JSONObject> posts(StubServer s, List<JSONObject> rows, int pageNo) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : Db.page(rows, pageNo, PAGE_SIZE)) {
			JSONObject o = author(s, p);
			JSONObject bar = s.db.find("postBar", "postBarId", p.getString("postBarId"));
			o.put("postBarName", bar == null ? "" : bar.getString("postBarName"));
			for (String k : new String[] { "readNum", "replyNum", "followNum", "treadNum" }) {
				o.put(k, p.getIntValue(k));
			}
			o.put("summary", html(s, p.getString("summary")));
			out.add(o);
		}
		return out;
	}

	static List<JSONObject> replies(StubServer s, List<JSONObject> rows) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject reply : rows) {
			JSONObject o = author(s, reply);
			o.put("content", html(s, reply.getString("content")));
			out.add(o);
		}
		return out;
	}

	/** A copy of the row with its author's current name and logo. */
	static JSONObject author(StubServer s, JSONObject row) {
		JSONObject o = new JSONObject(true);
		o.putAll(row);
		JSONObject u = s.db.find("user", "userId", row.getString("userId"));
		if (u != null) {
			o.put("userName", u.getString("name"));
			o.put("userLogo", u.getString("imgAddress"));
		}
		return o;
	}

	static String html(StubServer s, String text) {
		return text == null ? "" : text.replace("{server}", s.base);
	}
}
